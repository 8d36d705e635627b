package com.menu.app.delivery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.Core.Session;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Servers;

/**
 * Starts the stand-in servers once, puts the backend back to its data file before each test, and
 * waits for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Global app;

    @Before
    public void startServers() throws Exception {
        Servers.start();
        Servers.backend.reset();
        app = (Global) RuntimeEnvironment.getApplication();
    }

    /** The session that Login leaves behind, with a token that the backend issued. */
    protected void signIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("token", Servers.backend.signIn("512345678", "123456"))
                .putString("userid", "7")
                .commit();
        new Session(app).setLoggedin(true);
    }

    /** Runs the main looper until the condition holds, 30 s at most. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Waits until every request sent so far has had its answer: the queue answers in order. */
    protected void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        MySingleton.getInstance(app).addToRequestQueue(new StringRequest(Request.Method.GET, app.getBase_url() + "/photos/none",
                response -> done.set(true), error -> done.set(true)));
        waitFor(done::get);
    }

    /** Clicks the view under root that shows this text, as the driver would. */
    protected static boolean clickText(View root, int text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(root.getResources().getString(text))) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
