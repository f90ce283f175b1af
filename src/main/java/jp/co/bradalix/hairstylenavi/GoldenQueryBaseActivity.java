/*
 * Shared screen logic for the three quiz questions: a header, a live camera preview and yes and no
 * buttons. Subclasses fill the question texts and override setAnswerQuestion to pass answers to
 * the next screen. onResume rebuilds the header, buttons and preview each time, and onPause
 * releases the camera, so the camera is held only while the screen is in front. _isClicked lets
 * only the first tap after each resume reach setAnswerQuestion.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * デフォルトのクエスチョンActivityのベースクラス 各QueryActivityは、第1〜3問目までそれぞれ起動する このクラスからにたクラスを継承して実装していく
 * 
 */
public class GoldenQueryBaseActivity extends Activity {
    /**
     * Preview view from the layout; it is set in InitCamera, so onPause depends on onResume having
     * run first.
     */
    protected NozCameraPreview m_CameraPreview = null;
    private boolean _isClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.setContentView(Tools.getParenetView(this,
		R.layout.goldeninteractionview));
    }

    protected View.OnClickListener m_QuestionYesListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Both listeners share the flag, so a yes and a no tapped in quick succession still give a
	    // single answer.
	    if (!_isClicked) {
		_isClicked = true;
		setAnswerQuestion(true);
	    }
	}
    };

    protected View.OnClickListener m_QuestionNoListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    if (!_isClicked) {
		_isClicked = true;
		setAnswerQuestion(false);
	    }
	}
    };

    /**
     * 派生クラスによって、画面をオーバーライドさせる
     */
    protected void setAnswerQuestion(boolean bAnswer) {
    }

    private void InitHeader() {
	CGSize size = Tools.getDisplayResize(this);
	ImageView GoldenHeaderImage = (ImageView) findViewById(R.id.GoldenInteractionHeaderImage);
	GoldenHeaderImage.getLayoutParams().width = (int) size.width;
	GoldenHeaderImage.getLayoutParams().height = (int) (44.0f * size.width / 320.f);
	GoldenHeaderImage.setImageResource(R.drawable.query_header);
    }

    private void InitCamera() {
	CGSize size = Tools.getDisplayResize(this);
	CGSize HeaderSize = new CGSize(size.width,
		(44.0f * size.width / 320.f));
	// Preview size is the configured preview size times the display ratio; the top margin adds the
	// header height so the preview sits below the header.
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (HSNConfig.GOLDENQUERY_PREVIEWSIZE.width * Tools
		.getDisplayResizeRatio(this)),
		(int) (HSNConfig.GOLDENQUERY_PREVIEWSIZE.height * Tools
			.getDisplayResizeRatio(this)));
	params
		.setMargins(
			(int) (HSNConfig.GOLDENQUERY_PREVIEW_MARGIN_X * Tools.getDisplayResizeRatio(this)),
			(int) (HeaderSize.height + (HSNConfig.GOLDENQUERY_PREVIEW_MARGIN_Y * Tools
				.getDisplayResizeRatio(this))), 0, 0);
	m_CameraPreview = (NozCameraPreview) findViewById(R.id.GoldenInteractionCameraPreview);
	m_CameraPreview.setLayoutParams(params);
	// カメラが1台以下なら0番、複数あれば1番のカメラを使用
	if (Camera.getNumberOfCameras() <= 1) {
	    m_CameraPreview.setCamera(0);
	} else {
	    m_CameraPreview.setCamera(1);
	}
	m_CameraPreview.start();
    }

    private void setListener() {
	CGSize size = Tools.getDisplayResize(this);
	// Buttons are 40% of the width with a 119:26 ratio; at 480 wide they are 192 by 41 after
	// truncation.
	CGSize ButtonSize = new CGSize((float) (size.width * 0.4),
		(float) (26.0f * size.width * 0.4 / 119.0));
	ImageButton QuestionYesButton = (ImageButton) findViewById(R.id.QuestionYesButton);
	QuestionYesButton.getLayoutParams().width = (int) ButtonSize.width;
	QuestionYesButton.getLayoutParams().height = (int) ButtonSize.height;
	QuestionYesButton.setImageResource(R.drawable.query_view_btn);
	QuestionYesButton.setOnClickListener(m_QuestionYesListener);
	ImageButton QuestionNoButton = (ImageButton) findViewById(R.id.QuestionNoButton);
	QuestionNoButton.getLayoutParams().width = (int) ButtonSize.width;
	QuestionNoButton.getLayoutParams().height = (int) ButtonSize.height;
	QuestionNoButton.setImageResource(R.drawable.query_view_btn);
	QuestionNoButton.setOnClickListener(m_QuestionNoListener);
    }

    @Override
    protected void onResume() {
	// Cleared before anything else, so a return to this screen accepts one new answer.
	_isClicked = false;
	super.onResume();
	InitHeader();
	setListener();
	// Reopens the camera released in onPause; the preview must be set up on every resume, not only
	// in onCreate.
	InitCamera();
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Frees the camera each time the screen leaves the front; onResume starts it again.
	m_CameraPreview.releaseCamera();
    }

    @Override
    protected void onDestroy() {
	Log.d(HSNConfig.TAG, "Query onDestroy");
	super.onDestroy();
	Tools.releaseImageView((ImageView) findViewById(R.id.GoldenInteractionHeaderImage));
	Tools.releaseImageView((ImageView) findViewById(R.id.GoldenInteractionBgImage));
	Tools.releaseImageView((ImageView) findViewById(R.id.GoldenInteractionLineImage));
	Tools.releaseImageView((ImageButton) findViewById(R.id.QuestionYesButton));
	Tools.releaseImageView((ImageButton) findViewById(R.id.QuestionNoButton));
    }
}
