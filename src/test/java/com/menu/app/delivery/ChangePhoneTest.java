/*
 * Tests the phone change flow. open signs in, starts the home so Global holds the token, then
 * opens Change_mop; send types a number and clicks the send button. The tests cover a valid number
 * reaching confirm_mobile with a four-digit code, the local and server checks on the number,
 * signing out only on a refused token, and confirm_mobile's code check.
 */
package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.View.Change_mop;
import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.SplashActivity;
import com.menu.app.delivery.View.confirm_mobile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

/** A new phone number and its code. */
public class ChangePhoneTest extends AppTest {
    Change_mop change;
    EditText phone;

    @Before
    public void open() throws Exception {
        signIn();
        Robolectric.buildActivity(SplashActivity.class).setup(); // the home puts the token in Global
        change = Robolectric.buildActivity(Change_mop.class).setup().get();
        phone = change.findViewById(R.id.phone);
    }

    private void send(String number) {
        phone.setText(number);
        // clickText finds the button by its visible text, and assertTrue fails the test when no
        // view shows that label.
        assertTrue(clickText(change.getWindow().getDecorView(), R.string.send));
    }

    @Test
    public void nineDigitsGetACodeToConfirm() throws Exception {
        send("598765432");
        // The request is answered asynchronously, so the test waits for a started activity before
        // it reads the toast and the intent.
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals("تم إرسال كود التفعيل", ShadowToast.getTextOfLatestToast());
        Intent confirm = shadowOf(change).getNextStartedActivity();
        assertEquals(confirm_mobile.class.getName(), confirm.getComponent().getClassName());
        // Only the code's form, four digits, is checked; confirm_mobile compares the typed code
        // against this same extra.
        assertTrue(confirm.getStringExtra("code").matches("\\d{4}"));
        assertEquals("change_mop", confirm.getStringExtra("type"));
        // The new number travels in the email extra.
        assertEquals("598765432", confirm.getStringExtra("email"));
    }

    @Test
    public void numberRules() throws Exception {
        // Empty and eight-digit input are refused before any request, so their toasts appear at
        // once; the nine-character value passes the local length check and the server refuses it,
        // which makes the third toast.
        send("");
        assertEquals(app.getString(R.string.please_write_phone), ShadowToast.getTextOfLatestToast());
        send("59876543");
        assertEquals(app.getString(R.string.please_write_valid_phone), ShadowToast.getTextOfLatestToast());
        send("59876543x"); // nine characters, refused by the server
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("رقم الجوال غير صحيح", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void onlyARefusedTokenSignsOut() throws Exception {
        Servers.backend.down = true; // a server in trouble leaves the session as it is
        send("598765432");
        // settle waits until the queue has answered the failed request, so the checks below see
        // its outcome and not a pending call.
        settle();
        assertNull(shadowOf(change).getNextStartedActivity());
        assertTrue(new Session(app).loggedin());

        Servers.backend.reset(); // up again, and the token is no longer valid
        send("598765432");
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // After a refused token, the session flag and the token in Global are both cleared.
        assertFalse(new Session(app).loggedin());
        assertEquals("", app.getToken());
    }

    @Test
    public void confirmTheCode() {
        // The code extra is set directly, so this test needs no server.
        Intent intent = new Intent(app, confirm_mobile.class).putExtra("code", "4821").putExtra("type", "change_mop");
        confirm_mobile confirm = Robolectric.buildActivity(confirm_mobile.class, intent).setup().get();
        EditText code = confirm.findViewById(R.id.code);
        code.setText("1111");
        assertTrue(clickText(confirm.getWindow().getDecorView(), R.string.confirm));
        assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the screen open so the driver can try again.
        assertFalse(confirm.isFinishing());
        code.setText("4821");
        clickText(confirm.getWindow().getDecorView(), R.string.confirm);
        assertEquals(app.getString(R.string.phone_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }
}
