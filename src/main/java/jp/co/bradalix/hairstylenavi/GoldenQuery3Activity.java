/*
 * Shows the third quiz question, combines all three answers into a result number and opens
 * GoldenInteractionDescriptionActivity with that number and the gender.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 第3番目の問題を表示するクラス
 * 
 */
public class GoldenQuery3Activity extends GoldenQueryBaseActivity {
    /**
     * Same header sizing as the base class, 44/320 of the display width, e.g. 66 pixels at 480
     * wide, followed by the third question's texts.
     */
    private void Init() {
	CGSize size = Tools.getDisplayResize(this);
	ImageView GoldenHeaderImage = (ImageView) findViewById(R.id.GoldenInteractionHeaderImage);
	GoldenHeaderImage.getLayoutParams().width = (int) size.width;
	GoldenHeaderImage.getLayoutParams().height = (int) (44.0f * size.width / 320.f);
	GoldenHeaderImage.setImageResource(R.drawable.query_header);
	TextView GoldenHeaderText = (TextView) findViewById(R.id.GoldenInteractionHeaderText);
	GoldenHeaderText.setText(R.string.GoldenInteractionQuestion3Text);
	ImageView GoldenLineImage = (ImageView) findViewById(R.id.GoldenInteractionLineImage);
	GoldenLineImage.setImageResource(R.drawable.queryview_lines3);

	TextView QuestionDetailText = (TextView) findViewById(R.id.QuestionDetailText);
	QuestionDetailText.setText(R.string.GoldenInteractionThirdQuestionText);
	QuestionDetailText
		.setWidth((int) ((HSNConfig.GOLDENQUERY_PREVIEWSIZE.width - HSNConfig.GOLDENQUERY_TEXT_RIGHT_MARGIN) * Tools
			.getDisplayResizeRatio(this)));
    }

    @Override
    protected void setAnswerQuestion(boolean bAnswer) {
	// Answers in question order; missing earlier answers count as false.
	boolean[] result = {
		getIntent().getBooleanExtra(
			getResources().getString(
				R.string.IntentGoldenInteractionQuery1ID),
			false),
		getIntent().getBooleanExtra(
			getResources().getString(
				R.string.IntentGoldenInteractionQuery2ID),
			false), bAnswer };

	int nResultValue = 0;
	// クエスチョンの回答結果を取得
	for (int i = 0; i < HSNConfig.GOLDEN_INTERACTION_QUESTION_CORRESPONDENCE_LIST.length; i++) {
	    // Arrays.equals compares length and each element, so an entry must hold exactly three
	    // booleans in the same order to match.
	    if (Arrays.equals(result,
		    HSNConfig.GOLDEN_INTERACTION_QUESTION_CORRESPONDENCE_LIST[i])) {
		nResultValue = i + 1;
		break;
	    }
	}

	// 性別を取得
	int nGender = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionGenderID), 0);

	// 結果の説明画面へ遷移
	Intent intent = new Intent(GoldenQuery3Activity.this,
		GoldenInteractionDescriptionActivity.class);
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionGenderID), nGender);
	intent.putExtra(getResources().getString(
		R.string.IntentGoldenInteractionResultValueID), nResultValue);
	startActivity(intent);
	finish();
    }

    @Override
    protected void onResume() {
	Init();
	super.onResume();
    }
}
