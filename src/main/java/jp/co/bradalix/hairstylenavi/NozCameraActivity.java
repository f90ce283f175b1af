/*
 * Runs the camera capture screen that opens an editing screen with the captured photo. onCreate
 * reads the requested camera ID and a style string from the launching intent. Each onResume runs
 * Init, which wires the buttons and configures the NozCameraPreview, always calling setCamera
 * before setParams. The shutter button or the hardware camera key starts autofocus, and the focus
 * callback takes the picture. The picture callback hands the bytes, the picture orientation and
 * the style string to EditActivity, then finishes this screen. m_nCameraID and m_CameraPreview are
 * shared between the lifecycle methods and the listeners, and onPause releases the camera that
 * Init opened.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

public class NozCameraActivity extends Activity{

	//カメラプレビュー
	private NozCameraPreview m_CameraPreview = null;
	//カメラインアウトのカメラID
	private int m_nCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
	//カメラスタイルデータ
	private String m_strStyleData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(Tools.getParenetView(this, R.layout.nozcameraview));

        // If the extra is absent, the front camera is requested, which differs from the field's
        // initial back value.
        m_nCameraID = this.getIntent().getIntExtra(this.getResources().getString(R.string.IntentCameraID), Camera.CameraInfo.CAMERA_FACING_FRONT);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ){
			// With one camera or none, the ID is forced to the back camera, so a front request
			// never reaches setCamera on such a device.
			if ( Camera.getNumberOfCameras() <= 1 ){
				m_nCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
		}

        m_strStyleData = this.getIntent().getStringExtra(this.getResources().getString(R.string.IntentHairStyle));
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bRet = false;
		switch (keyCode) {
		//カメラボタンがおされたときに、オートフォーカス＆カメラ起動
		case KeyEvent.KEYCODE_CAMERA:
			// m_CameraPreview is only assigned in Init during onResume, so before that the key
			// gets the default handling.
			if ( m_CameraPreview != null){
				m_CameraPreview.autoFocus(CameraAutoFocusCallback);
				bRet = true;
			}
			else{
				bRet = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// A long press of the menu key is consumed. A short press has no break and falls
			// through to default.
			if ( event.isLongPress() == true ){
				bRet = true;
				break;
			}
		 default:
			 bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	//画面の構成
	private void Init(){
		// Init runs on every onResume, so it reloads the background bitmap, re-attaches the
		// listeners and opens a fresh camera each time, after onPause has released the previous
		// one.
		ImageView surfaceImage = (ImageView)findViewById(R.id.SurfaceImage);
		//背景にイメージ画像をセット
		surfaceImage.setImageBitmap(HSNBitmapFactory.getBitmap(this, R.drawable.cameraview2, Bitmap.Config.ARGB_4444, 1));

		//シャッターボタン
		findViewById(R.id.ShutterButton).setOnClickListener(m_ShatterListener);
		//カメラインアウトボタン
		ImageButton InOutButton = (ImageButton)findViewById(R.id.InOutButton);

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ){
			if ( Camera.getNumberOfCameras() > 1 ){
				//カメラインアウトボタン
				InOutButton.setOnClickListener(m_InOutButtonListener);
			}
			else{
				//アウトカメラだけの場合
				InOutButton.setVisibility(View.INVISIBLE);
			}
		}
		else{
			//アウトカメラだけの場合
			InOutButton.setVisibility(View.INVISIBLE);
		}

		//カメラプレビュー
		m_CameraPreview = (NozCameraPreview)findViewById(R.id.CameraPreview);
		m_CameraPreview.setCamera(m_nCameraID);
	   	try{
	   		// Window width and aspect are measured here because the preview view is sized from
	   		// them. A failure is shown through Tools.complain instead of ending the screen.
	   		m_CameraPreview.setParams(getWindowWidth(), getAspect());
	   	}catch ( Exception e ){
	   		Tools.complain(this, e.getMessage());
		}
	}

   // アスペクト算出
   public float getAspect(){
	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	   	Display disp = wm.getDefaultDisplay();

	   	// ステータスバーの高さを取得
	   	Rect rectgle= new Rect();
	   	// The top of the visible display frame is used as the status bar height.
	   	getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
	   	int nStatusBarHeight = rectgle.top;

	   	// Height left below the status bar divided by width. For example, a 720x1280 display with
	   	// a 50 px bar gives (1280-50)/720 ≈ 1.708.
	   	float fAspect = (float)(disp.getHeight() - nStatusBarHeight) / disp.getWidth();

	   	Log.d(HSNConfig.TAG, "h" + disp.getHeight() + " w" + disp.getWidth() + "StatusBarHeight" + nStatusBarHeight + "aspect" + fAspect);
	   	return fAspect;
   }

   // 幅取得
   public int getWindowWidth(){
	   	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	   	Display disp = wm.getDefaultDisplay();
	   	return disp.getWidth();
   }

	//カメラインアウトボタンのイベントリスナ
	private View.OnClickListener m_InOutButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//インカメラ<->アウトカメラ 表・裏切替
			if ( m_nCameraID == Camera.CameraInfo.CAMERA_FACING_BACK )
				m_nCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
			else
				m_nCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;

			// The current camera is stopped and released before setCamera creates the one for the
			// new ID. Then the sizes are chosen again, because the two cameras can support
			// different sizes.
			m_CameraPreview.stopPreview();
			m_CameraPreview.releaseCamera();
			m_CameraPreview.setCamera(m_nCameraID);
			m_CameraPreview.setParams(getWindowWidth(), getAspect());
		}
	};

	//カメラシャッターのイベントリスナ
	private View.OnClickListener m_ShatterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(HSNConfig.TAG, "shutter");
			if ( m_CameraPreview != null){
				//オートフォーカス
				m_CameraPreview.autoFocus(CameraAutoFocusCallback);
			}
		}
	};

	private Camera.AutoFocusCallback CameraAutoFocusCallback = new Camera.AutoFocusCallback(){
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The success flag is not checked, so the picture is taken even when focusing fails.
			Log.d(HSNConfig.TAG, "AutoFocusCallback");
			//シャッターイベント
			m_CameraPreview.takePicture(CameraShutterCallback, null, CamerPictureCallback);
		}
	};

	private Camera.ShutterCallback CameraShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback CamerPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null){
				Log.d(HSNConfig.TAG, "PictureCallback");
				GoEdit(data);
			}
		}
	};

	private void GoEdit(byte[] data){
		Log.d(HSNConfig.TAG, "GoEdit() >>>");
		//カメラプレビューにあわせて。
		int ori = m_CameraPreview.getCameraPictureOrientation(m_nCameraID);

		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra(this.getResources().getString(R.string.IntentCameraDisplayOrientation), ori);
		intent.putExtra(this.getResources().getString(R.string.IntentImageDATAID), data);
		intent.putExtra(this.getResources().getString(R.string.IntentHairStyle), m_strStyleData);
		// The full image byte array is carried as an intent extra. finish then removes this
		// screen, so going back does not return to the camera.
		this.startActivity(intent);

		finish();
		Log.d(HSNConfig.TAG, "GoEdit() <<<");
	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.d(HSNConfig.TAG, "onResume");
		Init();
		Log.d(HSNConfig.TAG, "setup finish");
	}

	@Override
	protected void onPause(){
		super.onPause();
		Log.d(HSNConfig.TAG, "onPause");
		// This is never null here, because onResume always runs Init before the activity can
		// pause.
		m_CameraPreview.releaseCamera();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		// The three image views are handed to Tools.releaseImageView after super.onDestroy.
		Tools.releaseImageView((ImageView)findViewById(R.id.SurfaceImage));
		Tools.releaseImageView((ImageButton)findViewById(R.id.ShutterButton));
		Tools.releaseImageView((ImageButton)findViewById(R.id.InOutButton));

	}

}
