/*
 * Sends a hand-built multipart/form-data POST: one text part per name-value pair, then the file's
 * bytes as one octet-stream part, then the closing boundary. The constructor only stores its
 * arguments, and each send call opens, uses and disconnects its own connection before turning the
 * reply into a single string.
 */
package jp.co.bradalix.hairstylenavi;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * multipart/form-data で項目とファイルを POST し、サーバの返答を返すクラス。
 */
public class HttpMultipartRequest {
	private static final String BOUNDARY = "----HairStyleNaviBoundary";
	private String _url;
	private List<NameValuePair> _postData;
	private String _fileFieldName;
	private File _file;

	public HttpMultipartRequest(String url, List<NameValuePair> postData, String fileFieldName, File file) {
		_url = url;
		_postData = postData;
		_fileFieldName = fileFieldName;
		_file = file;
	}

	/**
	 * 送信してサーバの返答本文を返す。本文が無ければ HTTP ステータス、通信できなければ "-1"。
	 */
	public String send() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Headers must be set before getOutputStream connects, because setting them afterwards
			// throws.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (NameValuePair pair : _postData) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + _fileFieldName
					+ "\"; filename=\"" + _file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream fis = new FileInputStream(_file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies the file in chunks of up to 4096 bytes until read reports the end.
			while ((len = fis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			fis.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream, which may be null.
			InputStream in = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
			String res = (in == null) ? "" : Tools.Is2String(in);
			conn.disconnect();
			// A blank body is replaced by the status, so an empty 204 reply returns "204".
			return res.trim().isEmpty() ? String.valueOf(code) : res;
		} catch (IOException e) {
			return "-1";
		}
	}
}
