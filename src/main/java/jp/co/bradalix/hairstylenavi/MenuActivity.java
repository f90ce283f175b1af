/*
 * Shows the main menu, a background image and seven image buttons. Each button is sized from its
 * drawable and wired to one click listener that starts the activity paired with it, passing a page
 * address where the pairing has one. When the screen is launched with the "starting" extra and a
 * network is available, it waits half a second and then checks three content categories for
 * updates. If any of them has one, it shows a notice.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MenuActivity extends Activity {

	/**
	 * Parallel to ImageImageResources and to the arrays in the click listener: index i ties a
	 * button id to its drawable, its target activity and its optional address.
	 */
	private static final Integer ImagesID[] = { 
		R.id.StyleSelectImage, R.id.GoldenEntranceImage, R.id.AlbumImage,
		R.id.UpdateImage, R.id.HelpImage, R.id.NewsImage, 
		R.id.AboutImage };
	private static final Integer ImageImageResources[] = { 
		R.drawable.menuview_btn0, R.drawable.menuview_btn1, 	
		R.drawable.menuview_btn2, R.drawable.menuview_btn3, 
		R.drawable.menuview_btn5, R.drawable.menuview_btn4, // Helpは５と４と入れ替え
		R.drawable.menuview_i };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( Tools.getParenetView(this,R.layout.menuview) );

		ImageView iv = (ImageView)findViewById( R.id.MenuImage );
		iv.setImageBitmap(HSNBitmapFactory.getBitmap(this, R.drawable.menuview_bg, Bitmap.Config.RGB_565, 1));

		for (int i = 0; i < ImagesID.length; i++) {
			ImageButton images = (ImageButton)findViewById(ImagesID[i]);
			images.setImageResource(ImageImageResources[i]);
			// The drawable's resized dimensions become the button's layout width and height; the
			// size lookup runs once for each.
			images.getLayoutParams().width = (int) HSNBitmapFactory.getImageResize(this, ImageImageResources[i]).width;
			images.getLayoutParams().height = (int) HSNBitmapFactory.getImageResize(this, ImageImageResources[i]).height;
			images.setOnClickListener(m_ImageClickListener);
		}

		if ( Tools.CheckNetWork(this) == true ) {
			Intent intent = getIntent();
			if ( intent.getBooleanExtra("starting", false) ) {
				// Message 0 is posted with a 500 ms delay, and onPause removes it so the update
				// check does not run after the screen is left.
				_handler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AnnounceLatestVersion();
		}
	};

	private void AnnounceLatestVersion() {
		// 最新バージョンがあることを通知する。既に最新バージョンだった場合は何事もなかったかのように処理される
		UpdateServer update = new UpdateServer(this,"http://app-host.example/app/calie/" );
		update.setUpStatus("hairstyle");
		update.setUpStatus("stamp");
		update.setUpStatus("frame");
		// The || chain stops at the first category that returns false, so later categories are not
		// checked once one needs an update. The Yes button only closes the dialog.
		if ( update.checkUpdate("hairstyle") == false ||
				update.checkUpdate("stamp") == false ||
				update.checkUpdate("frame") == false ) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage( getResources().getString(R.string.MenuUpdateAnnounce) );
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.SelectYesText),
					new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {}
		           } );
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
	}


	private View.OnClickListener m_ImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first four entries are null, so those activities start without an address extra.
			// The last three open the web activity with the help, news or about page, the latter
			// two carrying a language argument.
			String sendURL[] = { null, null, null, null, getResources().getString(R.string.HelpURL),
				"http://app-host.example/app/news.php?lang=" + Tools.LanguageURLArgument(),
				"http://app-host.example/app/about_v2.php?lang=" + Tools.LanguageURLArgument() };

			Class sendClasses[] = { StyleSelectActivity.class, GoldenInteractionStartActivity.class,
					AlbumActivity.class, UpdateActivity.class, AccessWebActivity.class, AccessWebActivity.class, AccessWebActivity.class };
			for (int i = 0; i < sendClasses.length; i++) {
				// Each listed id is compared in turn, and a match starts the paired activity.
				if (v.getId() == ImagesID[i]) {
					Intent intent = new Intent(MenuActivity.this, sendClasses[i]);
					if (sendURL[i] != null) {
						intent.putExtra(getResources().getString(R.string.IntentAccessWebURLID), sendURL[i]);
					}
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		Tools.memoryInfo( this , HSNConfig.TAG );
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		_handler.removeMessages(0);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(HSNConfig.TAG,"onDestroy");
		super.onDestroy();

		// Releases the images of the background and every menu button as the activity goes away.
		Tools.releaseImageView((ImageView)findViewById(R.id.MenuImage));
	
		for(int i = 0;i < ImagesID.length;i++){
			Tools.releaseImageView((ImageButton)findViewById(ImagesID[i]));
		}
	}
}
