package com.menu.app.delivery.Core;

import android.app.Application;

import com.menu.app.delivery.R;

/**
 * The application: the backend's address and the signed-in driver's token and user id.
 */
public class Global extends Application {
    String token = "";
    String userid = "";

    public String getBase_url() {
        return getString(R.string.base_url);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLang() {
        return "ar";
    }

    /**
     * Ends (true) or keeps (false) the stored session, so the next start opens Login.
     */
    public void setLogout(boolean logout) {
        new Session(this).setLoggedin(!logout);
    }
}
