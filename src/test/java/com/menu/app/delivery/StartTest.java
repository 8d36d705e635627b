/*
 * Checks how SplashActivity routes on launch and how Login stores a session, against the backend
 * in stubs.Servers. Without a session, the splash hands over to Login and finishes; with one, it
 * stays as the home and loads its two lists. A failing server must leave the session, while a
 * refused token ends it. A good sign-in writes token and userid to the default preferences and to
 * app, then returns to the splash.
 */
package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.View.Change_mop;
import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

/** The launcher, the home and the sign-in. */
public class StartTest extends AppTest {
    @Test
    public void withoutSessionOpensLogin() {
        // Nothing is signed in, and the assertions follow setup() with no wait, so the Login start
        // and the finish must already have happened during setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withSessionIsHome() throws Exception {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // app and the default preferences must hold the same token.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""), app.getToken());
        assertEquals("7", app.getUserid());
        RecyclerView orders = splash.findViewById(R.id.orders);
        RecyclerView notis = splash.findViewById(R.id.notis);
        // The adapters may still be null right after setup, so the test waits for both before
        // counting the 7 orders and 3 notifications.
        waitFor(() -> orders.getAdapter() != null && notis.getAdapter() != null);
        assertEquals(7, orders.getAdapter().getItemCount());
        assertEquals(3, notis.getAdapter().getItemCount());
        assertTrue(clickText(splash.getWindow().getDecorView(), R.string.change_phone));
        assertEquals(Change_mop.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyARefusedTokenEndsTheSession() throws Exception {
        signIn();
        Servers.backend.down = true; // a server in trouble: the home stays
        SplashActivity troubled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        assertFalse(troubled.isFinishing());
        // A fresh Session is built for each check, so the result does not depend on any instance
        // the activity holds.
        assertTrue(new Session(app).loggedin());

        Servers.backend.reset(); // up again, and the token is no longer valid
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing is the signal to wait on; the Login start and the ended Session are checked
        // only after it.
        waitFor(refused::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new Session(app).loggedin());
    }

    @Test
    public void signInStoresTheSessionAndGoesHome() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("512345678");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // The login button is found by its text; once the reply is handled, Login finishes and
        // starts SplashActivity.
        assertTrue(clickText(login.getWindow().getDecorView(), R.string.login));
        waitFor(login::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only the token's length, 36 characters, is checked; the next line ties the preferences
        // and app to the same value.
        assertEquals(36, prefs.getString("token", "").length());
        assertEquals(prefs.getString("token", ""), app.getToken());
        assertEquals("7", prefs.getString("userid", ""));
        assertEquals("7", app.getUserid());
        assertTrue(new Session(app).loggedin());
    }

    @Test
    public void signInRefusals() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText phone = login.findViewById(R.id.phone);
        // With both fields empty, only the phone is reported, so the phone check comes before the
        // password check.
        phone.setText("");
        login.login(null);
        assertEquals(app.getString(R.string.please_write_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("512345678");
        login.login(null);
        assertEquals(app.getString(R.string.please_write_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.login(null);
        // The first two toasts appear at once; waiting for a count of three makes sure the
        // server's answer is a new toast, not the last one read again.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("رقم الجوال أو كلمة المرور غير صحيحة", ShadowToast.getTextOfLatestToast());
        assertFalse(new Session(app).loggedin());
        assertFalse(login.isFinishing());
    }
}
