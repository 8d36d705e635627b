/*
 * Launcher and home screen. Without the stored session flag it opens Login and finishes at once.
 * Otherwise it copies the token and user id from default preferences into Global and loads two
 * lists, orders and notifications, each through get with the bearer token. Each successful reply
 * is parsed from its Data array into model objects and shown through its adapter. A refused token
 * from either call ends the session and opens Login.
 */
package com.menu.app.delivery.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Controller.Noti_Adapter;
import com.menu.app.delivery.Controller.Order_Adapter;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.Model.Model_Order;
import com.menu.app.delivery.Model.Model_noti;
import com.menu.app.delivery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher and the home. Without a session it opens Login; with one it lists the driver's
 * orders and notifications.
 */
public class SplashActivity extends AppCompatActivity {
    Global global;
    RecyclerView orders, notis;
    List<Model_Order> list_orders = new ArrayList<>();
    List<Model_noti> list_noti = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return is needed because the rest of onCreate sets up Global and the layout and
        // sends requests, none of which should run without a session.
        if (!new Session(getApplicationContext()).loggedin()) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        global = (Global) getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Global keeps the token only in memory, so it is reloaded here on each start; a missing
        // key gives an empty string.
        global.setToken(sharedPreferences.getString("token", ""));
        global.setUserid(sharedPreferences.getString("userid", ""));
        setContentView(R.layout.activity_splash);
        orders = findViewById(R.id.orders);
        // A span count of 1 makes each grid a single-column list.
        orders.setLayoutManager(new GridLayoutManager(this, 1));
        notis = findViewById(R.id.notis);
        notis.setLayoutManager(new GridLayoutManager(this, 1));

        get("/driver/orders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Fields are read by the server's keys; any missing key throws JSONException,
                    // which is only printed, so the adapter is never set and the list stays empty.
                    JSONArray data = new JSONObject(response).getJSONArray("Data");
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject order = data.getJSONObject(j);
                        list_orders.add(new Model_Order(order.getString("order_id"), order.getString("shop_name"), order.getString("shop_photo"),
                                order.getString("user_address"), order.getString("created_at"), order.getString("order_status"), order.getString("order_driver_status")));
                    }
                    // The adapter is built once, after the loop, over the whole list; list_orders
                    // is a field, so a second reply would append to the rows already there.
                    orders.setAdapter(new Order_Adapter(SplashActivity.this, list_orders));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        get("/driver/push_notification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("Data");
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject noti = data.getJSONObject(j);
                        // Works like the orders call; order_id is read for every notification, so
                        // the key must be present even when its value is empty.
                        list_noti.add(new Model_noti(noti.getString("push_not_id"), noti.getString("not_title"), noti.getString("not_body"),
                                noti.getString("not_type"), noti.getString("order_id")));
                    }
                    notis.setAdapter(new Noti_Adapter(SplashActivity.this, list_noti));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one list of the driver's; a refused token ends the session and opens Login.
     */
    private void get(String path, Response.Listener<String> listener) {
        // getHeaders runs when the queue sends the request, so Global must hold the token by then,
        // and onCreate sets it before calling get.
        StringRequest request = new StringRequest(Request.Method.GET, global.getBase_url() + path, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // both lists fail together when the token is refused: Login opens once
                if (error instanceof AuthFailureError && !isFinishing()) {
                    // Only the session flag is cleared, and that flag is all the next start checks
                    // before opening Login; other errors, such as a server failure, do nothing, so
                    // the session stays and the list stays empty.
                    global.setLogout(true);
                    startActivity(new Intent(SplashActivity.this, Login.class));
                    finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + global.getToken());
                // Accept asks for JSON; Accept-Language comes from getLang, which always returns
                // ar.
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                return headers;
            }
        };
        // Caching is off, so each start fetches fresh lists.
        request.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Takes a View so the layout can bind it as a click handler; it opens the phone change screen.
     */
    public void change_mop(View view) {
        startActivity(new Intent(this, Change_mop.class));
    }
}
