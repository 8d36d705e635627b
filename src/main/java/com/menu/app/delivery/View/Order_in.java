/*
 * Shows one delivery order to a driver and lets the driver move it through its stages: accept or
 * reject, confirm pick-up, attach an invoice photo, report arrival and close. onCreate wires the
 * buttons, reads the order id from the intent, copies the stored token into Global and calls
 * GetData. GetData fetches the order, fills prices and the product list, and picks which panels
 * are visible from the order's status fields. Each action method sends one authenticated request
 * through the shared MySingleton queue and, after a successful response, calls GetData again so
 * the panels follow the server. Phone numbers, coordinates, the owner id and push tokens are
 * stored by GetData and read later by the call, map and chat handlers.
 */
package com.menu.app.delivery.View;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Controller.select_last_order_Adapter;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.Model.Model_items;
import com.menu.app.delivery.R;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the intent extras "orderId" (overridden by "orderid" when present), "statue", "date",
 * "name" and "image".
 */
public class Order_in extends AppCompatActivity {
    RecyclerView reasons, recyclerView_cart;
    LinearLayout near, accept, driver, dis, invoiceLinear, chat, userAddressLin, userContactLin, resturantContact;
    TextView name_del;
    ImageView call_store, store_photo;
    LinearLayout cancel_linear;
    Dialog cancel_order;
    LinearLayout status_linear, Got_order;
    EditText other;
    TextView delivary;
    /**
     * statues holds the "statue" extra; it is shown as the status text, and when it equals
     * "closed" GetData uses the closed layout whatever the server reports.
     */
    String num = "", statues = "", datee = "", namee = "", image = "";
    /**
     * Order id used in every request URL and passed to Chat as "order_id".
     */
    String orderid;
    LinearLayout confirm;

