/*
 * Tests the main menu and the web page screen. Each menu button starts its own screen, and the
 * three web buttons also pass a URL extra. A menu started with the starting extra asks the update
 * server and shows a notice about newer contents. It shows none once every volume has been
 * downloaded and recorded, which holdEverything does with the same UpdateServer calls and update
 * screen the app uses. The web screen loads its URL extra, or shows a network message and closes
 * when offline.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private static final String PKG = "jp.co.bradalix.hairstylenavi";

    @Before
    public void setUp() throws Exception {
        prepareDevice();
    }

    /**
     * The starting extra is what makes the menu check for newer contents.
     */
    private static Activity startingMenu() {
        return Robolectric.buildActivity(MenuActivity.class,
                new Intent().setClassName(PKG, MenuActivity.class.getName()).putExtra("starting", true)).setup().get();
    }

    @Test
    public void eachButtonStartsItsScreen() {
        // Built without the starting extra, so no update notice gets in the way of the clicks.
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The three arrays run in parallel: button i must start screens[i] with urls[i] as the URL
        // extra, and null means no extra.
        int[] buttons = { R.id.StyleSelectImage, R.id.GoldenEntranceImage, R.id.AlbumImage, R.id.UpdateImage,
                R.id.HelpImage, R.id.NewsImage, R.id.AboutImage };
        Class<?>[] screens = { StyleSelectActivity.class, GoldenInteractionStartActivity.class, AlbumActivity.class,
                UpdateActivity.class, AccessWebActivity.class, AccessWebActivity.class, AccessWebActivity.class };
        String[] urls = { null, null, null, null, string(menu, R.string.HelpURL),
                "http://app-host.example/app/news.php?lang=en", "http://app-host.example/app/about_v2.php?lang=en" };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each started intent is read right after its click, so the queue of started intents
            // stays in step with the loop.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra(string(menu, R.string.IntentAccessWebURLID)));
        }
    }

    @Test
    public void startingWithNetworkTellsOfNewerContents() throws Exception {
        // After a first launch only the bundled contents are held, so the menu's check finds newer
        // ones.
        LaunchTest.firstLaunch();
        Activity menu = startingMenu();
        idleFor(500);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals(string(menu, R.string.MenuUpdateAnnounce), shadowOf(notice).getMessage().toString());
    }

    @Test
    public void noNoticeWhenEveryVolumeIsHeld() throws Exception {
        LaunchTest.firstLaunch();
        // A plain Activity is enough to give UpdateServer and the update screen a context.
        holdEverything(Robolectric.buildActivity(Activity.class).setup());
        // Keeps the last dialog from before the menu starts; assertSame then proves the menu
        // showed no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        startingMenu();
        idleFor(500);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Downloads and records every volume that the server offers, as the update screen does. */
    private static void holdEverything(ActivityController<Activity> host) throws Exception {
        UpdateServer server = new UpdateServer(host.get(), "http://app-host.example/app/calie/");
        String[] targets = { "hairstyle", "stamp", "frame" };
        ArrayList<String> names = new ArrayList<String>();
        for (String target : targets) {
            // setUpStatus runs for each target before its volume count and image names are read;
            // the loop bound calls getVolNumViaWeb on every pass.
            server.setUpStatus(target);
            for (int vol = 0; vol < server.getVolNumViaWeb(target); vol++) {
                names.addAll(server.getImgNames(vol, target));
            }
        }
        // The image names of all targets go to the update screen as one list extra, with the base
        // URL to download them from.
        Intent intent = new Intent().setClassName(PKG, UpdatingActivity.class.getName())
                .putExtra(string(host.get(), R.string.IntentDownLoadFileList), names)
                .putExtra("baseUrl", "http://app-host.example/app/");
        Activity updating = launch(intent).get();
        // Waits until the update screen finishes, then checks that it returned RESULT_OK.
        waitFor(updating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(updating).getResultCode());
        for (String target : targets) {
            for (int vol = 0; vol < server.getVolNumViaWeb(target); vol++) {
                // UpdateVersion is called only for volumes whose update status is nonzero.
                if (server.getUpdateStatus(target, vol) != 0) {
                    server.UpdateVersion(vol, target);
                }
            }
        }
    }

    @Test
    public void webPageLoadsTheGivenUrl() {
        String url = "http://app-host.example/app/news.php?lang=en";
        // The URL extra's key comes from a string resource, and the screen reads it from there.
        Activity web = Robolectric.buildActivity(AccessWebActivity.class, new Intent().putExtra(
                RuntimeEnvironment.getApplication().getString(R.string.IntentAccessWebURLID), url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.LoadWeb)).getLastLoadedUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void webPageWithoutNetworkSaysSoAndCloses() {
        // The network is dropped before the screen is built, so it shows the message and finishes
        // during setup.
        dropNetwork();
        Activity web = Robolectric.buildActivity(AccessWebActivity.class, new Intent().putExtra(
                RuntimeEnvironment.getApplication().getString(R.string.IntentAccessWebURLID), "http://a.example/")).setup().get();
        assertEquals(string(web, R.string.CantAccessNetworkMessage), toast());
        assertTrue(web.isFinishing());
    }
}
