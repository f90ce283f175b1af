/*
 * Runs the editing screen. onCreate loads the photo from either a byte array or a path string in
 * the intent, then reads the chosen hairstyle's CSV row and PNG and hands them to EditCustomView,
 * which detects the face and draws. A footer button cycles three modes through setMode, which
 * swaps the visible buttons and the mode button's listener. The frame and stamp pickers return IDs
 * to onActivityResult, and onResume pushes those IDs into the view. Saving passes the composed
 * bitmap to ResultActivity and also writes a JPEG, and onDestroy frees the bitmaps and image
 * views.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class EditActivity extends Activity {

	/**
	 * Last frame ID from the frame picker. The initial -1 is still passed to setFrame by onResume,
	 * while -2 means a result carried no frame ID and is skipped.
	 */
	private int m_nFrameID = -1;
	/**
	 * Last stamp ID from the stamp picker; onResume applies only values of 0 or more, so the
	 * initial -1 applies nothing.
	 */
	private int m_nStampID = -1;
	private EditCustomView m_EditCustomView = null;
	
	private static final int MODE_NUM = 3;
	/**
	 * This counter only grows; m_NextModeListener reduces it modulo MODE_NUM, so setMode receives
	 * 0, 1, 2, 0 and so on.
	 */
	private int m_nModeNum = 0;
	private ImageButton m_ModeButton;
	private FrameLayout m_ModeButtonLayout;
	private TextView m_ModeButtonText;
	private TextView m_NextModeButtonText;
	private FrameLayout m_RetouchExplainLayout;
	
	/**
	 * Parallel to AdjustButtonsImageResource: index i pairs a button ID with its drawable, and the
	 * same ID is the value passed to moveFace.
	 */
	private static final Integer[] AdjustButtonsID = {
		R.id.LeftTurnButton,
		R.id.RightTurnButton,
		R.id.MoveUpButton,
		R.id.MoveDownButton,
		R.id.MoveRightButton,
		R.id.MoveLeftButton,
		R.id.SmallerButton,
		R.id.LargerButton
	};
	
	private static final Integer[] AdjustButtonsImageResource = {
		R.drawable.editviewleftturnbtn,
		R.drawable.editviewrightturnbtn,
		R.drawable.editviewupbtn,
		R.drawable.editviewdownbtn,
		R.drawable.editviewrightbtn,
		R.drawable.editviewleftbtn,
		R.drawable.editviewsmallbtn,
		R.drawable.editviewlargebtn
	};
	
	private ImageButton[] m_AdjustButtons;
	
	/**
	 * Comma-split CSV row for the chosen hairstyle, used by EditCustomView and forwarded to
	 * ResultActivity.
	 */
	private String[] m_HairStyleData;
	
	/**
	 * Background of the face-detecting overlay, kept so onDestroy can recycle it.
	 */
	private Bitmap _bg = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(HSNConfig.TAG, "EditActivity#onCreate() >>>");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(Tools.getParenetView(this, R.layout.editview));
																
		Bitmap bitmapPhotoPicker;
		// A byte-array extra under IntentImageDATAID takes priority and is decoded with the
		// orientation extra (0 if absent); otherwise the same key is read as a string and turned
		// into a Uri.
		if (getIntent().getByteArrayExtra(
				getResources().getString(R.string.IntentImageDATAID)) != null) {
			bitmapPhotoPicker = HSNBitmapFactory.getBitmap(this, getIntent()
					.getByteArrayExtra(
							getResources().getString(
									R.string.IntentImageDATAID)), getIntent()
					.getIntExtra(
							getResources().getString(
									R.string.IntentCameraDisplayOrientation), 0),
					Bitmap.Config.ARGB_8888);
		} else {
			bitmapPhotoPicker = HSNBitmapFactory.getMutableBitmap(this, 
					Tools.getConversionUri(getIntent().getStringExtra(
							getResources().getString(
									R.string.IntentImageDATAID))), Bitmap.Config.ARGB_8888, -1);
		}
		// A picture that can't be read closes the screen with a message.
		if (bitmapPhotoPicker == null) {
			Tools.showToast(this, getResources().getString(R.string.NoFileMessage));
			finish();
			return;
		}
		
		String strStyleData = getIntent().getStringExtra(
				getResources().getString(R.string.IntentHairStyle));
	
		Log.d(HSNConfig.TAG, "bitmapPhotoPicker:"+bitmapPhotoPicker.getWidth()+"m_BitmapPhotoPicker:"+bitmapPhotoPicker.getHeight());
		Log.d(HSNConfig.TAG, "strStyleData:"+strStyleData);
		
		/****** Face Detect Start ******/

		_bg = HSNBitmapFactory.getBitmap(this, R.drawable.facedetectview_bg, Bitmap.Config.RGB_565, 1);
		ImageView iv = (ImageView)findViewById(R.id.FaceDetectingImage);
		iv.setImageBitmap(_bg);
		
		String[] line;
		// The style number packs volume and row: with a divisor of 100, for example, 305 reads row
		// 5 of hairstyle3.csv and loads 305.png.
		int nData = Integer.parseInt(strStyleData);
		int Volume = nData / HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
		int nHairStyleId = nData % HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
		// Rows are split on CRLF breaks, and nHairStyleId indexes that array directly.
		line = (Tools.loadTextFile(SDCardCtrl.CSVDir + "hairstyle" + Volume + ".csv")).split("\r\n");
		m_HairStyleData = line[nHairStyleId].split(",");
		
		Bitmap hairStyleImg = HSNBitmapFactory.getBitmap(this, Uri.fromFile(new File(SDCardCtrl.HairStyleImgsDir
						+ strStyleData + ".png")), Bitmap.Config.ARGB_8888, -1);

		// initParam has to run here, before layout, because onSizeChanged uses the values it
		// stores.
		m_EditCustomView = (EditCustomView) findViewById(R.id.EditCustomView);
		m_EditCustomView.initParam((RelativeLayout) findViewById(R.id.FaceDetectingLayout),
				bitmapPhotoPicker, hairStyleImg, m_HairStyleData, this);

		ImageView footerBaseImage = ((ImageView) findViewById(R.id.FooterBase));
		footerBaseImage.setImageResource(R.drawable.editviewfooter);
		footerBaseImage
				.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.editviewfooter).width;
		footerBaseImage
				.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.editviewfooter).height;

		m_NextModeButtonText = (TextView) findViewById(R.id.NextModeButtonText);
		m_NextModeButtonText.setText(R.string.StampText);

		m_ModeButtonLayout = (FrameLayout) findViewById(R.id.ModeButtonLayout);
		// Hidden until setMode picks a mode that uses the mode button.
		m_ModeButtonLayout.setVisibility(View.INVISIBLE);
		m_ModeButton = (ImageButton) findViewById(R.id.ModeButton);
		m_ModeButton.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.editview_tabbase1).width;
		m_ModeButton.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.editview_tabbase1).height;
		m_ModeButtonText = (TextView) findViewById(R.id.ModeButtonText);

		setImageButton(R.id.NextModeButton,
				R.drawable.editview_tabbase0, m_NextModeListener);
		setImageButton(R.id.FrameButton,
				R.drawable.editview_tabbase1, m_FrameListener);
		setImageButton(R.id.SaveButton,
				R.drawable.editview_tabbase1, m_SaveListener);

		// All adjust buttons share one listener, which finds the matching entry by view ID.
		m_AdjustButtons = new ImageButton[AdjustButtonsID.length];
		for (int i = 0; i < AdjustButtonsID.length; i++) {
			m_AdjustButtons[i] = setImageButton(
					AdjustButtonsID[i],
					AdjustButtonsImageResource[i],
					m_AdjustButtonsListener);
			m_AdjustButtons[i]
					.setImageResource(AdjustButtonsImageResource[i]);
		}

		m_RetouchExplainLayout = (FrameLayout) findViewById(R.id.RetouchExplainLayout);

		// Applies the starting mode (0) to both the controls and EditCustomView.
		setMode(m_nModeNum);
		
		Log.d(HSNConfig.TAG, "EditActivity#onCreate() <<<");

	}

	/**
	 * Sizes a layout button from the scaled size of a drawable and attaches the listener; it does
	 * not set the image, so the adjust loop sets it separately.
	 */
	private ImageButton setImageButton(int rid, int bmpid,
			OnClickListener ln) {

		CGSize resize = HSNBitmapFactory.getImageResize(this, bmpid);
		ImageButton ib = (ImageButton) findViewById(rid);
		ib.getLayoutParams().width = (int) resize.width;
		ib.getLayoutParams().height = (int) resize.height;
		ib.setOnClickListener(ln);

		return ib;
	}

	private OnClickListener m_FrameListener = new OnClickListener() {

		public void onClick(View v) {
			Intent SelectFrameIntent = new Intent(EditActivity.this,
					FrameSelectActivity.class);
			// Request code 1 is shared with the stamp picker, and onActivityResult tells results
			// apart only by which extras they carry.
			startActivityForResult(SelectFrameIntent, 1);

		}
	};

	private OnClickListener m_SaveListener = new OnClickListener() {

		public void onClick(View v) {
			// goResult calls finish, so this check ignores further taps once saving has started.
			if (!isFinishing()) {
				// goResult hands the bitmap to ResultActivity before SaveImg writes its own copy;
				// each calls getBitmap separately.
				goResult();
				SaveImg();
			}
		}
	};

	private OnClickListener m_NextModeListener = new OnClickListener() {

		public void onClick(View v) {
			m_nModeNum++;
			setMode(m_nModeNum%MODE_NUM);
		}
	};

	private OnClickListener m_StampListener = new OnClickListener() {

		public void onClick(View v) {
			Intent SelectStampIntent = new Intent(EditActivity.this,
					StampSelectActivity.class);
			startActivityForResult(SelectStampIntent, 1);
		}
	};

	private OnClickListener m_RetouchResetListener = new OnClickListener() {

		public void onClick(View v) {
			m_EditCustomView.RetouchClear();
		}
	};

	private OnClickListener m_AdjustButtonsListener = new OnClickListener() {

		public void onClick(View v) {
			// The matching button ID is passed straight to moveFace, which also redraws the view.
			for (int i = 0; i < AdjustButtonsID.length; i++) {
				if (v.getId() == AdjustButtonsID[i]) {
					m_EditCustomView.moveFace(AdjustButtonsID[i]);
				}
			}
		}
	};

	private void goResult() {

		((HSNApp) getApplication()).setImage(m_EditCustomView.getBitmap());

		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra(getResources().getString(R.string.IntentHairStyleData),
				m_HairStyleData);
		startActivity(intent);
		finish();
	}

	private void SaveImg() {
		Log.d(HSNConfig.TAG, "SaveImg");
		// Tools generates the target path with a .jpg extension.
		String savedImagePathstr = Tools.getFilePath(".jpg");

		Log.d(HSNConfig.TAG, "SaveFilePath:" + savedImagePathstr);
		HSNBitmapFactory.SaveImage(getContentResolver(),
				m_EditCustomView.getBitmap(), savedImagePathstr,
				"", this);

		Tools.showToast(this, getResources().getString(R.string.EditSaveFinishMessage));
	}

	/**
	 * Each branch sets which controls show and what the mode button does. A value that matches no
	 * EDIT_MODE constant changes no controls but is still sent to setEditMode.
	 */
	private void setMode(int nMode) {
		if (nMode == HSNConfig.EDIT_MODE_ADJUST) {
			for (int j = 0; j < m_AdjustButtons.length; j++) {
				m_AdjustButtons[j].setVisibility(View.VISIBLE);
			}
			m_NextModeButtonText.setText(R.string.StampText);
			m_ModeButtonLayout.setVisibility(View.INVISIBLE);
			m_RetouchExplainLayout.setVisibility(View.INVISIBLE);
		} else if (nMode == HSNConfig.EDIT_MODE_STAMP) {
			for (int j = 0; j < m_AdjustButtons.length; j++) {
				m_AdjustButtons[j].setVisibility(View.INVISIBLE);
			}
			m_NextModeButtonText.setText(R.string.EditRetouchModeText);
			m_ModeButtonLayout.setVisibility(View.VISIBLE);
			m_ModeButtonText.setText(R.string.StampText);
			// The one mode button is rewired for each mode: the stamp picker here, the retouch
			// reset in the retouch branch.
			m_ModeButton.setOnClickListener(m_StampListener);
			m_RetouchExplainLayout.setVisibility(View.INVISIBLE);
		} else if (nMode == HSNConfig.EDIT_MODE_RETOUCH) {
			for (int j = 0; j < m_AdjustButtons.length; j++) {
				m_AdjustButtons[j].setVisibility(View.INVISIBLE);
			}
			m_NextModeButtonText.setText(R.string.EditAdjustModeText);
			m_ModeButtonLayout.setVisibility(View.VISIBLE);
			m_ModeButtonText.setText(R.string.EditRetouchResetText);
			m_ModeButton.setOnClickListener(m_RetouchResetListener);
			m_RetouchExplainLayout.setVisibility(View.VISIBLE);
		}
		m_EditCustomView.setEditMode(nMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Both pickers report here; a result other than RESULT_OK leaves the stored IDs as they
		// were.
		if (resultCode == RESULT_OK) {
			// Missing extras default to -2 for frames and -1 for stamps. So a stamp result sets
			// m_nFrameID to -2, a frame result sets m_nStampID to -1, and onResume re-applies only
			// the one just picked.
			int nFrameID = intent.getIntExtra(
					getResources().getString(R.string.IntentFrameID), -2);

			int nStampID = intent.getIntExtra(
					getResources().getString(R.string.IntentStampID), -1);

			if (m_nFrameID != nFrameID) {
				m_nFrameID = nFrameID;
			}

			if (m_nStampID != nStampID) {
				m_nStampID = nStampID;
			}
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    Log.d(HSNConfig.TAG, "onResume");
	    Tools.memoryInfo(this, HSNConfig.TAG);
	    // onResume runs after onCreate and after each picker returns, so the current frame is
	    // applied every time the screen comes back, unless it is -2.
	    if (m_nFrameID >= -1) {
	    	m_EditCustomView.setFrame(m_nFrameID);
	    }
	    
	    if (m_nStampID >= 0) {
	    	m_EditCustomView.setStamp(m_nStampID);
	    }
	    Tools.memoryInfo(this, HSNConfig.TAG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(HSNConfig.TAG, "onDestroy");
		// Nothing was set up when onCreate closed the screen at once.
		if (m_EditCustomView == null) {
			return;
		}
		
		if (_bg != null) {
			_bg.recycle();
			_bg = null;
		}
		// Stops the detection sound and recycles the photo and hairstyle bitmaps held by the view.
		m_EditCustomView.release();
		
		// image views and buttons
		Tools.releaseImageView((ImageView) findViewById(R.id.FaceDetectingImage));
		Tools.releaseImageView((ImageView) findViewById(R.id.FooterBase));
		// The adjust buttons are released from the array because they were stored there in
		// onCreate.
		for (int i = 0; i < m_AdjustButtons.length; i++) {
			Tools.releaseImageView(m_AdjustButtons[i]);
		}
		Tools.releaseImageView((ImageButton) findViewById(R.id.NextModeButton));
		Tools.releaseImageView(m_ModeButton);
		Tools.releaseImageView((ImageButton) findViewById(R.id.FrameButton));
		Tools.releaseImageView((ImageButton) findViewById(R.id.SaveButton));
		Tools.releaseImageView((ImageView) findViewById(R.id.RetouchExplainImage));
		
	}
	
}
