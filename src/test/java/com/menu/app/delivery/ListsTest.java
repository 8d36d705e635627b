/*
 * Tests the home lists with a signed-in session. openHome builds SplashActivity and waits until
 * both adapters are set, which means both lists have loaded. The tests check an order row's fields
 * and tap, the status text and colour for each status pair, deleting notifications, signing out
 * only on a refused delete, and which notifications open an order.
 */
package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.menu.app.delivery.Controller.Noti_Adapter;
import com.menu.app.delivery.Controller.Order_Adapter;
import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.Model.Model_Order;
import com.menu.app.delivery.Model.Model_noti;
import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.Order_in;
import com.menu.app.delivery.View.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Servers;

/** The orders and notifications lists on the home. */
public class ListsTest extends AppTest {
    SplashActivity home;
    RecyclerView orders, notis;

    @Before
    public void openHome() throws Exception {
        signIn();
        home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        orders = home.findViewById(R.id.orders);
        notis = home.findViewById(R.id.notis);
        // The two lists load through separate requests that may answer in either order, so the
        // wait checks both adapters.
        waitFor(() -> orders.getAdapter() != null && notis.getAdapter() != null);
    }

    @Test
    public void orderRowShowsTheOrderAndOpensIt() throws Exception {
        // Row 0 is order 41 from the backend's data, so the expected texts depend on that data.
        RecyclerView.ViewHolder row = orders.findViewHolderForAdapterPosition(0);
        assertEquals("طلب #41", text(row, R.id.num));
        assertEquals("مطعم الريف", text(row, R.id.name));
        assertEquals("الرياض، حي النخيل", text(row, R.id.address));
        assertEquals("2026-12-17 10:05", text(row, R.id.time));
        assertEquals(app.getString(R.string.waiting), text(row, R.id.status));
        ImageView photo = row.itemView.findViewById(R.id.photo);
        waitFor(() -> {
            // Idling the main looper in 300 ms steps lets delayed image work run until the photo
            // is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return photo.getDrawable() != null;
        });
        row.itemView.findViewById(R.id.cell).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Order_in.class.getName(), intent.getComponent().getClassName());
        assertEquals("41", intent.getStringExtra("orderId"));
        // The raw order status, not its shown text, is passed under the extra key statue.
        assertEquals("waiting", intent.getStringExtra("statue"));
    }

    @Test
    public void orderStatusTextAndColour() {
        // Each case is order status, driver status, expected string resource name and expected
        // colour; for process, driver status accept gives accepted and waiting gives new_order,
        // both in the same colour.
        String[][] cases = {
                {"waiting", "", "waiting", "#f78d1e"}, {"process", "accept", "accepted", "#333333"},
                {"process", "waiting", "new_order", "#333333"}, {"shipping", "accept", "shipping", "#f6c607"},
                {"driver_arrived", "accept", "On_loc", "#f6c607"}, {"closed", "accept", "Deliverd", "#1ce094"},
                {"refuse", "", "canceled", "#e2282d"}};
        for (String[] c : cases) {
            // Each case binds a single row by hand through onCreateViewHolder and
            // onBindViewHolder, with no request involved.
            Order_Adapter adapter = new Order_Adapter(home, new ArrayList<>(Arrays.asList(new Model_Order("9", "s", "", "a", "d", c[0], c[1]))));
            Order_Adapter.ViewHorder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
            adapter.onBindViewHolder(row, 0);
            TextView status = row.itemView.findViewById(R.id.status);
            // The order status is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())), status.getText().toString());
            assertEquals(c[0], Color.parseColor(c[3]), status.getCurrentTextColor());
        }
    }

    @Test
    public void deleteRemovesTheNotification() throws Exception {
        notis.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        // The second delete is clicked before the first reply arrives, so each row must act on its
        // own notification; of the three rows, one must remain.
        notis.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.del).performClick(); // before the first answer
        waitFor(() -> notis.getAdapter().getItemCount() == 1);
        assertEquals("تنبيه", text(notis.findViewHolderForAdapterPosition(0), R.id.title));
    }

    @Test
    public void onlyARefusedDeleteSignsOut() throws Exception {
        Servers.backend.down = true; // a server in trouble leaves the session as it is
        notis.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        // settle waits for the failed delete's answer; a server failure must neither open Login
        // nor clear the session.
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(new Session(app).loggedin());

        Servers.backend.reset(); // up again, and the token is no longer valid
        notis.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        // A refused token clears the flag and the stored token and opens Login, and all three
        // notifications stay listed.
        waitFor(() -> !new Session(app).loggedin());
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("token", null));
        assertEquals(3, notis.getAdapter().getItemCount());
    }

    @Test
    public void tapOpensOnlyOrderNotifications() {
        // Row 0 is an order notification for order 41; tapping it opens the order with an empty
        // statue extra.
        notis.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lin).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Order_in.class.getName(), intent.getComponent().getClassName());
        assertEquals("41", intent.getStringExtra("orderId"));
        assertEquals("", intent.getStringExtra("statue"));

        // A general notification with an empty order id, bound by hand, opens nothing when tapped.
        Noti_Adapter adapter = new Noti_Adapter(home, new ArrayList<>(Arrays.asList(new Model_noti("3", "t", "b", "general", ""))));
        Noti_Adapter.ViewHorder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.lin).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
