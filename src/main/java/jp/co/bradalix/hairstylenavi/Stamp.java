/*
 * Holds one stamp image placed by its centre and size. render stretches the whole bitmap into that
 * box, and isTaped tests whether a point lies strictly inside it. image must be set before render.
 */
package jp.co.bradalix.hairstylenavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class Stamp {

	public Bitmap image = null;
	private float mx;
	private float my;
	private float mwidth;
	private float mheight;
	public float rotation;
	
	public Stamp(float x,float y,float width,float height) {
		mx = x;
		my = y;
		mwidth = width;
		mheight = height;
	}

	//スタンプ画像をCanvasに描写する
	public void render(Canvas canvas,float Scale) {
		// The destination box is centred on (mx, my), so a 100x50 stamp at (200, 200) covers 150
		// to 250 across and 175 to 225 down.
		RectF dst = new RectF(mx - mwidth/2,my - mheight/2,mx + mwidth/2,my + mheight/2);
		Rect src = new Rect(0,0,image.getWidth(),image.getHeight());
		canvas.drawBitmap(image, src, dst, null);
	}
	
	//タップ座標がスタンプ内かどうかを判定する
	public boolean isTaped(float px,float py) {
	    float l = mx - mwidth/2;
	    float r = mx + mwidth/2;
	    float b = my - mheight/2;
	    float t = my + mheight/2;
	    // Strict comparisons, so a point exactly on the edge doesn't count as a tap.
	    if( l < px && px < r && b < py && py < t){
	         return true;
	    }
	    else {
	         return false;
	    }
	}
	
	//スタンプ画像の中心座標をセットする
	public void setPosition(float x,float y){
		// Only the centre moves; the size stays the same.
		mx = x;
		my = y;
	}
		
}
