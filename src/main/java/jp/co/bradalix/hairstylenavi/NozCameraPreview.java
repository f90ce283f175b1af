/*
 * Provides a SurfaceView that shows a NozCamera preview on its own surface and resizes itself to
 * the chosen picture aspect. The hosting activity calls setCamera to create the camera and apply
 * its display orientation, then setParams to pick the picture and preview sizes, resize the view
 * and start the preview. The surface callbacks attach the camera to the surface when it is created
 * and release the camera when it is destroyed. The remaining methods pass through to the
 * NozCamera. The Context passed in must be an Activity, because it is cast for the orientation
 * calls.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class NozCameraPreview extends SurfaceView implements SurfaceHolder.Callback{
	private NozCamera m_NozCamera = null;
	private SurfaceHolder m_Holder;

	private Context m_Context = null;
	private int m_CameraDisplayOrientation = 0;

	public NozCameraPreview(Context context,AttributeSet attrs) {
		super(context,attrs);
		m_Context = context;
		// The holder callbacks below depend on m_NozCamera, so setCamera must have run before the
		// surface is created.
		m_Holder = getHolder();
		//SurfaceHolderにCallbackを登録します。
		m_Holder.addCallback(this);
		//プッシュバッファとして指定します。
		m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// If attaching fails, the camera is released.
			m_NozCamera.setPreviewDisplay(holder);
		}catch (IOException e) {
			m_NozCamera.releaseCamera();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released when the surface goes away, in addition to the activity's onPause
		// release.
		releaseCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,int format, int w, int h) {
		Log.d(HSNConfig.TAG, "surfaceChanged " +w+" " +h);
	}

	public void setCamera(int nCameraID){
		m_NozCamera = new NozCamera(nCameraID);

		try{
			// The error is ignored because the surface may not exist yet. surfaceCreated attaches
			// the holder again once it does.
			m_NozCamera.setPreviewDisplay(m_Holder);
		}catch(Exception e){
		}

		// The orientation is kept so getCameraDisplayOrientation can return it later without
		// recomputing.
		m_CameraDisplayOrientation = m_NozCamera.getCameraDisplayOrientation((Activity)m_Context, nCameraID);
		Log.d(HSNConfig.TAG, "m_CameraDisplayOrientation " + m_CameraDisplayOrientation);

		m_NozCamera.setDisplayOrientation(m_CameraDisplayOrientation);
	}

	public void setParams(int nWindowWidth, float fPreviewMaxAspect){
		//プレビューを停止
		m_NozCamera.stopPreview();

		//カメラの設定を取得
		Camera.Parameters p = m_NozCamera.getParameters();

		Log.d(HSNConfig.TAG, "getPreviewSize width "+ p.getPreviewSize().width + "height "+p.getPreviewSize().height);
		Log.d(HSNConfig.TAG, "getPictureSize width "+ p.getPictureSize().width + "height "+p.getPictureSize().height);

		//カメラのサイズ、アスペクトを取得
		Camera.Size size = m_NozCamera.getCameraSizeFromAspect(fPreviewMaxAspect);
		// This is width over height of the chosen picture size. For example, 1280x720 gives about
		// 1.778, and the preview size is then chosen to match it.
		float fPictureAspect = (float)size.width / size.height;

		//撮影サイズを設定
		p.setPictureSize(size.width,size.height);

		//プレビューのサイズを取得して設定
		Camera.Size prevsize = m_NozCamera.getPreviewSizeFromAspect(fPictureAspect);
		p.setPreviewSize(prevsize.width, prevsize.height);
		Log.d(HSNConfig.TAG, "setPreviewSize width "+ prevsize.width + "height "+prevsize.height);
		Log.d(HSNConfig.TAG, "setPictureSize width "+ size.width + "height "+size.height);
		Log.d(HSNConfig.TAG, "setPictureSize aspect "+ fPictureAspect);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		Log.d(HSNConfig.TAG, "layoutParams before width " + layoutParams.width + "height " +layoutParams.height);
		layoutParams.width = nWindowWidth;
		// The camera's long side is mapped to the view height. With a window width of 720 and an
		// aspect of 1.778, the view height becomes 1280.
		layoutParams.height = (int)(nWindowWidth * fPictureAspect);
		Log.d(HSNConfig.TAG, "layoutParams after width " + layoutParams.width + "height " +layoutParams.height);

		setLayoutParams(layoutParams);

		try{
			// A rejected parameter set is only logged with the sizes involved, and the preview is
			// still started below.
			m_NozCamera.setParameters(p);
		}catch(Exception e){
			Log.e(HSNConfig.TAG, e.getMessage());
			Log.e(HSNConfig.TAG, "layoutParams  width " + layoutParams.width + "height " +layoutParams.height );
			Log.e(HSNConfig.TAG, "p.getPictureSize w" + p.getPictureSize().width + " h"+p.getPictureSize().height );
			Log.e(HSNConfig.TAG, "p.getPreviewSize w" + p.getPreviewSize().width + " h"+p.getPreviewSize().height );
		}
		//プレビュースタート
		m_NozCamera.startPreview();
	}
	public void start(){
		m_NozCamera.startPreview();
	}

	public int getCameraDisplayOrientation(){
		Log.d(HSNConfig.TAG, "m_CameraDisplayOrientation:" + m_CameraDisplayOrientation);
		return m_CameraDisplayOrientation;
	}
	public void autoFocus(Camera.AutoFocusCallback cameraAutoFocusCallback) {
		m_NozCamera.autoFocus(cameraAutoFocusCallback);
	}
	public void takePicture(Camera.ShutterCallback shutter,
			Camera.PictureCallback raw, Camera.PictureCallback camerPictureCallback) {
		m_NozCamera.takePicture(shutter, raw, camerPictureCallback);
	}
	public void stopPreview() {
		m_NozCamera.stopPreview();
	}
	public void releaseCamera() {
		m_NozCamera.releaseCamera();
	}

	public int getCameraPictureOrientation(int cameraid) {
		return m_NozCamera.getCameraPictureOrientation((Activity)m_Context, cameraid);
	}
}
