/*
 * Stores and reads one boolean under the key loggedInmode in the private preferences file named
 * session. An unset flag reads as false, so a fresh install counts as signed out.
 */
package com.menu.app.delivery.Core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in flag, kept in SharedPreferences across starts.
 */
public class Session {
    SharedPreferences prefs;

    public Session(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void setLoggedin(boolean loggedin) {
        prefs.edit().putBoolean("loggedInmode", loggedin).commit();
    }

    public boolean loggedin() {
        return prefs.getBoolean("loggedInmode", false);
    }
}
