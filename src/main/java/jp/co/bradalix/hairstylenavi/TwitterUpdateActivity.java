/*
 * Posts a chosen photo file to Twitter with the user's text and a fixed landing link appended,
 * using a Twitter helper that works through an embedded WebView. onCreate reads the file path from
 * the intent, sizes the background, footer and button images, and starts a remaining-character
 * counter. It then either closes the screen (file missing or no network) or initializes the helper
 * with a listener. A text watcher keeps the counter label current, and the send listener reads
 * that label to decide whether to tweet. Login state is a boolean in private shared preferences:
 * set true on login or a 2xx result, false on logout.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class TwitterUpdateActivity extends Activity {
	private EditText m_SendText;
	private TextView m_TweetLengthText;
	private Bitmap m_UpLoadImg;
	private File m_PhotoFile;
	WebView _webview;
	Twitter _twitter;
	private FrameLayout m_TwitterLogoutButtonLayout;

	/**
	 * Name of the preference file and the key of the boolean login flag inside it;
	 * LoginStatusSession reads it and SaveLoginStatusSession writes it.
	 */
	private static final String KEY = "twitter-session";
	private static final String SESSION_KEY = "Login";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getParenetView(this, R.layout.twitterupdateview));
		// 投稿する画像ファイルの生成
		m_PhotoFile = new File(getIntent().getStringExtra(
				getResources().getString(R.string.IntentImageUploadUriID)));
		m_UpLoadImg = HSNBitmapFactory.getBitmap(this,
				Uri.fromFile(m_PhotoFile), Bitmap.Config.ARGB_8888, 1);

		// 背景系のセット
		ImageView shareBaseImage = (ImageView) findViewById(R.id.TwitterShareBaseImage);
		shareBaseImage.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.share_bg).width;
		shareBaseImage.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.share_bg).height;
		shareBaseImage.setImageResource(R.drawable.share_bg);

		// Twitterにアップロードする画像をセットする
		CGSize size = Tools.getDisplayResize(this);
		ImageView uploadImage = (ImageView) findViewById(R.id.TwitterUploadImage);
		// Height is half the display height, and width keeps the image's aspect ratio. For
		// example, an 800-high display and a 600x800 image give 400 by 300. A missing file gives
		// no bitmap; the check below then closes the screen.
		if (m_UpLoadImg != null) {
			uploadImage.getLayoutParams().height = (int) (size.height / 2f);
			uploadImage.getLayoutParams().width = (int) (m_UpLoadImg.getWidth()
					* (size.height / 2f) / m_UpLoadImg.getHeight());
			uploadImage.setImageBitmap(m_UpLoadImg);
		}

		// つぶやく文字を定義する
		m_SendText = (EditText) findViewById(R.id.TwitterSendText);
		m_SendText.addTextChangedListener(m_TweetTextWatcher);
		// 文字数カウンタの設定
		int nDefaultEditableLength = HSNConfig.TWITTER_MAX_TEXT_COUNT
				- "http://photo-share.example/app/landing.php".length()
				- 2;
		// The label starts at the room left for empty text, which is the watcher's formula with a
		// text length of zero, so the two calculations must be changed together.
		m_TweetLengthText = (TextView) findViewById(R.id.TwitterSendLengthText);
		m_TweetLengthText.setTextColor(Color.BLACK);
		m_TweetLengthText.setText(String.valueOf(nDefaultEditableLength));

		ImageView shareFooterBaseImage = (ImageView) findViewById(R.id.TwitterShareFooterBaseImage);
		shareFooterBaseImage.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.albumview_foot).width;
		shareFooterBaseImage.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.albumview_foot).height;
		shareFooterBaseImage.setImageResource(R.drawable.albumview_foot);

		// ログアウトボタンの設定
		m_TwitterLogoutButtonLayout = (FrameLayout) findViewById(R.id.TwitterLogoutButtonLayout);
		ImageButton LogoutButton = (ImageButton) findViewById(R.id.TwitterLogoutButton);
		LogoutButton.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.resultview_btnbase1).width;
		LogoutButton.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.resultview_btnbase1).height;
		LogoutButton.setImageResource(R.drawable.resultview_btnbase1);

		// The click listener is attached only when the saved flag is already true at creation;
		// when the layout starts hidden, the button gets no listener on this screen.
		if (LoginStatusSession()) {
			m_TwitterLogoutButtonLayout.setVisibility(View.VISIBLE);
			LogoutButton.setOnClickListener(m_LogoutListener);
		} else {
			m_TwitterLogoutButtonLayout.setVisibility(View.INVISIBLE);
		}

		// 画像をＴｗｉｔｔｅｒにアップロードする時にボタン画像として設定する
		ImageButton sendPhotoButton = (ImageButton) findViewById(R.id.TwitterSendImageButton);
		sendPhotoButton.getLayoutParams().width = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.sendbtn_base).width;
		sendPhotoButton.getLayoutParams().height = (int) HSNBitmapFactory
				.getImageResize(this, R.drawable.sendbtn_base).height;
		sendPhotoButton.setImageResource(R.drawable.sendbtn_base);
		sendPhotoButton.setOnClickListener(m_TweetListener);

		_webview = (WebView) findViewById(R.id.TwitterWebView);
		// Kept hidden until the helper calls onRedirect, which is when the user has to interact
		// with the page.
		_webview.setVisibility(View.INVISIBLE);
		_twitter = new Twitter();

		// These checks run after every view is set up, so finish() only marks the screen to close
		// and onCreate still returns normally. _twitter.init is reached only when the file exists
		// and the network check passes.
		if (!m_PhotoFile.exists()) {
			Tools.showToast(this,
					getResources().getString(R.string.NoFileMessage));
			finish();
		} else if (!Tools.CheckNetWork(this)) {
			Tools.showToast(this,
					getResources()
					.getString(R.string.CantAccessNetworkMessage));
			finish();
		} else {
			_twitter.init(_webview, "http://photo-share.example/app/twitter/", _listener);
		}
	}

	/**
	 * Twitterへの書き込みを行う際にログイン状態かどうかを取得する
	 *
	 * @return ログイン状態かどうか
	 */
	private boolean LoginStatusSession() {
		SharedPreferences pref = getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// Returns false when nothing has been saved yet, so a first visit counts as logged out.
		return pref.getBoolean(SESSION_KEY, false);
	}

	/**
	 * Twitterへ画像投稿を行う際にログイン状態を保存する
	 *
	 * @param bLogin
	 *            ログインしたかどうか
	 */
	private void SaveLoginStatusSession(boolean bLogin) {
		SharedPreferences pref = getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(SESSION_KEY, bLogin);
		// commit writes synchronously and returns a success flag, which is not checked here.
		edit.commit();
	}

	/**
	 * Twitter側の文字数チェック
	 */
	private TextWatcher m_TweetTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Recomputed from the whole current text on every change. With 10 characters typed the
			// result is the maximum minus the link length minus 12. A negative value means the
			// text is too long and is shown in red.
			int nEditableLength = HSNConfig.TWITTER_MAX_TEXT_COUNT
					- "http://photo-share.example/app/landing.php"
					.length() - s.length() - 2;

			// Tweetできる文字数が＋の場合は文字の色を変える
			if (nEditableLength >= 0) {
				m_TweetLengthText.setTextColor(Color.BLACK);
			} else {
				m_TweetLengthText.setTextColor(Color.RED);
			}
			m_TweetLengthText.setText(String.valueOf(nEditableLength));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * ログアウトボタンのリスナ
	 */
	private OnClickListener m_LogoutListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Tools.CheckNetWork(TwitterUpdateActivity.this)) {
				Tools.showToast(
						TwitterUpdateActivity.this,
						getResources()
						.getString(R.string.CantAccessNetworkMessage));
				// Without network the screen is closed instead of only showing the warning.
				finish();
			} else {
				// After logout the saved flag is cleared and the button hidden; the flag is
				// cleared without any check of what logout returned.
				_twitter.logout();
				Toast.makeText(TwitterUpdateActivity.this,
						R.string.LogoutMessage, Toast.LENGTH_LONG).show();
				m_TwitterLogoutButtonLayout.setVisibility(View.INVISIBLE);
				SaveLoginStatusSession(false);
			}
		}
	};

	/**
	 * 送信ボタンのリスナ
	 */
	private OnClickListener m_TweetListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sending is gated by parsing the counter label as an integer. The label is set only
			// by String.valueOf in onCreate and in the watcher, so it always holds a number. The
			// appended link is what the counter subtracts from the maximum.
			if (!Tools.CheckNetWork(TwitterUpdateActivity.this)) {
				Tools.showToast(
						TwitterUpdateActivity.this,
						getResources()
						.getString(R.string.CantAccessNetworkMessage));
				finish();
			} else if (Integer.parseInt((String) m_TweetLengthText.getText()) >= 0) {
				// 通信処理中のダイアログは出さずtweetする
				_twitter.tweet(m_SendText.getText()
						+ " http://photo-share.example/app/landing.php",
						m_PhotoFile);
			} else {
				// Reached when the counter is negative; nothing is sent and the text stays for
				// editing.
				Toast.makeText(TwitterUpdateActivity.this,
						R.string.TwitterTooLongTextMessage, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * Twitterとの通信結果を取得する
	 */
	Twitter.TwitterListener _listener = new Twitter.TwitterListener() {
		public void onResult(final String responseMessage) {
			// The response is treated as a status code: trimmed, then parsed. Values from 200
			// through 299 count as success. For example, 201 shows the uploaded message, saves the
			// login flag and closes the screen. 403 shows the error message with the raw response
			// appended and keeps the screen open.
			Log.d("twitter", responseMessage);
			// 成功判定
			final String responseCode = responseMessage.trim();
			if (200 <= Integer.parseInt(responseCode)
					&& Integer.parseInt(responseCode) < 300) {
				Toast.makeText(TwitterUpdateActivity.this,
						R.string.ImageUploadedMessage, Toast.LENGTH_LONG)
						.show();
				m_TwitterLogoutButtonLayout.setVisibility(View.VISIBLE);
				SaveLoginStatusSession(true);
				finish();
			} else {
				Toast.makeText(TwitterUpdateActivity.this,
						getResources().getString(R.string.TwitterErrorMessage)
						+ responseMessage,
						Toast.LENGTH_LONG).show();
			}
		}

		// Called after a login in the web view. The view is hidden, the login is recorded and the
		// screen closes; no tweet is sent from this path.
		public void onLogin() {
			_webview.setVisibility(View.INVISIBLE);
			Log.d("twitter", "onLogin");
			m_TwitterLogoutButtonLayout.setVisibility(View.VISIBLE);
			SaveLoginStatusSession(true);
			finish();
		}

		// The helper needs the user on the page, so the view is shown and given focus.
		public void onRedirect(String url) {
			_webview.setVisibility(View.VISIBLE);
			_webview.requestFocus(View.FOCUS_DOWN);
			Log.d("twitter", "onRedirect");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image views are released before the bitmap is recycled. Nulling the field afterwards
		// lets the null check skip recycling if the bitmap is already gone.
		Tools.releaseImageView((ImageView) findViewById(R.id.TwitterShareBaseImage));
		Tools.releaseImageView((ImageView) findViewById(R.id.TwitterUploadImage));
		Tools.releaseImageView((ImageView) findViewById(R.id.TwitterShareFooterBaseImage));
		Tools.releaseImageView((ImageView) findViewById(R.id.TwitterLogoutButton));
		Tools.releaseImageView((ImageButton) findViewById(R.id.TwitterSendImageButton));
		if (m_UpLoadImg != null) {
			m_UpLoadImg.recycle();
			m_UpLoadImg = null;
		}
		// Released last, after the images.
		Tools.releaseWebView(_webview);
	}
}
