/*
 * Shows the explanation page for a quiz result and leads on to the matching styles. onCreate reads
 * the result value from the launching intent, loads a WebView URL built from it, and sizes the
 * footer image and the style button to the display width. Tapping the button forwards the same
 * gender and result value to GoldenInteractionResultActivity and closes this screen.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Queryの回答に対する結果の説明画面クラス
 * 
 */
public class GoldenInteractionDescriptionActivity extends Activity {
    /**
     * Result value from the intent, 0 when the extra is absent; read in onCreate and reused by the
     * button listener.
     */
    private int m_nResultValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.setContentView(Tools.getParenetView(this,
		R.layout.goldeninteractionresultview));
	m_nResultValue = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionResultValueID), 0);

	WebView ResultExplainWebView = (WebView) findViewById(R.id.ResultExplainWebView);
	ResultExplainWebView.setVerticalScrollbarOverlay(true);
	// The page name is the GoldenURL string, an underscore, the value and .html, so value 3 loads
	// GoldenURL_3.html.
	String strUrl = getResources().getString(R.string.GoldenURL) + "_"
		+ m_nResultValue + ".html";
	ResultExplainWebView.getSettings().setJavaScriptEnabled(true);
	ResultExplainWebView.loadUrl(strUrl);

	CGSize size = Tools.getDisplayResize(this);
	ImageView ResultFootImage = (ImageView) findViewById(R.id.ResultStyleBgImage);
	ResultFootImage.getLayoutParams().width = (int) size.width;
	// Height keeps a 320:57 ratio to the width, e.g. 320 wide gives 57 high and 640 wide gives
	// 114.
	ResultFootImage.getLayoutParams().height = (int) (57.0f * size.width / 320.f);

	ImageButton ResultStyleButton = (ImageButton) findViewById(R.id.ResultStyleButton);
	ResultStyleButton.getLayoutParams().width = (int) (size.width * 0.9);
	// The button spans 90% of the width with a 278:47 ratio; at 320 wide that is 288 by 48 after
	// truncation to int.
	ResultStyleButton.getLayoutParams().height = (int) (47.0f * size.width
		* 0.9 / 278.0);
	ResultStyleButton.setOnClickListener(m_ResultStyleListener);
    }

    /**
     * スタイル観賞ボタン
     */
    private View.OnClickListener m_ResultStyleListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    int nGender = getIntent().getIntExtra(
		    getResources()
			    .getString(R.string.IntentGoldenInteractionGenderID),
		    0);
	    // 結果スタイル画面への遷移
	    Intent intent = new Intent(GoldenInteractionDescriptionActivity.this,
		    GoldenInteractionResultActivity.class);
	    intent.putExtra(getResources().getString(
		    R.string.IntentGoldenInteractionGenderID), nGender);
	    intent.putExtra(getResources().getString(
		    R.string.IntentGoldenInteractionResultValueID),
		    m_nResultValue);
	    startActivity(intent);
	    finish();
	}
    };

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Tools.releaseImageView((ImageView) findViewById(R.id.ResultStyleBgImage));
	Tools.releaseImageView((ImageButton) findViewById(R.id.ResultStyleButton));
	Tools.releaseWebView((WebView) findViewById(R.id.ResultExplainWebView));
    }
}
