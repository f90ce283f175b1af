/*
 * Tests the photo-sharing screen against the Facebook SDK without reaching its servers. A
 * Robolectric shadow replaces Request.executeAsync, so any request the screen sends is kept in a
 * static field for the assertions. Each test starts with one saved photo, no active Session and no
 * kept request. The photo's path goes to the screen as the IntentImageUploadUriID extra. Tests
 * that need a signed-in user open a Session with a test token before building the screen, and
 * tearDown closes and clears whatever session is left active.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Both settings are needed: Robolectric applies shadows only to instrumented classes, and SDK
 * classes outside the Android framework are instrumented only when their package is listed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.UnsentRequest.class, instrumentedPackages = "com.facebook")
public class FacebookTest {
    /** Facebook's servers can't be had: the SDK's request stops here, kept for the test to read. */
    @Implements(value = Request.class, isInAndroidSdk = false)
    public static class UnsentRequest {
        /**
         * Static because each Request gets its own shadow instance while the test reads only the
         * last one sent; setUp resets it to null so a request from an earlier test can't satisfy
         * an assertion.
         */
        static Request sent;
        /**
         * Robolectric injects the Request this shadow is attached to.
         */
        @RealObject private Request request;

        @Implementation
        protected RequestAsyncTask executeAsync() {
            sent = request;
            return null;
        }
    }

    private File photo;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        SDCardCtrl.checkAll();
        // savePictures(1) returns an array, and its single element is the photo the screen loads.
        photo = AlbumTest.savePictures(1)[0];
        UnsentRequest.sent = null;
        // With no active session the screen sees a signed-out user unless the test calls signIn
        // first.
        Session.setActiveSession(null);
    }

    /** A signed-in session's token stays cached on the device: the next test starts signed out. */
    @After
    public void tearDown() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    /**
     * setup drives the activity through create, start and resume; the idle afterwards lets queued
     * work, such as starting the login screen, run before the assertions.
     */
    private void open() {
        act = Robolectric.buildActivity(FacebookActivity.class,
                new Intent().putExtra("IntentImageUploadUriID", photo.getPath())).setup().get();
        idle();
    }

    private static AccessToken token(String permission) {
        // Grants exactly one permission; the expiry and refresh times are left null and the token
        // string is arbitrary.
        return AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER,
                Arrays.asList(permission));
    }

    /** The host's part: a session signed in with the given permission. */
    private static void signIn(String permission) {
        Session session = new Session.Builder(RuntimeEnvironment.getApplication()).build();
        // Opening with a ready token puts the session in the open state without any login screen;
        // the null callback means nothing is notified.
        session.open(token(permission), null);
        Session.setActiveSession(session);
    }

    @Test
    public void showsPhotoAndTextAndStartsLoginWithoutSession() {
        open();
        assertNotNull(((ImageView) act.findViewById(R.id.FacebookUploadImage)).getDrawable());
        assertEquals("#HairStyleNavi http://styleapp.example/app/landing.php",
                ((EditText) act.findViewById(R.id.FacebookSendText)).getText().toString());
        // getNextStartedActivity hands back the started intents in order, so the first intent
        // started must be the SDK login screen.
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkSaysSoAndStartsNoLogin() {
        // The network is dropped before open() so the screen sees no network from the start.
        dropNetwork();
        open();
        assertEquals(string(act, R.string.CantAccessNetworkMessage), toast());
        assertTrue(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void logoutClosesTheSession() {
        signIn("publish_actions");
        open();
        // The session already holds publish_actions, so the screen starts no login.
        assertNull(shadowOf(act).getNextStartedActivity());
        act.findViewById(R.id.FacebookLogoutButton).performClick();
        // Idling lets work queued by the click run before the session and toast are checked.
        idle();
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(string(act, R.string.LogoutMessage), toast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void uploadBuildsThePhotoRequestWithTheMessage() {
        signIn("publish_actions");
        open();
        ((EditText) act.findViewById(R.id.FacebookSendText)).setText("My new style");
        act.findViewById(R.id.FacebookSendImageButton).performClick();
        // The click reaches the shadowed executeAsync without any idle, so the request is already
        // kept here.
        assertNotNull(UnsentRequest.sent);
        assertEquals("me/photos", UnsentRequest.sent.getGraphPath());
        assertEquals("My new style", UnsentRequest.sent.getParameters().getString("message"));
        // The photo is sent as a Bitmap parcelable under the picture key, not as a file path.
        assertTrue(UnsentRequest.sent.getParameters().getParcelable("picture") instanceof Bitmap);
    }

    @Test
    public void photoWaitingForPublishPermissionGoesOutAfterTheScreenIsRecreated() {
        // Signed in with only public_profile, so uploading needs another permission and the click
        // sends the user to the login screen instead.
        signIn("public_profile");
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class,
                new Intent().putExtra("IntentImageUploadUriID", photo.getPath())).setup();
        controller.get().findViewById(R.id.FacebookSendImageButton).performClick();
        assertEquals("com.facebook.LoginActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Recreating the activity checks that the waiting photo survives the screen being rebuilt
        // while the permission request is outstanding.
        controller.recreate();
        // Cleared so that nothing kept before the grant can pass the final assertion.
        UnsentRequest.sent = null;
        // the host's part: Facebook grants the permission
        ReflectionHelpers.callInstanceMethod(Session.getActiveSession(), "finishAuthOrReauth",
                ClassParameter.from(AccessToken.class, token("publish_actions")),
                ClassParameter.from(Exception.class, null));
        // finishAuthOrReauth is called by reflection with a publish_actions token and no error, as
        // when the SDK's login completes; idling then lets the callbacks it queued run and send
        // the waiting photo.
        idle();
        assertEquals("me/photos", UnsentRequest.sent.getGraphPath());
    }
}
