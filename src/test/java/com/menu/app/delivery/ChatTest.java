/*
 * Tests the Chat screen against a chat server over socket.io, with a second client acting as the
 * customer. open starts Chat for order 41 as driver 7 and waits for the status dot to get a
 * background, which shows the server answered its login. The tests cover the online dot, messages
 * in both directions, the back dialog with and without goHome, and the driver leaving the server
 * when the screen is destroyed.
 */
package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.menu.app.delivery.View.Chat;
import com.menu.app.delivery.View.SplashActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat with the customer, through the chat server; a second client is the customer. */
public class ChatTest extends AppTest {
    /**
     * Socket callbacks add to these lists from the client's own threads while the test reads them
     * on the main thread, so the lists are copy-on-write.
     */
    final List<JSONObject> statuses = new CopyOnWriteArrayList<>();
    final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    Socket customer;

    @After
    public void leave() {
        if (customer != null) {
            customer.disconnect();
        }
    }

    private Chat open(String customerId, boolean goHome) throws Exception {
        // The messages checked below carry sender id 7, which Chat takes from this Global value,
        // so it is set before the activity starts.
        app.setUserid("7");
        Intent intent = new Intent(app, Chat.class).putExtra("order_id", "41").putExtra("receiver_id", customerId).putExtra("goHome", goHome);
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        waitFor(() -> chat.findViewById(R.id.statusUser).getBackground() != null); // the server has its login
        return chat;
    }

    /** The customer joins, and is known to the server once it answers the customer's own check. */
    private void customerJoins(String id) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives the customer its own connection instead of one shared with the app.
        options.forceNew = true;
        customer = IO.socket("http://chat.example:7295/", options);
        customer.on("get_status", args -> statuses.add((JSONObject) args[0]));
        customer.on("msg_output", args -> messages.add((JSONObject) args[0]));
        customer.connect();
        customer.emit("login", new JSONObject().put("sender_id", id));
        check(id);
    }

    private void check(String id) throws Exception {
        int before = statuses.size();
        customer.emit("check_status", new JSONObject().put("sender_id", "0").put("receiver_id", id));
        waitFor(() -> statuses.size() > before);
    }

    private static int dot(Chat chat) {
        return shadowOf(chat.findViewById(R.id.statusUser).getBackground()).getCreatedFromResId();
    }

    @Test
    public void statusDotShowsWhetherTheCustomerIsOnline() throws Exception {
        // The customer is offline when the screen opens, so the first status shows red.
        Chat chat = open("31", false);
        assertEquals(R.drawable.round_red, dot(chat));
        customerJoins("31");
        // Sending with an empty box shows the write_msg toast and also sends a new status check,
        // which now turns the dot green.
        clickText(chat.getWindow().getDecorView(), R.string.send); // asks again
        waitFor(() -> dot(chat) == R.drawable.round_green);
        assertEquals(app.getString(R.string.write_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        customerJoins("21");
        Chat chat = open("21", false);
        RecyclerView rows = chat.findViewById(R.id.chatRecycler);
        // The customer addresses driver 7 for order 41, matching the ids that open sets, so Chat
        // shows the message in row 0 with the reply colour.
        customer.emit("msg_input", new JSONObject().put("sender_id", "21").put("receiver_id", "7").put("order_id", "41").put("message", "مرحبا"));
        waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null);
        assertRow(rows, 0, "مرحبا", R.color.bubble_replay);

        EditText msgData = chat.findViewById(R.id.msgData);
        msgData.setText("في الطريق");
        clickText(chat.getWindow().getDecorView(), R.string.send);
        // The box is cleared at once, before the server relays the message.
        assertEquals("", msgData.getText().toString());
        waitFor(() -> messages.size() == 1 && rows.findViewHolderForAdapterPosition(1) != null);
        assertRow(rows, 1, "في الطريق", R.color.bubble_send);
        // The customer's copy carries the driver's id as sender, so the message went through the
        // server.
        assertEquals("7", messages.get(0).getString("sender_id"));
        assertEquals("في الطريق", messages.get(0).getString("message"));
    }

    private void assertRow(RecyclerView rows, int position, String text, int colour) {
        TextView msg = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.msg);
        assertEquals(text, msg.getText().toString());
        assertEquals(app.getResources().getColor(colour), ((ColorDrawable) msg.getBackground()).getColor());
    }

    @Test
    public void backAsksThenLeaves() throws Exception {
        Chat stay = open("22", false);
        // The back arrow and the system back key open the same close_chat dialog; No dismisses it
        // and keeps the screen open.
        stay.findViewById(R.id.backImg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.close_chat), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(stay.isFinishing());
        stay.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(stay.isFinishing());
        // With goHome false, Yes only finishes Chat and starts nothing.
        assertNull(shadowOf(stay).getNextStartedActivity());

        customerJoins("22");
        // With goHome true, Yes also starts the home screen, and the driver leaves the server.
        Chat home = open("22", true);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        driverIs("0"); // the server let the driver go
    }

    @Test
    public void closingTheScreenAnyOtherWayLeavesTheChat() throws Exception {
        customerJoins("24");
        app.setUserid("7");
        // No order_id or goHome extra is given, yet the driver must still log in and show as
        // online, status 1.
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class).putExtra("receiver_id", "24")).setup();
        driverIs("1");
        // destroy ends the activity without back or the dialog, and the server must then report
        // the driver as 0.
        chat.destroy();
        driverIs("0");
    }

    private void driverIs(String status) throws Exception {
        // Each poll asks the server again, because an earlier status reply may predate the change.
        waitFor(() -> {
            check("7");
            return statuses.get(statuses.size() - 1).getString("status").equals(status);
        });
    }
}
