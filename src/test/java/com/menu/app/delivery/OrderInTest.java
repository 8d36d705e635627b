/*
 * Drives the Order_in activity under Robolectric against the backend in stubs.Servers, one order
 * per test, chosen by its id and statue extras. The helpers build the activity with those extras
 * and wait until GetData has filled restName. For an action, the helpers clear restName first, so
 * the wait passes only once the reload that follows the action has refilled it. Each test then
 * checks screen text, panel visibility, toasts, started intents and the order's fields as the
 * backend holds them.
 */
package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.menu.app.delivery.View.Chat;
import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.Order_in;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

/** The order screen against the backend. */
public class OrderInTest extends AppTest {
    @Before
    public void session() throws Exception {
        signIn();
    }

    /**
     * Builds the activity through setup() with the two extras and returns at once, before any
     * reply has arrived; refusal tests use this because no order text will ever appear for them.
     */
    private Order_in start(String id, String statue) {
        Intent intent = new Intent(app, Order_in.class).putExtra("orderId", id).putExtra("statue", statue);
        return Robolectric.buildActivity(Order_in.class, intent).setup().get();
    }

    /** Opens the order as the lists do and waits for GetData. */
    private Order_in open(String id, String statue) throws Exception {
        Order_in order = start(id, statue);
        waitFor(() -> text(order, R.id.restName).length() > 0);
        return order;
    }

    /** Does the action and waits for the reload that follows it. */
    private void reloadAfter(Order_in order, Runnable action) throws Exception {
        ((TextView) order.findViewById(R.id.restName)).setText("");
        // restName was just emptied so that the wait below cannot pass on the text from the
        // earlier load; without that, the assertions could run before the reload had landed.
        action.run();
        waitFor(() -> text(order, R.id.restName).length() > 0);
    }

    /**
     * Works inside any view, so it reads RecyclerView item views as well as whole screens; a
     * missing id gives a NullPointerException at getText, and an id that is not a TextView gives a
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so the id may sit anywhere on the screen.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads order_status from the backend's copy of the order, so it checks what the server
     * stored, not what the screen shows.
     */
    private static String status(String id) throws Exception {
        return Servers.backend.order(id).getString("order_status");
    }

    @Test
    public void getDataFillsTheOrder() throws Exception {
        Order_in order = open("41", "waiting");
        assertEquals("#41", text(order, R.id.num));
        assertEquals("waiting", text(order, R.id.status));
        assertEquals("مطعم الريف", text(order, R.id.restName));
        assertEquals("الرياض، حي النخيل", text(order, R.id.address));
        assertEquals("نقدا", text(order, R.id.cash_credit));
        assertEquals("50 ريال", text(order, R.id.total));
        assertEquals("10 ريال", text(order, R.id.delivary));
        assertEquals("7.5 ريال", text(order, R.id.taxs));
        assertEquals("2.5 ريال", text(order, R.id.charges));
        // 70.0 is the sum of the four amounts just checked, 50 + 10 + 7.5 + 2.5, and unlike them
        // it is written with a decimal and no space before the currency.
        assertEquals("70.0ريال", text(order, R.id.Total_Amount));
        assertFalse(visible(order, R.id.dis));
        RecyclerView items = order.findViewById(R.id.itemsRecy);
        assertEquals(2, items.getAdapter().getItemCount());
        // Both holders exist only because the list has been laid out with its two items; a
        // position not laid out gives null, and .itemView would then throw.
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        View last = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2 X ", text(first, R.id.quantity));
        assertEquals("برجر", text(first, R.id.title));
        assertEquals("كبير", text(first, R.id.prop));
        assertEquals("30ريال", text(first, R.id.price));
        // The first item has a prop, so its space_lin shows; the last has none, so prop and
        // space_lin are both GONE rather than merely INVISIBLE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.space_lin).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.prop).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.space_lin).getVisibility());

        // A second activity is built in the same test; only its dis, fees and total are checked,
        // so its other amounts are left open here.
        Order_in discounted = open("42", "process");
        assertTrue(visible(discounted, R.id.dis));
        assertEquals("5 ريال", text(discounted, R.id.fees));
        assertEquals("60.0ريال", text(discounted, R.id.Total_Amount));
    }

