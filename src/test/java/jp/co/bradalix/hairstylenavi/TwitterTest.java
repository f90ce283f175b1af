/*
 * Checks the photo-posting screen: its character counter, sending text and image through a sign-in
 * page in the WebView, a refused post, logout and a missing file. The WebView is driven by hand:
 * load plays the page callbacks for the URL that was last requested, fetch gets that page's body
 * from the content server under stubs, and bridge hands the body to the page bridge the app
 * registered. Each test gets its own empty uploads folder, and the server writes accepted posts
 * into it.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /**
     * The text that the app is expected to add after the status, leading space included.
     */
    private static final String LINK = " http://photo-share.example/app/landing.php";
    private File photo;
    private File uploads;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        SDCardCtrl.checkAll();
        photo = AlbumTest.savePictures(1)[0];
        // A new folder for each test keeps the server's file count at zero, so the first accepted
        // post is numbered 0/2 + 1 = 1 and saved as 1.jpg and 1.txt.
        uploads = Files.createTempDirectory("uploads").toFile();
        System.setProperty("stubs.uploads", uploads.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests' posts no longer go to this test's folder.
        System.clearProperty("stubs.uploads");
    }

    private void open(String path) {
        // The screen gets the picture path from this extra at creation, so each test passes the
        // path to open before setup.
        act = Robolectric.buildActivity(TwitterUpdateActivity.class,
                new Intent().putExtra("IntentImageUploadUriID", path)).setup().get();
    }

    private WebView web() {
        return (WebView) act.findViewById(R.id.TwitterWebView);
    }

    private TextView counter() {
        return (TextView) act.findViewById(R.id.TwitterSendLengthText);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole answer as UTF-8 text, the body that the page would have shown.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The browser's part: the page the WebView was asked for starts and finishes loading. */
    private String load() {
        ShadowWebView shadow = shadowOf(web());
        String url = shadow.getLastLoadedUrl();
        // Reports start and then finish, in the order a WebView reports a load, so the app reacts
        // to a finished page.
        shadow.getWebViewClient().onPageStarted(web(), url, null);
        shadow.getWebViewClient().onPageFinished(web(), url);
        return url;
    }

    /** The page's script hands its body to the MY_JS bridge, as the app asked it to. */
    private void bridge(String body) throws Exception {
        // Fails unless finishing the page made the app ask the page to pass its body to MY_JS.
        assertEquals("javascript:window.MY_JS.getHtml(document.body.innerHTML);", shadowOf(web()).getLastLoadedUrl());
        Object js = shadowOf(web()).getJavascriptInterface("MY_JS");
        Method getHtml = js.getClass().getMethod("getHtml", String.class);
        // setAccessible lets the reflective call go through even when the bridge object's class is
        // not public.
        getHtml.setAccessible(true);
        getHtml.invoke(js, body);
    }

    @Test
    public void counterCountsDownAndTooLongTextIsNotSent() {
        open(photo.getPath());
        // The counter shows 96 minus the text length: 96 for no text, 91 for "hello", and -4 for
        // 100 letters, at which point it turns red.
        assertEquals("96", counter().getText().toString());
        ((EditText) act.findViewById(R.id.TwitterSendText)).setText("hello");
        assertEquals("91", counter().getText().toString());
        assertEquals(Color.BLACK, counter().getCurrentTextColor());
        ((EditText) act.findViewById(R.id.TwitterSendText)).setText(new String(new char[100]).replace('\0', 'a'));
        assertEquals("-4", counter().getText().toString());
        assertEquals(Color.RED, counter().getCurrentTextColor());
        // Sending over-long text shows only a toast, and the WebView is never asked to load a
        // page.
        act.findViewById(R.id.TwitterSendImageButton).performClick();
        assertEquals(string(act, R.string.TwitterTooLongTextMessage), toast());
        assertNull(shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void sendPostsTextAndImage() throws Exception {
        open(photo.getPath());
        ((EditText) act.findViewById(R.id.TwitterSendText)).setText("New style!");
        act.findViewById(R.id.TwitterSendImageButton).performClick();
        // Sending first loads the sign-in check page, where the server opens a session and answers
        // "true," followed by the session id.
        assertEquals("http://photo-share.example/app/twitter/islogin.php", shadowOf(web()).getLastLoadedUrl());
        // Passing that body to the bridge lets the app post the text and the image with the
        // session.
        bridge(fetch(load()));
        assertEquals(string(act, R.string.ImageUploadedMessage), toast());
        // The server saved the status with the link added and the photo byte for byte.
        assertEquals("New style!" + LINK, new String(Files.readAllBytes(new File(uploads, "1.txt").toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(uploads, "1.jpg").toPath()));
        // A successful post sets the login flag in the twitter-session preferences and closes the
        // screen.
        assertTrue(act.getSharedPreferences("twitter-session", 0).getBoolean("Login", false));
        assertTrue(act.isFinishing());
    }

    @Test
    public void refusedPostShowsTheAnswer() throws Exception {
        open(photo.getPath());
        act.findViewById(R.id.TwitterSendImageButton).performClick();
        String page = fetch(load());
        // Logout clears every session on the server, so the id in the page fetched earlier is
        // unknown and the post is answered 401.
        fetch("http://photo-share.example/app/twitter/logout.php"); // the session ends meanwhile
        bridge(page);
        // The error toast ends with the server's code, the server stores nothing, and the screen
        // stays open.
        assertEquals(string(act, R.string.TwitterErrorMessage) + "401", toast());
        assertEquals(0, uploads.list().length);
        assertFalse(act.isFinishing());
    }

    @Test
    public void logoutClearsTheFlagAndHidesItsButton() {
        // Set before the screen is created, since the flag decides whether the logout button
        // shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("twitter-session", 0).edit().putBoolean("Login", true).commit();
        open(photo.getPath());
        View logout = act.findViewById(R.id.TwitterLogoutButtonLayout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        act.findViewById(R.id.TwitterLogoutButton).performClick();
        // Logging out loads the server's logout page, shows a toast, hides the button and clears
        // the flag.
        assertEquals("http://photo-share.example/app/twitter/logout.php", shadowOf(web()).getLastLoadedUrl());
        assertEquals(string(act, R.string.LogoutMessage), toast());
        assertEquals(View.INVISIBLE, logout.getVisibility());
        assertFalse(act.getSharedPreferences("twitter-session", 0).getBoolean("Login", true));
    }

    @Test
    public void missingFileSaysSoAndCloses() {
        // No picture was saved under this name, so the screen reports it and finishes.
        open(SDCardCtrl.AlbumDir + "gone.jpg");
        assertEquals(string(act, R.string.NoFileMessage), toast());
        assertTrue(act.isFinishing());
    }
}
