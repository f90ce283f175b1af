/*
 * Draws and edits the hairstyle composite. initParam stores the photo, hairstyle image and CSV row
 * and prepares a sound. When the view gets a size, onSizeChanged sets up KCPartsMgr with the row's
 * eye points and runs face detection, which either flags an error with a toast or feeds makeUI.
 * The sound plays after detection; when it ends, the detecting overlay is hidden and, on error,
 * the activity finishes. Touches, frames, stamps, face moves and retouch resets are forwarded to
 * KCPartsMgr, each followed by invalidate.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

public class EditCustomView extends View {

	private KCPartsMgr m_KcPartsManager;
	private MediaPlayer m_FaceDetectSound = null;
	/**
	 * Set by any detection error string. It stops rendering and makes the sound's completion close
	 * the activity.
	 */
	private boolean m_FaceDetectError = false;

	private static final String FACEDETECT_TOO_DARK_ERROR = "ERROR1";
	private static final String FACEDETECT_NO_FACE_ERROR = "ERROR2";
	private static final String FACEDETECT_TOO_SCALING_ERROR = "ERROR3";
	private FaceDetectEngine m_FaceDetectEngin;
	private boolean m_bIsMirror;
	private String[] m_strHairStyleInfo;
	private Bitmap m_OrgBitmap = null;
	private Bitmap m_HairStyleImg = null;
	private Activity m_Activity;
	private RelativeLayout m_FaceDetectBg;

	public EditCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This runs when the detection sound ends, so an error closes the screen only after the sound
	 * has played.
	 */
	private OnCompletionListener m_FaceDetectEndListener = new OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {

			m_FaceDetectBg.setVisibility(View.INVISIBLE);
			if (m_FaceDetectError) {
				m_Activity.finish();
			}
		}
	};

	public void initParam(RelativeLayout FaceDetectBg, Bitmap OrgImage,
			Bitmap HairStyleImg, String[] strHairStyleData, Activity act) {
		m_KcPartsManager = new KCPartsMgr();
		m_FaceDetectEngin = new FaceDetectEngine();
		m_bIsMirror = false;
		m_OrgBitmap = OrgImage;
		m_HairStyleImg = HairStyleImg;
		m_strHairStyleInfo = strHairStyleData;
		m_FaceDetectBg = FaceDetectBg;
		m_Activity = act;

		m_FaceDetectSound = MediaPlayer.create(m_Activity, R.raw.sound);
		m_FaceDetectSound
				.setOnCompletionListener(m_FaceDetectEndListener);
		try {
			m_FaceDetectSound.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void FaceDetectStart() {
		// The eye points and centre value come from the hairstyle row at HSNConfig column indexes
		// and are parsed as integers.
		Point leftEyePoint = new Point(
				Integer.parseInt(m_strHairStyleInfo[HSNConfig.LEFT_EYES_XPOINT_CARAM_NUMBER]),
				Integer.parseInt(m_strHairStyleInfo[HSNConfig.LEFT_EYES_YPOINT_CARAM_NUMBER]));
		Point rightEyePoint = new Point(
				Integer.parseInt(m_strHairStyleInfo[HSNConfig.RIGHT_EYES_XPOINT_CARAM_NUMBER]),
				Integer.parseInt(m_strHairStyleInfo[HSNConfig.RIGHT_EYES_YPOINT_CARAM_NUMBER]));
		int nMidVal = Integer.parseInt(m_strHairStyleInfo[HSNConfig.CENTER_VALUE_CARAM_NUMBER]);

		m_FaceDetectEngin.initObjects(m_Activity, m_OrgBitmap, leftEyePoint, rightEyePoint, nMidVal, m_bIsMirror);
		String FaceDeterctResult = m_FaceDetectEngin.opencvFaceDetect(m_strHairStyleInfo[HSNConfig.SKIN_RGB_COLOR_CARAM_NUMBER]);
		
		Log.d(HSNConfig.TAG, "FaceDeterctResult:" + FaceDeterctResult);
		// Three fixed error strings end detection with a toast; the two face-capture errors share
		// one message.
		if (FaceDeterctResult.equals(FACEDETECT_TOO_DARK_ERROR)) {
			Tools.showToast(m_Activity, m_Activity.getResources().getString(R.string.EditFacedetectDarkImageText));
			m_FaceDetectError  = true;
		} else if (FaceDeterctResult.equals(FACEDETECT_NO_FACE_ERROR)) {
			Tools.showToast(m_Activity, m_Activity.getResources().getString(R.string.EditFacedetectFailToCapterFaceText));
			m_FaceDetectError  = true;
		} else if (FaceDeterctResult.equals(FACEDETECT_TOO_SCALING_ERROR)) {
			Tools.showToast(m_Activity, m_Activity.getResources().getString(R.string.EditFacedetectFailToCapterFaceText));
			m_FaceDetectError  = true;
		} else {
			// A success string is comma-separated. Fields 0 and 1 go to makeUI as floats, 2 and 3
			// form MoveSize, and fields 4, 5 and 6 are used as blue, green and red.
			String[] result = FaceDeterctResult.split(",");
			// The row's skin color is parsed as hex; for example, FFCC99 gives 0xFFCC99.
			int nSkinColor = Integer.parseInt(m_strHairStyleInfo[HSNConfig.SKIN_RGB_COLOR_CARAM_NUMBER], 16);
			int RGBColor = HSNConfig.NOSET_SKIN_VALUE;
			
			CGSize MoveSize = new CGSize(Float.parseFloat(result[2]), Float.parseFloat(result[3]));
			// If any of the three channels is -1, RGBColor stays at NOSET_SKIN_VALUE.
			if ( (Integer.parseInt(result[4]) != -1) && (Integer.parseInt(result[5]) != -1) && (Integer.parseInt(result[6]) != -1)) {
				RGBColor = Color.rgb(Integer.parseInt(result[6]), Integer.parseInt(result[5]), Integer.parseInt(result[4]));
				Log.d(HSNConfig.TAG,  "RGB:"+RGBColor+" R:"+Color.red(RGBColor)+" G:"+Color.green(RGBColor)+" B:"+Color.blue(RGBColor)+" Alpha:"+Color.alpha(RGBColor));
				Log.d(HSNConfig.TAG, "R:"+result[4]+" G:"+result[5]+" B:"+result[6]);
			}
			m_KcPartsManager.makeUI(m_OrgBitmap, m_HairStyleImg,
					Float.parseFloat(result[0]), Float.parseFloat(result[1]),
					MoveSize, RGBColor, nSkinColor, m_Activity);
		}
		
		// The sound starts on both the success path and the error paths, so the completion
		// listener follows every detection.
		m_FaceDetectSound.start();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!m_FaceDetectError) {
			m_KcPartsManager.render(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_KcPartsManager.onSmTouch(event);
		invalidate();
		// Every touch is consumed and followed by a redraw.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Point LeftEye = new Point(Integer.parseInt(m_strHairStyleInfo[HSNConfig.LEFT_EYES_XPOINT_CARAM_NUMBER]), Integer.parseInt(m_strHairStyleInfo[HSNConfig.LEFT_EYES_YPOINT_CARAM_NUMBER]));
		Point RightEye = new Point(Integer.parseInt(m_strHairStyleInfo[HSNConfig.RIGHT_EYES_XPOINT_CARAM_NUMBER]), Integer.parseInt(m_strHairStyleInfo[HSNConfig.RIGHT_EYES_YPOINT_CARAM_NUMBER]));
		m_KcPartsManager.init(LeftEye, RightEye, w, h);
		FaceDetectStart();
	}

	public Bitmap getBitmap() {
		return m_KcPartsManager.SmSave();
	}

	public void setFrame(int frameID) {
		Log.d(HSNConfig.TAG, "frameID =" + frameID);
		m_KcPartsManager.setSmFrame(frameID);
		invalidate();
	}

	public void setStamp(int stampID) {
		Log.d(HSNConfig.TAG, "stampID =" + stampID);
		m_KcPartsManager.setSmStamp(stampID);
		invalidate();
	}
	
	/**
	 * Recycles the bitmaps given to initParam, so callers must not use them afterwards.
	 */
	public void release() {
		if (m_FaceDetectSound != null) {
			m_FaceDetectSound.stop();
			m_FaceDetectSound.release();
		}
		if (m_OrgBitmap != null) {
			m_OrgBitmap.recycle();
			m_OrgBitmap = null;
		}
		if (m_HairStyleImg != null) {
			m_HairStyleImg.recycle();
			m_HairStyleImg = null;
		}
		m_KcPartsManager.release();
	}

	public void RetouchClear() {
		m_KcPartsManager.RetouchClear();
		invalidate();
	}

	public void moveFace(int sender) {
		m_KcPartsManager.moveFace(sender);
		invalidate();
	}

	public void setEditMode(int sender) {
		m_KcPartsManager.setEditMode(sender);
	}
}
