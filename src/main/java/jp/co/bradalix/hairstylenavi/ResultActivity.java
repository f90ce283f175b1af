/*
 * Shows the result screen for an edited hairstyle: the retouched photo, the stylist and shop,
 * contact buttons, and up to five product rows. onCreate reads the hairstyle's column array from
 * the starting intent and the edited image from HSNApp, then sizes and binds every view. When the
 * network is reachable, each product row is filled from a downloaded product CSV; otherwise every
 * row is hidden. The listeners reuse m_strHairStyleData to build call, mail, map, store-search and
 * shop links. The three cell background bitmaps are loaded once, shared between views, and
 * recycled in onDestroy.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ResultActivity extends Activity {
	
	/**
	 * Number of product rows in the layout, ProductLayout0 to ProductLayout4, with matching ids
	 * for their image, buttons and texts.
	 */
	private static final int PRODUCT_COUNT = 5; 
	/**
	 * Left margin of a product image before scaling by the display ratio.
	 */
	private static final int PRODUCT_IMAGE_LEFT_MARGIN = 76;
	
	/**
	 * Hairstyle record from the intent, indexed by the HSNConfig column constants; product codes
	 * run from PRODUCT_CARAM_NUMBER to the end.
	 */
	private String[] m_strHairStyleData;
	/**
	 * Index 0 is the top cell, 1 the announce cell, and 2 is shared by every product row's base
	 * image.
	 */
	private Bitmap[] _cellBg   = new Bitmap[3];

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Tools.getParenetView(this, R.layout.resultview));

		// The extra's key comes from a string resource, so the sender must use the same resource.
		m_strHairStyleData = getIntent().getStringArrayExtra(getResources().getString(R.string.IntentHairStyleData));

		//HSNApp からタッチ後の画像を取得
		Bitmap		editImage		= ((HSNApp)getApplication()).getImage();
		ImageView 	editImageView	= (ImageView)findViewById(R.id.AfterEditImage);
		CGSize 		size			= Tools.getDisplaySize(this);
		// The image is kept nearly square to the screen: a 1000-pixel-wide display gives a
		// 950-pixel-high view.
		editImageView.getLayoutParams().height = (int)(size.width * 0.95);
		editImageView.setImageBitmap(editImage);
		
		//すべてのボタンを設定（画像・ボタン・リスナー など）
		setImageButton(R.id.TELButton, 			R.drawable.resultview_btnbase0, m_TELListener		);
		setImageButton(R.id.MailReserveButton, 	R.drawable.resultview_btnbase1, m_MailListener		);
		setImageButton(R.id.TopButton, 			R.drawable.resultview_btnbase1, m_TopListener 		);
		setImageButton(R.id.GoAlbumButton, 		R.drawable.resultview_btnbase1, m_AlbumListener 	);
		setImageButton(R.id.MapButton, 			R.drawable.resultview_mapbtn, 	m_MapListener 		);
		
		//グラフィック資源のロード
		setTextView(R.id.StylistName,	m_strHairStyleData[HSNConfig.STYLISTNAME_CARAM_NUMBER]);
		setTextView(R.id.ShopDetailText,m_strHairStyleData[HSNConfig.SHOPNAME_CARAM_NUMBER]);
		// Decoded once here so the views below can share them instead of decoding a copy each.
		_cellBg[0] = HSNBitmapFactory.getBitmap(ResultActivity.this, R.drawable.resultview_cell,	Bitmap.Config.RGB_565, 2);
		_cellBg[1] = HSNBitmapFactory.getBitmap(ResultActivity.this, R.drawable.resultview_cell1,	Bitmap.Config.RGB_565, 2);
		_cellBg[2] = HSNBitmapFactory.getBitmap(ResultActivity.this, R.drawable.resultview_cell2,	Bitmap.Config.RGB_565, 2);
		setImageView(R.id.ResultTopBaseImage, 	R.drawable.resultview_cell,		_cellBg[0]);
        setImageView(R.id.AnnounceImage, 		R.drawable.resultview_cell1,	_cellBg[1]);
		setImageView(R.id.ResultFooterBaseImage,R.drawable.resultview_footer);
        
        // Without the network, no product rows are shown at all.
        if (Tools.CheckNetWork(ResultActivity.this)) {
	        String strCSVData = Tools.LoadFileFromServer("http://salon-app.example/app/calie/product.csv", ResultActivity.this);
	        // A list that can't be loaded counts as an empty one.
	        if (strCSVData == null) strCSVData = "";
	        // Lines are split on CRLF only; an empty download gives one empty line, which matches
	        // no product.
	        String[] strCSVLineArray = strCSVData.split("\r\n");
	        String[] strCSV = null;
	        
	        //商品画像と商品の素材を設定（個数に応じて，必要のないものは非表示とする）
	        for (int i = 0; i < PRODUCT_COUNT; ++i){
	        	// A row is shown only when the record has a product code for it. For example, with
	        	// two codes after PRODUCT_CARAM_NUMBER, rows 0 and 1 are filled and rows 2 to 4
	        	// are hidden.
	        	if (i + HSNConfig.PRODUCT_CARAM_NUMBER < m_strHairStyleData.length) {
	        		Bitmap 	ProductBitmap = HSNBitmapFactory.getBitmap("http://salon-app.example/app/productimgs/product_" + m_strHairStyleData[i + HSNConfig.PRODUCT_CARAM_NUMBER] + ".png");
	        		// The image takes 30% of the screen width, and its height keeps the bitmap's
	        		// aspect ratio: on a 1000-pixel screen a 200x400 bitmap becomes 300 wide and
	        		// 400*1000*0.3/200 = 600 high.
	        		RelativeLayout.LayoutParams ImageParams = new RelativeLayout.LayoutParams(
	        		(int)(size.width * 0.3),
	        		// an image that can't be loaded takes no height
	        		ProductBitmap == null ? 0 : (int)(ProductBitmap.getHeight() * size.width * 0.3 / ProductBitmap.getWidth())
	        		);
	        		
	        		ImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        		// Scaling the margin keeps it in proportion with the other resized graphics.
	        		ImageParams.setMargins( (int)(PRODUCT_IMAGE_LEFT_MARGIN * Tools.getDisplayResizeRatio(this)), 0, 0, 0);
	        		// Row views are found by building their id names from the row index, so the
	        		// layout must declare every indexed id.
	        		ImageView ProductImage = (ImageView)findViewById(
											 getResources().getIdentifier("ProductImage" + i, "id", getPackageName()));
					ProductImage.setImageBitmap(ProductBitmap);
					ProductImage.setLayoutParams(ImageParams);
	        				
					// All rows share the same cell bitmap.
					setImageView(getResources().getIdentifier("ProductBaseImage" 	+ i, "id", getPackageName()),
								 R.drawable.resultview_cell2, _cellBg[2]);
					setImageButton(getResources().getIdentifier("CalieECButton" 	+ i, "id", getPackageName()), 
							       R.drawable.resultview_btnbase0, m_CalieECListener);
					setImageButton(getResources().getIdentifier("NearShopButton" 	+ i, "id", getPackageName()),
								   R.drawable.resultview_btnbase1, m_NearShopListener);
	        				
					
					// A product missing from the list leaves strCSV null and its name empty.
					for (int j = 0; j < strCSVLineArray.length; ++j) {
			        	// The limit -1 keeps trailing empty fields, so the column count stays
			        	// fixed even when the last columns are blank.
			        	strCSV = strCSVLineArray[j].split(",", -1);
			        	// Column 0 is the product code; the first matching line wins.
			        	if (strCSV[0].equals(m_strHairStyleData[i + HSNConfig.PRODUCT_CARAM_NUMBER])) {
			        		break;
			        	}
			        	strCSV = null;
			        }
					// Column 1 of the matched line is the product name.
					setTextView(getResources().getIdentifier("ProductName" 	+ i, "id", getPackageName()), strCSV != null ? strCSV[1] : "");
					
					setTextView(getResources().getIdentifier("CalieECButtonText" 	+ i, "id", getPackageName()), R.string.ResultCalieECButtonText);
					setTextView(getResources().getIdentifier("NearShopButtonText" 	+ i, "id", getPackageName()), R.string.ResultNearShopButtonText);
	        	} 	else {
					// Rows without a product code are removed from the layout, not just made
					// invisible.
					RelativeLayout Layout = (RelativeLayout)findViewById(
			   				 getResources().getIdentifier("ProductLayout" + i, "id", getPackageName()));
	        		Layout.setVisibility(View.GONE);
	        	} 

	        }
        }	//if (Tools.CheckNetWork(ResultActivity.this)) 
		 	else
			{
				// Same hiding as for missing products, applied to all rows.
				for (int i = 0; i < PRODUCT_COUNT; ++i){
			    	RelativeLayout Layout = (RelativeLayout)findViewById(
					getResources().getIdentifier("ProductLayout" + i, "id", getPackageName()));
			    	Layout.setVisibility(View.GONE);
				}
			}
	}

	//文字（TextView）を設定
	private void setTextView(int rid, String str) {
		// Both overloads assume the id exists in the current layout; the int one takes a string
		// resource id.
		TextView tv = (TextView)findViewById(rid);
		tv.setText(str);
	}
	private void setTextView(int rid, int sid) {
		TextView tv = (TextView)findViewById(rid);
		tv.setText(sid);
	}
	
	//ボタンを設定
	private void setImageButton(int rid, int bmpid, OnClickListener ln) {
		// Sizes the button to the drawable's resized dimensions before setting a newly decoded
		// bitmap and the click listener.
		CGSize resize = HSNBitmapFactory.getImageResize(ResultActivity.this, bmpid);
		ImageButton ib = (ImageButton)findViewById(rid);
		ib.getLayoutParams().width = (int)resize.width;
		ib.getLayoutParams().height = (int)resize.height;
		ib.setImageBitmap(HSNBitmapFactory.getBitmap(ResultActivity.this, bmpid, Config.RGB_565, 2));
		ib.setOnClickListener(ln);
	}
	
	//グラフィック資源を設定
	private void setImageView(int rid,int bmpid) {
		// Decodes a new bitmap for this view alone, unlike the overload below.
		CGSize resize = HSNBitmapFactory.getImageResize(ResultActivity.this, bmpid);
		ImageView ib = (ImageView)findViewById(rid);
		ib.getLayoutParams().width = (int)resize.width;
		ib.getLayoutParams().height = (int)resize.height;
		ib.setImageBitmap(HSNBitmapFactory.getBitmap(ResultActivity.this, bmpid, Config.RGB_565, 2));
	}
	
	//セル背景画像を設定
	private void setImageView(int rid,int bmpid,Bitmap bmp) {
		// The size still comes from the drawable id, but the image is the caller's shared bitmap.
		CGSize resize = HSNBitmapFactory.getImageResize(ResultActivity.this, bmpid);
		ImageView ib = (ImageView)findViewById(rid);
		ib.getLayoutParams().width = (int)resize.width;
		ib.getLayoutParams().height = (int)resize.height;
		ib.setImageBitmap(bmp);
	}
	
	//トップボタンのListener
	private OnClickListener m_TopListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The top button leaves this screen the same way the back key does.
			ReturnMenu();
		}
	};
	
	//ショップ地図のListener
	private OnClickListener m_MapListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The map page is opened inside AccessWebActivity with the salon id appended as a
			// query parameter.
			Intent i = new Intent(ResultActivity.this, AccessWebActivity.class);
			i.putExtra(getResources().getString(R.string.IntentAccessWebURLID)
					   , "http://salon-app.example/app/mapview.php?salonid=" + m_strHairStyleData[HSNConfig.SALONID_CARAM_NUMBER]);
			startActivity(i);
		}
	};
	
	//ショップTELのListener
	private OnClickListener m_TELListener = new View.OnClickListener() {
		public void onClick(View view) {
			// ACTION_CALL dials straight away without a dialer confirmation, which needs the
			// CALL_PHONE permission.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_strHairStyleData[HSNConfig.TEL_CARAM_NUMBER]));
			startActivity(i);
		}
	};
	
	//メール予約のListener
	private OnClickListener m_MailListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The salon address is both the recipient and inserted between the two body text
			// resources.
			String[] mailto = {m_strHairStyleData[HSNConfig.MAIL_ADDRESS_CARAM_NUMBER]};
			i.putExtra(Intent.EXTRA_EMAIL, mailto);
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ResultReserveSubject));
			i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ResultReserveText0) + 
										  m_strHairStyleData[HSNConfig.MAIL_ADDRESS_CARAM_NUMBER] + 
										  getResources().getString(R.string.ResultReserveText1));
			// This MIME type limits the chooser to email apps.
			i.setType("message/rfc822");
			startActivity(i);
		}
	};
	
	//商品ECのListener
	private OnClickListener m_CalieECListener = new View.OnClickListener() {
		public void onClick(View view) {
			// One listener serves all five EC buttons, so the row is found by comparing the
			// clicked id with each row's button id.
			for (int i = 0; i < PRODUCT_COUNT; ++i) {
				if (view.getId() == getResources().getIdentifier("CalieECButton" + i, "id", getPackageName())) {
					if (Tools.CheckNetWork(ResultActivity.this)) {
						// The CSV is downloaded again on each tap rather than kept from onCreate.
						String strCSVData = Tools.LoadFileFromServer("http://salon-app.example/app/calie/product.csv", ResultActivity.this);
						if (strCSVData == null) strCSVData = "";
				        String[] strCSVLineArray = strCSVData.split("\r\n");
				        String[] strCSV = null;
				        // Trailing empty fields are kept, and a product missing from the list leaves
				        // strCSV null.
				        for (int j = 0; j < strCSVLineArray.length; ++j) {
				        	strCSV = strCSVLineArray[j].split(",", -1);
				        	if (strCSV[0].equals(m_strHairStyleData[HSNConfig.PRODUCT_CARAM_NUMBER + i])) {
				        		break;
				        	}
				        	strCSV = null;
				        }
				        
				        // The shop page opens only when the product was found and its EC URL
				        // column is not blank; otherwise the tap does nothing.
				        if (strCSV != null && !strCSV[HSNConfig.CALIE_ECURL_CARAM_NUMBER].isEmpty()) {
				        	Log.d(HSNConfig.TAG, "ECURL:" + strCSV[HSNConfig.CALIE_ECURL_CARAM_NUMBER]);
				        	Intent j = new Intent(ResultActivity.this, AccessWebActivity.class);
							j.putExtra(getResources().getString(R.string.IntentAccessWebURLID), strCSV[HSNConfig.CALIE_ECURL_CARAM_NUMBER]);
							startActivity(j);
				        }
					}//if (Tools.CheckNetWork(ResultActivity.this))
					else {
						Tools.showToast(ResultActivity.this,
								getResources().getString(R.string.CantAccessNetworkMessage));
					}
				} //if (view.getId() == getResources().getIdentifier("CalieECButton" + i, "id", getPackageName()))
			} //for (int i = 0; i < PRODUCT_COUNT; ++i)
		} //public void onClick(View view)
	};
	
	//最寄りの店舗のListener
	private OnClickListener m_NearShopListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (Tools.CheckNetWork(ResultActivity.this)) {
		        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				Location NowLocation = null;
				
				// Only enabled providers are asked, and the first one with a last known location
				// is used; no new fix is requested.
				List<String> providers = locationManager.getProviders(true);
				for (int i = 0; i < providers.size(); ++i) {
					NowLocation = locationManager.getLastKnownLocation(providers.get(i));
					if (NowLocation != null) {
						Log.d(HSNConfig.TAG, "providers:" + providers.get(i));
						break;
					}
				}
				
				Log.d(HSNConfig.TAG, "NowLocation:" + NowLocation);
		        if (NowLocation != null) {
					// The store list opens in an external browser with the device's latitude and
					// longitude as query parameters.
					Intent i = new Intent(Intent.ACTION_VIEW, 
										  Uri.parse("http://salon-app.example/app/storelist.php?" +
												    "lat=" + NowLocation.getLatitude() + 
												    "&lon=" + NowLocation.getLongitude()));
					startActivity(i);
		        } //if (NowLocation != null)
	            else {
					Tools.showToast(ResultActivity.this,
							getResources().getString(R.string.ResultLocationGetFailedMessage));
				}
			} //if (Tools.CheckNetWork(ResultActivity.this))
			else {
				Tools.showToast(ResultActivity.this,
						getResources().getString(R.string.CantAccessNetworkMessage));
			}
		}
	};
	
	//アルバムボタンのListener
	private OnClickListener m_AlbumListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Starts the album on top of this screen, so back returns here.
			Intent i = new Intent(ResultActivity.this, AlbumActivity.class);
			startActivity(i);
		}
	};
	
	//メインメニューへ戻る
	private void ReturnMenu() {
		((HSNApp)getApplication()).releaseImage();
		// The shared edited image is released before leaving, so this screen can't be rebuilt from
		// it afterwards.
		Intent i = new Intent(ResultActivity.this, MenuActivity.class);
		// CLEAR_TOP finishes the activities above MenuActivity when it is already in the task, so
		// the menu is reached without stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//キーのイベント
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through ReturnMenu instead of simply finishing, so the shared image is
		// released too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReturnMenu();
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	//メモリステータスを表示
    protected void onResume() {
    	super.onResume();
    	// Logs memory status on each resume.
    	Tools.memoryInfo(ResultActivity.this, HSNConfig.TAG);
    }
    
    //イメージ資源を開放
	protected void onDestroy() {
		Log.d(HSNConfig.TAG, "onDestroy");
		// The three shared cell bitmaps are recycled once here, not once per view that shows them.
		for (int i = 0; i < 3; ++i) {
			_cellBg[i].recycle();
			_cellBg[i] = null;
		}
		super.onDestroy();
		// Each view that was given an image in onCreate is released, including all five indexed
		// product rows.
		Tools.releaseImageView((ImageView)findViewById(R.id.ResultTopBaseImage));
		Tools.releaseImageView((ImageView)findViewById(R.id.AfterEditImage));
		Tools.releaseImageView((ImageButton)findViewById(R.id.TELButton));
		Tools.releaseImageView((ImageButton)findViewById(R.id.MailReserveButton));
		Tools.releaseImageView((ImageButton)findViewById(R.id.MapButton));
		Tools.releaseImageView((ImageView)findViewById(R.id.AnnounceImage));
		for (int i = 0; i < PRODUCT_COUNT; ++i){
			Tools.releaseImageView((ImageView)findViewById(
					getResources().getIdentifier("ProductBaseImage" + i, "id", getPackageName())));
			Tools.releaseImageView((ImageView)findViewById(
					getResources().getIdentifier("ProductImage" + i, "id", getPackageName())));
			Tools.releaseImageView((ImageButton)findViewById(
					getResources().getIdentifier("CalieECButton" + i, "id", getPackageName())));
			Tools.releaseImageView((ImageButton)findViewById(
					getResources().getIdentifier("NearShopButton" + i, "id", getPackageName())));
		}
		Tools.releaseImageView((ImageView)findViewById(R.id.ResultFooterBaseImage));
		Tools.releaseImageView((ImageButton)findViewById(R.id.TopButton));
		Tools.releaseImageView((ImageButton)findViewById(R.id.GoAlbumButton));
	}
}
