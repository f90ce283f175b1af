/*
 * Shows the second quiz question and forwards the gender, the first answer received from
 * GoldenQuery1Activity and its own answer to GoldenQuery3Activity.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 第2番目の問題を表示するクラス
 * 
 */
public class GoldenQuery2Activity extends GoldenQueryBaseActivity {
    /**
     * Sets the header image here as well as in the base onResume, at a height of 44/320 of the
     * display width, then fills the question texts and the progress line.
     */
    private void Init() {
	CGSize size = Tools.getDisplayResize(this);
	ImageView GoldenHeaderImage = (ImageView) findViewById(R.id.GoldenInteractionHeaderImage);
	GoldenHeaderImage.getLayoutParams().width = (int) size.width;
	GoldenHeaderImage.getLayoutParams().height = (int) (44.0f * size.width / 320.f);
	GoldenHeaderImage.setImageResource(R.drawable.query_header);
	TextView GoldenHeaderText = (TextView) findViewById(R.id.GoldenInteractionHeaderText);
	GoldenHeaderText.setText(R.string.GoldenInteractionQuestion2Text);
	ImageView GoldenLineImage = (ImageView) findViewById(R.id.GoldenInteractionLineImage);
	GoldenLineImage.setImageResource(R.drawable.queryview_lines2);

	TextView QuestionDetailText = (TextView) findViewById(R.id.QuestionDetailText);
	QuestionDetailText
		.setText(R.string.GoldenInteractionSecondQuestionText);
	QuestionDetailText
		.setWidth((int) ((HSNConfig.GOLDENQUERY_PREVIEWSIZE.width - HSNConfig.GOLDENQUERY_TEXT_RIGHT_MARGIN) * Tools
			.getDisplayResizeRatio(this)));
    }

    @Override
    protected void setAnswerQuestion(boolean bAnswer) {
	Intent intent = new Intent(GoldenQuery2Activity.this,
		GoldenQuery3Activity.class);
	// 性別の引継ぎ
	int nGender = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionGenderID), 0);
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionGenderID), nGender);
	// The first answer is copied through unchanged, defaulting to false if the extra is missing,
	// so question 3 sees both earlier answers.
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionQuery1ID), getIntent()
		.getBooleanExtra(
			getResources().getString(
				R.string.IntentGoldenInteractionQuery1ID),
			false));
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionQuery2ID), bAnswer);
	startActivity(intent);
	finish();
    }

    @Override
    protected void onResume() {
	// Called on every resume, so the texts are set again after the screen returns from the
	// background.
	Init();
	super.onResume();
    }
}
