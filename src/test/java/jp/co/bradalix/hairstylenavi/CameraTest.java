/*
 * Tests the camera screen against a shadowed Camera that returns a real 64x48 JPEG from
 * takePicture and, when a test sets them, reports chosen preview sizes. Each test registers one or
 * two cameras, opens NozCameraActivity with style 1001 and reaches the open Camera by reflection.
 * It then fires the autofocus callback by hand, after which the screen has taken the picture and
 * started the edit screen.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {
    /**
     * The device's camera hands a real JPEG to the picture callback, and offers the preview sizes
     * that a test gives ("WxH,...", the first its default).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set in setUp; because the field is static, every shadow instance hands out the same
         * bytes.
         */
        static byte[] jpeg;
        /**
         * Null leaves the base shadow's parameters untouched.
         */
        static String previewSizes;
        @RealObject private Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // Rewrites only when the list differs, so preview-size is forced to the first entry
            // only on calls where these sizes are not already listed.
            if (previewSizes != null && !previewSizes.equals(p.get("preview-size-values"))) {
                p.set("preview-size-values", previewSizes);
                // "640x360,1280x720" gives the default "640x360".
                p.set("preview-size", previewSizes.split(",")[0]);
            }
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            shutter.onShutter();
            picture.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void setUp() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        JpegCamera.jpeg = out.toByteArray();
        // Clears the override that an earlier test may have left in this static field.
        JpegCamera.previewSizes = null;
    }

    private static ActivityController<NozCameraActivity> openCamera() {
        return Robolectric.buildActivity(NozCameraActivity.class,
                new Intent().putExtra("IntentHairStyle", "1001")).setup();
    }

    private static Camera camera(Activity act) {
        Object preview = act.findViewById(R.id.CameraPreview);
        // Reads the preview view's private fields by reflection; renaming either field breaks
        // every test here.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "m_NozCamera"), "m_Camera");
    }

    @Test
    public void shutterFocusesTakesThePictureAndHandsItToEdit() {
        addCameras(2);
        ActivityController<NozCameraActivity> controller = openCamera();
        Activity act = controller.get();
        // With two cameras, addCameras makes id 1 the front one (orientation 270), so the screen
        // opens the front camera first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera(act);
        Camera.Parameters p = front.getParameters();
        assertEquals(800, p.getPictureSize().width);
        assertEquals(600, p.getPictureSize().height);
        // An exact 4:3 ratio, matching the 800x600 picture size (800/600 = 4/3).
        assertEquals(4f / 3f, (float) p.getPreviewSize().width / p.getPreviewSize().height, 0f);

        assertEquals(View.VISIBLE, act.findViewById(R.id.InOutButton).getVisibility());
        act.findViewById(R.id.InOutButton).performClick();
        // Switching must release the open camera before opening id 0, the back one.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        Camera back = camera(act);
        act.findViewById(R.id.ShutterButton).performClick();
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
        shadowOf(back).invokeAutoFocusCallback(true, back);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertArrayEquals(JpegCamera.jpeg, edit.getByteArrayExtra("IntentImageDATAID"));
        // 90 is the orientation addCameras gives camera 0, passed on as the display orientation.
        assertEquals(90, edit.getIntExtra("IntentCameraDisplayOrientation", -1));
        assertEquals("1001", edit.getStringExtra("IntentHairStyle"));
        assertTrue(act.isFinishing());
        // Release is checked only after pause, so the camera is given up when the screen pauses.
        controller.pause();
        assertTrue(shadowOf(back).isReleased());
    }

    @Test
    public void oneCameraHidesSwitchAndCameraKeyShoots() {
        addCameras(1);
        Activity act = openCamera().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, act.findViewById(R.id.InOutButton).getVisibility());
        Camera camera = camera(act);
        // The camera key starts the same autofocus step as the shutter button, and the callback
        // then shoots.
        act.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertArrayEquals(JpegCamera.jpeg, shadowOf(act).getNextStartedActivity().getByteArrayExtra("IntentImageDATAID"));
    }

    @Test
    public void previewSizeIsOneTheCameraOffersWhenNoneMatchesThePicture() {
        JpegCamera.previewSizes = "640x360,1280x720"; // pictures are all 4:3
        addCameras(1);
        Camera.Parameters p = camera(openCamera().get()).getParameters();
        // Both offered sizes are 16:9 (640/360 ≈ 1.78) while the pictures are 4:3, so the chosen
        // preview size must still come from the offered list.
        assertTrue(p.getSupportedPreviewSizes().contains(p.getPreviewSize()));
    }
}
