/*
 * Wraps a native face detector from the hsnface library. initObjects stores the image, eye points,
 * centre value and mirror flag. opencvFaceDetect passes the image's pixels, those values, a
 * hairstyle RGB and two cascade XML paths to the native Exec and returns its result string.
 * initObjects therefore has to run before each detection.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FaceDetectEngine {
	private Activity _parent;
	private Bitmap _image;
	Point _leftEye;
	Point _rightEye;
	int _nMidVal;
	int _nIsMirror;

	static {
        System.loadLibrary("hsnface");
    }
	
	public void initObjects(Activity parent, Bitmap image, Point leftEye, Point rightEye, int nMidVal, boolean bIsMirror) {
		_image = image;
		_parent = parent;
		_leftEye = leftEye;
		_rightEye = rightEye;
		_nMidVal = nMidVal;
		// The native side takes the mirror flag as the integer 1 or 0.
		_nIsMirror = (bIsMirror) ? 1 : 0;
	}

	public synchronized String opencvFaceDetect(String strHairStyleRGB) {
		// Reads the first six characters as hex pairs; for example, FFCC99 gives 255, 204 and 153.
		int r = Integer.parseInt(strHairStyleRGB.substring(0, 2), 16);
		int g = Integer.parseInt(strHairStyleRGB.substring(2, 4), 16);
		int b = Integer.parseInt(strHairStyleRGB.substring(4, 6), 16);
		
		int w = _image.getWidth(), h = _image.getHeight();
		// Pixels are copied out as ARGB ints with a row stride of w, so the array holds w*h
		// values.
		int[] pixels = new int[w * h];
		_image.getPixels(pixels, 0, w, 0, 0, w, h);
		
		String res = Exec(pixels, w, h, _leftEye.x, _leftEye.y, _rightEye.x, _rightEye.y, _nMidVal, _nIsMirror, getFaceXml(), getEyeXml(), r, g, b);
		Log.d("FaceDetectEngine", res);
		
		// Writes the array back so changes Exec makes to pixels land in the bitmap; setPixels
		// requires a mutable bitmap.
		_image.setPixels(pixels, 0, w, 0, 0, w, h);

		return res;
	}

	private String getEyeXml() {
		return copyAndGetPath("haarcascade_eye.xml", R.raw.haarcascade_eye);
	}
	
	private String getFaceXml() {
		return copyAndGetPath("haarcascade_frontalface_default.xml", R.raw.haarcascade_frontalface_default);
	}
	
	/**
	 * This copies the raw resource into the private "cascade" directory on each call, overwriting
	 * the earlier copy. Any exception is logged and yields an empty path.
	 */
	private String copyAndGetPath(String name, int id) {
		try {
			InputStream is = _parent.getResources().openRawResource(id);
			File cascadeDir = _parent.getDir("cascade", Context.MODE_PRIVATE);
			File cascadeFile = new File(cascadeDir, name);
			FileOutputStream os = new FileOutputStream(cascadeFile);

			// Copies in 4096-byte chunks until read returns -1.
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();

			return cascadeFile.getAbsolutePath();
		} catch (Exception e) {
			Log.e(HSNConfig.TAG, "copy of " + name + " failed", e);
		}
		return "";
	}
	
	public native String Exec(int[] pixels, int w, int h, int leftEyeX, int leftEyeY, int rightEyeX, int rightEyeY, int midVal, int isMirror, String faceXml, String eyeXml, int hairr, int hairg, int hairb);
}
