/*
 * Drives the style selection screen under Robolectric and checks which style ids its grid shows as
 * the foot image, the search screen and recreation change the filter, and where a tapped style
 * leads. Each test starts from a fresh screen that setUp builds after the device is prepared and
 * the first launch is run. touchFoot turns a cell of the foot image into touch coordinates, and
 * shown reads the grid back as a list of ids, in order.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StyleSelectTest {
    /**
     * Kept so that a test can recreate the screen and hand it results from screens it started; act
     * has to be read from it again after a recreate.
     */
    private ActivityController<StyleSelectActivity> select;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // Device preparation and the first launch come before the screen is built, so the screen
        // starts on that state.
        prepareDevice();
        LaunchTest.firstLaunch();
        select = Robolectric.buildActivity(StyleSelectActivity.class).setup();
        act = select.get();
        // Lets work posted while the screen starts run before any test reads the grid.
        idle();
    }

    /** The style ids that the grid shows, in its order. */
    static List<String> shown(Activity act, int gridId) {
        GridView grid = (GridView) act.findViewById(gridId);
        HairStyleAdapter adapter = (HairStyleAdapter) grid.getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Strips the thumbnail name down to its id, so thumb-1001.png becomes "1001".
            ids.add(adapter.getFile(i).getName().replace("thumb-", "").replace(".png", ""));
        }
        return ids;
    }

    private void touchFoot(int quarter, boolean top) {
        View foot = act.findViewById(R.id.FootImageLayout);
        // Touches the centre of one cell of the foot image split into 4 columns and 2 rows: x is
        // (2*quarter+1)/8 of the width, so quarter 0 lands at 1/8 and quarter 3 at 7/8; y is 1/4
        // of the height for the top row or 3/4 for the bottom row.
        touch(foot, foot.getWidth() * (quarter * 2 + 1) / 8f, foot.getHeight() * (top ? 1 : 3) / 4f);
    }

    @Test
    public void footTouchesFilterByGenderAndLength() {
        // With no touch yet the grid holds four styles; the first bottom-row touch at quarter 0
        // drops "0" and hides its circle.
        assertEquals(Arrays.asList("2", "1001", "1", "0"), shown(act, R.id.StyleGrid));
        touchFoot(0, false); // ladies' length 1 off
        assertEquals(Arrays.asList("2", "1001", "1"), shown(act, R.id.StyleGrid));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.FootSelectCircle0).getVisibility());
        touchFoot(0, false); // and on again
        assertEquals(View.VISIBLE, act.findViewById(R.id.FootSelectCircle0).getVisibility());
        touchFoot(1, true); // mens
        assertEquals(Arrays.asList("3", "1002", "1000"), shown(act, R.id.StyleGrid));
        assertEquals(View.VISIBLE, act.findViewById(R.id.FootImageMens).getVisibility());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.FootImageLadys).getVisibility());
        touchFoot(3, false); // no fourth length for mens: nothing changes
        assertEquals(3, shown(act, R.id.StyleGrid).size());
        // Turning off the three mens lengths one by one leaves nothing to show, which the screen
        // reports with a toast of the search-empty text.
        touchFoot(0, false);
        touchFoot(1, false);
        touchFoot(2, false);
        assertTrue(shown(act, R.id.StyleGrid).isEmpty());
        assertEquals(string(act, R.string.SearchEmptyText), toast());
    }

    @Test
    public void searchScreenHandsItsConditionsBack() throws Exception {
        // The fourth quarter of the top row opens the search screen, and next gives back a
        // controller for the screen this one started.
        touchFoot(3, true);
        ActivityController<StyleSearchActivity> search = next(act);
        Activity s = search.get();
        idle();
        View base = s.findViewById(R.id.StyleSearchBaseLayout);
        // Touch points are written in unscaled coordinates and multiplied by the ratio Tools
        // computes for this display.
        float r = Tools.getDisplayResizeRatio(s);
        touch(base, 100 * r, 388 * r); // length 0: mens only, so nothing for ladies
        assertEquals(View.INVISIBLE, s.findViewById(R.id.LengthCircleImg0).getVisibility());
        touch(base, 100 * r, 634 * r); // impression 0 (cute) off
        assertEquals(View.INVISIBLE, s.findViewById(R.id.ImpressionCircleImg0).getVisibility());
        touch(base, 420 * r, 205 * r); // mens
        assertEquals(View.VISIBLE, s.findViewById(R.id.MensBaseImg).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.LengthCircleImg0).getVisibility());
        touch(base, 100 * r, 388 * r); // mens' length 0 off
        assertEquals(View.INVISIBLE, s.findViewById(R.id.LengthCircleImg0).getVisibility());
        s.findViewById(R.id.StyleSearchButton).performClick();
        // The search result goes back through the selection controller, so the grid then shows
        // only mens styles without length 0 and without impression 0.
        returnResult(select, s);
        assertEquals(Arrays.asList("1002", "1000"), shown(act, R.id.StyleGrid));
        touchFoot(0, true); // back to ladies: impression 0 stays off
        assertEquals(Arrays.asList("2", "1001", "1"), shown(act, R.id.StyleGrid));
    }

    @Test
    public void tappedStyleGoesToCameraOrToEditWithPickedPicture() {
        // Position 1 of the unfiltered grid is "1001" and position 0 is "2"; dialog item 0 leads
        // to the camera and item 1 to a content picker.
        GridView grid = (GridView) act.findViewById(R.id.StyleGrid);
        grid.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals(NozCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("1001", camera.getStringExtra(string(act, R.string.IntentHairStyle)));

        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked image's content URI reaches the edit screen as a string extra beside the
        // style id, and the selection screen finishes once it has started that screen.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra(string(act, R.string.IntentHairStyle)));
        assertEquals("content://media/external/images/7", edit.getStringExtra(string(act, R.string.IntentImageDATAID)));
        assertTrue(act.isFinishing());
    }

    @Test
    public void styleTappedUnderMensFilterReachesEditAfterTheScreenIsRecreated() {
        // Under the mens filter position 1 is "1002", which the screen must still know after
        // recreation to name it in the edit intent.
        touchFoot(1, true); // mens: 3, 1002, 1000
        ((GridView) act.findViewById(R.id.StyleGrid)).performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(act).getNextStartedActivity();
        // the picker is open while Android recreates this screen
        select.recreate();
        // recreate replaces the instance, so act is read again, and the new instance must still
        // show the mens filter.
        act = select.get();
        assertEquals(Arrays.asList("3", "1002", "1000"), shown(act, R.id.StyleGrid));
        // The picker's result reaches the new instance, which still names the style that was
        // chosen before recreation.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("1002", shadowOf(act).getNextStartedActivity().getStringExtra(string(act, R.string.IntentHairStyle)));
    }
}
