/*
 * Shows a full-screen progress view with the screen kept on, and downloads the image file names
 * passed in the Intent from the base URL also passed in the Intent, using one AsyncImgDownloader.
 * The download is cancelled when the activity stops, and on destroy the task reference and the
 * background image are released.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

public class UpdatingActivity extends Activity {

	private AsyncImgDownloader m_AsyncImgDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(HSNConfig.TAG, "onCreate");
		
		// タイトルバー無し
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, as Android requires.
		setContentView(Tools.getParenetView(this, R.layout.updatingview));
		
		// スリープ防止
		Window wnd = getWindow();
		wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ArrayList<String> ImgFileNames = getIntent().getStringArrayListExtra(getResources().getString(R.string.IntentDownLoadFileList));
		String baseUrl = getIntent().getStringExtra("baseUrl");
		// Converted to an array for the execute varargs.
		String[] DataStr = ImgFileNames.toArray(new String[0]);

		// イメージダウンロード＠非同期タスク開始
		this.DownloadTaskRelease();
		// Any earlier task is cancelled and cleared first, so only one download runs.
		m_AsyncImgDownloader = new AsyncImgDownloader(this);
		m_AsyncImgDownloader.initParam(baseUrl);
		m_AsyncImgDownloader.execute(DataStr);	// execute(params)を呼び出しAsyncTaskを開始。
	}
	
	// 実行中のタスクがあれば中断して解放
	public void DownloadTaskRelease(){
		if (m_AsyncImgDownloader != null &&
			m_AsyncImgDownloader.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) may interrupt the running worker thread.
			m_AsyncImgDownloader.cancel(true);
		}
		m_AsyncImgDownloader = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(HSNConfig.TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(HSNConfig.TAG, "onStop");
		// Only cancels; the reference stays until onDestroy clears it.
		if (m_AsyncImgDownloader != null &&
				m_AsyncImgDownloader.getStatus() == AsyncTask.Status.RUNNING) {
			m_AsyncImgDownloader.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// ダウンロードタスク解放
		this.DownloadTaskRelease();
		
		// Frees the background image of the progress view.
		ImageView img = (ImageView) findViewById(R.id.DownLoadingBgImage);
		Tools.releaseImageView(img);
	}
}
