/*
 * Lets the user pick a frame from pages of 3x3 thumbnails, each page stored as a selectview*.png
 * file in the frame directory. m_nVolume indexes the sorted file list; the arrow buttons step it,
 * and setSelectFile shows that page and an arrow only where another page exists. A touch on the
 * image maps to a cell 0 to 8, and the page number parsed from the file name, combined with the
 * cell, gives the frame ID returned to the caller; the delete area returns -1 instead.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FrameSelectActivity extends Activity {
	
	/**
	 * Touch grid geometry in base-layout pixels, scaled by the display resize ratio on each touch:
	 * the grid starts 106 by 197 from the image's top-left corner and spans 425 by 557.
	 */
	private static final int BASE_FRAME_TOUCHBLE_MARGIN_WIDTH = 106;
	private static final int BASE_FRAME_TOUCHBLE_MARGIN_HEIGHT = 197;
	private static final int BASE_FRAME_TOUCHBLE_WIDTH = 425;
	private static final int BASE_FRAME_TOUCHBLE_HEIGHT = 557;
	
	private static final int TEXT_YMARGIN = 150;
	private static final int BOTTOM_TEXT_MARGIN = 120;
	
	
	/**
	 * Page index into m_SelectFileList; it stays in range because each arrow button is hidden at
	 * its end of the list.
	 */
	private int m_nVolume = 0;
	private ArrayList<File> m_SelectFileList;
	private ImageView m_FrameSelectImage;
	private ImageButton m_RowVolumeButton;
	private ImageButton m_UpVolumeButton;
	private Bitmap m_FrameSelectBitmap;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(Tools.getParenetView(this, R.layout.frameselectview));
		
        m_FrameSelectImage = (ImageView) findViewById(R.id.FrameSelectImage);
        m_FrameSelectImage.setOnTouchListener(m_FrameTouch);

        LinearLayout frameDeleteLayout = (LinearLayout) findViewById(R.id.FrameDeleteLayout);
        frameDeleteLayout.setOnClickListener(m_FrameDeleteListener);
        
        // 文字の逃げ
        frameDeleteLayout.setPadding(0, 0, 0,  (int)(Tools.getDisplayResizeRatio(this) * BOTTOM_TEXT_MARGIN));
        TextView FrameSelectAnnounceText = (TextView) findViewById(R.id.FrameSelectAnnounceText);
        FrameSelectAnnounceText.setPadding(0, (int)(Tools.getDisplayResizeRatio(this) * TEXT_YMARGIN), 0, 0); 
        
        m_RowVolumeButton = (ImageButton) findViewById(R.id.FrameRowVolumeButton);
        m_RowVolumeButton.setOnClickListener(m_RowVolumeListener);
        
        m_UpVolumeButton = (ImageButton) findViewById(R.id.FrameUpVolumeButton);
        m_UpVolumeButton.setOnClickListener(m_UpVolumeListener);
        
        
        // Only files matching selectview and .png are listed; setSelectFile sorts them before
        // indexing.
        m_SelectFileList = Tools.FileStringFilter( SDCardCtrl.FrameImgsDir, "selectview", ".png");
		
		setSelectFile();
	}
	
	private View.OnClickListener m_RowVolumeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Reachable only while this button is visible, which is only when m_nVolume is above
			// 0.
			--m_nVolume;
			setSelectFile();
		}
	};
	private View.OnClickListener m_UpVolumeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			++m_nVolume;
			setSelectFile();
		}
	};
	
	/**
	 * フレームを消すリスナ
	 */
	private View.OnClickListener m_FrameDeleteListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) 
		{
		    Intent intent = new Intent();
		    // -1 tells the caller to remove the frame; the same value is sent when a page number
		    // fails to parse.
		    intent.putExtra(getResources().getString(R.string.IntentFrameID), -1);
		    setResult(RESULT_OK, intent);
			finish();
		}
	};
	   
	
	private void setSelectFile() {
		// -1 means storage is usable; any other value is a string resource ID, shown as the error
		// before the activity finishes.
		int res = SDCardCtrl.checkAll();
		if ( res ==-1 ) 
		{	
			if (m_SelectFileList.isEmpty()) {
				// selectdirが空の場合，警告
				Tools.showToast(FrameSelectActivity.this, getResources().getString(R.string.FrameImageEmptyMessage));
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// File compares path names as strings, so page order follows the lexical order of
				// the names.
				Collections.sort(m_SelectFileList);
				File selectImageFile = m_SelectFileList.get(m_nVolume);
				
				Log.d(HSNConfig.TAG, "File" + selectImageFile);
				
				// The previous page's bitmap is recycled and the view cleared before the next page
				// is decoded, so only one page is held at a time.
				if (m_FrameSelectBitmap != null) {
					m_FrameSelectBitmap.recycle();
					m_FrameSelectBitmap = null;
					Tools.releaseImageView(m_FrameSelectImage);
				}
				// 選択画像を読み込んで表示
				m_FrameSelectBitmap = HSNBitmapFactory.getBitmap(this, Uri.fromFile(selectImageFile), Bitmap.Config.RGB_565, 2);
				m_FrameSelectImage.setImageBitmap(m_FrameSelectBitmap);
				
				// For example, with 3 files only the up arrow shows on page 0, and only the down
				// arrow on page 2.
				if (m_nVolume > 0) {
					m_RowVolumeButton.setVisibility(View.VISIBLE);
				} else {
					m_RowVolumeButton.setVisibility(View.INVISIBLE);
				}
				
				if ((m_nVolume + 1) < m_SelectFileList.size()) {
					m_UpVolumeButton.setVisibility(View.VISIBLE);
				} else {
					m_UpVolumeButton.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			Tools.showToast(FrameSelectActivity.this, getResources().getString(res));
			finish();
		}
	}
	
	private View.OnTouchListener m_FrameTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				// Sizes are recomputed from the display ratio on each touch and compared with
				// view-relative event coordinates.
				CGSize TouchbleMarginSize = new CGSize(BASE_FRAME_TOUCHBLE_MARGIN_WIDTH * Tools.getDisplayResizeRatio(FrameSelectActivity.this),
													   BASE_FRAME_TOUCHBLE_MARGIN_HEIGHT * Tools.getDisplayResizeRatio(FrameSelectActivity.this));
				
				CGSize TouchbleSize = new CGSize(BASE_FRAME_TOUCHBLE_WIDTH * Tools.getDisplayResizeRatio(FrameSelectActivity.this),
						   						 BASE_FRAME_TOUCHBLE_HEIGHT * Tools.getDisplayResizeRatio(FrameSelectActivity.this));
				
				// Cells are numbered row by row as column plus 3 times row. -2 means the touch
				// fell outside the grid or exactly on a cell border, since every comparison is
				// strict, and such a touch is ignored.
				int nSelectNum = -2;
				// タッチした位置から3x3のどのマスかを決める
				if (TouchbleMarginSize.width < event.getX() && 
					event.getX() < (TouchbleMarginSize.width + TouchbleSize.width / 3)) {
						
						if (TouchbleMarginSize.height < event.getY() && 
							event.getY() < (TouchbleMarginSize.height + TouchbleSize.height / 3)){
								
							nSelectNum = 0;
							
						} else if ((TouchbleMarginSize.height + TouchbleSize.height / 3) < event.getY() && 
								    event.getY() < (TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3)){
									
							nSelectNum = 3;
							
						} else if ((TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3) < event.getY() && 
									event.getY() < (TouchbleMarginSize.height + TouchbleSize.height)) {
										
							nSelectNum = 6;
						}
				} else if ((TouchbleMarginSize.width + TouchbleSize.width / 3) < event.getX() &&
						    event.getX() < (TouchbleMarginSize.width + (TouchbleSize.width * 2) / 3)) {
								
						if (TouchbleMarginSize.height < event.getY() && 
							event.getY() < (TouchbleMarginSize.height + TouchbleSize.height / 3)){
									
							nSelectNum = 1;
								
						} else if ((TouchbleMarginSize.height + TouchbleSize.height / 3) < event.getY() && 
								    event.getY() < (TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3)){
										
							nSelectNum = 4;
								
						} else if ((TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3) < event.getY() && 
									event.getY() < (TouchbleMarginSize.height + TouchbleSize.height)) {
											
							nSelectNum = 7;
						}
				} else if ((TouchbleMarginSize.width + (TouchbleSize.width * 2)/ 3) < event.getX() &&
							event.getX() < (TouchbleMarginSize.width + TouchbleSize.width)) {
								
						if (TouchbleMarginSize.height < event.getY() && 
							event.getY() < (TouchbleMarginSize.height + TouchbleSize.height / 3)){
									
							nSelectNum = 2;
								
						} else if ((TouchbleMarginSize.height + TouchbleSize.height / 3) < event.getY() && 
							    	event.getY() < (TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3)){
									
							nSelectNum = 5;
								
						} else if ((TouchbleMarginSize.height + (TouchbleSize.height * 2) / 3) < event.getY() && 
									event.getY() < (TouchbleMarginSize.height + TouchbleSize.height)) {
										
							nSelectNum = 8;
						}	
				}
				
				if ( nSelectNum != -2) {
					// Removing the fixed name parts leaves the page number, for example
					// selectview2.png gives 2.
					String fileNumberText = m_SelectFileList.get(m_nVolume).getName().replaceAll(".png", "").replaceAll("selectview", "");
					int nFrameId = -1;
					// ファイル番号と選択位置からフレームIDを算出
					try {
						// Frame ID is the page number times
						// HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER plus the cell, so page 2,
						// cell 4 gives 2 times that constant plus 4.
						nFrameId = Integer.parseInt(fileNumberText) * HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER + nSelectNum;
	                 } catch(NumberFormatException e) {}
					
					Intent intent = new Intent();
					intent.putExtra(getResources().getString(R.string.IntentFrameID), nFrameId);
					setResult(RESULT_OK, intent);
					finish();
				}
			} // ACTION_DOWNチェック終わり
			
			// Every touch is consumed, but only ACTION_DOWN selects; the later events of the same
			// gesture do nothing.
			return true;
		} // onTouchメソッド終わり
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each view lets go of its image before the page bitmap is recycled.
		Tools.releaseImageView(m_FrameSelectImage);
		Tools.releaseImageView((ImageView) findViewById(R.id.FrameDeleteImage));
		Tools.releaseImageView(m_RowVolumeButton);
		Tools.releaseImageView(m_UpVolumeButton);
		if (m_FrameSelectBitmap != null) {
			m_FrameSelectBitmap.recycle();
			m_FrameSelectBitmap = null;
		}
	}
}
