/*
 * Wraps one android.hardware.Camera and forwards each call only while a camera object is held. It
 * also works out display and picture rotations and chooses picture and preview sizes. The
 * constructor opens the camera. releaseCamera stops and frees it and clears the reference, after
 * which the null-checked calls do nothing. The size helpers read the camera's parameters without a
 * null check, so they need an open camera. When picking a picture size, sizes wider than 1000
 * pixels are passed over.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class NozCamera {
	private Camera m_Camera = null;

	/**
	 * Below API level 9 the id is ignored and the default camera opens, since open with an id only
	 * exists from level 9.
	 */
	public NozCamera( int nCameraID ) {
		if (Build.VERSION.SDK_INT < 9) {
			m_Camera = Camera.open();
		} else {
			m_Camera = Camera.open(nCameraID);
		}
	}
	public void lock() {
		if ( m_Camera != null ) {
			m_Camera.lock();
		}
	}
	public void unlock() {
        if ( m_Camera != null ) {
		    m_Camera.unlock();
        }
	}
	public void setParameters(Camera.Parameters params) {
		if ( m_Camera != null ) {
			m_Camera.setParameters( params );
		}
	}
	public void stopPreview() {
		if ( m_Camera != null ) {
			m_Camera.stopPreview();
		}
	}
	/**
	 * Frees the camera but leaves the field set; only releaseCamera clears it and turns later
	 * calls into no-ops.
	 */
	public void release() {
		if ( m_Camera != null ) {
			m_Camera.release();
		}
	}
	public void setPreviewDisplay(SurfaceHolder camreaHolder) throws IOException {
		if ( m_Camera != null ) {
			m_Camera.setPreviewDisplay(camreaHolder);
		}
	}
	public Camera.Parameters getParameters() {
		if ( m_Camera != null ) {
			return m_Camera.getParameters();
		}
		return null;
	}
	public void startPreview() {
		if ( m_Camera != null ) {
			m_Camera.startPreview();
		}
	}

	public void cancelAutoFocus() {
		if ( m_Camera != null ) {
			m_Camera.cancelAutoFocus();
		}
	}

	public void autoFocus(Camera.AutoFocusCallback cameraAutoFocusCallback) {
		if ( m_Camera != null ) {
			m_Camera.autoFocus(cameraAutoFocusCallback);
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback cb) {
		if ( m_Camera != null ) {
			m_Camera.setPreviewCallback(cb);
		}
	}
	
	/**
	 * Skipped below API level 8, where setDisplayOrientation is not available.
	 */
	public void setDisplayOrientation( int deg ) {
		if ( (m_Camera != null) && (Build.VERSION.SDK_INT >= 8) ) {
			m_Camera.setDisplayOrientation(deg);
		}
	}
	
	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback camerPictureCallback) {
		if ( m_Camera != null ) {
			m_Camera.takePicture(shutter, raw, camerPictureCallback);
		}
	}

	/**
	 * Cancels focus, stops the preview and drops the preview callback before releasing. It then
	 * nulls the field, so every null-checked call becomes a no-op.
	 */
	public void releaseCamera(){
		if ( m_Camera != null ) {
			m_Camera.cancelAutoFocus();
			m_Camera.stopPreview();
			m_Camera.setPreviewCallback(null);
			m_Camera.release();
			m_Camera = null;
		}
	}

	 /**
	  * Converts the display's rotation constant to degrees; any other value leaves 0.
	  */
	 public int getDisplayRotation(Activity activity) {
	     int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	     int degrees = 0;
	     switch (rotation) {
	     case Surface.ROTATION_0: degrees = 0; break;
	     case Surface.ROTATION_90: degrees = 90; break;
	     case Surface.ROTATION_180: degrees = 180; break;
	     case Surface.ROTATION_270: degrees = 270; break;
	     }
	    return degrees;
	 }

	/**
	 * The front camera is mirrored, so its summed angle is turned back: a sensor at 270 on a
	 * display rotated 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. A back camera with
	 * sensor 90 on a display at 0 gives (90 - 0 + 360) % 360 = 90.
	 */
	public int getCameraDisplayOrientation(Activity act,int cameraId) {

		     int degrees = getDisplayRotation(act);

		        Camera.CameraInfo info = new Camera.CameraInfo();
		        Camera.getCameraInfo(cameraId, info);

		        Log.d(HSNConfig.TAG,"info.orientation "+info.orientation);
		        Log.d(HSNConfig.TAG,"degrees "+degrees);
		        int result;
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            result = (info.orientation + degrees) % 360;
		            result = (360 - result) % 360;  // compensate the mirror
		        } else {  // back-facing
		            result = (info.orientation - degrees + 360) % 360;
		        }
		        return result;
		    }

	/**
	 * Uses the same sums as the display angle but with no mirror step for the front camera. A
	 * front sensor at 270 with the display at 0 gives 270 here, while the display angle is 90.
	 */
	public int getCameraPictureOrientation(Activity act,int cameraId) {

	     int degrees = getDisplayRotation(act);

	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(cameraId, info);

	        int result;
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            result = (info.orientation + degrees) % 360;
	        } else {  // back-facing
	            result = (info.orientation - degrees + 360) % 360;
	        }
	        return result;
	    }

	/**
	 * Takes the widest picture size whose aspect is no wider than the limit, that has a preview
	 * size with exactly the same aspect, and that is at most 1000 wide. With a 1.5 limit, 1280x960
	 * fails the width test, and of 800x600 and 720x480 the wider 800x600 wins if a 4:3 preview
	 * exists. If none qualifies, getCameraSize decides.
	 */
	public Camera.Size getCameraSizeFromAspect(float fPreviewMaxAspect){

		Log.d(HSNConfig.TAG,"getCameraSizeFromAspect() >>> fPreviewMaxAspect : " + fPreviewMaxAspect);
		Camera.Parameters cameraParameters = m_Camera.getParameters();
		List<Camera.Size> list = cameraParameters.getSupportedPictureSizes();
		Camera.Size dst = null;

		for ( int i = 0; i < list.size(); i++ ) {
			Camera.Size tmp = list.get(i);
			float fAspect = (float)tmp.width / tmp.height;
			Log.d(HSNConfig.TAG,"support size " + tmp.width + " " + tmp.height + " aspect : " + (float)tmp.width / tmp.height);
			if ( fAspect <= fPreviewMaxAspect &&
					hasSameAspectPreviewSize( fAspect ) && tmp.width <= 1000 ) {
				if ( dst == null ) {
					dst = tmp;
				} else {
					// A later size of equal width does not replace the earlier one.
					if ( dst.width < tmp.width ) {
						dst = tmp;
					}
				}
			}
		}
		if ( dst == null ) {
			// 見つからなかった場合はもっとも無難にカメラを開くサイズを取得
			dst = getCameraSize();
		}

		Log.d(HSNConfig.TAG,"select size " + dst.width + " " + dst.height);
		return dst;
	}

	/**
	 * Widest preview size whose aspect equals the target exactly. Proportional sizes such as
	 * 640x480 and 320x240 give the identical float, because both divisions round the same exact
	 * ratio. Without one, the camera's current preview size, which it supports.
	 */
	public Camera.Size getPreviewSizeFromAspect( float fTargetAspect ) {
		Camera.Parameters cameraParameters = m_Camera.getParameters();
		List<Camera.Size> list = cameraParameters.getSupportedPreviewSizes();
		Camera.Size dst = null;

		for ( int i = 0; i < list.size(); i++ ) {
			Camera.Size tmp = list.get(i);
			float fAspect = (float)tmp.width / tmp.height;
			if ( fAspect == fTargetAspect ) {
				if ( dst == null ) {
					dst = tmp;
				} else {
					if ( dst.width < tmp.width ) {
						dst = tmp;
					}
				}
			}
		}
		if ( dst == null ) {
			// 見つからなかった場合は現在のプレビューサイズを使う
			dst = cameraParameters.getPreviewSize();
		}
		return dst;
	}

	/**
	 * カメラ立ち上げ時に利用されるサイズを取得する。
	 * 幅1000以下で最大の撮影サイズを返し、無ければ先頭のサイズを返す。
	 */
	public Camera.Size getCameraSize(  ) {
		Camera.Parameters cameraParameters = m_Camera.getParameters();
		List<Camera.Size> list = cameraParameters.getSupportedPictureSizes();
		Camera.Size dst = null;
		for ( int i = 0; i < list.size(); i++ ) {
			Camera.Size tmp = list.get(i);
			Log.d(HSNConfig.TAG,"support size " + tmp.width + " " + tmp.height + " aspect : " + (float)tmp.width / tmp.height);
			if ( tmp.width <= 1000 ) {
				if ( dst == null ) {
					dst = tmp;
				} else {
					if ( dst.width < tmp.width ) {
						dst = tmp;
					}
				}
			}
		}
		if ( dst == null ) {
			// With an empty size list this lookup throws.
			dst = list.get(0);
		}
		Log.d(HSNConfig.TAG,"select size " + dst.width + " " + dst.height);
		return dst;
	}

	/**
	 * 撮影サイズと同じアスペクト比のプレビューサイズがあるかを取得する。
	 * @param fPictureAspect
	 * @return
	 */
	public boolean hasSameAspectPreviewSize( float fPictureAspect ) {
		Camera.Parameters cameraParameters = m_Camera.getParameters();
		List<Camera.Size> list = cameraParameters.getSupportedPreviewSizes();
		for ( int i = 0; i < list.size(); i++ ) {
			Camera.Size tmp = list.get(i);
			float fAspect = (float)tmp.width / tmp.height;
			// Exact float equality: 854x480 does not match 1280x720 even though both are close to
			// 16:9.
			if ( fAspect == fPictureAspect ) {
				return true;
			}
		}
		return false;
	}

}
