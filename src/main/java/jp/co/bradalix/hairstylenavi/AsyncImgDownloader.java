/*
 * Copies a list of image names from a base URL into the storage directories in the background,
 * showing a horizontal progress dialog. When it ends, it finishes the calling activity with a
 * result code. initParam must run before execute, because onPreExecute and doInBackground read
 * _baseUrl. Each name is routed by the keyword it contains. Error, cancel and success each show a
 * toast, set RESULT_CANCELED or RESULT_OK, and finish the activity.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////////////////////
//AsyncImgDownloader
//Assetsがあるサーバーから非同期で画像をダウンロードするクラス
////////////////////////////////////////////////////////////////////////////////////////////

public class AsyncImgDownloader extends AsyncTask<String, Integer, Long>
{
	private Activity m_Activity;					//更新発動元の画面
	private ProgressDialog m_ProgressDialog = null;	//更新時に表示するダイアログ
	private boolean m_bIsError;
	private String _baseUrl;
	private long _time;								//前回のダウンロード開始時刻
	
	public AsyncImgDownloader(Activity activity)
	{
		m_Activity = activity;
	}
	
	/**
	 * Resets the error flag and sets the base URL for the next run.
	 */
	public void initParam(String baseUrl)
	{
		m_bIsError = false;
		_baseUrl = baseUrl;
	}
	
    @Override
    protected void onPreExecute()
    {
    	//更新前にダイアログを表示
		m_ProgressDialog = new ProgressDialog(m_Activity);
		m_ProgressDialog.setTitle(m_Activity.getResources().getString(R.string.UpdatingDialogTitle));
		if(_baseUrl.contains("file://")) {
			m_ProgressDialog.setTitle(m_Activity.getResources().getString(R.string.InitDialogTitle));
		}
        m_ProgressDialog.setIndeterminate(false);
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);      
        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog.setCanceledOnTouchOutside(false);
        // Back on the dialog cancels the downloads; onCancelled then closes the screen.
        m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        m_ProgressDialog.show();
    }

    @Override
    protected Long doInBackground(String... params)
    {
		long fileSize = 0;
		int count = params.length;
		long total = 0;
		
		//新規画像を連結してダウンロードさせていく
		for (int i = 0; i < params.length && !isCancelled(); i++)
		{
			String strReplaceName;
			String SaveImgPath;
			String downLoadFilePath;
			
			
			// The keyword is removed from the name to form the file name. For example,
			// "hairstyle012.png" becomes "012.png", which is fetched from the base plus
			// "hairstyleimgs/012.png" and saved under HairStyleImgsDir. The keywords are tested in
			// order, so hairstyle wins over stamp and frame.
			if (params[i].contains("hairstyle"))
			{
				strReplaceName = params[i].replaceAll("hairstyle", "");
				downLoadFilePath = _baseUrl + "hairstyleimgs/" + strReplaceName;
				SaveImgPath = SDCardCtrl.HairStyleImgsDir + strReplaceName;			
			}
			else if(params[i].contains("stamp"))
			{
				strReplaceName = params[i].replaceAll("stamp", "");
				downLoadFilePath = _baseUrl + "stampimgs/" + strReplaceName;
				SaveImgPath = SDCardCtrl.StampImgsDir + strReplaceName;			
			}
			else if(params[i].contains("frame"))
			{
				strReplaceName = params[i].replaceAll("frame", "");
				downLoadFilePath = _baseUrl + "frameimgs/" + strReplaceName;
				SaveImgPath = SDCardCtrl.FrameImgsDir + strReplaceName;			
			}
			else
			{
				//種類が不明な場合はここまでのサイズを返す
				return total;
			}
			
			long now = System.currentTimeMillis();
			fileSize = Tools.DownloadFromUrl(downLoadFilePath, SaveImgPath, m_Activity);
			Log.d(HSNConfig.TAG, downLoadFilePath +" "+(now - _time)+"msec");
			_time = now;
			// A size of 0 or less counts as a failure and stops the remaining downloads.
			if (fileSize <= 0) 
			{
				//処理を中断
				m_bIsError = true;
				break;
			}
			
			total += fileSize;
			// Progress is reported as i/count of the dialog maximum before the next file. With 4
			// files and a maximum of 100, the values are 0, 25, 50 and 75.
			publishProgress((int)(((i / (float)count) * m_ProgressDialog.getMax())));
		}

		//画像サイズを返却
        return total;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    	//現在のダウンロード進度をダイアログに表示
        m_ProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Long result) 
	{	
		// The error case is checked first, so a failed download is reported as an error even when
		// the dialog is still open.
		if (this.m_bIsError)
		{
			//ダウンロードが中断された場合はこっち
			m_ProgressDialog.dismiss();				
			Toast toast = Toast.makeText(m_Activity, R.string.UpdateError, Toast.LENGTH_LONG);
			toast.show();	
			
			m_Activity.setResult(Activity.RESULT_CANCELED);
		}
		else if (isCancelled() != true && m_ProgressDialog.isShowing() == true)
		{
			//ダイアログが正常に閉じた場合はこっち
			m_ProgressDialog.dismiss();
			
			Toast toast = Toast.makeText(m_Activity, R.string.UpdateFinished, Toast.LENGTH_LONG);
			toast.show();	
			
			m_Activity.setResult(Activity.RESULT_OK);			
		}
		else
		{
			//ダイアログがキャンセルされた場合はこっち
			Toast toast = Toast.makeText(m_Activity, R.string.UpdateCanceled, Toast.LENGTH_LONG);
			toast.show();	
			
			m_Activity.setResult(Activity.RESULT_CANCELED);
		}
	
		//更新用アクティビティを完全開放して終わる
		m_Activity.finish();
    }
    
    @Override
    protected void onCancelled()
    {
    	// AsyncTask calls onCancelled instead of onPostExecute after cancel, so this path closes
    	// the dialog and the screen on its own.
    	super.onCancelled();
    	
    	//ユーザーがキャンセルした場合の処理
		m_ProgressDialog.dismiss();			
		
        Toast toast = Toast.makeText(m_Activity, R.string.UpdateCanceled, Toast.LENGTH_LONG);
		toast.show();	
    	
        m_Activity.setResult(Activity.RESULT_CANCELED);
    	m_Activity.finish();
    }
}
