/*
 * Entry screen of the golden-ratio quiz, where the user picks a gender. onCreate sizes the
 * background, both gender buttons and the two text views to the display. It hides the caution text
 * on devices with more than one camera, and closes the screen with a toast when the
 * HairStyleAdapter has no entries. Either button passes its gender value to GoldenQuery1Activity
 * and finishes; _isClicked stops a second tap from starting it twice and is cleared again in
 * onResume.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 黄金比インタラクション スタート画面
 * 
 */
public class GoldenInteractionStartActivity extends Activity {
    /**
     * Set on the first button tap so repeated taps before the screen closes start only one
     * GoldenQuery1Activity.
     */
    boolean _isClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.setContentView(Tools.getParenetView(this,
		R.layout.goldeninteractionstartview));
	CGSize size = Tools.getDisplayResize(this);
	ImageView iv = (ImageView) findViewById(R.id.GoldenInteractionStartBgImage);
	iv.setImageBitmap(HSNBitmapFactory.getBitmap(this,
		R.drawable.goldenentance_bg, Bitmap.Config.RGB_565, 1));
	CGSize Btn0Size = HSNBitmapFactory.getImageResize(this,
		R.drawable.goldenentrance_btn0);
	CGSize Btn1Size = HSNBitmapFactory.getImageResize(this,
		R.drawable.goldenentrance_btn1);

	ImageButton SelectLadysButton = (ImageButton) findViewById(R.id.SelectLadysButton);
	SelectLadysButton.getLayoutParams().width = (int) (size.width * 0.4);
	// Height follows the button image's own aspect ratio at 40% of the display width; a 200x60
	// image on a 480-wide display becomes 192 by 57.
	SelectLadysButton.getLayoutParams().height = (int) (Btn0Size.height
		* size.width * 0.4 / Btn0Size.width);
	SelectLadysButton.setOnClickListener(m_LadysListener);
	ImageButton SelectMensButton = (ImageButton) findViewById(R.id.SelectMensButton);
	SelectMensButton.getLayoutParams().width = (int) (size.width * 0.4);
	SelectMensButton.getLayoutParams().height = (int) (Btn1Size.height
		* size.width * 0.4 / Btn1Size.width);
	SelectMensButton.setOnClickListener(m_MensListener);

	TextView GoldenInteractionExplainText = (TextView) findViewById(R.id.GoldenInteractionExplainText);
	GoldenInteractionExplainText.setWidth((int) (size.width * 0.8));
	TextView GoldenInteractionCautionText = (TextView) findViewById(R.id.GoldenInteractionCautionText);
	GoldenInteractionCautionText.setWidth((int) (size.width * 0.8));
	// getNumberOfCameras exists only from API level 9, so older devices skip the check and always
	// show the caution text.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    if (Camera.getNumberOfCameras() > 1) {
		GoldenInteractionCautionText.setVisibility(View.INVISIBLE);
	    }
	}

	// A new adapter is built only to test whether it has any entries; if not, the screen closes
	// and the toast explains why.
	HairStyleAdapter Adapter = new HairStyleAdapter(this);
	if (Adapter.isEmpty()) {
	    // 画像がない場合
	    finish();
	    Tools
		    .showToast(this, getResources().getString(
			    R.string.ImageEnptyMessage));
	}
    }

    /**
     * 女性選択ボタン
     */
    private View.OnClickListener m_LadysListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    startNextActivity(HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER);
	}
    };

    /**
     * 男性選択ボタン
     */
    private View.OnClickListener m_MensListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    startNextActivity(HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER);
	}
    };

    /**
     * 次のアクティビティーに遷移
     * 
     * @param nGender
     *            性別の値
     */
    private void startNextActivity(int nGender) {
	if (!_isClicked) {
	    _isClicked = true;
	    Intent intent = new Intent(GoldenInteractionStartActivity.this,
		    GoldenQuery1Activity.class);
	    intent.putExtra(getResources().getString(
		    R.string.IntentGoldenInteractionGenderID), nGender);
	    startActivity(intent);
	    finish();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Re-enables the gender buttons when the user returns to this screen.
	_isClicked = false;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Tools.releaseImageView((ImageView) findViewById(R.id.GoldenInteractionStartBgImage));
	Tools.releaseImageView((ImageButton) findViewById(R.id.SelectLadysButton));
	Tools.releaseImageView((ImageButton) findViewById(R.id.SelectMensButton));
    }
}
