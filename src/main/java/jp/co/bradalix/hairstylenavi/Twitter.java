/*
 * Drives posting through a WebView pointed at an API server. init must run first; it wires a
 * JavaScript bridge named MY_JS and the WebViewClient. tweet stores the text and file, then loads
 * islogin.php. Pages outside the API path are reported through onRedirect. When an API page
 * finishes loading, its body HTML is pushed back through the bridge. A "true,<sid>" reply triggers
 * onLogin through the handler and a multipart upload whose response goes to onResult.
 */
package jp.co.bradalix.hairstylenavi;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Twitter {
    WebView _webview;
    String _apipath;
    String _status;
    File _file;
    TwitterListener _listner;
    /**
     * Volatile because the client callbacks write it while bridge calls read it on another thread.
     */
    private volatile String _pageUrl;

    /**
     * コンストラクタ
     *
     */
    public Twitter() {
    }

    /** イベントハンドラです。
     *
     */
    public interface TwitterListener extends EventListener {
        void onLogin();
        void onRedirect(String url);
        void onResult(String result);
    }


    /** イベントハンドラ
     *  WebViewクライアントの準備完了を伝えます。
     * 
     * 
     *
     */
    private Handler _handler = new Handler() {
        // Created on the thread that constructs this object, so onLogin runs there about 100 ms
        // after a successful login check.
        @Override
        public void handleMessage(Message msg) {
            _listner.onLogin();
        }
    };
    
    /** webViewClient
     *  サーバからの返答を待ち受けます。
     *  ブラウザとしての機能はありませんがonPageFinishedのタイミングを待ちます。
     *
     *
     *
     */
    WebViewClient _webViewClient = new WebViewClient(){
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // 証明書エラー時は読み込みを中止
            handler.cancel();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                String url) {
            // Every navigation, including redirects to the login page, stays in this same WebView.
            Log.d("twitter",url);
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("twitter","onPageStarted "+url);
            _pageUrl = url;
            // Uses contains rather than the startsWith test in isApiPage, so a URL merely
            // containing the API path is not reported.
            if(!url.contains(_apipath)) {
                _listner.onRedirect(url);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("twitter","onPageFinished "+url);
            _pageUrl = url;
            // Only API pages are scraped. The injected script calls JsObj.getHtml with the page
            // body.
            if(isApiPage(url)) {
                view.loadUrl("javascript:window.MY_JS.getHtml(document.body.innerHTML);");
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Log.d("twitter","onReceivedError "+errorCode);
            // The failure is the result: the caller reads the (negative) code as no success.
            _listner.onResult(String.valueOf(errorCode));
        }
    };

    /**
     * Webviewを準備します。
     * @param webview 画像を表示するインスタンスです
     * @param apipath 呼び出し先のapiサーバを指定します
     * @param listner Webviewからの呼び出しポインタを設定します。このポインタ上のメソッドを呼び出します
     */
    public void init(WebView webview,String apipath,TwitterListener listner){
        _webview = webview;
        _apipath = apipath;
        _listner = listner;
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.addJavascriptInterface(new JsObj(), "MY_JS");
        _webview.setWebViewClient(_webViewClient);
    }

    private boolean isApiPage(String url) {
        return url != null && _apipath != null && url.startsWith(_apipath);
    }

    /**
     * 投稿を実行します
     * @param status 投稿文字列を渡します
     * @param file 投稿画像ファイルを渡します
     */
    public void tweet(String status,File file){
        _status = status;
        _file = file;
        _webview.loadUrl(_apipath + "islogin.php");
    }

    /**
     * ログアウトします。
     *
     */
    public void logout(){
        _webview.loadUrl(_apipath + "logout.php");
    }

    /** 処理本体(非同期)
     *  外部サーバへの投稿を行います。
     */
    private void update(String sid) {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("sid",sid));
        postData.add(new BasicNameValuePair("status",_status));
        HttpMultipartRequest request = new HttpMultipartRequest(
                _apipath+"update.php",
                postData, 
                "image",
                _file);
        String response = request.send();
        _listner.onResult(response);
    }

    
    
    
    class JsObj {
        /** コンストラクタ
        *  WebViewとJavascriptブリッジを準備します。
        *
        *
        */
        public JsObj(){};
        
        /** getHtml
         *  javascriptブリッジを介してサーバからのメッセージを表示します。
         *  通信が成功している場合は update関数を実行します。
         *
         *
         * @param data サーバしらのレスポンスを受け取ります
         */
        public void getHtml(String data)
        {
            // Ignores bodies arriving after navigation has left the API path.
            if(data == null || !isApiPage(_pageUrl)) {
                return;
            }
            // A body of "true,abc123" yields session id "abc123". Any other shape, such as
            // "false", does nothing.
            String[] items = data.trim().split(",");
            if(items.length == 2 && items[0].equals("true")) {
                Log.d("twitter",items[1]);
                _handler.sendEmptyMessageDelayed(0, 100);
                update(items[1]);
            }
        }
    }
}
