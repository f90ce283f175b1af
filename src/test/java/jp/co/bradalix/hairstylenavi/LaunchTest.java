/*
 * Tests the launcher screen. On first launch it starts an update screen whose result lets it copy
 * the bundled hairstyles, stamps and frames to storage and store 1 under each volume's key in the
 * Noz_Calie preferences. After a delay it opens the menu with the starting extra and finishes.
 * firstLaunch is also used by other test classes that need contents on storage.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        prepareDevice();
    }

    /** Launches the app and follows the copy of the bundled contents until the menu opens. */
    static ActivityController<DefaultActivity> firstLaunch() throws Exception {
        // The update screen that the launcher starts is picked up with next(), and its result is
        // passed back to the launcher, which lets the launcher carry on to the menu.
        ActivityController<DefaultActivity> launcher = launch(new Intent(
                Intent.ACTION_MAIN).setClassName("jp.co.bradalix.hairstylenavi", DefaultActivity.class.getName()));
        ActivityController<UpdatingActivity> updating = next(launcher.get());
        returnResult(launcher, updating.get());
        // Returns the launcher so callers can read its toast and the menu intent it starts later.
        return launcher;
    }

    @Test
    public void firstLaunchCopiesBundledContentsAndOpensMenu() throws Exception {
        ActivityController<DefaultActivity> launcher = firstLaunch();
        Activity act = launcher.get();
        assertEquals(string(act, R.string.UpdateFinished), toast());
        // Checks one file from each content directory; the hairstyle image directory holds both
        // full images and thumb- files.
        assertTrue(new File(SDCardCtrl.CSVDir + "hairstyle1.csv").exists());
        assertTrue(new File(SDCardCtrl.HairStyleImgsDir + "1002.png").exists());
        assertTrue(new File(SDCardCtrl.HairStyleImgsDir + "thumb-0.png").exists());
        assertTrue(new File(SDCardCtrl.StampImgsDir + "selectview0.png").exists());
        assertTrue(new File(SDCardCtrl.FrameImgsDir + "8.png").exists());
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = act.getSharedPreferences("Noz_Calie", 0);
        assertEquals(1, prefs.getInt("hairstyle0", -1));
        assertEquals(1, prefs.getInt("hairstyle1", -1));
        assertEquals(1, prefs.getInt("stamp0", -1));
        assertEquals(1, prefs.getInt("frame0", -1));

        // The menu is started by delayed work, so the test idles before reading it.
        idleFor(500);
        Intent menu = shadowOf(act).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("starting", false));
        assertTrue(act.isFinishing());
    }

    @Test
    public void secondLaunchSkipsCopy() throws Exception {
        // Launching again starts no update screen, so the first activity the second launcher
        // starts is the menu.
        firstLaunch();
        ActivityController<DefaultActivity> again = launch(new Intent().setClassName(
                "jp.co.bradalix.hairstylenavi", DefaultActivity.class.getName()));
        idleFor(500);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unmountedStorageShowsMessageAndStillOpensMenu() throws Exception {
        // With unmounted storage the launcher shows the mount message and copies nothing, but the
        // menu still follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<DefaultActivity> launcher = launch(new Intent().setClassName(
                "jp.co.bradalix.hairstylenavi", DefaultActivity.class.getName()));
        assertEquals(string(launcher.get(), R.string.SDCardMountMessage), toast());
        idleFor(500);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