    @Test
    public void panelsFollowTheOrderState() throws Exception {
        // Index i of each case's bit string is the expected visibility of panels[i], so the order
        // of this array must match the columns of the cases below.
        int[] panels = {R.id.status_linear, R.id.Got_order, R.id.invoice, R.id.near, R.id.confirm, R.id.chat,
                R.id.userAddress, R.id.userContact, R.id.resturantContact};
        // Each case is an id, a statue extra and nine bits; for example, "41 waiting 100000100"
        // expects only status_linear (0) and userAddress (6) to be shown. A dash means an empty
        // statue. The two 46 rows give the same panels, while the two 43 rows differ only at index
        // 5, chat. Rows 43 and 44 are both shipping yet expect invoice versus near;
        // invoiceUploadShowsNear shows 43 moving from one to the other once is_invoice_attached is
        // 1.
        String[] cases = {"41 waiting 100000100", "42 process 010001111", "43 shipping 001001111", "44 shipping 000101111",
                "45 driver_arrived 000011111", "46 closed 000000111", "46 - 000000111", "43 closed 001000111", "47 refuse 000000000"};
        for (String c : cases) {
            String[] parts = c.split(" ");
            Order_in order = open(parts[0], parts[1].replace("-", ""));
            for (int i = 0; i < panels.length; i++) {
                // The case string goes into the message, so a failure names both the row and the
                // panel index.
                assertEquals(c + " panel " + i, parts[2].charAt(i) == '1', visible(order, panels[i]));
            }
        }
    }

    @Test
    public void getDataRefusals() throws Exception {
        // Uses start, not open: for an unknown id nothing ever fills restName, so the test waits
        // on the toast instead.
        start("99", "");
        waitFor(() -> "الطلب غير موجود".equals(ShadowToast.getTextOfLatestToast()));

        // CityID is stored first so the test can tell whether a failure clears it: it expects a
        // network failure to leave the value and a refused token to empty it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CityID", "5").commit();
        Servers.backend.down = true; // a server in trouble: the screen stays, and the city
        Order_in troubled = start("41", "waiting");
        settle();
        // Null here means no Login or other activity was started while the backend was down.
        assertNull(shadowOf(troubled).getNextStartedActivity());
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("CityID", null));

