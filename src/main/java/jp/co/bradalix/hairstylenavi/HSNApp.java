/*
 * Holds one Bitmap in the Application object so screens can share it; releaseImage recycles it and
 * clears the reference, and does nothing when none is held.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * イメージを保持するクラス。
 * 
 */
public class HSNApp extends Application {
    private Bitmap _image = null;

    public void setImage(Bitmap image) {
	_image = image;
    }

    public Bitmap getImage() {
	return _image;
    }

    public void releaseImage() {
	if (null != _image) {
	    _image.recycle();
	    _image = null;
	}
    }
}
