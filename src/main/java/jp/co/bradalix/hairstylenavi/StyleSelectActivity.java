/*
 * Shows a three-column grid of hairstyle thumbnails filtered by gender, impression and length, and
 * lets the user change the gender and length conditions by tapping a foot image. One Bundle,
 * m_SearchValues, holds the current gender and the length and impression lists for each gender.
 * onCreate seeds it; the foot touch listener and the search screen's result change it;
 * setViewCondition redraws the selection circles and refilters the adapter from it. Tapping a
 * thumbnail records its position and style name, then a dialog sends the user to the camera screen
 * or the system image picker, and a returned image Uri goes with the style name to the edit
 * screen.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

public class StyleSelectActivity extends Activity {
  /**
   * One circle per length zone of the foot image; the foot layout must contain views with the ids
   * FootSelectCircle0 to FootSelectCircle3, which onCreate looks up by name.
   */
  private static final int MAX_CIRCLE_NUM = 4;
  /** 座標値配列 */
  private static final int[][] POSITIONVALUE = { { 1, 2, 3, 4 }, { 0, 1, 3 }};

  /**
   * Holds the gender under IntentStyleGender and, per gender, integer lists under KeyStyleLength
   * or KeyStyleImpression with the gender number appended; it is also the Bundle exchanged with
   * the search screen and saved across recreation.
   */
  private Bundle m_SearchValues;
  private ImageView[] m_CircleImage = new ImageView[MAX_CIRCLE_NUM];
  private ImageView m_FootLadysImage;
  private ImageView m_FootMensImage;
  
  private HairStyleAdapter m_Adapter;
  private GridView _styleGrid = null;
  /**
   * Style name taken from the tapped thumbnail's file name; it is passed to the camera screen and
   * the edit screen.
   */
  private String m_strStyleData;
  /**
   * Grid position of the last tapped thumbnail; it is meaningful only under the filter that was
   * active when it was tapped.
   */
  private int m_nSelectNum;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(Tools.getParenetView(this, R.layout.styleselectview));
    CGSize resize = Tools.getDisplayResize(this);
    
    m_Adapter = new HairStyleAdapter(this);
    
    // 検索用データの生成
    m_SearchValues = new Bundle();
    // The lists below are stored with the literal suffixes "0" and "1", while later lookups append
    // the gender number, so they are found only because the ladies and men gender values are 0 and
    // 1.
    m_SearchValues.putInt(getResources().getString(R.string.IntentStyleGender), HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER);
    
    ArrayList<Integer> LadysDefaultValuesList = new ArrayList<Integer>();
    ArrayList<Integer> LadysImpressionValuesList = new ArrayList<Integer>();
    
    ArrayList<Integer> MensDefaultValuesList = new ArrayList<Integer>();
    ArrayList<Integer> MensImpressionValuesList = new ArrayList<Integer>();
    
    for (int i = 0; i < HSNConfig.LADYS_LENGTH_DEFAULT_SEARCH_VALUES.length; i++)
      LadysDefaultValuesList.add(HSNConfig.LADYS_LENGTH_DEFAULT_SEARCH_VALUES[i]);
    m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + "0", LadysDefaultValuesList);
    
    for (int i = 0; i < HSNConfig.LADYS_IMAGE_DEFAULT_SEARCH_VALUES.length; i++)
      LadysImpressionValuesList.add(HSNConfig.LADYS_IMAGE_DEFAULT_SEARCH_VALUES[i]);
    m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleImpression) + "0", LadysImpressionValuesList);
    
    for (int i = 0; i < HSNConfig.MENS_LENGTH_DEFAULT_SEARCH_VALUES.length; i++)
      MensDefaultValuesList.add(HSNConfig.MENS_LENGTH_DEFAULT_SEARCH_VALUES[i]);
    m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + "1", MensDefaultValuesList);
    
    for (int i = 0; i < HSNConfig.MENS_IMAGE_DEFAULT_SEARCH_VALUES.length; i++)
      MensImpressionValuesList.add(HSNConfig.MENS_IMAGE_DEFAULT_SEARCH_VALUES[i]);
    m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleImpression) + "1", MensImpressionValuesList);
    
    // 選択リストの初期設定
    int h = (int) (resize.height - (0.140625f * resize.width));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) resize.width, h);
    _styleGrid = (GridView) findViewById(R.id.StyleGrid);
    _styleGrid.setLayoutParams(params);
    _styleGrid.setAdapter(m_Adapter);
    _styleGrid.setOnItemClickListener(m_StyleListener);
    _styleGrid.setNumColumns(3);
    
    // 足の選択の設定
    FrameLayout footImageLayout = (FrameLayout) findViewById(R.id.FootImageLayout);
    footImageLayout.setOnTouchListener(m_FootImageListener);
    
    m_FootLadysImage = (ImageView) findViewById(R.id.FootImageLadys);
    m_FootLadysImage.setImageBitmap(HSNBitmapFactory.getBitmap(this, R.drawable.styleselectfoot0, Config.RGB_565, 1));
    m_FootLadysImage.getLayoutParams().width = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot0).width;
    m_FootLadysImage.getLayoutParams().height = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot0).height;
       
    m_FootMensImage = (ImageView) findViewById(R.id.FootImageMens);
    m_FootMensImage.setImageBitmap(HSNBitmapFactory.getBitmap(this, R.drawable.styleselectfoot1, Config.RGB_565, 1));
    m_FootMensImage.getLayoutParams().width = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot1).width;
    m_FootMensImage.getLayoutParams().height = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot1).height;
        
    Bitmap circle = HSNBitmapFactory.getBitmap(this, R.drawable.styleselectfoot_actcircle, Config.ARGB_4444, 1);
    for(int i = 0; i < m_CircleImage.length; i++) {
      // Circle views are resolved by building the id name at run time, so renaming them in the
      // layout breaks this lookup.
      m_CircleImage[i] = (ImageView) findViewById(getResources().getIdentifier("FootSelectCircle" + i, "id", getPackageName()));
      m_CircleImage[i].setImageBitmap(circle);
      m_CircleImage[i].getLayoutParams().width = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot_actcircle).width;
      m_CircleImage[i].getLayoutParams().height = (int) HSNBitmapFactory.getImageResize(this, R.drawable.styleselectfoot_actcircle).height;
    }
    
    // Applies the seeded ladies conditions to the circles, foot images and adapter filter before
    // the first frame.
    setViewCondition();
    
    // 問題チェック
    if (m_Adapter.isEmpty()) {
      finish();
      Tools.showToast(this, getResources().getString(R.string.ImageEnptyMessage));
    }
  }
    
  /**
   * ビューの状態設定
   */
  private void setViewCondition() {
    // nGender doubles as a POSITIONVALUE row index and a key suffix, so any value other than 0 or
    // 1 would fail here.
    int nGender = m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender));
    ArrayList<Integer> lengthList = m_SearchValues.getIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + nGender);
    
    for (int i = 0; i < m_CircleImage.length; i++) {
      // Circle i is shown only if this gender has a position i and that position's length value is
      // in the current length list; for example, ladies with lengths [1, 3] show circles 0 and 2.
      if (POSITIONVALUE[nGender].length > i) {
        int nInVisible = -1;
        
        for (int j = 0; j < lengthList.size(); j++) {
          if (lengthList.get(j) == POSITIONVALUE[nGender][i]) {
            nInVisible = j;
            break;
          }
        }

        if (nInVisible != -1) { m_CircleImage[i].setVisibility(View.VISIBLE); }
        else { m_CircleImage[i].setVisibility(View.INVISIBLE); }
      } else {
        m_CircleImage[i].setVisibility(View.INVISIBLE);
      }
    }
    
    if (m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender)) == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) {
      m_FootLadysImage.setVisibility(View.VISIBLE);
      m_FootMensImage.setVisibility(View.INVISIBLE);
    } else if (m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender)) == HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER) {
      m_FootLadysImage.setVisibility(View.INVISIBLE);
      m_FootMensImage.setVisibility(View.VISIBLE);
    }
    
    // 検索条件にマッチする情報があるかをチェック
    m_Adapter.ClearFilter();
    m_Adapter.setOrFilter(HSNConfig.GENDER_SEARCH_CARAM_NUMBER, nGender);
    m_Adapter.setAndFilter(HSNConfig.IMPRESSION_SEARCH_CARAM_NUMBER, m_SearchValues.getIntegerArrayList(getResources().getString(R.string.KeyStyleImpression) + nGender));
    m_Adapter.setAndFilter(HSNConfig.LENGTH_SEARCH_CARAM_NUMBER, m_SearchValues.getIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + nGender)); 
    // 問題チェック
    if (m_Adapter.isEmpty()) {
      Tools.showToast(this, getResources().getString(R.string.SearchEmptyText));
    }    
  }
  
  /**
   * サムネイルのファイル名からスタイル名を取り出す
   */
  private void setStyleData(int nFileNum) {
    File file = m_Adapter.getFile(nFileNum);
    
    // For example, "thumb-bob01.png" becomes "bob01"; replaceAll treats its first argument as a
    // regular expression.
    m_strStyleData = file.getName().replaceAll(".png", "").replaceAll("thumb-", "");
  }

  /**
   * 画像の取得元を選択するダイアログの表示
   */
  private void showListDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getResources().getString(R.string.StyleSelectListDialogTitle));
    // Both choices use request code 1, as does the search screen, so onActivityResult tells them
    // apart by whether the result carries a data Uri rather than by code.
    alertDialogBuilder.setItems(R.array.SourceSelectNames, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
          Intent intent = new Intent(StyleSelectActivity.this, NozCameraActivity.class);
          intent.putExtra(getResources().getString(R.string.IntentHairStyle), m_strStyleData);
          startActivityForResult(intent, 1);
        } else if (which == 1) {
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("image/*");
          startActivityForResult(intent, 1);
        }
      }
    });
    alertDialogBuilder.setCancelable(true);
    AlertDialog alert = alertDialogBuilder.create();
    alert.show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      // The search screen returns its conditions as extras with no Uri, while the camera and
      // picker return an image Uri.
      if (data.getData() == null) {
        // The returned Bundle replaces the conditions wholesale, so it must carry the same gender
        // and list keys seeded in onCreate.
        m_SearchValues = data.getExtras();
        setViewCondition();
      } else {
        // m_strStyleData is not kept in the instance state. After the activity is recreated, it is
        // rebuilt from the saved grid index under the saved search conditions.
        if (m_strStyleData == null) {
          Log.d(HSNConfig.TAG, "isNull" + m_strStyleData);
          setStyleData(m_nSelectNum);
        }
        
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        intent.putExtra(getResources().getString(R.string.IntentHairStyle), m_strStyleData);
        intent.putExtra(getResources().getString(R.string.IntentImageDATAID), data.getDataString());
        
        startActivity(intent);
        // Finishing here keeps the back stack from returning to the selection screen after
        // editing.
        finish();
      }
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    Log.d(HSNConfig.TAG, "onResume");
    
    // checkAll returns -1 when storage is usable, otherwise a string resource id that is shown
    // before closing.
    int res = SDCardCtrl.checkAll();
    if (res != -1) {
      Tools.showToast(this, getResources().getString(res));
      finish();
    }
    
    Tools.memoryInfo(this, HSNConfig.TAG);
  }
  
  @Override
  protected void onDestroy() {
    Log.d(HSNConfig.TAG, "onDestroy");
    
    super.onDestroy();
   
    // Releases bitmaps held by the foot images, the circles, the adapter and the grid; the fields
    // must not be used after this point.
    Tools.releaseImageView(m_FootLadysImage);
    Tools.releaseImageView(m_FootMensImage);
    for (int i = 0; i < m_CircleImage.length; i++) {
      Tools.releaseImageView(m_CircleImage[i]);
    }    
    m_Adapter.release();
    if (_styleGrid != null) {
      Tools.releaseGridView(_styleGrid);
    }
  }
    
  private static final String KEY_FOR_SAVE_INSTANCESTATE = "KEY_FOR_SAVE_INSTANCESTATE";
  private static final String KEY_FOR_SAVE_SEARCHVALUES = "KEY_FOR_SAVE_SEARCHVALUES";
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // The selected grid position is saved with the search conditions that the grid was filtered by.
    outState.putInt(KEY_FOR_SAVE_INSTANCESTATE, m_nSelectNum);
    outState.putBundle(KEY_FOR_SAVE_SEARCHVALUES, m_SearchValues);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    
    m_nSelectNum = savedInstanceState.getInt(KEY_FOR_SAVE_INSTANCESTATE);
    m_SearchValues = savedInstanceState.getBundle(KEY_FOR_SAVE_SEARCHVALUES);
    // Reapplying the restored conditions rebuilds the adapter filter, so m_nSelectNum points to
    // the same thumbnail when onActivityResult later calls setStyleData.
    setViewCondition();
  }
  
  /**
   * 足の画像のタッチ位置で性別・長さの条件を切り替える
   */
  private OnTouchListener m_FootImageListener = new OnTouchListener() {
    // The foot view is split into four equal columns and two rows. Top row: column 0 selects
    // ladies, column 1 selects men, column 3 opens the search screen. Bottom row: columns 0 to 2
    // are touch positions 0 to 2, and column 3 is position 3 for ladies only. Touches exactly on a
    // boundary do nothing.
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        int nGender = m_SearchValues.getInt(getResources().getString(R.string.IntentStyleGender));
        int width = v.getWidth();
        int height = v.getHeight();
        int nTouchPosition = -1;
        
        if (0f < event.getX() && event.getX() < width / 4 ) {
          if (0f < event.getY() && event.getY() < height / 2) { nGender = HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER; }
          else if (height / 2 < event.getY() && event.getY() < height) { nTouchPosition = 0; }
        } else if (width / 4 < event.getX() && event.getX() < width / 2) {
          if (0f < event.getY() && event.getY() < height / 2) { nGender = HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER; }
          else if (height / 2 < event.getY() && event.getY() < height) { nTouchPosition = 1; }
        } else if (width / 2 < event.getX() && event.getX() < width * 3 / 4) {
          if (height / 2 < event.getY() && event.getY() < height) { nTouchPosition = 2; }
        } else if (width * 3 / 4 < event.getX() && event.getX() < width) {
          if (0f < event.getY() && event.getY() < height / 2) {
            Intent intent = new Intent(StyleSelectActivity.this, StyleSearchActivity.class);
            intent.putExtras(m_SearchValues);
            startActivityForResult(intent, 1);
          } else if (height / 2 < event.getY() && event.getY() < height) {
            if (nGender == HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER) { nTouchPosition = 3; }
          }
        }
        
        // The gender is written back before the list lookup so that a gender tap in this same
        // event switches which length list is read.
        m_SearchValues.putInt(getResources().getString(R.string.IntentStyleGender), nGender);
        
        ArrayList<Integer> lengthList = m_SearchValues.getIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + nGender);
        
        // A length zone tap toggles its value: for ladies, tapping bottom column 1 looks for 2,
        // removing it if present and adding it otherwise.
        if (nTouchPosition != -1) {
          int nRemove = -1;
          for(int i = 0; i < lengthList.size(); i++) {
            if (lengthList.get(i) == POSITIONVALUE[nGender][nTouchPosition]) { nRemove = i; break; }
          }
          
          if (nRemove != -1) {
            // remove is given an int index, so it removes the element at that position, not the
            // value.
            lengthList.remove(nRemove);
          } else {
            lengthList.add(POSITIONVALUE[nGender][nTouchPosition]);
          }
        }
        
        // The list is changed in place and stored again under the same key, keeping the Bundle
        // consistent if it held a copy.
        m_SearchValues.putIntegerArrayList(getResources().getString(R.string.KeyStyleLength) + nGender, lengthList);
        
        for(int i = 0; i < m_CircleImage.length; i++) {
          if (POSITIONVALUE[nGender].length > i) {
            int nInVisible = -1;

            for (int j = 0; j < lengthList.size(); j++) {
              if (lengthList.get(j) == POSITIONVALUE[nGender][i]) {
                nInVisible = j;
                break;
              }
            }
            
            if (nInVisible != -1) { m_CircleImage[i].setVisibility(View.VISIBLE); }
            else { m_CircleImage[i].setVisibility(View.INVISIBLE); }
          } else {
            m_CircleImage[i].setVisibility(View.INVISIBLE);
          }
        }
        
        // setViewCondition also swaps the foot images and refilters the grid, which the circle
        // loop above does not do.
        setViewCondition();
      }
      
      // Returning true consumes every event, so ACTION_DOWN is delivered and later moves and
      // releases are ignored.
      return true;
    }
  };
  
  private OnItemClickListener m_StyleListener = new OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The position is kept for onSaveInstanceState so the style name can be rebuilt after the
      // activity is recreated.
      m_nSelectNum = position;
      setStyleData(position);
      showListDialog();
    }
  };
}
