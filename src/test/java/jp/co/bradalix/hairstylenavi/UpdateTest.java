/*
 * Checks the download screen, which lists the content volumes the server offers against those held
 * on the device, and the downloads it starts. Rows are read by building each row's view again from
 * the adapter and clicked through the list. A started download runs as a screen of its own, and
 * download hands its result back to this screen. Held versions are read from the Noz_Calie
 * preferences, where a missing key reads as -1. Two tests put their own server lists in a folder
 * named by stubs.overlay, which the content server searches before its other folders and tearDown
 * clears.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Kept so a finished download's result can be handed back to the screen that started it.
     */
    private ActivityController<UpdateActivity> update;
    private Activity act;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        LaunchTest.firstLaunch();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.overlay");
    }

    private void openUpdate() {
        // Called again in the middle of a test to get a new screen after a download.
        update = Robolectric.buildActivity(UpdateActivity.class).setup();
        act = update.get();
        list = (ListView) act.findViewById(R.id.DownLoadList);
    }

    private String status(int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds a new view for the row, so the text comes from the adapter's current data and not
        // from a view already on screen.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(R.id.DownLoadStatusText)).getText().toString();
    }

    private void clickRow(int position) {
        // Passes the row's view, with its position serving as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the download the update screen started and hands its result back. */
    private void download() throws Exception {
        // next gives the screen that the update screen started, and its result goes back through
        // the update controller.
        returnResult(update, next(act).get());
    }

    private int version(String key) {
        return act.getSharedPreferences("Noz_Calie", 0).getInt(key, -1);
    }

    @Test
    public void listShowsEachServerVolumeAndDownloadsOneNotHeld() throws Exception {
        openUpdate();
        // headers at 0, 4 and 6; hairstyle volumes 0 to 2, stamp 0, frame 0
        assertEquals(8, list.getAdapter().getCount());
        // Header rows are disabled, so they are not choices.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(4));
        assertFalse(list.getAdapter().isEnabled(6));
        // Hairstyle volume 0 is current, volume 1 is older than the server's, and volume 2 is not
        // held; the stamp and frame volumes are current.
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(1));
        assertEquals(string(act, R.string.UpdateVersionUpText), status(2));
        assertEquals(string(act, R.string.UpdateNoHavingVolumeText), status(3));
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(5));
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(7));

        // Clicking a volume not held starts the download without a dialog; afterwards its CSV,
        // image and thumbnail exist and version 1 is recorded.
        clickRow(3);
        download();
        assertTrue(new File(SDCardCtrl.CSVDir + "hairstyle2.csv").exists());
        assertTrue(new File(SDCardCtrl.HairStyleImgsDir + "2000.png").exists());
        assertTrue(new File(SDCardCtrl.HairStyleImgsDir + "thumb-2000.png").exists());
        assertEquals(1, version("hairstyle2"));
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(3));

        // A current volume only shows a toast.
        clickRow(1);
        assertEquals(string(act, R.string.UpdateNowLatestVersionMessage), toast());
    }

    @Test
    public void newerVersionAsksFirst() throws Exception {
        openUpdate();
        // A held volume with a newer version on the server asks first; answering no starts nothing
        // and keeps version 1.
        clickRow(2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(act, R.string.UpdateConfirmDialogMessage), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(1, version("hairstyle1"));

        clickRow(2);
        // Answering yes downloads version 2, which brings image 1002.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        download();
        assertEquals(2, version("hairstyle1"));
        assertTrue(new File(SDCardCtrl.HairStyleImgsDir + "1002.png").exists());
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(2));
    }

    @Test
    public void allUpdateDownloadsEveryPendingVolume() throws Exception {
        openUpdate();
        // The all-download button also asks first, then fetches both pending hairstyle volumes in
        // one run.
        act.findViewById(R.id.AllDownLoadButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        download();
        assertEquals(2, version("hairstyle1"));
        assertEquals(1, version("hairstyle2"));
        // Rows 1, 2, 3, 5 and 7 are all of the non-header rows, so each of them reads latest
        // afterwards.
        for (int row : new int[] { 1, 2, 3, 5, 7 }) {
            assertEquals(string(act, R.string.UpdateLatestVersionText), status(row));
        }
    }

    @Test
    public void downloadErrorRecordsNoVersion() throws Exception {
        // the server lists a frame volume 1 whose images it does not have
        File server = Files.createTempDirectory("server").toFile();
        new File(server, "calie").mkdirs();
        // Each line gives a volume and then a version, so the server lists frame volumes 0 and 1,
        // both at version 1, and the added volume 1 takes row 8.
        Files.write(new File(server, "calie/frame-info.csv").toPath(), "0,1\r\n1,1\r\n".getBytes());
        // The overlay folder is searched first, so its frame-info.csv is served in place of the
        // usual one.
        System.setProperty("stubs.overlay", server.getPath());
        openUpdate();
        assertEquals(string(act, R.string.UpdateNoHavingVolumeText), status(8));
        clickRow(8);
        // The download screen is kept so its own result code can be read: the run ends cancelled,
        // a toast reports it, no frame1 version is written, and the row still reads not held.
        Activity updating = next(act).get();
        returnResult(update, updating);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(updating).getResultCode());
        assertEquals(string(act, R.string.UpdateError), toast());
        assertEquals(-1, version("frame1"));
        assertEquals(string(act, R.string.UpdateNoHavingVolumeText), status(8));
    }

    @Test
    public void updatingStampVolumeZeroKeepsVolumeOne() throws Exception {
        // stamp volume 1 held, and the server has a newer volume 0
        for (int i = 0; i < 9; i++) {
            // Copies stamp images 0 to 8 as 1000 to 1008, and the select view as selectview1, so
            // the device holds a stamp volume 1.
            Files.copy(new File(SDCardCtrl.StampImgsDir + i + ".png").toPath(),
                    new File(SDCardCtrl.StampImgsDir + (1000 + i) + ".png").toPath());
        }
        Files.copy(new File(SDCardCtrl.StampImgsDir + "selectview0.png").toPath(),
                new File(SDCardCtrl.StampImgsDir + "selectview1.png").toPath());
        File server = Files.createTempDirectory("server").toFile();
        new File(server, "calie").mkdirs();
        // The server lists stamp volume 0 at version 2 and volume 1 at version 1.
        Files.write(new File(server, "calie/stamp-info.csv").toPath(), "0,2\r\n1,1\r\n".getBytes());
        System.setProperty("stubs.overlay", server.getPath());
        // Volume 1 is recorded at version 1, so only volume 0 is behind the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("Noz_Calie", 0).edit().putInt("stamp1", 1).commit();
        openUpdate();
        // Rows 5 and 6 are stamp volumes 0 and 1.
        assertEquals(string(act, R.string.UpdateVersionUpText), status(5));
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(6));
        clickRow(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        download();
        assertEquals(2, version("stamp0"));
        assertTrue(new File(SDCardCtrl.StampImgsDir + "selectview0.png").exists());
        // Updating volume 0 must leave volume 1's select view in place.
        assertTrue(new File(SDCardCtrl.StampImgsDir + "selectview1.png").exists());
        // A new screen reads the state again, and both stamp volumes now show as current.
        openUpdate();
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(5));
        assertEquals(string(act, R.string.UpdateLatestVersionText), status(6));
    }

    @Test
    public void withoutNetworkSaysSoAndCloses() {
        // The network is dropped before the screen is built, so on opening it shows the no-network
        // toast and finishes.
        dropNetwork();
        openUpdate();
        assertEquals(string(act, R.string.CantAccessNetworkMessage), toast());
        assertTrue(act.isFinishing());
    }
}
