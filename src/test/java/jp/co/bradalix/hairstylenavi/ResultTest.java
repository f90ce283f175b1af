/*
 * Tests the result screen for a chosen hairstyle. It reads a comma-separated row from the
 * IntentHairStyleData extra and the photo from the application object, then fills the stylist,
 * shop and product sections, with product names, images and shop pages taken from a server product
 * list. The tests vary that server by setting a stubs.overlay property to a directory of files, a
 * proxy port nothing answers on, or a dropped network. They also check the intents the buttons
 * start for calling, mail, map, shop pages, nearby shops and the return to the menu.
 */
package jp.co.bradalix.hairstylenavi;

import static jp.co.bradalix.hairstylenavi.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Activity act;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
    }

    @After
    public void tearDown() {
        // Clears the overlay property so it doesn't carry into later tests.
        System.clearProperty("stubs.overlay");
    }

    private void openResult() {
        // Fields are read by position: index 2 is shown as the stylist name, 4 goes into the map
        // URL as the salon id, 5 is the shop text, 10 the phone number, 11 the mail address, and
        // the last two, 101 and 102, are product ids.
        String[] data = ("0,Airy bob,Aoi Sato,sato,s001,Salon 1,1-2-3 Ginza,http://shop.example/calie,-,-,"
                + "0312345671,salon1@salon.example,1,1,0,0,195,340,285,340,40,E8B898,101,102").split(",");
        ((HSNApp) RuntimeEnvironment.getApplication()).setImage(Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565));
        // setImage comes first so the screen finds a photo when it is built; topAndBack later
        // checks that the screen clears it.
        act = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("IntentHairStyleData", data)).setup().get();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int id(String name) {
        // Ids are looked up by name because the five product slots are numbered 0 to 4 and their
        // names are built as strings, such as ProductName0 or ProductLayout3.
        return act.getResources().getIdentifier(name, "id", act.getPackageName());
    }

    /**
     * Returns null when the click started nothing, which several tests assert.
     */
    private Intent click(int id) {
        act.findViewById(id).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void showsStylistShopAndProductsFromTheServer() {
        openResult();
        assertEquals("Aoi Sato", text(R.id.StylistName));
        assertEquals("Salon 1", text(R.id.ShopDetailText));
        // Product names are found in the server list by the ids 101 and 102 taken from the end of
        // the row.
        assertEquals("Calie shampoo", text(id("ProductName0")));
        assertEquals("Calie treatment", text(id("ProductName1")));
        Bitmap product = ((BitmapDrawable) ((ImageView) act.findViewById(id("ProductImage0"))).getDrawable()).getBitmap();
        assertEquals(100, product.getWidth());
        // Of five product slots, only the first two are visible, one for each product id in the
        // row.
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, act.findViewById(id("ProductLayout" + i)).getVisibility());
        }
    }

    @Test
    public void productWithoutShopPageOrMissingFromTheListOpensNoPage() throws Exception {
        // the server lists 101 without its shop page, and not 102
        File server = Files.createTempDirectory("server").toFile();
        // The overlay directory copies the server's layout, so product.csv here takes the place of
        // the server's product list.
        new File(server, "calie").mkdirs();
        // Rows end in CRLF. Product 101 has - where its shop page would be, 102 has no row at all,
        // and 103 is an unrelated product.
        Files.write(new File(server, "calie/product.csv").toPath(), ("101,Calie shampoo,1800,300ml,hair care,Calie,-,\r\n"
                + "103,Calie oil,2000,100ml,hair care,Calie,-,http://shop.example/calie/103\r\n").getBytes());
        // Set before openResult, because the product list is fetched while the screen is built.
        System.setProperty("stubs.overlay", server.getPath());
        openResult();
        assertEquals("Calie shampoo", text(id("ProductName0")));
        // The missing product 102 gets an empty name, and its shop button opens nothing, just like
        // 101's.
        assertEquals("", text(id("ProductName1")));
        assertNull(click(id("CalieECButton0")));
        assertNull(click(id("CalieECButton1")));
    }

    @Test
    public void serverOutOfReachShowsProductsWithoutNamesOrImages() {
        // The old port is restored in finally, so a failure inside openResult can't leave later
        // tests pointed at a port where nothing answers.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            openResult();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // When the list can't be fetched, the product slot still shows, unlike the no-network case
        // below, but its name is empty and its image has no bitmap.
        assertEquals(View.VISIBLE, act.findViewById(id("ProductLayout0")).getVisibility());
        assertEquals("", text(id("ProductName0")));
        assertNull(((BitmapDrawable) ((ImageView) act.findViewById(id("ProductImage0"))).getDrawable()).getBitmap());
    }

    @Test
    public void withoutNetworkNoProducts() {
        // With no network none of the five product slots is shown.
        dropNetwork();
        openResult();
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, act.findViewById(id("ProductLayout" + i)).getVisibility());
        }
    }

    @Test
    public void buttonsCallMailMapShopAndAlbum() {
        openResult();
        // Each click() reads the next started intent, so every assertion reads the intent its own
        // click started.
        Intent call = click(R.id.TELButton);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number is field 10 of the row.
        assertEquals("tel:0312345671", call.getDataString());

        Intent mail = click(R.id.MailReserveButton);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "salon1@salon.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(string(act, R.string.ResultReserveSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(string(act, R.string.ResultReserveText0)));

        Intent map = click(R.id.MapButton);
        assertEquals(AccessWebActivity.class.getName(), map.getComponent().getClassName());
        // The map page URL carries the salon id from field 4.
        assertEquals("http://salon-app.example/app/mapview.php?salonid=s001", map.getStringExtra("IntentAccessWebURLID"));

        // Slot 1 holds product 102, and its shop page comes from the server's product list.
        Intent shop = click(id("CalieECButton1"));
        assertEquals(AccessWebActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://shop.example/calie/102", shop.getStringExtra("IntentAccessWebURLID"));

        assertEquals(AlbumActivity.class.getName(), click(R.id.GoAlbumButton).getComponent().getClassName());
    }

    @Test
    public void nearestShopNeedsAKnownLocation() {
        openResult();
        // With no known location the click starts nothing and a failure toast is shown.
        assertNull(click(id("NearShopButton0")));
        assertEquals(string(act, R.string.ResultLocationGetFailedMessage), toast());

        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.67);
        here.setLongitude(139.76);
        // Enabling GPS and setting its last fix is enough: latitude 35.67 and longitude 139.76 go
        // into the store list query unchanged.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent view = click(id("NearShopButton0"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://salon-app.example/app/storelist.php?lat=35.67&lon=139.76", view.getDataString());
    }

    @Test
    public void topAndBackReturnToMenuReleasingTheImage() {
        openResult();
        Intent top = click(R.id.TopButton);
        assertEquals(MenuActivity.class.getName(), top.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back a menu already in the task instead of stacking a new
        // one.
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Going to the top also clears the photo held by the application.
        assertNull(((HSNApp) act.getApplication()).getImage());

        // Back starts the menu, the same as the Top button.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
