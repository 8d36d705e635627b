/*
 * Lets a signed-in driver ask the server to change their mobile number and then hands over to the
 * code-confirmation screen. The number typed into phone is checked by confirm(), which calls
 * send() only for a 9-character entry. send() posts the number with the session token stored on
 * Global. A success reply opens confirm_mobile with the verification code the server returned. An
 * authorization failure instead wipes the stored area, city, user id and token and opens Login.
 */
package com.menu.app.delivery.View;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Change_mop extends AppCompatActivity {

    TextView string_home;
    Dialog change_pass_dialog;
    Typeface my_type;
    Typeface my_type_bold;
    Global global;
    EditText phone;
    /**
     * Only confirm is named here; the other layouts are declared but not assigned in this class.
     */
    LinearLayout confirm,try_again,tryy_again ,go_register,resend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        my_type = Typeface.createFromAsset(getAssets(),"font.ttf");
        my_type_bold = Typeface.createFromAsset(getAssets(),"font_bold.ttf");
        ImageView back_img= toolbar.findViewById(R.id.backImg);
        string_home = findViewById(R.id.txt);
        getSupportActionBar().setTitle("");
        string_home.setText(getResources().getString(R.string.change_phone));
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Global is the application object; it supplies the base URL, token and language used by
        // send() and is cleared on an authorization failure.
        global = ((Global) getApplicationContext());
        phone = findViewById(R.id.phone);
        phone.setTypeface(my_type);
    }
    /**
     * Click handler for the confirm button. An empty field and any length other than 9 each show a
     * different toast, so a 10-character entry is rejected without a request. Only the length is
     * checked, not the characters.
     */
    public  void  confirm(View view){
        // Fades the pressed view from full to 80% opacity as touch feedback.
        view.startAnimation(new AlphaAnimation(1F, 0.8F));

        if (phone.getText().toString().length()==0) {
            Toast.makeText(this, getResources().getString(R.string.please_write_phone), Toast.LENGTH_LONG).show();
        }else if (phone.getText().toString().length()==9){
                send();
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_write_valid_phone), Toast.LENGTH_LONG).show();
        }


    }
    public void send() {
        // The dialog is neither indeterminate nor cancelable, so the screen stays blocked until
        // the success, parse-failure or error callback dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, global.getBase_url()+"/change/mobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loading.dismiss();
                    JSONObject json = new JSONObject(response.toString());
                    String Status = json.getString("Status");
                    String Message = json.getString("Message");
                    Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_LONG).show();
                    // A substring match, so any Status value containing "Success" counts. Any
                    // other status only shows the server's Message toast and stays on this screen.
                    if (Status.contains("Success")) {
                        Intent intent = new Intent(getApplicationContext(), confirm_mobile.class);
                        // The verification code comes from Data.number_verify. The typed number is
                        // passed under the "email" key and "type" set to "change_mop" tells
                        // confirm_mobile which flow it is finishing.
                        JSONObject data = json.getJSONObject("Data");
                        intent.putExtra("code", data.getString("number_verify"));
                        intent.putExtra("type", "change_mop");
                        intent.putExtra("email", phone.getText().toString());
                        startActivity(intent);

                    }

                } catch (Exception e) {
                    loading.dismiss();
                    Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // only a refused token ends the session
                if (!(error instanceof AuthFailureError)) {
                    return;
                }
                // Clears the saved area and city choices so the next session starts without them.
                // Any exception from the preferences is swallowed so the logout below still runs.
                try {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("AreaID", "");
                    edit.putString("AreaName", "");
                    edit.putString("CityID", "");
                    edit.putString("CityName", "");
                    edit.commit();
                }catch (Exception e){
                }
                global.setUserid("");
                global.setToken("");
                // Clearing the user id and token and raising the logout flag on Global happens
                // before Login starts, so later requests carry no stale session.
                global.setLogout(true);
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                headers.put("mobile_version", Build.VERSION.SDK_INT + "");

                try {
                    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    headers.put("app_version", versionName + "");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> Params = new HashMap<String, String>();
                Params.put("mobile_number", phone.getText().toString());
                Params.put("user_type", "driver");

                return Params;
            }


        };
        // Keeps the reply out of Volley's cache, so each press reaches the server and gets a fresh
        // verification code.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
