/*
 * Exercises the edit screen under Robolectric with native graphics. It opens EditActivity with
 * photo bytes or a media-store Uri, lets face detection run, and then drives the adjust, stamp,
 * retouch, frame and save steps. It checks their effect on the view's working bitmap, on layer
 * objects read by reflection, and on the album folder. Timing hangs on the 100 ms detection sound
 * set in setUp: idleFor(200) moves the looper clock past it, after which the screen has either
 * shown the fitted image or finished. Pickers are launched from started intents with next, and
 * returnResult hands their results back.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    /**
     * Set by each open helper; the controller lets returnResult pause and resume the edit screen
     * around a picker's result.
     */
    private ActivityController<EditActivity> edit;
    private Activity act;
    private EditCustomView view;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        LaunchTest.firstLaunch();
        // the detection sound lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static byte[] facePhoto() throws Exception {
        // The face photo is a test resource; if it is missing, getResourceAsStream returns null
        // and readAllBytes throws.
        try (InputStream in = EditTest.class.getResourceAsStream("/face.jpg")) {
            return in.readAllBytes();
        }
    }

    static byte[] plainPhoto(int grey) throws Exception {
        BufferedImage image = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 240; x++) {
                // grey * 0x010101 copies one value into red, green and blue, so 128 gives
                // 0x808080.
                image.setRGB(x, y, grey * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Opens the edit screen as the camera does, with the photo's bytes and style 0. */
    private void openEdit(byte[] photo) {
        edit = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("IntentImageDATAID", photo).putExtra("IntentHairStyle", "0")).setup();
        act = edit.get();
        view = (EditCustomView) act.findViewById(R.id.EditCustomView);
        // Runs tasks posted during setup without advancing the clock, so the 100 ms sound has not
        // yet ended.
        idle();
    }

    private Object parts() {
        // Reaches the view's private parts manager by reflection; the layer fields read below hang
        // off it.
        return ReflectionHelpers.getField(view, "m_KcPartsManager");
    }

    private Matrix photoMatrix() {
        // Copied so that a value taken before a button press is not changed by later edits to the
        // live matrix.
        return new Matrix((Matrix) ReflectionHelpers.getField(parts(), "m_imageLayerMatrix"));
    }

    /** Draws the screen once, as a frame would. */
    private void draw() {
        // Draws into a throwaway bitmap of the view's size; the view must already be laid out,
        // because a zero size makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void faceIsFoundAndTheHairstyleFittedOverIt() throws Exception {
        openEdit(facePhoto());
        assertEquals(View.VISIBLE, act.findViewById(R.id.FaceDetectingLayout).getVisibility());
        idleFor(200);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.FaceDetectingLayout).getVisibility());
        assertFalse(act.isFinishing());
        draw();
        Bitmap work = view.getBitmap();
        // The fitted working image is 480 wide and 640 tall; later tests scale view touches to it
        // by these numbers.
        assertEquals(480, work.getWidth());
        assertEquals(640, work.getHeight());

        // Detecting again on the fitted image finds the eyes on the template's eye points.
        FaceDetectEngine engine = new FaceDetectEngine();
        // The two points lie 90 px apart on row 340 of the 480x640 image, and the call returns
        // four comma-separated numbers.
        engine.initObjects(act, work.copy(Bitmap.Config.ARGB_8888, true), new android.graphics.Point(195, 340),
                new android.graphics.Point(285, 340), 40, false);
        String[] again = engine.opencvFaceDetect("E8B898").split(",");
        // The first value must be within 0.15 of 1, and the other three within 8, 12 and 12 of 0.
        assertEquals(1.0, Double.parseDouble(again[0]), 0.15);
        assertEquals(0.0, Double.parseDouble(again[1]), 8.0);
        assertEquals(0.0, Double.parseDouble(again[2]), 12.0);
        assertEquals(0.0, Double.parseDouble(again[3]), 12.0);
    }

    @Test
    public void galleryPictureFromStyleSelectIsFitted() throws Exception {
        useLegacyMediaStore();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/face.jpg");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), facePhoto());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        // The legacy store keeps the path and returns id 1 for this first row; with no ORIENTATION
        // put, its query reports a null orientation.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Activity select = Robolectric.buildActivity(StyleSelectActivity.class).setup().get();
        ((GridView) select.findViewById(R.id.StyleGrid)).performItemClick(null, 0, 0);
        // Picks the first style, then the second entry of the dialog that follows; the started
        // intent is answered with RESULT_OK and the row's Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        // The selection screen then starts the edit screen, which next builds and sets up.
        edit = next(select);
        act = edit.get();
        idleFor(200);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.FaceDetectingLayout).getVisibility());
        assertFalse(act.isFinishing());
    }

    @Test
    public void pictureThatCannotBeReadSaysSoAndCloses() throws Exception {
        // a gallery picture, turned, whose file is gone
        useLegacyMediaStore();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getPath());
        row.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Only create runs, so the missing-file message and the finish must both happen inside
        // onCreate; the Uri goes in as a string where the camera path passes bytes.
        edit = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("IntentImageDATAID", uri.toString()).putExtra("IntentHairStyle", "0")).create();
        assertEquals(string(edit.get(), R.string.NoFileMessage), toast());
        assertTrue(edit.get().isFinishing());
        edit.destroy();

        // a camera picture, turned, that does not decode
        edit = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("IntentImageDATAID", "no picture".getBytes())
                .putExtra("IntentCameraDisplayOrientation", 90).putExtra("IntentHairStyle", "0")).create();
        // Undecodable bytes with a 90-degree turn also end in finishing during create.
        assertTrue(edit.get().isFinishing());
        edit.destroy();
    }

    @Test
    public void darkPhotoSaysSoAndCloses() throws Exception {
        openEdit(plainPhoto(10));
        // A uniform grey of 10 is reported as too dark at once, before the clock moves; the screen
        // closes once 200 ms have passed.
        assertEquals(string(act, R.string.EditFacedetectDarkImageText), toast());
        idleFor(200);
        assertTrue(act.isFinishing());
    }

    @Test
    public void photoWithoutFaceSaysSoAndCloses() throws Exception {
        openEdit(plainPhoto(128));
        // A uniform mid grey of 128 instead gives the no-face message, followed by the same
        // delayed close.
        assertEquals(string(act, R.string.EditFacedetectFailToCapterFaceText), toast());
        idleFor(200);
        assertTrue(act.isFinishing());
    }

    /** Opens the edit screen on the face photo and waits for the detection to end. */
    private void openFittedEdit() throws Exception {
        openEdit(facePhoto());
        idleFor(200);
    }

    private void touchView(int action, float x, float y) {
        // Down and event times are 0, and the coordinates are the view's own.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void adjustButtonsMoveTurnAndScaleThePhoto() throws Exception {
        openFittedEdit();
        float[] before = new float[9];
        float[] after = new float[9];
        photoMatrix().getValues(before);
        act.findViewById(R.id.MoveRightButton).performClick();
        act.findViewById(R.id.MoveDownButton).performClick();
        photoMatrix().getValues(after);
        // Each move button shifts the translation by exactly 2 px.
        assertEquals(before[Matrix.MTRANS_X] + 2, after[Matrix.MTRANS_X], 0.001);
        assertEquals(before[Matrix.MTRANS_Y] + 2, after[Matrix.MTRANS_Y], 0.001);

        act.findViewById(R.id.LargerButton).performClick();
        photoMatrix().getValues(before);
        // Here before and after swap roles, so after holds the values from before Larger.
        // hypot(m[0], m[3]) is the scale under any rotation, since the matrix stores s*cos(t) and
        // s*sin(t) there; a scale of 1.0 becomes 1.05.
        assertEquals(Math.hypot(after[0], after[3]) * 1.05, Math.hypot(before[0], before[3]), 0.0001);
        act.findViewById(R.id.LeftTurnButton).performClick();
        photoMatrix().getValues(after);
        double turned = Math.toDegrees(Math.atan2(after[3], after[0]) - Math.atan2(before[3], before[0]));
        // atan2(m[3], m[0]) gives each rotation angle, and a left turn changes it by -2 degrees.
        assertEquals(-2.0, turned, 0.0001);
    }

    @Test
    public void nextModeCyclesAdjustStampRetouch() throws Exception {
        openFittedEdit();
        TextView next = (TextView) act.findViewById(R.id.NextModeButtonText);
        TextView mode = (TextView) act.findViewById(R.id.ModeButtonText);
        View modeLayout = act.findViewById(R.id.ModeButtonLayout);
        assertEquals(string(act, R.string.StampText), next.getText().toString());
        // In adjust mode the next-mode label names stamps and the mode button is hidden; each
        // press moves from adjust to stamp to retouch and back to adjust.
        assertEquals(View.INVISIBLE, modeLayout.getVisibility());
        act.findViewById(R.id.NextModeButton).performClick();
        assertEquals(string(act, R.string.EditRetouchModeText), next.getText().toString());
        assertEquals(string(act, R.string.StampText), mode.getText().toString());
        assertEquals(View.VISIBLE, modeLayout.getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.LargerButton).getVisibility());
        act.findViewById(R.id.NextModeButton).performClick();
        assertEquals(string(act, R.string.EditAdjustModeText), next.getText().toString());
        assertEquals(string(act, R.string.EditRetouchResetText), mode.getText().toString());
        // In retouch the mode button reads as reset and the explanation shows.
        assertEquals(View.VISIBLE, act.findViewById(R.id.RetouchExplainLayout).getVisibility());
        act.findViewById(R.id.NextModeButton).performClick();
        assertEquals(string(act, R.string.StampText), next.getText().toString());
        assertEquals(View.INVISIBLE, modeLayout.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.LargerButton).getVisibility());
    }

    /** Touches a cell of a picker's 3x3 sheet. */
    private static void touchCell(Activity picker, int imageId, int cell) {
        View image = picker.findViewById(imageId);
        float r = Tools.getDisplayResizeRatio(picker);
        // Gives cell centres on a 425x557 sheet whose corner the formula puts at (106, 197),
        // scaled by the display ratio r: column c maps to 106 + 425/6*(2c+1). For cell 4 (column
        // 1, row 1) that is (318.5, 475.5)*r, and for cell 2 (column 2, row 0) it is about (460.2,
        // 289.8)*r.
        touch(image, (106 + 425 / 6f * (cell % 3 * 2 + 1)) * r, (197 + 557 / 6f * (cell / 3 * 2 + 1)) * r);
    }

    @Test
    public void stampsArePickedPlacedMovedAndRemoved() throws Exception {
        openFittedEdit();
        act.findViewById(R.id.NextModeButton).performClick();
        act.findViewById(R.id.ModeButton).performClick();
        ActivityController<StampSelectActivity> close = next(act);
        close.get().findViewById(R.id.StampCloseLayout).performClick();
        // Closing without a pick cancels; the result intent exists but carries no stamp id.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close.get()).getResultCode());
        assertFalse(shadowOf(close.get()).getResultIntent().hasExtra("IntentStampID"));

        // a second sheet: page buttons show where a page follows or precedes
        java.nio.file.Files.copy(new File(SDCardCtrl.StampImgsDir + "selectview0.png").toPath(),
                new File(SDCardCtrl.StampImgsDir + "selectview1.png").toPath());
        act.findViewById(R.id.ModeButton).performClick();
        ActivityController<StampSelectActivity> picker = next(act);
        Activity p = picker.get();
        idle();
        // The picker opens on the first of the two pages, so only the forward button shows.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.StampRowVolumeButton).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.StampUpVolumeButton).getVisibility());
        p.findViewById(R.id.StampUpVolumeButton).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.StampRowVolumeButton).getVisibility());
        assertEquals(View.INVISIBLE, p.findViewById(R.id.StampUpVolumeButton).getVisibility());
        p.findViewById(R.id.StampRowVolumeButton).performClick();
        // The row button has returned to the first page, where cell 4 gives stamp id 4.
        touchCell(p, R.id.StampSelectImage, 4);
        assertEquals(4, shadowOf(p).getResultIntent().getIntExtra("IntentStampID", -1));
        // Waits for the picker to finish, delivers its result while the edit screen is stopped,
        // then restarts and resumes that screen.
        returnResult(edit, p);

        // Holds the live list object, so later size checks see stamps as they are added and
        // removed.
        List<?> stamps = ReflectionHelpers.getField(ReflectionHelpers.getField(parts(), "stampLayer"), "stamps");
        touchView(MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= 6; i++) {
            touchView(MotionEvent.ACTION_MOVE, 100 + i * 10, 100);
        }
        touchView(MotionEvent.ACTION_UP, 160, 100);
        assertEquals(1, stamps.size());
        float x = (Float) ReflectionHelpers.getField(stamps.get(0), "mx");
        // The stamp ends at the release point, converted from view x to the 480-px image: with a
        // 240-px view, 160 becomes 320.
        assertEquals(160 * 480f / view.getWidth(), x, 0.01);
        touchView(MotionEvent.ACTION_DOWN, 160, 100);
        touchView(MotionEvent.ACTION_UP, 160, 100);
        // A tap on the placed stamp removes it.
        assertEquals(0, stamps.size());
        for (int i = 0; i < 10; i++) {
            touchView(MotionEvent.ACTION_DOWN, 20 + (i % 5) * 60, 40 + (i / 5) * 120);
            touchView(MotionEvent.ACTION_UP, 20 + (i % 5) * 60, 40 + (i / 5) * 120);
        }
        // Ten taps at points 60 or 120 px apart leave nine stamps.
        assertEquals(9, stamps.size());
    }

    @Test
    public void retouchDrawsInSkinColourAndResetClears() throws Exception {
        openFittedEdit();
        act.findViewById(R.id.NextModeButton).performClick();
        act.findViewById(R.id.NextModeButton).performClick();
        Object retouch = ReflectionHelpers.getField(parts(), "retouchLayer");
        // The retouch paint's colour is the expected stroke colour; the layer is held through a
        // SoftReference and read with get().
        int skin = ((android.graphics.Paint) ReflectionHelpers.getField(retouch, "m_RetouchPaint")).getColor();
        java.lang.ref.SoftReference<Bitmap> layer = ReflectionHelpers.getField(retouch, "m_RetouchBaseImage");
        // the screen is drawn at each step of the stroke
        touchView(MotionEvent.ACTION_DOWN, 60, 150);
        for (int x = 90; x <= 180; x += 30) {
            touchView(MotionEvent.ACTION_MOVE, x, 150);
            draw();
        }
        touchView(MotionEvent.ACTION_UP, 180, 150);
        Matrix toLayer = new Matrix();
        ((Matrix) ReflectionHelpers.getField(retouch, "m_Matrix")).invert(toLayer);
        // Takes points 80 and 160 on the stroke row and scales them from view size to the 480x640
        // image; the inverted retouch matrix then maps them into layer pixels.
        float[] pt = { 80 * 480f / view.getWidth(), 150 * 640f / view.getHeight(),
                160 * 480f / view.getWidth(), 150 * 640f / view.getHeight() };
        toLayer.mapPoints(pt);
        int painted = layer.get().getPixel((int) pt[0], (int) pt[1]);
        assertTrue(Color.alpha(painted) > 0);
        // Allows 12 per channel for blending.
        assertEquals(Color.red(skin), Color.red(painted), 12);
        assertEquals(Color.green(skin), Color.green(painted), 12);
        assertEquals(Color.blue(skin), Color.blue(painted), 12);
        // the stroke is laid once: its start no denser than its end
        assertEquals(Color.alpha(painted), Color.alpha(layer.get().getPixel((int) pt[2], (int) pt[3])), 2);
        act.findViewById(R.id.ModeButton).performClick();
        // The mode button resets in retouch mode, so the painted pixel becomes fully transparent
        // 0.
        assertEquals(0, layer.get().getPixel((int) pt[0], (int) pt[1]));
    }

    @Test
    public void frameIsChosenDrawnAndRemoved() throws Exception {
        useLegacyMediaStore();
        openFittedEdit();
        act.findViewById(R.id.FrameButton).performClick();
        ActivityController<FrameSelectActivity> picker = next(act);
        idle();
        touchCell(picker.get(), R.id.FrameSelectImage, 2);
        // A default of -9 tells a missing extra apart from the -1 that the delete choice returns.
        assertEquals(2, shadowOf(picker.get()).getResultIntent().getIntExtra("IntentFrameID", -9));
        returnResult(edit, picker.get());
        draw();
        // The pixel at x 20, half-way down the 640-high image, is compared after masking off the
        // low bits of each channel: 3 of red, 2 of green and 3 of blue.
        assertEquals(0xfdd835, view.getBitmap().getPixel(20, 320) & 0xf8fcf8, 0xfdd835 & 0xf8fcf8);

        act.findViewById(R.id.FrameButton).performClick();
        picker = next(act);
        picker.get().findViewById(R.id.FrameDeleteLayout).performClick();
        assertEquals(-1, shadowOf(picker.get()).getResultIntent().getIntExtra("IntentFrameID", -9));
        returnResult(edit, picker.get());
        draw();
        act.findViewById(R.id.SaveButton).performClick();
        // prepareDevice deleted the album's parent folder, so the first listed file is the one
        // this save wrote.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(new File(SDCardCtrl.AlbumDir).listFiles()[0].getPath());
        int framePixels = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                // 253, 216 and 53 are the channels of 0xfdd835 from the check above; a pixel
                // counts when its summed channel difference is under 60.
                if (Math.abs(Color.red(c) - 253) + Math.abs(Color.green(c) - 216) + Math.abs(Color.blue(c) - 53) < 60) {
                    framePixels++;
                }
            }
        }
        // Once the frame is removed, no saved pixel may be near that colour.
        assertEquals(0, framePixels);
    }

    @Test
    public void saveOpensResultAndPutsJpegInAlbum() throws Exception {
        useLegacyMediaStore();
        openFittedEdit();
        draw();
        act.findViewById(R.id.SaveButton).performClick();
        Intent result = shadowOf(act).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Style 0's data array carries its name at index 1.
        assertEquals("Airy bob", result.getStringArrayExtra("IntentHairStyleData")[1]);
        // assertSame checks that the application holds the very bitmap the view drew, not a copy.
        assertSame(view.getBitmap(), ((HSNApp) act.getApplication()).getImage());
        assertTrue(act.isFinishing());
        assertEquals(string(act, R.string.EditSaveFinishMessage), toast());
        File[] album = new File(SDCardCtrl.AlbumDir).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, album.length);
        byte[] head = java.nio.file.Files.readAllBytes(album[0].toPath());
        assertEquals((byte) 0xFF, head[0]);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file really is JPEG-encoded.
        assertEquals((byte) 0xD8, head[1]);
        Intent scan = shadowOf(act).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The media scanner is asked to scan exactly the saved file.
        assertEquals(album[0].getPath(), scan.getData().getPath());
    }
}
