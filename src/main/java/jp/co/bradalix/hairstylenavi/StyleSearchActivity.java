/*
 * Shows a hairstyle search screen where the user picks a gender, length options and impression
 * options, then hands the edited criteria back to the caller. onCreate scales and places the
 * circle markers and labels on grids, and setViewCondition repaints the screen from the criteria
 * Bundle. A touch on the base layout is hit-tested against the same scaled coordinates, then
 * either switches the gender or toggles an option in that gender's list, and then calls
 * setViewCondition again. The search button returns the Bundle with RESULT_OK and finishes.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StyleSearchActivity extends Activity {
	/**
	 * Criteria taken from the launching Intent's extras and edited in place. It holds the gender
	 * as an int under the IntentStyleGender string and one Integer list per gender under
	 * KeyStyleLength or KeyStyleImpression with the gender number appended.
	 */
	private Bundle m_SearchValues;

	// レイアウト用オブジェクト
	private TextView m_LadysText;// 女性テキスト
	private TextView m_MensText;// 男性テキスト
	/**
	 * Index i is the option number, and each view is found by the resource name "LengthCircleText"
	 * plus i, so the layout must declare that many ids.
	 */
	private TextView[] m_LengthCircleText = new TextView[LENGTH_VALUES_NUMBER];// 長さサークルテキスト
	private TextView[] m_ImpressionCircleText = new TextView[IMPRESSION_VALUES_NUMBER];// イメージサークルテキスト
	private ImageView m_LadysBaseImage;// 女性ベース画像
	private ImageView m_MensBaseImage;// 男性ベース画像
	private ImageView[] m_LengthCircleImg = new ImageView[LENGTH_VALUES_NUMBER];// 長さサークル画像
	private ImageView[] m_ImpressionCircleImg = new ImageView[IMPRESSION_VALUES_NUMBER];// イメージサークル画像

	// レイアウト固定値
	private static final int GENDER_BTN_HEIGHT = 106;// 性別ボタンのY軸サイズ
	/**
	 * Sizes and origins are in base units, and every use multiplies them by
	 * Tools.getDisplayResizeRatio so drawing and hit-testing agree on any screen.
	 */
	private static final int GENDER_BTN_WIDTH = 280;// 性別ボタンのX軸サイズ
	private static final int GENDER_BTN_MARGIN_X = 30;// 性別ボタンのX軸マージン
	private static final int STYLE_SEARCH_LEFT_MARGIN = 40;// スタイル検索画面、左マージン
	private static final int GENDER_BTN_ORIG_Y = 152;// 性別ボタンオリジンY
	private static final int LENGTH_BTN_ORIG_Y = 328;// 長さボタンオリジンY
	private static final int IMPRESSION_BTN_ORIG_Y = 574;// イメージボタンオリジンY
	private static final int GENDER_TEXT_MARGIN_BOTTOM = 35;// 性別テキスト下マージン
	private static final int CIRCLE_TEXT_MARGIN_BOTTOM = 20;// サークルテキスト下マージン

	// 選択可能項目フラグ(女性・長さ)
	private static final boolean[] LADYS_CAN_CHOICE_LENGTH_LIST = { false, true, true, true, true };

	// 選択可能項目フラグ(女性・イメージ)
	private static final boolean[] LADYS_CAN_CHOICE_IMPRESSION_LIST = { true, true, true, true, true, false };

	// 選択可能項目フラグ(男性・長さ)
	private static final boolean[] MENS_CAN_CHOICE_LENGTH_LIST = { true, true, false, true, false };

	// 選択可能項目フラグ(男性・イメージ)
	private static final boolean[] MENS_CAN_CHOICE_IMPRESSION_LIST = { false, false, false, true, true, true };

	/**
	 * These counts size the view arrays. They must equal the lengths of the matching choice-flag
	 * arrays (5 and 6), because setViewCondition indexes the view arrays by flag position.
	 */
	private static final int LENGTH_VALUES_NUMBER = 5;// 長さ項目数
	private static final int IMPRESSION_VALUES_NUMBER = 6;// イメージ項目数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Tools.getParenetView(this, R.layout.stylesearchview));
		// 呼び出し元から検索条件を受け取る
		m_SearchValues = getIntent().getExtras();
		// The whole layout takes touches itself, and the circles and gender labels have no
		// listeners of their own.
		FrameLayout baseLayout = (FrameLayout) findViewById(R.id.StyleSearchBaseLayout);
		baseLayout.setOnTouchListener(m_BaseLayoutListener);
		// ベース画像部分の設定
		ImageView baseImg = (ImageView) findViewById(R.id.BaseImg);
		baseImg.setImageResource(R.drawable.stylesearchview_bg);
		// 女性ベース部分の設定
		m_LadysBaseImage = (ImageView) findViewById(R.id.LadysBaseImg);
		m_LadysBaseImage.setImageResource(R.drawable.stylesearchview_woman);
		m_LadysText = (TextView) findViewById(R.id.LadysText);
		m_LadysText.setPadding((int) (140f * Tools.getDisplayResizeRatio(this)),
				(int) (223f * Tools.getDisplayResizeRatio(this)), 0, 0);
		// 男性ベース部分の設定
		m_MensBaseImage = (ImageView) findViewById(R.id.MensBaseImg);
		m_MensBaseImage.setImageResource(R.drawable.stylesearchview_man);
		m_MensText = (TextView) findViewById(R.id.MensText);
		m_MensText.setPadding((int) (450f * Tools.getDisplayResizeRatio(this)),
				(int) (223f * Tools.getDisplayResizeRatio(this)), 0, 0);
		// サークルの画像サイズを取得
		CGSize circleSize = HSNBitmapFactory.getImageResize(this, R.drawable.stylesearch_circle);
		// 長さの画像設定
		for (int i = 0; i < m_LengthCircleImg.length; i++) {
			// The circle size is fetched again here, and it is the same value as circleSize above.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) HSNBitmapFactory
					.getImageResize(this, R.drawable.stylesearch_circle).width, (int) HSNBitmapFactory
					.getImageResize(this, R.drawable.stylesearch_circle).height);
			// Circles fill three columns, with column i % 3 and row i / 3. For example, with ratio
			// 1.5 and a 150 by 150 circle, option 4 sits at left 60 + 150 = 210 and top 492 + 150
			// = 642.
			float left = STYLE_SEARCH_LEFT_MARGIN * Tools.getDisplayResizeRatio(this) + circleSize.width * (i % 3);
			float top = LENGTH_BTN_ORIG_Y * Tools.getDisplayResizeRatio(this) + circleSize.height * (i / 3);
			params.setMargins((int) left, (int) top, 0, 0);
			// 画像設定
			m_LengthCircleImg[i] = (ImageView) findViewById(getResources().getIdentifier(
					"LengthCircleImg" + i, "id", getPackageName()));
			m_LengthCircleImg[i].setImageResource(R.drawable.stylesearch_circle);
			m_LengthCircleImg[i].setLayoutParams(params);
			// テキスト設定
			m_LengthCircleText[i] = (TextView) findViewById(getResources().getIdentifier(
					"LengthCircleText" + i, "id", getPackageName()));
			// Places the label at the bottom of its circle, raised by 20 scaled units. In the
			// example above, the top padding is 642 + 150 - 30 = 762.
			m_LengthCircleText[i].setPadding((int) left, (int) (top + circleSize.height - CIRCLE_TEXT_MARGIN_BOTTOM
					* Tools.getDisplayResizeRatio(this)), 0, 0);
		}
		// イメージの画像設定
		for (int i = 0; i < m_ImpressionCircleImg.length; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) HSNBitmapFactory
					.getImageResize(this, R.drawable.stylesearch_circle).width, (int) HSNBitmapFactory
					.getImageResize(this, R.drawable.stylesearch_circle).height);
			float left = STYLE_SEARCH_LEFT_MARGIN * Tools.getDisplayResizeRatio(this) + circleSize.width * (i % 3);
			// Impression options use the same three-column grid, starting lower at
			// IMPRESSION_BTN_ORIG_Y, so options 3 to 5 fill the second row.
			float top = IMPRESSION_BTN_ORIG_Y * Tools.getDisplayResizeRatio(this) + circleSize.height * (i / 3);
			params.setMargins((int) left, (int) top, 0, 0);
			// 画像設定
			m_ImpressionCircleImg[i] = (ImageView) findViewById(getResources().getIdentifier(
					"ImpressionCircleImg" + i, "id", getPackageName()));
			m_ImpressionCircleImg[i].setImageResource(R.drawable.stylesearch_circle);
			m_ImpressionCircleImg[i].setLayoutParams(params);
			// テキスト設定
			m_ImpressionCircleText[i] = (TextView) findViewById(getResources().getIdentifier(
					"ImpressionCircleText" + i, "id", getPackageName()));
			m_ImpressionCircleText[i].setPadding((int) left, (int) (top + circleSize.height
					- CIRCLE_TEXT_MARGIN_BOTTOM * Tools.getDisplayResizeRatio(this)), 0, 0);
		}
		// 検索ボタンの設定
		ImageButton styleSearchButton = (ImageButton) findViewById(R.id.StyleSearchButton);
		styleSearchButton.setImageResource(R.drawable.stylesearchbtn);
		// Tapping search returns the criteria as edited so far.
		styleSearchButton.setOnClickListener(m_SearchListener);
		// ビューの状態フラグ
		setViewCondition();
	}

	/**
	 * Repaints the screen from m_SearchValues alone. It can therefore be called after any change
	 * and needs no other state.
	 */
	private void setViewCondition() {
		int nGender = m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender));
		// 性別によって配列を取得（デフォルト：女性）
		ArrayList<Integer> lengthList = m_SearchValues.getIntegerArrayList(getResources().getString(
				R.string.KeyStyleLength)
				+ nGender);
		ArrayList<Integer> ImpressionList = m_SearchValues.getIntegerArrayList(getResources().getString(
				R.string.KeyStyleImpression)
				+ nGender);

		// If the gender is neither known value, both base images keep their previous visibility.
		// The color branch below still treats any value other than the one for women as the choice
		// for men.
		if (m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender)) == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
			// ベース背景設定
			m_LadysBaseImage.setVisibility(View.VISIBLE);
			m_MensBaseImage.setVisibility(View.INVISIBLE);
		} else if (m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender)) == HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER) {
			// ベース背景設定
			m_LadysBaseImage.setVisibility(View.INVISIBLE);
			m_MensBaseImage.setVisibility(View.VISIBLE);
		}
		// テキストの色フラグ
		if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
			// The selected gender's label is black and the other is gray. Option labels are black
			// where that gender's flag allows the choice and gray where it does not.
			m_LadysText.setTextColor(Color.BLACK);
			m_MensText.setTextColor(Color.GRAY);
			// テキストの色をセット(女性の場合)
			for (int i = 0; i < LADYS_CAN_CHOICE_LENGTH_LIST.length; i++) {
				if (LADYS_CAN_CHOICE_LENGTH_LIST[i] == true) {
					m_LengthCircleText[i].setTextColor(Color.BLACK);
				} else {
					m_LengthCircleText[i].setTextColor(Color.GRAY);
				}
			}
			for (int i = 0; i < LADYS_CAN_CHOICE_IMPRESSION_LIST.length; i++) {
				if (LADYS_CAN_CHOICE_IMPRESSION_LIST[i] == true) {
					m_ImpressionCircleText[i].setTextColor(Color.BLACK);
				} else {
					m_ImpressionCircleText[i].setTextColor(Color.GRAY);
				}
			}
		} else {
			m_LadysText.setTextColor(Color.GRAY);
			m_MensText.setTextColor(Color.BLACK);
			// テキストの色をセット(男性の場合)
			for (int i = 0; i < MENS_CAN_CHOICE_LENGTH_LIST.length; i++) {
				if (MENS_CAN_CHOICE_LENGTH_LIST[i] == true) {
					m_LengthCircleText[i].setTextColor(Color.BLACK);
				} else {
					m_LengthCircleText[i].setTextColor(Color.GRAY);
				}
			}
			for (int i = 0; i < LADYS_CAN_CHOICE_IMPRESSION_LIST.length; i++) {
				if (MENS_CAN_CHOICE_IMPRESSION_LIST[i] == true) {
					m_ImpressionCircleText[i].setTextColor(Color.BLACK);
				} else {
					m_ImpressionCircleText[i].setTextColor(Color.GRAY);
				}
			}
		}
		// 選択された長さを表示
		for (int i = 0; i < m_LengthCircleImg.length; i++) {
			// Only whether option i is in the list matters here. The found position is not used
			// beyond the check against -1.
			int nInVisible = -1;
			for (int j = 0; j < lengthList.size(); j++) {
				// The Integer from the list is unboxed and compared with i by value.
				if (lengthList.get(j) == i) {
					nInVisible = j;
					break;
				}
			}
			if (nInVisible != -1) {
				// A visible circle marks a selected option. Unselected circles are made INVISIBLE,
				// so they keep their space and their layout positions.
				m_LengthCircleImg[i].setVisibility(View.VISIBLE);
			} else {
				m_LengthCircleImg[i].setVisibility(View.INVISIBLE);
			}
		}
		// 選択されたイメージを表示
		for (int i = 0; i < m_ImpressionCircleImg.length; i++) {
			int nInVisible = -1;
			for (int j = 0; j < ImpressionList.size(); j++) {
				if (ImpressionList.get(j) == i) {
					nInVisible = j;
					break;
				}
			}
			if (nInVisible != -1) {
				m_ImpressionCircleImg[i].setVisibility(View.VISIBLE);
			} else {
				m_ImpressionCircleImg[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.releaseImageView((ImageView) findViewById(R.id.BaseImg));
		Tools.releaseImageView((ImageButton) findViewById(R.id.StyleSearchButton));
		Tools.releaseImageView(m_LadysBaseImage);
		Tools.releaseImageView(m_MensBaseImage);
		for (int i = 0; i < m_LengthCircleImg.length; i++) {
			Tools.releaseImageView((m_LengthCircleImg[i]));
		}
		for (int i = 0; i < m_ImpressionCircleImg.length; i++) {
			Tools.releaseImageView((m_ImpressionCircleImg[i]));
		}
	}

	/**
	 * Maps a touch point to a gender button or an option circle, using the same scaled geometry as
	 * onCreate. Then it updates the Bundle and repaints.
	 */
	private OnTouchListener m_BaseLayoutListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_DOWN, so one press toggles an option once however the finger
			// moves.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				CGSize circleSize = HSNBitmapFactory.getImageResize(StyleSearchActivity.this,
						R.drawable.stylesearch_circle);
				CGSize GenderBtnSize = new CGSize(GENDER_BTN_WIDTH * Tools.getDisplayResizeRatio(StyleSearchActivity.this), GENDER_BTN_HEIGHT
						* Tools.getDisplayResizeRatio(StyleSearchActivity.this));
				float fGenderBtnOrigY = GENDER_BTN_ORIG_Y * Tools.getDisplayResizeRatio(StyleSearchActivity.this);
				float fStyleSearchLeftMargin = STYLE_SEARCH_LEFT_MARGIN * Tools.getDisplayResizeRatio(StyleSearchActivity.this);
				float fLenghtBtnOrigY = LENGTH_BTN_ORIG_Y * Tools.getDisplayResizeRatio(StyleSearchActivity.this);
				float fImpressionBtnOrigY = IMPRESSION_BTN_ORIG_Y * Tools.getDisplayResizeRatio(StyleSearchActivity.this);
				// 性別ボタンを押した場合処理
				int nGender = m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender));
				// These stay -1 when the touch misses every allowed circle, and -1 means nothing
				// to toggle. A circle that the current gender cannot choose is never assigned.
				int nTouchLengthPosition = -1;// nGenderより選択不可能項目番号が変わるため、管理変数が必要
				int nTouchImpressionPosition = -1;// nGenderより選択不可能項目番号が変わるため、管理変数が必要
				// The gender hit areas start at x = 0 and are each one button wide. Strict
				// comparisons mean a touch exactly on an edge matches nothing.
				if (0 < event.getX() && event.getX() < GenderBtnSize.width) {
					// (x0,y0)-(x1,y1)内指定 指がその領域内か調べる
					if (fGenderBtnOrigY < event.getY() && event.getY() < fGenderBtnOrigY + GenderBtnSize.height) {
						// ボタン＜女性＞
						nGender = HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER;
					}
				} else if (GenderBtnSize.width < event.getX() && event.getX() < GenderBtnSize.width * 2) {
					// (x0,y0)-(x1,y1)内指定 指がその領域内か調べる
					if (fGenderBtnOrigY < event.getY() && event.getY() < fGenderBtnOrigY + GenderBtnSize.height) {
						// ボタン＜男性＞
						nGender = HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER;
					}
				}
				// Written back even when unchanged. The list lookup and the repaint below then use
				// the gender in force after this touch.
				m_SearchValues.putInt(getResources().getString(R.string.IntentStyleGender), nGender);
				// サークルの画像またはテキストを押した場合処理
				if (fStyleSearchLeftMargin < event.getX()
						&& event.getX() < fStyleSearchLeftMargin + circleSize.width) {
					// Each column test is followed by row tests. Length rows start at
					// fLenghtBtnOrigY and impression rows start at fImpressionBtnOrigY, and each
					// row is one circle high. The option number is row * 3 + column, matching the
					// grid built in onCreate.
					if (fLenghtBtnOrigY < event.getY() && event.getY() < fLenghtBtnOrigY + circleSize.height) {// 0
						// 選択不可項目は引っかからない。男性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER) {
							nTouchLengthPosition = 0;
						}
					} else if (fLenghtBtnOrigY + circleSize.height < event.getY()
							&& event.getY() < fLenghtBtnOrigY + circleSize.height * 2) {// 3
						// Length option 3 is allowed for both genders, so no gender check is
						// needed here.
						nTouchLengthPosition = 3;
					} else if (fImpressionBtnOrigY < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height) {// 0
						// 選択不可項目は引っかからない。女性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
							nTouchImpressionPosition = 0;
						}
					} else if (fImpressionBtnOrigY + circleSize.height < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height * 2) {// 3
						nTouchImpressionPosition = 3;
					}
				} else if (fStyleSearchLeftMargin + circleSize.width < event.getX()
						&& event.getX() < fStyleSearchLeftMargin + circleSize.width * 2) {
					if (fLenghtBtnOrigY < event.getY() && event.getY() < fLenghtBtnOrigY + circleSize.height) {// 1
						nTouchLengthPosition = 1;
					} else if (fLenghtBtnOrigY + circleSize.height < event.getY()
							&& event.getY() < fLenghtBtnOrigY + circleSize.height * 2) {// 4
						// 選択不可項目は引っかからない。女性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
							nTouchLengthPosition = 4;
						}
					} else if (fImpressionBtnOrigY < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height) {// 1
						// 選択不可項目は引っかからない。女性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
							nTouchImpressionPosition = 1;
						}
					} else if (fImpressionBtnOrigY + circleSize.height < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height * 2) {// 4
						nTouchImpressionPosition = 4;
					}
				} else if (fStyleSearchLeftMargin + circleSize.width * 2 < event.getX()
						&& event.getX() < fStyleSearchLeftMargin + circleSize.width * 3) {
					// Column 2 has no second length row, because only five length options exist.
					if (fLenghtBtnOrigY < event.getY() && event.getY() < fLenghtBtnOrigY + circleSize.height) {// 2
						// 選択不可項目は引っかからない。女性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
							nTouchLengthPosition = 2;
						}
					} else if (fImpressionBtnOrigY < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height) {// 2
						// 選択不可項目は引っかからない。女性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
							nTouchImpressionPosition = 2;
						}
					} else if (fImpressionBtnOrigY + circleSize.height < event.getY()
							&& event.getY() < fImpressionBtnOrigY + circleSize.height * 2) {// 5
						// 選択不可項目は引っかからない。男性のみ選択可
						if (nGender == HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER) {
							nTouchImpressionPosition = 5;
						}
					}
				}
				// 選択された内容を画面に反映
				ArrayList<Integer> lengthList = m_SearchValues.getIntegerArrayList(getResources().getString(
						R.string.KeyStyleLength)
						+ nGender);
				// Fetches the lists for the gender in force after the update above. A toggle
				// therefore always edits the current gender's selection.
				ArrayList<Integer> ImpressionList = m_SearchValues.getIntegerArrayList(getResources().getString(
						R.string.KeyStyleImpression)
						+ nGender);
				// Toggles membership. For example, with a list of [1, 3], touching 3 removes it
				// and leaves [1], and touching 4 then gives [1, 4].
				if (nTouchLengthPosition != -1) {
					int nRemove = -1;// すでに選択済み項目の場合削除を行う
					for (int i = 0; i < lengthList.size(); i++) {
						if (lengthList.get(i) == nTouchLengthPosition) {
							nRemove = i;
							break;
						}
					}
					if (nRemove != -1) {
						// nRemove is an int, so this removes by position, not by value. That is
						// why the position is searched for first.
						lengthList.remove(nRemove);
					} else {
						lengthList.add(nTouchLengthPosition);
					}
					// Stores the list back under the same gender-specific key.
					m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + nGender,
							lengthList);
				}
				if (nTouchImpressionPosition != -1) {
					int nRemove = -1;// すでに選択済み項目の場合削除を行う
					for (int i = 0; i < ImpressionList.size(); i++) {
						if (ImpressionList.get(i) == nTouchImpressionPosition) {
							nRemove = i;
							break;
						}
					}
					if (nRemove != -1) {
						ImpressionList.remove(nRemove);
					} else {
						ImpressionList.add(nTouchImpressionPosition);
					}
					m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleImpression) + nGender,
							ImpressionList);
				}
				// ビューの状態フラグ
				setViewCondition();
			}
			// Consumes every event so the layout keeps receiving the rest of the gesture.
			return true;
		}
	};

	/**
	 * Returns the edited criteria to the caller and closes the screen.
	 */
	private OnClickListener m_SearchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 検索値をセット
			Log.d(HSNConfig.TAG, " m_SearchValues:" + String.valueOf(m_SearchValues));
			Intent intent = new Intent();
			// Every key in the Bundle goes back, including the lists for both genders and not just
			// the selected one.
			intent.putExtras(m_SearchValues);
			StyleSearchActivity.this.setResult(RESULT_OK, intent);
			StyleSearchActivity.this.finish();
		}
	};
}
