/*
 * Builds a hair-style preview by drawing a camera photo, moved by one matrix, under a fixed hair
 * image. Retouch strokes, an optional frame and stamps are layered on top, all into a work bitmap
 * that is then scaled into the view. init must run first to set the view size and the eye pivot.
 * makeUI comes next and creates the layers and the work bitmap, which moveFace, onSmTouch,
 * setSmStamp, setSmFrame and render all depend on. Button moves update both the photo matrix and
 * the retouch matrix so erased areas follow the photo, and release frees the bitmaps and layers it
 * owns.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;

public class KCPartsMgr{
		private Activity m_Activity = null;
		private Bitmap m_WorkImg = null;
		private Bitmap frameLayer= null;
		private StampView stampLayer = null;
		private Retouch retouchLayer = null;
		// 髪画像
		private Bitmap	m_HairStyleImg = null;
		// カメラで撮った元画像
		private Bitmap m_OriginalImg = null;
		/**
		 * View size in pixels; touch positions are divided by it to reach hair-image coordinates,
		 * and render scales the work bitmap to it.
		 */
		private CGSize _size;
		private int m_nEditMode;
		
		/**
		 * Pivot for button scaling and rotation, in hair-image coordinates, before any button
		 * moves are added.
		 */
		private PointF m_fHairStyleEyesCenter;
		private float m_fScalingSize = 1.0f; // スケールを保持し、反映する
		private float m_fRotationDegree = 0.0f; // 角度を保持する
		/**
		 * Together with the Y sum, holds the running total of button moves, which is added to the
		 * eye centre so later rotations and scalings pivot where the face has been moved to.
		 */
		private float m_fMovePositionX = 0.0f; // X座標を保持する
		private float m_fMovePositionY = 0.0f; // Y座標を保持する

		// 画像表示用の行列	
		private Matrix m_imageLayerMatrix;
		// 消しゴム処理用画像表示行列
		private Matrix m_RetouchLayerMatrix;
		
	/**
	 * The eye centre uses integer division because Point holds ints, so eyes at x 101 and 200 give
	 * a centre x of 150, not 150.5.
	 */
	public void init(Point leftEye,Point rightEye,float SelfWidth,float SelfHeight) {
		
		_size = new CGSize(SelfWidth,SelfHeight);
		
		// 行列の初期化
		m_imageLayerMatrix = new Matrix();
		m_RetouchLayerMatrix = new Matrix();
		
		// 目の中心点を求める
		m_fHairStyleEyesCenter = new PointF((leftEye.x + rightEye.x) / 2, (leftEye.y + rightEye.y) / 2);
		
	}
	
	public void setEditMode(int nEditMode){
		m_nEditMode = nEditMode;
	}
	
	/**
	 * Keeps the given images as they are. The work bitmap takes the hair image's size and is
	 * RGB_565, so it has no alpha channel. The retouch layer is scaled to the hair image's size as
	 * well.
	 */
	public void makeUI(Bitmap originalImg, Bitmap HairStyleImage,float fScale, float fDegree, CGSize Move,
			int skinRGBColors,int nHairStyleRGB,Activity act) {
		m_OriginalImg = originalImg;
		m_HairStyleImg = HairStyleImage;
		m_Activity = act;
		retouchLayer = new Retouch(act);
		retouchLayer.init(skinRGBColors,nHairStyleRGB);
		retouchLayer.setScale(m_HairStyleImg.getWidth(),m_HairStyleImg.getHeight());
		
		stampLayer = new StampView();
		stampLayer.init(act);
		stampLayer.setScaleRatio(1.0f);
		//顔合わせ
		faceMatchingTransform(fScale,fDegree,Move);
		m_WorkImg = Bitmap.createBitmap(m_HairStyleImg.getWidth(), m_HairStyleImg.getHeight(),Bitmap.Config.RGB_565);
		Log.d(HSNConfig.TAG,"KCPartsMgr create m_WorkImg");
		}
	
	/**
	 * Each call post-concatenates, so the offset applies first, then scale and rotation about the
	 * eye centre. Only the photo matrix gets this, and a second call stacks on the existing
	 * transform.
	 */
	public void faceMatchingTransform(float fScale, float fDegree, CGSize Move) {
		
		// 顔位置のズレを補正。
		this.m_imageLayerMatrix.postTranslate(Move.width, Move.height);
		// 顔大きさのズレを補正。
		this.m_imageLayerMatrix.postScale(fScale, fScale, m_fHairStyleEyesCenter.x, m_fHairStyleEyesCenter.y);
		// 顔角度のズレを補正。
		this.m_imageLayerMatrix.postRotate(fDegree, m_fHairStyleEyesCenter.x, m_fHairStyleEyesCenter.y);
		
		
		}

	/**
	 * Each press adds one fixed step: a ROTATION_DEGREE turn, a 2-pixel shift, or a scale of 0.95
	 * or 1.05. Two Larger presses leave m_fScalingSize at 1.05 × 1.05 = 1.1025. An id matching no
	 * button leaves both matrices unchanged, but the retouch matrix is still passed on.
	 */
	public void moveFace(int nBtnNumber) {
		float fRotateDegree, fMovePositionX, fMovePositionY, fScalingSize;
		Log.d(HSNConfig.TAG," m_fMovePositionX"+ m_fMovePositionX + ", m_fMovePositionY" + m_fMovePositionY);
		
		// 顔の回転処理。
		if (nBtnNumber == R.id.LeftTurnButton || nBtnNumber == R.id.RightTurnButton) {
			if(nBtnNumber == R.id.LeftTurnButton){
				fRotateDegree = -HSNConfig.ROTATION_DEGREE;
			}else{
				fRotateDegree = HSNConfig.ROTATION_DEGREE;
			}
			m_fRotationDegree += fRotateDegree;
			// The pivot is the eye centre shifted by the summed button moves, so after two Right
			// presses it sits 4 pixels right of the eyes.
			m_imageLayerMatrix.postRotate(fRotateDegree,
					m_fHairStyleEyesCenter.x + m_fMovePositionX,
					m_fHairStyleEyesCenter.y + m_fMovePositionY);
			// 消しゴム処理用のレイヤーも回転させる。
			m_RetouchLayerMatrix.postRotate(fRotateDegree,
					m_fHairStyleEyesCenter.x + m_fMovePositionX,
					m_fHairStyleEyesCenter.y + m_fMovePositionY);
		// 顔の移動処理。
		} else if (nBtnNumber == R.id.MoveLeftButton || nBtnNumber == R.id.MoveRightButton) {
			if(nBtnNumber == R.id.MoveLeftButton){
				fMovePositionX= -2.0f;
			}else{
				fMovePositionX = 2.0f;
			}
			m_fMovePositionX += fMovePositionX;
			m_imageLayerMatrix.postTranslate(fMovePositionX, 0);
			// 消しゴム処理用のレイヤーも移動させる。
			m_RetouchLayerMatrix.postTranslate(fMovePositionX, 0);
		} else if (nBtnNumber == R.id.MoveUpButton || nBtnNumber == R.id.MoveDownButton) {
			if(nBtnNumber == R.id.MoveUpButton){
				fMovePositionY = -2.0f;
			}else{
				fMovePositionY = 2.0f;
			}
			m_fMovePositionY += fMovePositionY;
			m_imageLayerMatrix.postTranslate(0, fMovePositionY);
			// 消しゴム処理用のレイヤーも移動させる。
			m_RetouchLayerMatrix.postTranslate(0, fMovePositionY);
		// 大きさ、縮小処理。
		} else if (nBtnNumber == R.id.SmallerButton || nBtnNumber == R.id.LargerButton) {
			if(nBtnNumber == R.id.SmallerButton){
				fScalingSize = 0.95f;
			}else{
				fScalingSize = 1.05f;
			}
			m_fScalingSize *= fScalingSize;
			m_imageLayerMatrix.postScale(fScalingSize, fScalingSize,
					m_fHairStyleEyesCenter.x + m_fMovePositionX,
					m_fHairStyleEyesCenter.y + m_fMovePositionY);
			// 消しゴム処理用のレイヤーも縮小・拡大させる。
			m_RetouchLayerMatrix.postScale(fScalingSize, fScalingSize,
					m_fHairStyleEyesCenter.x + m_fMovePositionX,
					m_fHairStyleEyesCenter.y + m_fMovePositionY);
		}
		// Hands the updated matrix to the retouch layer so its strokes follow the photo; makeUI
		// must have created that layer.
		retouchLayer.transformMatrix(m_RetouchLayerMatrix);
	}

	/**
	 * Returns the live work bitmap, so a later render draws over it.
	 */
	public Bitmap SmSave() {
		return m_WorkImg;
	}

	/**
	 * Maps view coordinates to hair-image pixels: with a 600-pixel-wide hair image shown 300
	 * pixels wide, a touch at x 150 becomes 300. Touches in other edit modes are ignored.
	 */
	public void onSmTouch(MotionEvent event) {
		int x = (int) (m_HairStyleImg.getWidth() * event.getX() / _size.width);
		int y = (int) (m_HairStyleImg.getHeight() * event.getY() / _size.height);
		if (m_nEditMode == HSNConfig.EDIT_MODE_STAMP) {
			stampLayer.onTouch(x, y, event.getAction());
		} else if (m_nEditMode == HSNConfig.EDIT_MODE_RETOUCH) {
			retouchLayer.onTouch(x,y,event.getAction());
		}
			
	}

	public void setSmStamp(int iStampId) {
		stampLayer.setCurrentStamp(iStampId);
	}

	/**
	 * The old frame is recycled first, so -1 or a missing file leaves no frame. Otherwise the
	 * frame is read from a file named after the id plus .png in the frames folder.
	 */
	public void setSmFrame(int iFrameId){
		Log.d(HSNConfig.TAG,"iFrameId:"+iFrameId);

		if ( frameLayer != null ) {
			frameLayer.recycle();
			frameLayer = null;
		}
		if ( iFrameId != -1 ) {
			String fname = iFrameId + ".png";
			File aFrame = new File(SDCardCtrl.FrameImgsDir + fname);
			if ( aFrame.exists() ) {
				frameLayer = HSNBitmapFactory.getBitmap(m_Activity, Uri.fromFile(aFrame),Bitmap.Config.ARGB_8888,1);
			} 
		}
	}

	public void RetouchClear() {
		retouchLayer.clear();
	}

	/**
	 * Skips recycling the work bitmap when the application's stored image is that same object.
	 * Each field is nulled after freeing, so a second call does nothing.
	 */
	public void release() {
		// アプリが保持している画像でなければ解放する
		if ( m_WorkImg != null 
				&& m_WorkImg != ((HSNApp)m_Activity.getApplication()).getImage() ) {
			m_WorkImg.recycle();
			m_WorkImg = null;
		}
		// 背景画像は外で管理されているので自身で解放することはない。
		if (retouchLayer != null){
			retouchLayer.release();
			retouchLayer = null;
		}
		if ( frameLayer != null ) {
			frameLayer.recycle();
			frameLayer = null;
		}
		if ( stampLayer != null ) {
			stampLayer.release();
			stampLayer = null;
		}
	}

	/**
	 * Draw order sets the layering. The photo moves under the hair image, which is drawn with an
	 * identity matrix and so stays fixed. The frame is stretched over the whole bitmap and stamps
	 * go on top. The work bitmap is cleared to black first, so nothing of an earlier render stays
	 * where the photo does not reach. makeUI must have run first.
	 */
	public void render(Canvas canvas){
		Log.d(HSNConfig.TAG,"KCPartsMgr render");
		Canvas bmpCanvas = new Canvas(m_WorkImg);
		bmpCanvas.drawColor(Color.BLACK);
		
		if(m_OriginalImg != null){
			bmpCanvas.drawBitmap(m_OriginalImg,m_imageLayerMatrix, null);
		}

		// 消しゴムの塗りつぶし
		if(retouchLayer != null) {
			retouchLayer.render(bmpCanvas);
		}
		if(m_HairStyleImg != null){
			bmpCanvas.drawBitmap(m_HairStyleImg, new Matrix(), null);
		}
		//フレーム描画
		
			if ( frameLayer != null ) {
				Rect src = new Rect(0,0,frameLayer.getWidth(),frameLayer.getHeight());
				RectF dst = new RectF(0,0,bmpCanvas.getWidth(),bmpCanvas.getHeight());
				bmpCanvas.drawBitmap(frameLayer, src, dst,null);
			}
		if (stampLayer != null){
			stampLayer.render(bmpCanvas);
		}
		//Bitmapプレビュー
		if (m_WorkImg != null) {
			// The work bitmap is scaled to the view size with bitmap filtering to smooth the
			// resize.
			Rect src = new Rect(0,0,m_WorkImg.getWidth(),m_WorkImg.getHeight());
			RectF dst = new RectF(0,0,_size.width,_size.height);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(m_WorkImg, src, dst, paint);
		} 
	}
}
