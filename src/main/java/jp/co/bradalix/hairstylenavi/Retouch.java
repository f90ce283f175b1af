/*
 * Paints translucent, blurred strokes from finger movement onto an offscreen retouch bitmap.
 * Touches arrive in view coordinates and are mapped into image coordinates through the inverse of
 * m_Matrix, so strokes stay on the image when it is moved or zoomed. A stroke is collected as a
 * smoothed path while the finger moves and is drawn into the bitmap only on lift; render shows the
 * bitmap plus any stroke still in progress. init and setScale must be called before touches or
 * rendering, and transformMatrix whenever the view's transform changes.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.ref.SoftReference;

public class Retouch {
	private static final float LINEWIDTH  = 8.0f;
	private static final float BLURRADIUS = 16.0f;
	
	/**
	 * A third of full alpha, which gives a brush alpha of 85.
	 */
	private static final float kBrushOpacity = (1.0f / 3.0f);
	private Context m_Context;
	private float m_OldX;
	private float m_OldY;
	private Paint		m_RetouchPaint;						// レタッチパス描画用ペイント
	private Path		m_RetouchPath;						// レタッチパス
	private Matrix		m_Matrix;							// マトリクス
	private CGSize		m_Size;								// イメージサイズ
	private SoftReference<Bitmap> m_RetouchBaseImage = null;		// レタッチの描画画像
	private Canvas		m_RetouchCanvas;					// レタッチのキャンバス
		
	public Retouch(Context con) {
		m_Context = con;
		
		m_RetouchPaint = new Paint();
		m_RetouchPaint.setAntiAlias(true);
		m_RetouchPaint.setDither(true);
		m_RetouchPaint.setMaskFilter(new BlurMaskFilter(BLURRADIUS, BlurMaskFilter.Blur.NORMAL));
		m_RetouchPaint.setStyle(Paint.Style.STROKE);
		m_RetouchPath = new Path();
		m_Matrix = new Matrix();
	}
		
	/**
	 * The skin colour is used unless it holds the NOSET sentinel, in which case the hair colour is
	 * used. Alpha is set after the colour because setColor also replaces the alpha.
	 */
	public void init(int skinRGBColors, int nHairStyleRGB) {
		if (skinRGBColors != HSNConfig.NOSET_SKIN_VALUE) {
			m_RetouchPaint.setColor(skinRGBColors);
		}
		else {
			m_RetouchPaint.setColor(nHairStyleRGB);
		}
		m_RetouchPaint.setAlpha((int)(255 * kBrushOpacity));
		// The stroke width follows the display ratio: a ratio of 1.5 gives a width of 12.
		float lineWidth = LINEWIDTH * Tools.getDisplayResizeRatio(m_Context);
		m_RetouchPaint.setStrokeWidth(lineWidth);
	}
	
	// サイズ設定
	public void setScale(float width, float height) {
		m_Size = new CGSize(width, height);
		// Creates the transparent drawing surface at the image size; it must exist before a stroke
		// ends or render is called.
		m_RetouchBaseImage = new SoftReference<Bitmap>(Bitmap.createBitmap((int)m_Size.width, (int)m_Size.height, Bitmap.Config.ARGB_8888));
		m_RetouchCanvas = new Canvas(m_RetouchBaseImage.get());
	}	
	
	// タッチイベント
	public void onTouch(float x, float y, int action) {
		if (action == MotionEvent.ACTION_DOWN) {
			touchesBegan( x, y );
		}
		else if (action == MotionEvent.ACTION_MOVE) {
			touchesMoved(x, y);
		}
		else if (action == MotionEvent.ACTION_UP) {
			touchesEnded(x, y);
		}
	}

	// マトリクス設定
	public void transformMatrix(Matrix matrix) {
		m_Matrix.set(matrix);
	}

	// タッチ開始
	private void touchesBegan(float x, float y) {
		Matrix inv = new Matrix();
		// When the matrix can't be inverted, the raw view coordinates are used.
		if ( m_Matrix.invert( inv ) )
		{
			float pts[] = new float[2];
			pts[0] = x;
			pts[1] = y;
			inv.mapPoints(pts);
			x = pts[0];
			y = pts[1];
		}
		
		m_RetouchPath.reset();
		m_RetouchPath.moveTo(x, y);
		m_OldX = x;
		m_OldY = y;
	}
	
	// タッチムーブ
	private void touchesMoved(float x, float y) {
		Matrix inv = new Matrix();
		if (m_Matrix.invert(inv)) {
			float pts[] = new float[2];
			pts[0] = x;
			pts[1] = y;
			inv.mapPoints(pts);
			x = pts[0];
			y = pts[1];
		}
		
		// Each segment curves through the previous sample to the midpoint of the previous and new
		// samples, which smooths the line. For example, going from (0,0) to (10,20) adds a curve
		// with control (0,0) ending at (5,10).
		m_RetouchPath.quadTo(m_OldX, m_OldY, ((m_OldX + x) / 2.0f), ((m_OldY + y) / 2.0f));
		m_OldX = x;
		m_OldY = y;
	}
	
	// タッチ終了: the finished stroke is drawn once onto the retouch image
	private void touchesEnded(float x, float y) {
		// The path finishes at the last move sample, and the lift coordinates are not added to it.
		m_RetouchPath.lineTo(m_OldX, m_OldY);
		m_RetouchCanvas.save();
		m_RetouchCanvas.drawPath(m_RetouchPath, m_RetouchPaint);
		m_RetouchCanvas.restore();
		// Clearing the path stops render from drawing the stroke a second time over the bitmap.
		m_RetouchPath.reset();
	}

	// 画像レンダリング: the stroke in progress is drawn over the retouch image, not into it
	public void render(Canvas canvas) {
		Log.d(HSNConfig.TAG,"Retouch render");
		// The bitmap is in image coordinates, so it is drawn through the same matrix as the photo.
		canvas.drawBitmap(m_RetouchBaseImage.get(),  m_Matrix, null);
		canvas.save();
		// The live path is also in image coordinates, so the canvas is transformed for it and
		// restored afterwards.
		canvas.concat(m_Matrix);
		canvas.drawPath(m_RetouchPath, m_RetouchPaint);
		canvas.restore();
	}
	
	// クリア
	public void clear() {
		m_RetouchPath.reset();
		// Erasing to 0 leaves the surface fully transparent.
		m_RetouchBaseImage.get().eraseColor(0);
		m_RetouchCanvas = new Canvas(m_RetouchBaseImage.get());
	}
	
	// リリース
	public void release() {
		// Only the in-progress stroke is dropped; the retouch bitmap stays.
		m_RetouchPath.reset();
	}
	 
}
