package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////////////////
//DefaultActivity
//デフォルト画面用クラス
////////////////////////////////////////////////////////////////////////////////////////////

public class DefaultActivity extends Activity 
{
    /**
     * Delay in milliseconds before the menu opens.
     */
    private final int START_SCREEN_DISPLAY_TIME = 500;
    /**
     * True while the first-run copy is in progress; it blocks the menu from being scheduled in
     * onResume.
     */
    private boolean _onInit = false;
    private UpdateServer _updateServer = null;
	private Bitmap _bg = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);     	
    	setContentView(Tools.getParenetViewNoNavigetionBar(this, R.layout.defaultview));
    	
    	_bg = HSNBitmapFactory.getBitmap(this, R.drawable.defaultimage, Bitmap.Config.RGB_565, 1);
		ImageView iv = (ImageView)findViewById(R.id.DefaultImage);
		iv.setImageBitmap(_bg);
		
		// -1 means storage is usable. Otherwise the value is a string resource id, and the toast
		// shows but the menu is still scheduled.
		int res = SDCardCtrl.checkAll();
    	if (res == -1)
    	{
    		//ファイル未展開ならassetからコピーする
    		if(isInit() == false) {
    			initAppContents();
    			_onInit = true;
    		}
    	}
    	else
    	{
    		//SDCardの条件が合わない場合はメッセージを表示
    		Tools.showToast(this, this.getResources().getString(res));
    	}
	}
	
	private boolean isInit()
	{
		SharedPreferences pref = this.getSharedPreferences("Noz_Calie", Activity.MODE_PRIVATE);
		// A stored "hairstyle0" value of 0 or more means the content was already set up; the
		// default of -1 means it was not.
		int ver = pref.getInt("hairstyle0", -1);
    	if(ver > -1) {
    		return true;
    	}
    	return false;
	}
	
	private void initAppContents()
	{
		_updateServer = new UpdateServer(this, "file:///calie/");
    	_updateServer.setUpStatus("hairstyle");
    	_updateServer.setUpStatus("stamp");
    	_updateServer.setUpStatus("frame");
    	
		// The list joins hairstyle types 0 and 1, frame 0 and stamp 0. onActivityResult updates
		// the versions for these same four pairs, so the two sets must match.
		ArrayList<String> ImgFileNames = _updateServer.getImgNames(0, "hairstyle");
		ImgFileNames.addAll(_updateServer.getImgNames(1, "hairstyle"));
		ImgFileNames.addAll(_updateServer.getImgNames(0, "frame"));
		ImgFileNames.addAll(_updateServer.getImgNames(0, "stamp"));
		
		Intent intent = new Intent(this, UpdatingActivity.class);
		// UpdatingActivity copies the images from the same bundled assets (file:///calie/) that
		// UpdateServer read.
		intent.putExtra(this.getResources().getString(R.string.IntentDownLoadFileList), ImgFileNames);
		intent.putExtra("baseUrl","file:///calie/");
		// Request code 1 is not checked in onActivityResult.
		startActivityForResult(intent,1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		
		// Any result other than RESULT_OK leaves _onInit true, so onResume never schedules the
		// menu.
		if(resultCode==RESULT_OK) {
			_updateServer.UpdateVersion(0, "hairstyle");
			_updateServer.UpdateVersion(1, "hairstyle");
			_updateServer.UpdateVersion(0, "frame");
			_updateServer.UpdateVersion(0, "stamp");
			_onInit = false;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (_onInit != true) {
			// What value 0 is the same code that onPause removes.
			m_Handler.sendEmptyMessageDelayed(0, START_SCREEN_DISPLAY_TIME);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// A pending menu start is dropped here; onResume schedules it again.
		m_Handler.removeMessages(0);
	}
	
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			// The handler ignores the message content; any delivered message opens the menu with
			// the "starting" extra set to true.
			Intent intent = new Intent(DefaultActivity.this, MenuActivity.class);
			intent.putExtra("starting", true);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		Log.d(HSNConfig.TAG,"Destroy");
		
		// Frees the background bitmap decoded in onCreate.
		if(_bg != null)
		{
			_bg.recycle();
			_bg = null;
		}
		
    	Tools.releaseImageView((ImageView)this.findViewById(R.id.DefaultImage));
	}
}
