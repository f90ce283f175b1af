/*
 * Shows one page of a 3×3 stamp picker image from the stamp directory and returns the chosen stamp
 * ID to the calling activity. onCreate collects the page images whose names contain "selectview"
 * and end in ".png", then setSelectFile shows the page at index m_nVolume. The two arrow buttons
 * change that index and call setSelectFile again. A press on the picker maps to a cell 0–8, which
 * is combined with the page number parsed from the shown file name to form the result. Closing, an
 * empty list or a failed storage check ends the activity without a stamp.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StampSelectActivity extends Activity {


	// タッチ領域の上端までの余白（基準サイズ）
	private static final int BASE_FRAME_TOUCHBLE_MARGIN_HEIGHT = 197;
	// タッチ領域の高さ（基準サイズ）
	private static final int BASE_FRAME_TOUCHBLE_HEIGHT = 557;
	// タッチ領域の左端までの余白（基準サイズ）
	private static final int BASE_FRAME_TOUCHBLE_MARGIN_WIDTH = 106;
	// タッチ領域の幅（基準サイズ）
	private static final int BASE_FRAME_TOUCHBLE_WIDTH = 425;
    /**
     * Bottom padding of the close area and top padding of the announcement text, in base units
     * that onCreate multiplies by Tools.getDisplayResizeRatio.
     */
    private static final int BOTTOM_TEXT_MARGIN = 120;
    private static final int TEXT_YMARGIN = 150;
    
    
    private ImageView		m_StampSelectImage;	// スタンプ選択画面
    private Bitmap			m_StampSelectBitmap;
    private ArrayList<File> m_SelectFileList;
    /**
     * Index into m_SelectFileList of the page being shown; the arrow listeners change it and
     * setSelectFile reads it.
     */
    private int				m_nVolume = 0;
    private ImageButton		m_RowVolumeButton;
    private ImageButton		m_UpVolumeButton;
    
    /**
     * 横方向の画像のチェンジボタン用クリックリスナ
     */
    private OnClickListener m_RowVolumeListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// There is no bounds check here; setSelectFile hides this button at index 0, which
			// keeps the index from going below zero.
			--m_nVolume;
			setSelectFile();
		}
	};
	
	/**
	 * 横方向の画像のチェンジボタン用クリックリスナ
	 */
	private OnClickListener m_UpVolumeListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// There is no bounds check here either; setSelectFile hides this button on the last
			// page, so the index stays below the list size.
			++m_nVolume;
			setSelectFile();
		}
	};
    
    
    /**
     * 閉じるボタン押下時処理
     */
    private OnClickListener m_StampCloseListener = new OnClickListener() {

    	@Override
		public void onClick(View view) {   
    		
    		Intent intent = new Intent();
    		
    		// Cancelled result with an empty intent, so the caller gets no stamp ID.
    		setResult(RESULT_CANCELED, intent);
    		finish();
    		
    	}
    	
    };
    
    
    /**
     * スタンプ選択時のタッチリスナ
     */
    private OnTouchListener m_StampTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Only the press is handled; moves and releases are ignored but still consumed by the
			// return below.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

		        // タッチされた箇所取得
		        int nSelectNum = -2;


		        // タッチされた際にの選ばれた番号を取得
		        CGSize TouchbleMarginSize = new CGSize(BASE_FRAME_TOUCHBLE_MARGIN_WIDTH * Tools.getDisplayResizeRatio(StampSelectActivity.this),
		        									   BASE_FRAME_TOUCHBLE_MARGIN_HEIGHT * Tools.getDisplayResizeRatio(StampSelectActivity.this));
				// Both sizes are base units times the display ratio, so the grid follows the
				// scaled image. At ratio 1 the area spans x 106–531 and y 197–754, with columns
				// about 141.7 wide and rows about 185.7 tall.
				CGSize TouchbleSize = new CGSize(BASE_FRAME_TOUCHBLE_WIDTH * Tools.getDisplayResizeRatio(StampSelectActivity.this),
						BASE_FRAME_TOUCHBLE_HEIGHT * Tools.getDisplayResizeRatio(StampSelectActivity.this));				
		        
				// Cells are numbered row by row, left to right, as column plus 3 times row. Bounds
				// are strict, so a touch exactly on a grid line or outside the area leaves
				// nSelectNum at -2. Example at ratio 1: x=200, y=300 satisfies 106<x<247.7 and
				// 197<y<382.7, giving cell 0.
				if (TouchbleMarginSize.width < event.getX() && event.getX() < TouchbleMarginSize.width + TouchbleSize.width / 3) {
					
					// 1列目
					if (TouchbleMarginSize.height < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height / 3) {
						// 0
						nSelectNum = 0;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height * 2 / 3) {
						// 3
						nSelectNum = 3;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height * 2 / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height) {
						// 6
						nSelectNum = 6;
					}
				}
				else if (TouchbleMarginSize.width + TouchbleSize.width / 3 < event.getX() && event.getX() < TouchbleMarginSize.width + TouchbleSize.width * 2 / 3) {
					// 2列目
					if (TouchbleMarginSize.height < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height / 3) {
						// 1
						nSelectNum = 1;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height * 2 / 3) {
						// 4
						nSelectNum = 4;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height * 2 / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height) {
						// 7
						nSelectNum = 7;
					}
				}
				else if (TouchbleMarginSize.width + TouchbleSize.width * 2 / 3 < event.getX() && event.getX() < TouchbleMarginSize.width + TouchbleSize.width) {
					// 3列目
					if (TouchbleMarginSize.height < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height / 3) {
						// 2
						nSelectNum = 2;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height * 2 / 3) {
						// 5
						nSelectNum = 5;
					}
					else if(TouchbleMarginSize.height + TouchbleSize.height * 2 / 3 < event.getY() && event.getY() < TouchbleMarginSize.height + TouchbleSize.height) {
						// 8
						nSelectNum = 8;
					}
				}


		        
		        // A touch outside every cell does nothing and keeps the picker open.
		        if (nSelectNum != -2) {
		    		
					
		    		// 表示中の選択画像のファイル名から番号を取り出す
		    		String filePath = m_SelectFileList.get(m_nVolume).getName();
		    		// Strips the extension and then the prefix from a name such as
		    		// selectview2.png, leaving the page number 2.
		    		String sNumber = filePath.replaceAll(".png", "");
		    		sNumber = sNumber.replaceAll("selectview", "");
		    		
		    		int nStampId = -1;
		    		try {
		    			// The stamp ID is the page number times the per-page count plus the cell.
		    			// For page 2 and cell 4 it is 2 × IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER +
		    			// 4. If what remains of the name is not a number, the ID stays -1 and is
		    			// still returned with RESULT_OK.
		    			nStampId = HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER * Integer.parseInt(sNumber) + nSelectNum;
		    		}catch(NumberFormatException e) {
		    			
		    		}

		    		Intent intent = new Intent();
		    		
		    		// 選択したスタンプの画像番号を設定
		    		intent.putExtra(getResources().getString(R.string.IntentStampID), nStampId);
		    		
		    		// The caller reads the ID under the IntentStampID string key.
		    		setResult(RESULT_OK, intent);
		    		finish();
		        }

			}
			
		    // Returning true consumes every event on the image, including touches outside the
		    // grid.
		    return true;
		}
	};
    
    
    
	 /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Tools.getParenetView(this, R.layout.stampselectview));

		// スタンプ選択画面
	    m_StampSelectImage = (ImageView)findViewById(R.id.StampSelectImage);
	    // タッチリスナの設定
	    m_StampSelectImage.setOnTouchListener(m_StampTouch);
	    
	    // 閉じるボタン
	    LinearLayout selectStampDeleteLayout = (LinearLayout)findViewById(R.id.StampCloseLayout);
	    selectStampDeleteLayout.setOnClickListener(m_StampCloseListener);
	    selectStampDeleteLayout.setPadding(0, 0, 0, (int) (BOTTOM_TEXT_MARGIN * Tools.getDisplayResizeRatio(this)));
	    // スタンプ変更説明文
	    TextView StampSelectAnnounceText = (TextView)findViewById(R.id.StampSelectAnnounceText);
	    StampSelectAnnounceText.setPadding(0, (int) (TEXT_YMARGIN * Tools.getDisplayResizeRatio(this)), 0, 0);

	    
	    // ボリューム制御用ボタン
	    m_RowVolumeButton = (ImageButton)findViewById(R.id.StampRowVolumeButton);
	    m_RowVolumeButton.setOnClickListener(m_RowVolumeListener);
	    m_UpVolumeButton = (ImageButton)findViewById(R.id.StampUpVolumeButton);
	    m_UpVolumeButton.setOnClickListener(m_UpVolumeListener);
	    
	    // ディレクトに選択中のファイルを取り込む
	    m_SelectFileList = Tools.FileStringFilter(SDCardCtrl.StampImgsDir, "selectview", ".png");
	    // The file list must be assigned before this first call, because setSelectFile indexes it.
	    setSelectFile();
	    
    }

    
    /**
     * スタンプの選択部分の画像入れ替え
     */
    private void setSelectFile() {
	    
	    // checkAll returns -1 when storage is usable; any other value is used below as a string
	    // resource ID for the error toast.
	    int StatusCheckResult = SDCardCtrl.checkAll();
	    if (StatusCheckResult == -1) {

	    	// With no page images there is nothing to pick, so the activity cancels. Otherwise the
	    	// list is sorted by path on each call, so m_nVolume indexes the same order every time.
	    	if (m_SelectFileList.isEmpty()) {
	    		// Toast
				Tools.showToast(this, getResources().getString(R.string.StampImageEmptyMessage));
				setResult(RESULT_CANCELED);
				finish();
				
	    	}
	    	else {
				// ファイル名でソート
				Collections.sort(m_SelectFileList);
				// 表示する選択画像を取得
	    		File selectImageFile = m_SelectFileList.get(m_nVolume);
				Log.d(HSNConfig.TAG, "File" + selectImageFile);

				// 初期化
				if (m_StampSelectBitmap != null) {
					// The previous page bitmap is recycled and detached from the view before the
					// next one is loaded, so only one page is held at a time.
					m_StampSelectBitmap.recycle();
					m_StampSelectBitmap = null;
					Tools.releaseImageView(m_StampSelectImage);
				}

    	        // 画像を読み込んで表示する
    	        m_StampSelectBitmap = HSNBitmapFactory.getBitmap(this, Uri.fromFile(selectImageFile), Bitmap.Config.RGB_565, 2);
    	        m_StampSelectImage.setImageBitmap(m_StampSelectBitmap);
    	        
    	        
    	        // INVISIBLE keeps each button's space in the layout, so the page image does not
    	        // shift when an arrow disappears.
    	        if (m_nVolume > 0) {
    	        	// 表示にする
    	        	m_RowVolumeButton.setVisibility(View.VISIBLE);
    	        }
    	        else {
    	        	// 透明にする
    	        	m_RowVolumeButton.setVisibility(View.INVISIBLE);
    	        }
    	        
    	        // Example: with 3 pages at index 2, 3 < 3 is false and the up arrow hides; at
    	        // index 0 the down arrow hides instead.
    	        if (m_nVolume + 1 < m_SelectFileList.size()) {
    	        	// 表示にする
    	        	m_UpVolumeButton.setVisibility(View.VISIBLE);
    	        }
    	        else {
    	        	// 透明にする
    	        	m_UpVolumeButton.setVisibility(View.INVISIBLE);
    	        }
	    	}
	    }
	    else {
	    	// Finishes without setting a result, so the caller receives the default cancelled
	    	// result.
	    	Tools.showToast(this, getResources().getString(StatusCheckResult));
	    	finish();
	    }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every view that shows an image is released, including the close image looked up by ID
		// here, and the page bitmap is recycled last.
		Tools.releaseImageView(m_StampSelectImage);
	    Tools.releaseImageView((ImageView)findViewById(R.id.StampCloseImage));
	    Tools.releaseImageView(m_RowVolumeButton);
	    Tools.releaseImageView(m_UpVolumeButton);
	    
	    if (m_StampSelectBitmap != null) {
			m_StampSelectBitmap.recycle();
			m_StampSelectBitmap = null;
		}
	}
	

}
