/*
 * Signs the driver in. login checks that both fields are filled, then send posts phone and
 * password to the driver login endpoint. A Success reply stores the token and user id in default
 * preferences, sets the session flag and Global, and starts the home screen. Any other reply, a
 * parse failure or a network error shows a toast and leaves this screen open. The stored token and
 * user id are what SplashActivity reads back on later starts.
 */
package com.menu.app.delivery.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The driver signs in with phone and password; the session is kept for the next start.
 */
public class Login extends AppCompatActivity {
    EditText phone, password;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        global = (Global) getApplicationContext();
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
    }

    /**
     * Takes a View so the layout can bind it as a click handler. The phone is checked first, so
     * with both fields empty only the phone message shows; no length or format check is made here.
     */
    public void login(View view) {
        if (phone.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.please_write_phone), Toast.LENGTH_LONG).show();
        } else if (password.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.please_write_password), Toast.LENGTH_LONG).show();
        } else {
            send();
        }
    }

    private void send() {
        // getParams below sends phone and password as form fields, read from the EditTexts when
        // the request body is built.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, global.getBase_url() + "/driver/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("Status").equals("Success")) {
                        JSONObject data = json.getJSONObject("Data");
                        // Preferences and the session flag are written before leaving because
                        // SplashActivity checks the flag on start and copies the token and user id
                        // from default preferences into Global.
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        edit.putString("token", data.getString("token"));
                        edit.putString("userid", data.getString("user_id"));
                        edit.commit();
                        new Session(getApplicationContext()).setLoggedin(true);
                        global.setToken(data.getString("token"));
                        global.setUserid(data.getString("user_id"));
                        Intent intent = new Intent(Login.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // finish removes Login, so pressing back on the home does not return here.
                        finish();
                    } else {
                        // A reply without Success shows the server's Message; a reply that lacks
                        // Status or Message throws and lands in the catch below, which shows the
                        // exception's message instead.
                        Toast.makeText(getApplicationContext(), json.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone.getText().toString());
                params.put("password", password.getText().toString());
                return params;
            }
        };
        // Caching is off, so each sign-in reaches the server.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
