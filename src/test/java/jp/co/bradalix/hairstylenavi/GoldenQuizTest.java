/*
 * Tests the quiz that leads to hairstyle suggestions. The flow is a start screen where gender is
 * picked, then three yes/no question screens with a camera preview, then a description page, then
 * a result grid that passes a chosen style on to editing. Each test begins after a first launch,
 * so the bundled contents are on storage. The camera helper reads into the preview view by
 * reflection to check that the camera is opened and released with the activity lifecycle. answer()
 * clicks a button and checks that the question screen closes itself.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoldenQuizTest {
    @Before
    public void setUp() throws Exception {
        prepareDevice();
        LaunchTest.firstLaunch();
    }

    /**
     * Reads the fields by name, so renaming m_NozCamera or m_Camera breaks this helper at run
     * time, not at compile time.
     */
    private static Camera camera(Activity query) {
        Object preview = query.findViewById(R.id.GoldenInteractionCameraPreview);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "m_NozCamera"), "m_Camera");
    }

    /**
     * Returns the finishing activity so that next() can pick up the screen it started.
     */
    private static Activity answer(ActivityController<? extends Activity> query, boolean yes) {
        Activity act = query.get();
        act.findViewById(yes ? R.id.QuestionYesButton : R.id.QuestionNoButton).performClick();
        assertTrue(act.isFinishing());
        return act;
    }

    @Test
    public void quizLeadsToStylesOfItsResultAndOnToEdit() throws Exception {
        // With two cameras the quiz opens camera id 1, as asserted below; with one camera the
        // other test sees id 0.
        addCameras(2);
        Activity start = Robolectric.buildActivity(GoldenInteractionStartActivity.class).setup().get();
        assertEquals(View.INVISIBLE, start.findViewById(R.id.GoldenInteractionCautionText).getVisibility());
        start.findViewById(R.id.SelectLadysButton).performClick();

        ActivityController<GoldenQuery1Activity> q1 = next(start);
        // SelectLadysButton sends gender 0; the other test passes gender 1 directly.
        assertEquals(0, q1.get().getIntent().getIntExtra(string(start, R.string.IntentGoldenInteractionGenderID), -1));
        Camera camera = camera(q1.get());
        assertFalse(shadowOf(camera).isReleased());
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        // Pausing releases the camera; resuming before answering puts the screen back in its
        // running state.
        q1.pause();
        assertTrue(shadowOf(camera).isReleased());
        q1.resume();
        ActivityController<GoldenQuery2Activity> q2 = next(answer(q1, true));
        ActivityController<GoldenQuery3Activity> q3 = next(answer(q2, true));
        // The answers yes, yes, no with gender 0 lead to result value 2, checked below.
        ActivityController<GoldenInteractionDescriptionActivity> description = next(answer(q3, false));

        Activity d = description.get();
        // The result value picks the page: the GoldenURL string with _2.html appended for value 2.
        assertEquals(2, d.getIntent().getIntExtra(string(d, R.string.IntentGoldenInteractionResultValueID), -1));
        assertEquals(string(d, R.string.GoldenURL) + "_2.html",
                shadowOf((WebView) d.findViewById(R.id.ResultExplainWebView)).getLastLoadedUrl());
        d.findViewById(R.id.ResultStyleButton).performClick();

        ActivityController<GoldenInteractionResultActivity> result = next(d);
        Activity r = result.get();
        // Only style "1" is listed for result 2. Clicking it opens a choice dialog, and item 1 of
        // that dialog starts a picture pick.
        assertEquals(Arrays.asList("1"), StyleSelectTest.shown(r, R.id.GoldenInteractionStyleGrid));
        ((GridView) r.findViewById(R.id.GoldenInteractionStyleGrid)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(r).getNextStartedActivity();
        // Returning a content URI as the pick result makes the screen start EditActivity with the
        // style id and finish.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/3")));
        Intent edit = shadowOf(r).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra(string(r, R.string.IntentHairStyle)));
        assertTrue(r.isFinishing());
    }

    @Test
    public void resultValueIsTheFirstMatchingRowOfTheTable() throws Exception {
        addCameras(1);
        Intent intent = new Intent().putExtra("IntentGoldenInteractionGenderID", 1)
                .putExtra("IntentGoldenInteractionQuery1ID", false).putExtra("IntentGoldenInteractionQuery2ID", false);
        ActivityController<GoldenQuery3Activity> q3 = Robolectric.buildActivity(GoldenQuery3Activity.class, intent).setup();
        // With only one camera the quiz opens camera id 0.
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        Intent description = shadowOf(answer(q3, true)).getNextStartedActivity();
        assertEquals(8, description.getIntExtra("IntentGoldenInteractionResultValueID", -1));
        assertEquals(1, description.getIntExtra("IntentGoldenInteractionGenderID", -1));
    }
}
