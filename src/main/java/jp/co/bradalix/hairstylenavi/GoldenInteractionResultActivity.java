/*
 * Lists hairstyles matching a quiz result and starts a photo step for the chosen one. onCreate
 * filters a HairStyleAdapter by the gender and result value from the intent and shows it in a
 * three-column grid. Tapping a cell stores its position and style name, then a dialog offers the
 * app's camera screen or the system picker for any image. Both routes return through
 * onActivityResult, which passes the style name and the image URI to EditActivity and closes this
 * screen. onResume closes it when the external storage check fails.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * クエスチョン結果画面
 * 
 */
public class GoldenInteractionResultActivity extends Activity {
    /**
     * Style name of the tapped cell, derived from its file name; null until a cell is tapped.
     */
    private String m_strStyleData = null;
    private HairStyleAdapter m_Adapter;
    /**
     * Grid position of the last tap, used to rebuild the style name if it is null when a result
     * arrives.
     */
    private int m_nSelectNum;

    GridView _styleGrid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.setContentView(Tools.getParenetView(this,
		R.layout.goldeninteractionresultstyleview));

	m_Adapter = new HairStyleAdapter(this);
	int nGender = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionGenderID), 0);
	int nResultValue = getIntent().getIntExtra(
		getResources().getString(
			R.string.IntentGoldenInteractionResultValueID), 0);
	Log.d(HSNConfig.TAG, "nGender:" + nGender + " nResultValue:"
		+ nResultValue);

	ArrayList<Integer> ResultValueList = new ArrayList<Integer>();
	ResultValueList.add(nResultValue);
	_styleGrid = (GridView) findViewById(R.id.GoldenInteractionStyleGrid);
	_styleGrid.setAdapter(m_Adapter);
	_styleGrid.setOnItemClickListener(m_StyleListener);
	_styleGrid.setNumColumns(3);

	// footer
	ImageView FooterImage = (ImageView) findViewById(R.id.GoldenInteractionStyleFootImage);
	FooterImage.getLayoutParams().width = (int) HSNBitmapFactory
		.getImageResize(this, R.drawable.styleselectfoot2).width;
	FooterImage.getLayoutParams().height = (int) HSNBitmapFactory
		.getImageResize(this, R.drawable.styleselectfoot2).height;

	// Clears any earlier filter before the gender and result-value filters are set, so only these
	// two apply.
	m_Adapter.ClearFilter();
	m_Adapter.setOrFilter(HSNConfig.GENDER_SEARCH_CARAM_NUMBER, nGender);
	m_Adapter.setAndFilter(HSNConfig.GOLDEN_INTERACTION_CARAM_NUMBER, ResultValueList);
	// An empty match only shows a toast; the screen stays open with an empty grid.
	if (m_Adapter.isEmpty()) {
	    Tools.showToast(this,
		    getResources().getString(R.string.SearchEmptyText));
	}
    }

    /**
     * スタイル選択
     */
    private AdapterView.OnItemClickListener m_StyleListener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    m_nSelectNum = position;
	    setStyleData(position);
	    showListDialog();
	}
    };

    private void setStyleData(int nFileNum) {
	File file = m_Adapter.getFile(nFileNum);
	// Strips the extension and the thumbnail prefix, so thumb-style01.png becomes style01.
	m_strStyleData = file.getName().replaceAll(".png", "").replaceAll(
		"thumb-", "");
    }

    /**
     * 画像入手方法選択ダイアログ
     */
    private void showListDialog() {
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setTitle(getResources().getString(
		R.string.StyleSelectListDialogTitle));
	alertDialogBuilder.setItems(R.array.SourceSelectNames,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// Item 0 opens the app's camera screen with the style name; item 1 asks the system for
			// any image. Both use request code 1, and onActivityResult does not check the code.
			if (which == 0) {
			    // ここでインテントを作成、実行（カメラ撮影）
			    Intent intent = new Intent(
				    GoldenInteractionResultActivity.this,
				    NozCameraActivity.class);
			    intent.putExtra(getResources().getString(
				    R.string.IntentHairStyle), m_strStyleData);
			    startActivityForResult(intent, 1);
			} else if (which == 1) {
			    // ここでインテントを作成、実行（アルバムから）
			    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			    intent.setType("image/*");
			    startActivityForResult(intent, 1);
			}
		    }
		});
	alertDialogBuilder.setCancelable(true);
	alertDialogBuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only a successful result carrying a URI goes on; a cancel leaves this screen open for
	// another choice.
	if (resultCode == RESULT_OK && null != data.getData()) {
	    if (null == m_strStyleData) {
		// スタイル未設定の場合は選択位置から再取得
		Log.d(HSNConfig.TAG, "isNull" + m_strStyleData);
		setStyleData(m_nSelectNum);
	    }
	    Intent intent = new Intent(getApplicationContext(),
		    EditActivity.class);
	    intent.putExtra(
		    getResources().getString(R.string.IntentHairStyle),
		    m_strStyleData);
	    intent.putExtra(
		    getResources().getString(R.string.IntentImageDATAID), data
			    .getDataString());
	    startActivity(intent);
	    finish();
	}
    }

    /**
     * resume
     * アクティビティの再開
     */
    @Override
    protected void onResume() {
	super.onResume();
	Log.d(HSNConfig.TAG, "onResume");

	/* check external */
	int res = SDCardCtrl.checkAll();
	// checkAll returns -1 when storage is usable; any other value is used as a string resource ID
	// for the toast before the screen closes.
	if (res != -1) {
	    Tools.showToast(this, getResources().getString(res));
	    finish();
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	m_Adapter.release();
	Tools.releaseImageView((ImageView) findViewById(R.id.GoldenInteractionStyleFootImage));
	if (null != _styleGrid) {
	    Tools.releaseGridView(_styleGrid);
	}
    }
}