        Servers.backend.reset(); // up again, and the token is no longer valid
        Order_in refused = start("41", "waiting");
        // peek does not consume the intent, so the getNextStartedActivity call below still returns
        // it.
        waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        // The expected value is "" against a null default, so CityID must still exist, holding an
        // empty string; a removed key would return null and fail.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("CityID", null));
    }

    @Test
    public void acceptOpensChatAndReloads() throws Exception {
        Order_in order = open("41", "waiting");
        // The click goes through reloadAfter, so every check below runs after the reload that
        // follows the accept.
        reloadAfter(order, () -> order.findViewById(R.id.accept).performClick());
        assertEquals(app.getString(R.string.accepted_successfully), ShadowToast.getTextOfLatestToast());
        // Chat gets the ids, tokens and device types of both sides; the receiver for order 41 is
        // 21, while supportOpensChat on order 42 gets 22.
        Intent chat = shadowOf(order).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("41", chat.getStringExtra("order_id"));
        assertEquals("21", chat.getStringExtra("receiver_id"));
        assertEquals("d-7", chat.getStringExtra("driverToken"));
        assertEquals("android", chat.getStringExtra("driverDeviceType"));
        assertEquals("u-21", chat.getStringExtra("userToken"));
        assertEquals("ios", chat.getStringExtra("userDeviceType"));
        // On the backend, order 41 moved from waiting to process, and the panels now match the "42
        // process" row of panelsFollowTheOrderState.
        assertEquals("process", status("41"));
        assertTrue(visible(order, R.id.Got_order));
        assertTrue(visible(order, R.id.chat));
    }

    @Test
    public void rejectReloads() throws Exception {
        Order_in order = open("41", "waiting");
        reloadAfter(order, () -> order.findViewById(R.id.cancel_linear).performClick());
        assertEquals(app.getString(R.string.refused_successfully), ShadowToast.getTextOfLatestToast());
        // Rejection is stored in order_driver_status, which is why it is read directly rather than
        // through status(), which reads order_status.
        assertEquals("reject", Servers.backend.order("41").getString("order_driver_status"));
        assertFalse(visible(order, R.id.status_linear));

        // cancel_order is called straight with a null view; no reload follows a refused answer, so
        // the test waits for the server's toast text instead.
        order.cancel_order(null); // answered already: the server says no
        waitFor(() -> "تم الرد على هذا الطلب من قبل".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickedUpAfterConfirming() throws Exception {
        Order_in order = open("42", "process");
        order.findViewById(R.id.Got_order).performClick();
        // The confirm dialog is fetched from ShadowDialog after the click; pressing no must close
        // it, and the order's status is only checked after yes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        // The second click builds a new dialog, so the lambda fetches the latest dialog again
        // rather than reusing the dismissed one.
        order.findViewById(R.id.Got_order).performClick();
        reloadAfter(order, () -> ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick());
        // Order 42 moves from process to shipping, and invoice appears, as in the "43 shipping"
        // row.
        assertEquals("shipping", status("42"));
        assertTrue(visible(order, R.id.invoice));
    }

    @Test
    public void invoiceUploadShowsNear() throws Exception {
        Order_in order = open("43", "shipping");
        order.findViewById(R.id.invoice).performClick();
        // Idling the main looper runs whatever the click posted there, so the pick intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A three-byte temp file is the picked photo; its content is not checked, but the result's
        // file Uri must point to a file that exists.
        File photo = File.createTempFile("invoice", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Delivers RESULT_OK for the very intent that was started, as onActivityResult would
        // receive it after a pick.
        reloadAfter(order, () -> shadowOf(order).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
        assertEquals("تم رفع الفاتورة", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Servers.backend.order("43").getInt("is_invoice_attached"));
        assertTrue(visible(order, R.id.near));
        assertFalse(visible(order, R.id.invoice));
    }

    @Test
    public void arrivedThenDelivered() throws Exception {
        Order_in order = open("44", "shipping");
        // near and then confirm walk order 44 through driver_arrived to closed, each step checked
        // after its own reload; the panels match the 45 and 46 rows.
        reloadAfter(order, () -> order.findViewById(R.id.near).performClick());
        assertEquals("driver_arrived", status("44"));
        assertTrue(visible(order, R.id.confirm));
        reloadAfter(order, () -> order.findViewById(R.id.confirm).performClick());
        assertEquals("closed", status("44"));
        assertFalse(visible(order, R.id.confirm));
    }

    @Test
    public void callsAskForThePermissionThenDial() throws Exception {
        Order_in order = open("42", "process");
        View customer = order.findViewById(R.id.userContact);
        clickText(customer, R.string.call);
        // Without CALL_PHONE granted, the first click only asks for it: Robolectric records the
        // request as a started activity with the REQUEST_PERMISSIONS action, and the following
        // null shows that no call was placed.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(order).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(order).getNextStartedActivity().getAction());
        assertNull(shadowOf(order).getNextStartedActivity());

        // Once the permission is granted, the same click dials; each call() consumes one started
        // intent, so the clicks and checks must stay in step.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        clickText(customer, R.string.call);
        assertEquals("tel:0552223344", call(order));
        clickText(order.findViewById(R.id.resturantContact), R.string.call);
        assertEquals("tel:0113334444", call(order));
        // call_store dials the same number as the restaurant contact.
        order.findViewById(R.id.call_store).performClick();
        assertEquals("tel:0113334444", call(order));
    }

    /**
     * Takes the next started intent, so a click that started nothing fails with a
     * NullPointerException; it checks for ACTION_CALL and returns the tel: URI.
     */
    private static String call(Order_in order) {
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void mapsOpenWhenAViewerResolves() throws Exception {
        Order_in order = open("42", "process");
        clickText(order.findViewById(R.id.userAddress), R.string.location);
        // Nothing in the package manager handles an http view intent yet, so the click starts
        // nothing.
        assertNull(shadowOf(order).getNextStartedActivity());

        // The viewer's filter needs CATEGORY_DEFAULT because startActivity resolves implicit
        // intents only to activities that declare that category, and it needs the http scheme to
        // match the maps address.
        ComponentName viewer = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        clickText(order.findViewById(R.id.userAddress), R.string.location);
        // The two buttons open different loc: coordinates, so each is checked against its own
        // point.
        assertEquals("http://maps.google.com/maps?q=loc:24.80,46.61", shadowOf(order).getNextStartedActivity().getDataString());
        clickText(order.findViewById(R.id.resturantContact), R.string.location);
        assertEquals("http://maps.google.com/maps?q=loc:24.69,46.68", shadowOf(order).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportOpensChat() throws Exception {
        Order_in order = open("42", "process");
        // Only the order id and receiver are checked here, unlike the accept flow, which also
        // checks tokens and device types.
        order.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(order).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("order_id"));
        assertEquals("22", chat.getStringExtra("receiver_id"));
    }
}
