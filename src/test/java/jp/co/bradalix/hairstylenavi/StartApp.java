package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a user would, on Robolectric as the Android host: the launcher activity from
 * the manifest, on a device with mounted storage, free space, a network and the content stand-in.
 * It follows each activity the app starts, prints the screens shown and saves a screenshot of
 * each in target/screens/. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int _shots = 0;

    @Test
    public void start() throws Exception {
        prepareDevice();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Activity> current = launch(launcher);
        shot(current.get());
        for (int step = 0; step < 10; step++) {
            idleFor(600);
            ShadowActivity.IntentForResult next = shadowOf(current.get()).getNextStartedActivityForResult();
            if (next == null) {
                break;
            }
            ActivityController<Activity> started = launch(next.intent);
            shot(started.get());
            if (next.requestCode >= 0) {
                returnResult(current, started.get());
            } else {
                current = started;
            }
        }
    }

    private void shot(Activity act) throws Exception {
        idle();
        View root = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == act) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++_shots, act.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + act.getClass().getSimpleName() + " -> " + file);
    }
}