    List<Model_items> list_cart;
    select_last_order_Adapter adapter;
    TextView string_home, count, total, Total_Amount, address, charges, taxs, cash_credit, name, date, status, numm, restName, addresstitle, fees;
    Typeface my_type, my_type_bold;
    SharedPreferences sharedPreferences;
    Global global;
    private Session session;
    /**
     * addtions is scratch text that GetData rebuilds for each product; shop_id is filled from the
     * order data.
     */
    String addtions, shop_id, user_id;
    /**
     * Customer and shop coordinates default to "0", and phone numbers to empty, until GetData
     * fills them; the call handlers do nothing while a number is empty.
     */
    String lat = "0", lng = "0", user_phone = "", shop_number = "", shop_lat = "0", shop_lng = "0";
    /**
     * user_id of the order's customer, from GetData, passed to Chat as "receiver_id".
     */
    String orderOwner;
    /**
     * Copied from the order's push_notification object and forwarded to Chat; these stay null
     * until the first successful GetData.
     */
    String driverPushToken, driverDeviceType, userPushToken, userDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_in);
        numm = findViewById(R.id.num);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        my_type = Typeface.createFromAsset(getAssets(), "font.ttf");
        my_type_bold = Typeface.createFromAsset(getAssets(), "font_bold.ttf");
        ImageView BackImg = toolbar.findViewById(R.id.backImg);
        string_home = findViewById(R.id.txt);
        driver = findViewById(R.id.driver);
        dis = findViewById(R.id.dis);
        invoiceLinear = findViewById(R.id.invoice);
        chat = findViewById(R.id.chat);
        userAddressLin = findViewById(R.id.userAddress);
        userContactLin = findViewById(R.id.userContact);
        resturantContact = findViewById(R.id.resturantContact);
        name_del = findViewById(R.id.name_del);
        taxs = findViewById(R.id.taxs);
        call_store = findViewById(R.id.call_store);

        store_photo = findViewById(R.id.store_photo);
        cancel_linear = findViewById(R.id.cancel_linear);
        count = findViewById(R.id.count);
        total = findViewById(R.id.total);
        charges = findViewById(R.id.charges);
        fees = findViewById(R.id.fees);
        confirm = findViewById(R.id.confirm);

        // The pick-up button asks for confirmation and then calls Got_order(), which moves the
        // order to "shipping".
        Got_order = findViewById(R.id.Got_order);
        Got_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog Got = new Dialog(Order_in.this, android.R.style.Theme_Dialog);
                Got.setContentView(R.layout.got_dialog);
                Got.setCancelable(true);
                // A transparent window background lets the dialog layout's own shape show instead
                // of the theme's frame.
                Got.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout yes = Got.findViewById(R.id.yes);
                LinearLayout no = Got.findViewById(R.id.no);
                TextView msg = Got.findViewById(R.id.msg);
                msg.setText("هل انت متاكد من استلام الطلب ؟");

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Got.dismiss();
                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Got_order() only queues the request, so the dialog closes without
                        // waiting for the answer.
                        Got_order();
                        Got.dismiss();
                    }
                });

                Got.show();
            }
        });
        status_linear = findViewById(R.id.status_linear);
        near = findViewById(R.id.near);
        accept = findViewById(R.id.accept);

        // Reports arrival and swaps the "near" button for "confirm" at once, before the server
        // answers. The GetData call after the answer or a failure then sets the panels from the
        // real status.
        near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirm_order("driver_arrived");
                near.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
            }
        });
        // Hides the accept/reject and arrival panels and shows the pick-up button before the
        // server answers; change_status then opens Chat on success and reloads the order either
        // way.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                change_status("accept");
                confirm.setVisibility(View.GONE);
                near.setVisibility(View.GONE);
                status_linear.setVisibility(View.GONE);
                Got_order.setVisibility(View.VISIBLE);
            }
        });

        invoiceLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image's file path is handed to sendInvoice, which uploads it and
                // reloads the order.
                PickImageDialog.build(new PickSetup())
                        .setOnPickResult(new IPickResult() {
                            @Override
                            public void onPickResult(PickResult r) {
                                sendInvoice(r.getPath());
                            }
                        }).show(getSupportFragmentManager());
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the order; unlike the arrival button, the panels are not changed until
                // GetData reloads them.
                confirm_order("closed");
            }
        });
        Total_Amount = findViewById(R.id.Total_Amount);
        delivary = findViewById(R.id.delivary);
        getSupportActionBar().setTitle("");
        string_home.setText(getResources().getString(R.string.order_details));
        BackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The application object must be the Global class, or this cast throws ClassCastException.
        global = (Global) getApplicationContext();
        Intent i = getIntent();
        orderid = i.getStringExtra("orderId");
        statues = i.getStringExtra("statue");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        session = new Session(getBaseContext());
        // Must run before GetData at the end of onCreate, because every request's getHeaders reads
        // the token from Global.
        global.setToken(sharedPreferences.getString("token", ""));
        if (session.loggedin()) {
            // user_id stays null when the session is not logged in.
            user_id = sharedPreferences.getString("userid", "");
        }
        try {
            // A lower-case "orderid" extra, when present, replaces the value read from "orderId".
            if (i.getStringExtra("orderid") != null) {
                orderid = i.getStringExtra("orderid");
            }
        } catch (Exception e) {
        }
        addresstitle = findViewById(R.id.addresstitle);
        restName = findViewById(R.id.restName);
        datee = i.getStringExtra("date");
        namee = i.getStringExtra("name");
        image = i.getStringExtra("image");
        name = findViewById(R.id.name);
        date = findViewById(R.id.date);
        status = findViewById(R.id.status);


        numm.setText("#" + orderid);

        status.setText(statues);
        address = findViewById(R.id.address);
        list_cart = new ArrayList<>();
        cash_credit = findViewById(R.id.cash_credit);
        // GetData runs before recyclerView_cart is assigned below; this works because Volley
        // delivers the response later on the main thread, after onCreate has returned.
        GetData(orderid);

        recyclerView_cart = findViewById(R.id.itemsRecy);
        // A one-column grid lays the products out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView_cart.setLayoutManager(layoutManager);
        recyclerView_cart.setHasFixedSize(true);

        call_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shop_number.length() > 0) {
                    Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop_number));
                    //here the word 'tel' is important for making a call...
                    if (ActivityCompat.checkSelfPermission(Order_in.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    startActivity(callintent);
                }
            }
        });


    }

    /**
     * Uploads the image at path as the multipart file field "invoice" to the order's invoice
     * endpoint, with a progress dialog that is dismissed on both success and failure. After a
     * response with a Message it reloads the order, so once the server reports is_invoice_attached
     * = 1 the invoice panel hides and, for a shipping order, the arrival button appears.
     */
    private void sendInvoice(String path) {
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        SimpleMultiPartRequest uploadInvoiceRequest = new SimpleMultiPartRequest(Request.Method.POST, global.getBase_url() + "/orders/" + orderid + "/invoice",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        progressDialog.dismiss();
                        try {
                            JSONObject aObject = new JSONObject(s.toString());
                            final String message = aObject.getString("Message");
                            GetData(orderid);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a failed upload the dialog closes and the driver is told; no refresh
                        // is made.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                // mobile_version carries the device's API level and app_version the installed
                // versionName; if the package lookup fails, app_version is left out and the
                // request is still sent.
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    headers.put("app_version", "" + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }
        };
        // The server reads the file from the field named "invoice".
        uploadInvoiceRequest.addFile("invoice", path);
        uploadInvoiceRequest.setShouldCache(false);

        MySingleton.getInstance(this).addToRequestQueue(uploadInvoiceRequest);
    }

    /**
     * Sends a PUT with form field order_status set to statue: "driver_arrived" from the arrival
     * button and "closed" from the confirm button. The response must carry a Message; that text is
     * shown and the order is reloaded.
     */
    private void confirm_order(final String statue) {

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, global.getBase_url() + "/status/order/" + orderid + "/bydriver",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {


                        try {
                            JSONObject aObject = new JSONObject(s.toString());
                            final String message = aObject.getString("Message");
                            // The screen is reloaded after a parsed response, and after a failed
                            // request too, so an optimistic button swap does not outlast it.
                            GetData(orderid);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }


                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // the panels go back to the order's real state
                        GetData(orderid);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    headers.put("app_version", "" + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }

            // Volley form-encodes these params as the PUT body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_status", statue);
                return params;
            }

        };

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Reports that the driver has picked the order up by sending a fixed order_status of
     * "shipping" in a PUT. After a response with a Message the order is reloaded, which for an
     * accepted order shows the shipping layout with the invoice panel. On failure no message is
     * shown and no reload is made.
     */
    private void Got_order() {

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, global.getBase_url() + "/driver/receive/order_status/" + orderid,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {


                        try {
                            JSONObject aObject = new JSONObject(s.toString());
                            final String message = aObject.getString("Message");
                            GetData(orderid);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }


                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String message = volleyError.getMessage();

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    headers.put("app_version", "" + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_status", "shipping");
                return params;
            }

        };

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Posts the driver's decision for this order, "accept" or "reject", as order_driver_status
     * along with order_id. Success is judged by the Status field; in both the success and the
     * failure reply the order is reloaded.
     */
    private void change_status(final String statue) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, global.getBase_url() + "/driver/order/status",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {


                        try {
                            JSONObject aObject = new JSONObject(s.toString());
                            final String status = aObject.getString("Status");
                            // contains, not equals as in GetData, so any Status text that includes
                            // "Success" counts.
                            if (status.contains("Success")) {
                                if (statue.equals("accept")) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.accepted_successfully), Toast.LENGTH_SHORT).show();
                                    // Chat is started before the reload below returns, so it gets
                                    // the ids and push tokens from the previous GetData; if that
                                    // load has not finished they are null.
                                    Intent i = new Intent(Order_in.this, Chat.class);
                                    i.putExtra("order_id", orderid);
                                    i.putExtra("receiver_id", orderOwner);
                                    i.putExtra("driverToken", driverPushToken);
                                    i.putExtra("driverDeviceType", driverDeviceType);
                                    i.putExtra("userToken", userPushToken);
                                    i.putExtra("userDeviceType", userDeviceType);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.refused_successfully), Toast.LENGTH_SHORT).show();
                                }
                                GetData(orderid);
                            } else {

                                // A non-success reply must carry Message; without it the JSON
                                // error skips the reload and shows the exception text instead.
                                final String message = aObject.getString("Message");
                                GetData(orderid);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            }


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }


                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // the panels go back to the order's real state
                        GetData(orderid);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", orderid);
                params.put("order_driver_status", statue);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    headers.put("app_version", "" + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }

        };

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Loads one order with a GET and rebuilds the whole screen from it: price rows, stored contact
     * and location data, push tokens, panel visibility and the product list. Every action method
     * calls it again after the server answers, so it is where the screen's state is decided. On a
     * JSON error the screen keeps whatever the previous load set.
     */
    public void GetData(String order_id) {

        StringRequest orderrequest = new StringRequest(Request.Method.GET, global.getBase_url() + "/driver/order/" + order_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("orderSu", response);
                // keep only the outermost JSON object of the response body
                int startIndex = response.indexOf("{");
                int endIndex = response.lastIndexOf("}");
                // For example, a body of text{"Status":"Success",...} becomes
                // {"Status":"Success",...}; startIndex is 4 and the substring ends just after the
                // last brace.
                response = response.substring(startIndex, endIndex + 1);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" for a missing Status, which sends the reply to the else
                    // branch below.
                    String status = jsonObject.optString("Status");
                    if (status.equals("Success")) {

                        JSONObject data = jsonObject.getJSONObject("Data");

                        shop_id = data.optString("shop_id");
                        String discount = data.optString("discount");
                        String order_price_delivery = data.optString("price_delivery");
                        String payment_cash = data.optString("payment_cash");
                        String payment_card = data.optString("payment_card");
                        String main_total = data.optString("total_price");
                        String order_user_address = data.optString("user_address");
                        String order_rate_status = data.optString("order_rated");
                        String order_driver_status = data.optString("order_driver_status");
                        String payment_method_name = data.optString("payment_method_name");
                        String sales_tax = data.optString("sales_tax");
                        String service_charges = data.optString("service_charges");
                        // optInt gives 0 when the flag is absent, which is treated as no invoice
                        // attached.
                        final int is_invoice_attached = data.optInt("is_invoice_attached");


                        charges.setText(service_charges + " " + getResources().getString(R.string.ryal));
                        taxs.setText(sales_tax + " " + getResources().getString(R.string.ryal));

                        lat = data.optString("lat");
                        lng = data.optString("lng");
                        shop_lat = data.optString("shop_lat");
                        shop_lng = data.optString("shop_lng");
                        // getString throws when user_number or shop_number is missing; the catch
                        // below then ends the update, and only the views set above keep their new
                        // values.
                        user_phone = data.getString("user_number");
                        shop_number = data.getString("shop_number");
                        String order_status = data.optString("order_status");
                        String order_price_after_discount = data.optString("price_after_discount");
                        String order_price_before_discount = data.optString("price_before_discount");
                        orderOwner = data.optString("user_id");

                        // push_notification must be present as an object for the rest of the
                        // screen to be filled.
                        JSONObject fcm = data.getJSONObject("push_notification");
                        driverPushToken = fcm.optString("driver_push_token");
                        driverDeviceType = fcm.optString("driver_device_type");
                        userPushToken = fcm.optString("user_push_token");
                        userDeviceType = fcm.optString("user_device_type");

                        // The four values are parsed as doubles and added before the currency text
                        // is appended, e.g. 50 + 10 + 7.5 + 2.5 gives "70.0" followed by the ryal
                        // string with no space; each field must hold a number.
                        Total_Amount.setText(Double.parseDouble(order_price_after_discount) + Double.parseDouble(order_price_delivery) + Double.parseDouble(sales_tax)+ Double.parseDouble(service_charges) + getResources().getString(R.string.ryal));

                        // Uses the "statue" extra from the intent, not the server's order_status,
                        // so an order opened as "closed" keeps this read-only layout on every
                        // reload, with the invoice panel shown only until an invoice is attached.
                        if (statues.equals("closed")) {

                            if(is_invoice_attached == 1){
                                invoiceLinear.setVisibility(View.GONE);
                            }
                            else {
                                invoiceLinear.setVisibility(View.VISIBLE);
                            }
                            status_linear.setVisibility(View.GONE);
                            confirm.setVisibility(View.GONE);
                            Got_order.setVisibility(View.GONE);
                            near.setVisibility(View.GONE);
                            userAddressLin.setVisibility(View.VISIBLE);
                            userContactLin.setVisibility(View.VISIBLE);
                            resturantContact.setVisibility(View.VISIBLE);
                        } else {

                            // New order with no driver decision yet (driver status empty or
                            // "waiting"): only the accept/reject panel and the customer address
                            // are shown.
                            if (order_status.equals("waiting") && (order_driver_status.equals("") || order_driver_status.equals("waiting"))) {

                                status_linear.setVisibility(View.VISIBLE);
                                confirm.setVisibility(View.GONE);
                                Got_order.setVisibility(View.GONE);
                                near.setVisibility(View.GONE);
                                userAddressLin.setVisibility(View.VISIBLE);
                                userContactLin.setVisibility(View.GONE);
                                resturantContact.setVisibility(View.GONE);

                            } else if (order_status.equals("process") && order_driver_status.equals("accept")) {
                                status_linear.setVisibility(View.GONE);
                                Got_order.setVisibility(View.VISIBLE);
                                near.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                chat.setVisibility(View.VISIBLE);
                                userAddressLin.setVisibility(View.VISIBLE);
                                userContactLin.setVisibility(View.VISIBLE);
                                resturantContact.setVisibility(View.VISIBLE);

                            } else if (order_status.equals("shipping") && order_driver_status.equals("accept")) {

                                status_linear.setVisibility(View.GONE);
                                Got_order.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                chat.setVisibility(View.VISIBLE);
                                userAddressLin.setVisibility(View.VISIBLE);
                                resturantContact.setVisibility(View.VISIBLE);
                                userContactLin.setVisibility(View.VISIBLE);
                                if(is_invoice_attached == 1){
                                    invoiceLinear.setVisibility(View.GONE);
                                    near.setVisibility(View.VISIBLE);
                                }
                                else {
                                    invoiceLinear.setVisibility(View.VISIBLE);
                                }

                            } else if (order_status.equals("driver_arrived")) {

                                status_linear.setVisibility(View.GONE);
                                Got_order.setVisibility(View.GONE);
                                confirm.setVisibility(View.VISIBLE);
                                near.setVisibility(View.GONE);
                                chat.setVisibility(View.VISIBLE);
                                invoiceLinear.setVisibility(View.GONE);
                                userAddressLin.setVisibility(View.VISIBLE);
                                userContactLin.setVisibility(View.VISIBLE);
                                resturantContact.setVisibility(View.VISIBLE);
                            }

                            else if (order_status.equals("closed")) {

                                status_linear.setVisibility(View.GONE);
                                Got_order.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                near.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                invoiceLinear.setVisibility(View.GONE);
                                userAddressLin.setVisibility(View.VISIBLE);
                                userContactLin.setVisibility(View.VISIBLE);
                                resturantContact.setVisibility(View.VISIBLE);
                            }
                            else {
                                resturantContact.setVisibility(View.GONE);
                                status_linear.setVisibility(View.GONE);
                                Got_order.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                near.setVisibility(View.GONE);
                                chat.setVisibility(View.GONE);
                                invoiceLinear.setVisibility(View.GONE);
                                userAddressLin.setVisibility(View.GONE);
                                userContactLin.setVisibility(View.GONE);
                            }
                        }
                        // Only the exact string "0" hides the discount row; "0.00" or an empty
                        // value keeps it shown with that text.
                        if (discount.equals("0")) {
                            dis.setVisibility(View.GONE);
                        } else {
                            fees.setText(discount + " " + getResources().getString(R.string.ryal));
                        }
                        total.setText(order_price_before_discount + " " + getResources().getString(R.string.ryal));
                        delivary.setText(order_price_delivery + " " + getResources().getString(R.string.ryal));
                        address.setText(order_user_address);

                        restName.setText(data.getString("shop_name"));

                        cash_credit.setText(payment_method_name);

                        JSONArray products = data.getJSONArray("products");
                        // Cleared so that a reload replaces the products instead of adding to
                        // them; a new adapter is attached below on every reload.
                        list_cart.clear();
                        for (int j = 0; j < products.length(); j++) {
                            JSONObject product = products.getJSONObject(j);
                            String product_price = product.getString("product_price");
                            String product_quantity = product.getString("count");
                            String product_name = product.getString("product_name");
                            String product_size = product.getString("product_size");
                            JSONArray product_additions = product.getJSONArray("addition");
                            String product_price_after_total_discount = product.optString("product_price_after_discount");
                            String product_price_total_additions = product.optString("product_price_total_additions");

                            // Builds the label followed by the addition names joined by commas,
                            // e.g. the label plus "Cheese,Olives" for two additions; with no
                            // additions the text is reset to "" so no bare label is shown.
                            addtions = getResources().getString(R.string.addtions);

                            for (int a = 0; a < product_additions.length(); a++) {
                                JSONObject addition = product_additions.getJSONObject(a);
                                String additions_name = addition.getString("product_addition_name");
                                if (a == 0) {
                                    addtions = addtions + additions_name;
                                } else {
                                    addtions = addtions + "," + additions_name;
                                }

                            }
                            if (product_additions.length() == 0) {
                                addtions = "";
                            }
                            // The Model_items arguments go in this order: quantity, additions
                            // text, size, price, name.
                            list_cart.add(new Model_items(product_quantity, addtions, product_size, product_price + "", product_name));


                        }

                        adapter = new select_last_order_Adapter(Order_in.this, list_cart);
                        recyclerView_cart.setAdapter(adapter);


                    } else {

                        // A non-success reply shows the server's Message and leaves the screen as
                        // it was.
                        String message = jsonObject.optString("Message");
                        Toast.makeText(Order_in.this, message, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the toast, panels and list keep their
                    // previous state.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A refused token clears the stored area and city and opens Login. commit writes
                // synchronously, before Login starts. Other failures leave the screen as it is.
                if (!(error instanceof AuthFailureError)) {
                    return;
                }
                try {
                    SharedPreferences.Editor areaEdit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    areaEdit.putString("AreaID", "");
                    areaEdit.putString("AreaName", "");
                    areaEdit.putString("CityID", "");
                    areaEdit.putString("CityName", "");
                    areaEdit.commit();

                } catch (Exception e) {

                }
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);


            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + global.getToken());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                headers.put("Accept-Language", global.getLang());
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    headers.put("app_version", "" + version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }

        };

        // Turns off Volley's response cache for this GET, so each reload reads the current status
        // from the server instead of a stored copy.
        orderrequest.setShouldCache(false);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(orderrequest);

    }

    /**
     * Opens the customer's location in a maps app; resolveActivity returns null when no app can
     * handle the link, and the tap then does nothing instead of throwing.
     */
    public void maps(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For example, lat "24.7" and lng "46.6" give the query loc:24.7,46.6; before GetData has
        // loaded, the link points at 0,0.
        intent.setData(Uri.parse("http://maps.google.com/maps?q=loc:" + lat + "," + lng));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Dials the customer's number from GetData; nothing happens while it is empty.
     */
    public void call(View view) {
        if (user_phone.length() > 0) {

            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                // The permission request is asynchronous, so the check just below normally still
                // sees it missing and returns; the driver taps again once it is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user_phone));
                //here the word 'tel' is important for making a call...
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callintent);
                return;
            } else {

                // With CALL_PHONE granted the call starts straight away.
                Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user_phone));
                //here the word 'tel' is important for making a call...
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callintent);
            }


        }
    }

    /**
     * Public with a single View parameter, the form an android:onClick handler needs; sends the
     * accept decision without changing any panels first.
     */
    public void accept(View view) {
        change_status("accept");
    }

    public void cancel_order(View view) {
        // Sends the reject decision; the success reply shows the refused message and reloads the
        // order.
        change_status("reject");
    }

    /**
     * Same as maps, but for the restaurant's coordinates from GetData.
     */
    public void mapss(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://maps.google.com/maps?q=loc:" + shop_lat + "," + shop_lng));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Same flow as call, but dials the restaurant's number from GetData.
     */
    public void call2(View view) {
        if (shop_number.length() > 0) {

            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop_number));
                //here the word 'tel' is important for making a call...
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callintent);
                return;
            } else {

                Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop_number));
                //here the word 'tel' is important for making a call...
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callintent);
            }


        }
    }

    /**
     * Opens Chat with the same extras as after accepting, taken from the last GetData; before that
     * load they are null.
     */
    public void support(View view) {
        Intent i = new Intent(this, Chat.class);
        i.putExtra("order_id", orderid);
        i.putExtra("receiver_id", orderOwner);
        i.putExtra("driverToken", driverPushToken);
        i.putExtra("driverDeviceType", driverDeviceType);
        i.putExtra("userToken", userPushToken);
        i.putExtra("userDeviceType", userDeviceType);
        startActivity(i);
    }
}
