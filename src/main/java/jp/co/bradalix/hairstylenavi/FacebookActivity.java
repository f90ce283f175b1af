/*
 * Shares one photo to Facebook. onCreate loads the image whose path comes in the launching Intent,
 * shows it with a prefilled caption, and starts login when no session is open. The upload button
 * goes through performPublish, which posts at once, asks for publish permission first, or falls
 * back to the native share dialog; the choice is carried across callbacks in pendingAction.
 * handlePendingAction reads and resets that field, so a queued post runs once, whether it is
 * triggered by the fetched user info or by a token update in onSessionStateChange.
 * UiLifecycleHelper is driven from each lifecycle method so that session and dialog results reach
 * the callbacks here.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.io.File;
import java.util.Arrays;

public class FacebookActivity extends Activity {
	
	/**
	 * States of the deferred publish: POST_PHOTO means a photo post is waiting for login or for
	 * permission before it can run.
	 */
	private enum PendingAction {
        NONE,
        POST_PHOTO
	}
	
	/**
	 * Progress dialog opened by postPhoto; it is dismissed on resume, on destroy, by both
	 * share-dialog results and after a successful upload.
	 */
	private ProgressDialog m_Dialog;
	private EditText m_SendText;
	private File m_PhotoFile;
	private LoginButton m_loginButton;
	/**
	 * The decoded image serves both as the preview and as the upload source for both publish
	 * paths; it is recycled in onDestroy.
	 */
	private Bitmap m_UpLoadImg;
	private GraphUser m_user;
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Set once in onCreate; when true, postPhoto uses the native share dialog ahead of the Graph
	 * upload.
	 */
	private boolean m_canPresentShareDialogWithPhotos;
	private Handler m_Handler;
	   
	// Facebook private
    private UiLifecycleHelper m_uiHelper;
    /**
     * Bundle key under which the enum name of pendingAction is saved and restored.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
 	
	private static final String[] permissions = new String[]{"offline_access","user_photos","photo_upload",};
    private static final String MY_PHOTOS = "me/photos";
    /**
     * Permission requested in performPublish and checked by hasPublishPermission before a direct
     * upload.
     */
    private static final String PERMISSION = "publish_actions";
    private static final String PICTURE_PARAM = "picture";
    
    private static final int AUTHORIZE_ACTIVITY_RESULT_CODE = RESULT_OK;
	
	/**
	 * Receives each session state change that UiLifecycleHelper reports and hands it to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback =
			new Session.StatusCallback() {			
			   @Override public void call(Session session,
			           SessionState state, Exception exception) {
			         Log.d(HSNConfig.TAG, "#call() >>>");
					 onSessionStateChange(session, state, exception);
			   }
			};

    /**
     * Share-dialog results arrive here by way of onActivityResult; both outcomes close the
     * progress dialog, and an error is also shown as a toast.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        	Log.d(HSNConfig.TAG, "#onError() " + String.format("Error: %s", error.toString()));
        	Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
        	if (m_Dialog != null)
    			m_Dialog.dismiss();
        }
    
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d(HSNConfig.TAG, "#onComplete() >>>");
            if (m_Dialog != null)
    			m_Dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before anything else, because every later lifecycle method
        // forwards to it.
        m_uiHelper = new UiLifecycleHelper(this, callback);
        m_uiHelper.onCreate(savedInstanceState);
        // A photo post queued for a permission grant survives the activity being recreated.
        if (savedInstanceState != null) {
            pendingAction = PendingAction.valueOf(savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY));
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.facebookview);
        
        // Looperを設定
        m_Handler = new Handler();
        
        // initUI sets m_SendText, and the end of onCreate writes the caption into it, so initUI
        // has to run first.
        initUI();
        
        // ネットワークの状態チェック
        if ( ! Tools.CheckNetWork(this) ) {
        	Tools.showToast(this, getResources().getString(R.string.CantAccessNetworkMessage));
        	finish();
        	// Returning here skips the login setup, so no login prompt opens in an activity that
        	// is already finishing.
        	return;
        }

        // set up my login button
        m_loginButton = (LoginButton) findViewById(R.id.FacebookLoginBtn);
        // Runs once the login button has loaded the user's profile; a post queued during login is
        // completed from here.
        m_loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                m_user = user;
                updateUI();
                // It's possible that we were waiting for this.user to be populated in order to post a
                // status update.
                handlePendingAction();
            }
        });


        m_canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(this,
                FacebookDialog.ShareDialogFeature.PHOTOS);
        
        // The login button is clicked in code only when no open session exists; an open session is
        // reused as it is.
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        // ログインされていないときのみログイン処理を行う
        if (!enableButtons)
        	m_loginButton.performClick();
        // Prefilled caption; only the Graph upload path in postPhoto reads it, and the
        // share-dialog path ignores it.
        m_SendText.setText("#HairStyleNavi http://styleapp.example/app/landing.php");
    }
    
    private void initUI() {
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#initUI() >>>");
    	// ファイル名の取得
    	String strTmpPhotoFileName = getIntent().getStringExtra(getResources().getString(R.string.IntentImageUploadUriID));
    	// The path extra is required: without it getStringExtra returns null and the File
    	// constructor throws.
    	m_PhotoFile = new File(strTmpPhotoFileName);
    	
    	// Decoded once as ARGB_8888, and the same bitmap is used later for the upload.
    	m_UpLoadImg = HSNBitmapFactory.getBitmap(this, Uri.fromFile(m_PhotoFile), Bitmap.Config.ARGB_8888, 1);
        
        ImageView FacebookUploadImage = (ImageView) findViewById(R.id.FacebookUploadImage);
        FacebookUploadImage.setImageBitmap(m_UpLoadImg);
        
        // テキスト領域の初期化
        m_SendText = (EditText) findViewById(R.id.FacebookSendText);
        
        // ログアウトボタン
        View btn = findViewById(R.id.FacebookLogoutButton);
        btn.setOnClickListener(m_LogoutListener);
        
        // アップロードボタン
        btn = findViewById(R.id.FacebookSendImageButton);
        btn.setOnClickListener(m_UploadListener);
    }

    private void updateUI() {
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#updateUI() >>>");
    	
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        if (enableButtons) {
        }
    }
    
    /**
     * pendingAction is cleared before acting, so a queued POST_PHOTO runs only once even when
     * several callbacks arrive; postPhoto may set it back when it still lacks permission.
     */
    private void handlePendingAction() 
    {
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#handlePendingAction() >>>");
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

       switch (previouslyPendingAction) {
           case POST_PHOTO:
        	   postPhoto();
               break;
           case NONE:
           default:
               break;
       }
    }

    @Override
    protected void onResume() 
    {
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#onResume() >>>");
    	super.onResume();
        
        // プログレスダイアログを解除
    	if (m_Dialog != null)
            m_Dialog.dismiss();

        // Forwarded after the dialog is dismissed so that session callbacks fired on resume see
        // the current state.
        m_uiHelper.onResume();

        // 公式Facebookアプリがある場合はテキストフォームを隠す
        if (hasOfficialFacebookApp()) {
        	// The caption field is hidden when the official app's package is installed.
        	findViewById(R.id.FacebookSendText).setVisibility(View.GONE);	
        } else {
        	findViewById(R.id.FacebookSendText).setVisibility(View.VISIBLE);	
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {	
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#onSaveInstanceState() >>>");
    	super.onSaveInstanceState(outState);
        m_uiHelper.onSaveInstanceState(outState);
        // Stored by enum name; onCreate reads it back with PendingAction.valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.v(this.getClass().toString(), "onActivityResult() >>>");
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Passing dialogCallback lets the helper deliver share-dialog results; login and
    	// permission results also come through here on their way to the session callback.
    	m_uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);    	
    }
    
    @Override
    public void onPause() {
        super.onPause();
        m_uiHelper.onPause();
        
        AppEventsLogger.deactivateApp(this);
    }
    
    @Override
    protected void onDestroy() 
    {
    	Log.d(HSNConfig.TAG, "onDestroy() >>>");
        super.onDestroy();
        
        // プログレスダイアログを解除
        if (m_Dialog != null)
            m_Dialog.dismiss();

        m_uiHelper.onDestroy();
    
        // The image view lets go of the bitmap before the bitmap is recycled.
        Tools.releaseImageView((ImageView) findViewById(R.id.FacebookUploadImage));
        if (m_UpLoadImg != null) {
        	m_UpLoadImg.recycle();
        	m_UpLoadImg = null;
        }
    }
    

    private View.OnClickListener m_LogoutListener = new View.OnClickListener() 
    {	
    	@Override
    	public void onClick(View v) 
    	{	    	
	    	Session openSession = Session.getActiveSession();

			// ログインを閉じる
        	openSession.closeAndClearTokenInformation();
        	
        	Tools.showToast(FacebookActivity.this, getResources().getString(R.string.LogoutMessage));
    	}
    };

    private View.OnClickListener m_UploadListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
        	Log.d(HSNConfig.TAG, this.getClass().toString() + "#onClick() >>>");
        	
        	if ( ! Tools.CheckNetWork(FacebookActivity.this) )
        	{
        		Tools.showToast(FacebookActivity.this, getResources().getString(R.string.CantAccessNetworkMessage));
        		// On lost network the activity finishes instead of posting.
        		finish();
        	}
        	else
        	{    	             
            	// The share-dialog flag lets the post go ahead even when there is no usable
            	// session.
            	performPublish(PendingAction.POST_PHOTO, m_canPresentShareDialogWithPhotos);
        	}
    	}
    };
	   
    /**
     * If a post is queued and the user cancels or is refused the login or permission request, the
     * queued post is dropped; a token update, such as a granted permission, completes it instead.
     * Any closed state, logout included, finishes the activity.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
    	Log.d(HSNConfig.TAG, this.getClass().toString() + "#onSessionStateChange() >>>");
		// Facebookpendingカラミで必要。
		if (pendingAction != PendingAction.NONE &&
	        (exception instanceof FacebookOperationCanceledException ||
	         exception instanceof FacebookAuthorizationException)) {
	        pendingAction = PendingAction.NONE;
	    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
	        handlePendingAction();
	    }
	    
	    updateUI();
	    
	    if (state.isOpened()) {
	        // SessionStateがOPENへと変化した時の処理
	        Log.i(HSNConfig.TAG, "Logged in...");
	    } else if (state.isClosed()) {
	        // SessionStateがCLOSEDへと変化した時の処理
	        Log.i(HSNConfig.TAG, "Logged out...");
	        finish();
	    }
	    Log.d(HSNConfig.TAG, this.getClass().toString() + "#onSessionStateChange() <<<");
	}
    
    private boolean hasPublishPermission() 
    {
    	Log.v(this.getClass().toString(), "hasPublishPermission() >>>");
        Session session = Session.getActiveSession();
        // Returns false when there is no active session; otherwise it checks the granted
        // permissions for publish_actions.
        return session != null && session.getPermissions().contains(PERMISSION);
    }
    
	/**
	 * Finds the official app by looking up its package name; NameNotFoundException means it is not
	 * installed.
	 */
	private boolean hasOfficialFacebookApp() 
	{
	    boolean hasApp = true;
	    PackageManager pm = getPackageManager();
	    
	    try {
	         pm.getApplicationInfo("com.facebook.katana",0);
	    } catch(PackageManager.NameNotFoundException e) {
	        hasApp = false;
	    }
	    String tips;
	    if (hasApp)
	        tips = "You have facebook application!";
	    else
	        tips = "You don't have facebook applicaion!";
	    Log.i(null,tips);
	    return hasApp;
	}
    
    /**
     * Example: with an open session that lacks publish_actions, pendingAction becomes POST_PHOTO
     * and permission is requested, and the later token update runs handlePendingAction. With no
     * session, or a closed one without permission, the action runs only if
     * enablePublishWithoutSession is true, and postPhoto then takes the share-dialog branch.
     */
    private void performPublish(PendingAction action, boolean enablePublishWithoutSession) 
    {
    	Log.v(this.getClass().toString(), "performPublish() >>>");
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
                return;
            }
        }
        
        if (enablePublishWithoutSession) {
            pendingAction = action;
            handlePendingAction();
            
        }
    }

    /**
     * Facebook公式アプリのシェアダイアログが使える場合はダイアログでシェアし、
     * 投稿権限がある場合はリクエストで写真をアップロードする
     */
    private void postPhoto() 
    {
    	Log.v(this.getClass().toString(), "postPhoto() >>>");
    	// ダイアログを出す
    	m_Dialog = ProgressDialog.show(this, "", "Please wait", true, true);
    	// Not cancelable, so the dialog stays until a result callback or a lifecycle method
    	// dismisses it.
    	m_Dialog.setCancelable(false);
    	
        if (m_canPresentShareDialogWithPhotos) 
        {
        	FacebookDialog shareDialog = createShareDialogBuilderForPhoto(m_UpLoadImg).build();
        	// Tracking the pending call is what lets its result, coming back through
        	// onActivityResult, reach dialogCallback.
        	m_uiHelper.trackPendingDialogCall(shareDialog.present());
        	
        } 
        else if (hasPublishPermission()) 
        {        	
        	String strMessage = m_SendText.getText().toString();
        	
        	// The callback shows the outcome and then finishes the activity, whether the upload
        	// succeeded or failed.
        	Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), m_UpLoadImg,
	        	new Request.Callback(){	        		      
		        	@Override
		            public void onCompleted(Response response) {
		        		Log.d(HSNConfig.TAG, "onCompleted() >>>");
		        		showPublishResult("", response.getGraphObject(), response.getError());
		        		
		        		// アップロードしたら終わり
		            	finish();
		         	}
	        	});
        	// The caption goes in as the message parameter, next to the parameters the upload
        	// request already holds.
        	Bundle parameters = request.getParameters();
        	parameters.putString("message", strMessage);
        	request.setParameters(parameters);
        	request.executeAsync();
        	
        } 
        else 
        {
        	// With neither the share dialog nor permission, the post stays queued until a
        	// permission callback runs it.
        	pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * Builds a POST to me/photos with the bitmap as picture and the text as message; the caller
     * has to execute the returned request.
     */
    public static Request newUploadPhotoRequestWithMessage(Session session, Bitmap image, String strMsg,
                                                                         Request.Callback callback) {
        Bundle parameters = new Bundle(2);
        parameters.putParcelable(PICTURE_PARAM, image);
        parameters.putString("message", strMsg);
        
        return new Request(session, MY_PHOTOS, parameters, HttpMethod.POST, callback);
    }

    private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        return new FacebookDialog.PhotoShareDialogBuilder(this)
                .addPhotos(Arrays.asList(photos));
    } 

    /**
     * On success it shows a toast, dismisses the progress dialog and finishes. On failure it only
     * shows the upload-failure string followed by the server's error text.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
    	Log.d(this.getClass().toString(), "showPublishResult() >>>");
    	
    	if ( error == null )
    	{
    		Tools.showToast(this, getResources().getString(R.string.ImageUploadedMessage));
    		
    		// ダイアログを消す
            m_Dialog.dismiss();
            
        	finish();
    		
    	} else {
    		Tools.showToast(this, getResources().getString(R.string.TwitterUploadFailedMessage) + error.getErrorMessage());
    	} 
    }
}
