/*
 * Loads a URL passed in the launching intent into a full-screen WebView with JavaScript enabled.
 * The screen closes with a toast when there is no network, and the WebView is released when the
 * activity is destroyed.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

////////////////////////////////////////////////////////////////////////////////////////////
//AccessWebActivity
//任意のURLにアクセスするクラス
////////////////////////////////////////////////////////////////////////////////////////////

public class AccessWebActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		// The framework requires the title-bar request to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     	
    	setContentView(Tools.getParenetView(this, R.layout.accesswebview));   
    	
    	String strGetURL = this.getIntent().getStringExtra(this.getResources().getString(R.string.IntentAccessWebURLID));
		Log.d(HSNConfig.TAG, strGetURL);
    	
		WebView webView = (WebView)this.findViewById(R.id.LoadWeb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(strGetURL);
		
		// The network check runs after loadUrl, so the load has already started when the screen
		// closes.
		if (Tools.CheckNetWork(this) == false)
		{
			Tools.showToast(this, this.getResources().getString(R.string.CantAccessNetworkMessage));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		Tools.releaseWebView((WebView)this.findViewById(R.id.LoadWeb));
	}
}
