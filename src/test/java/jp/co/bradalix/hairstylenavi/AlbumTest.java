/*
 * Drives the album screen under Robolectric over real files in the album folder. Each test writes
 * pictures, opens AlbumActivity and checks the gallery count, the "n/total" page label, deletion
 * through a confirm dialog, the cap on listed images, and the intents each share choice starts.
 * The share list is used by position: 0 deletes, 1 mails, and 2 and 3 open TwitterUpdateActivity
 * and FacebookActivity.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private Activity album;

    /**
     * Device preparation deletes the folder above the album folder before checkAll runs, so each
     * test starts from an empty album.
     */
    @Before
    public void setUp() throws Exception {
        prepareDevice();
        SDCardCtrl.checkAll();
    }

    /** Saved pictures in the album folder, named as the edit screen names them. */
    static File[] savePictures(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // Day i+1 goes into the name, so files[0] is IMG2026-12-01_10.00.00.jpg and the last
            // file has the latest date; each holds a plain grey photo of a different shade (90,
            // 91, ...).
            files[i] = new File(SDCardCtrl.AlbumDir + String.format("IMG2026-12-%02d_10.00.00.jpg", i + 1));
            java.nio.file.Files.write(files[i].toPath(), EditTest.plainPhoto(90 + i));
        }
        return files;
    }

    private void openAlbum() {
        // setup() runs create, start and resume, and idle then runs what those steps posted to the
        // main looper.
        album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
    }

    private String page() {
        return ((TextView) album.findViewById(R.id.AlbumPageText)).getText().toString();
    }

    private void share(int which) {
        album.findViewById(R.id.AlbumShareButton).performClick();
        // Picks the item at position which from the list dialog that the share button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void listsNewestFirstAndDeletesOnConfirm() throws Exception {
        File[] files = savePictures(3);
        openAlbum();
        Gallery gallery = (Gallery) album.findViewById(R.id.AlbumGallary);
        assertEquals(3, gallery.getCount());
        assertEquals("1/3", page());
        AlbumAdapter adapter = (AlbumAdapter) gallery.getAdapter();
        // Newest first: the day-03 file is at position 0 and the day-01 file at position 2.
        assertEquals(files[2], adapter.getFile(0));
        assertEquals(files[0], adapter.getFile(2));

        gallery.setSelection(1);
        idle();
        assertEquals("2/3", page());
        share(0);
        // Cancelling the confirm dialog must keep the file; only the positive button deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(files[1].exists());
        share(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(files[1].exists());
        assertEquals(2, gallery.getAdapter().getCount());
        // With the middle of three gone, the selection at index 1 is now the last of two, hence
        // "2/2".
        assertEquals("2/2", page());
        assertEquals(string(album, R.string.AlbumDeleteImageMessage), toast());
    }

    @Test
    public void deletingTheLastImageClosesAndAnEmptyAlbumSaysSo() throws Exception {
        savePictures(1);
        openAlbum();
        share(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Removing the only picture closes the screen; reopening on the empty folder shows a
        // message and closes again.
        assertTrue(album.isFinishing());

        openAlbum();
        assertEquals(string(album, R.string.AlbumNoImageMessage), toast());
        assertTrue(album.isFinishing());
    }

    @Test
    public void atMostAHundredImages() throws Exception {
        savePictures(31);
        // 31 real pictures plus 70 empty files named like them make 101 candidates, one more than
        // the gallery may show.
        for (int i = 0; i < 70; i++) {
            new File(SDCardCtrl.AlbumDir + "IMG2025-01-01_00.00." + i + ".jpg").createNewFile();
        }
        openAlbum();
        assertEquals(100, ((Gallery) album.findViewById(R.id.AlbumGallary)).getCount());
    }

    @Test
    public void sharesByMailTwitterAndFacebook() throws Exception {
        File[] files = savePictures(1);
        openAlbum();
        share(1);
        Intent mail = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Mail gets a send intent with the file's Uri as its stream, while the other two screens
        // get the plain path.
        assertEquals(Uri.fromFile(files[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        share(2);
        Intent twitter = shadowOf(album).getNextStartedActivity();
        assertEquals(TwitterUpdateActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals(files[0].getPath(), twitter.getStringExtra("IntentImageUploadUriID"));
        share(3);
        Intent facebook = shadowOf(album).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(files[0].getPath(), facebook.getStringExtra("IntentImageUploadUriID"));
    }
}
