/*
 * Shows the first quiz question on the shared question layout and sends the gender and the first
 * answer on to GoldenQuery2Activity.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 第1番目の問題を表示するクラス
 * 
 */
public class GoldenQuery1Activity extends GoldenQueryBaseActivity {
    /**
     * Fills the header text, progress line image and question text; the text width is the preview
     * width minus the right margin, scaled to the display.
     */
    private void Init() {
	TextView GoldenHeaderText = (TextView) findViewById(R.id.GoldenInteractionHeaderText);
	GoldenHeaderText.setText(R.string.GoldenInteractionQuestion1Text);
	ImageView GoldenLineImage = (ImageView) findViewById(R.id.GoldenInteractionLineImage);
	GoldenLineImage.setImageResource(R.drawable.queryview_lines1);

	TextView QuestionDetailText = (TextView) findViewById(R.id.QuestionDetailText);
	QuestionDetailText
		.setText(R.string.GoldenInteractionFirstQuestionText);
	QuestionDetailText
		.setWidth((int) ((HSNConfig.GOLDENQUERY_PREVIEWSIZE.width - HSNConfig.GOLDENQUERY_TEXT_RIGHT_MARGIN) * Tools
			.getDisplayResizeRatio(this)));
    }

    @Override
    protected void setAnswerQuestion(boolean bAnswer) {
	Intent intent = new Intent(GoldenQuery1Activity.this,
		GoldenQuery2Activity.class);
	// 性別の引継ぎ
	int nGender = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionGenderID), 0);
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionGenderID), nGender);
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionQuery1ID), bAnswer);
	startActivity(intent);
	finish();
    }

    @Override
    protected void onResume() {
	// Init runs before the base onResume, which then sizes the header, wires the yes and no
	// buttons and starts the camera preview.
	Init();
	super.onResume();
    }
}
