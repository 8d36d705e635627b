/*
 * Lists the driver's push notifications with their title and body. Tapping an order notification
 * opens the order screen. The delete icon posts a delete request through the shared request queue,
 * and the row leaves the list only when the server answers with Status Success. If that request
 * fails with an auth error, the stored token and user id are cleared, the session is marked logged
 * out and the login screen opens. Each row plays a grow-in animation every time it is bound.
 */
package com.menu.app.delivery.Controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Core.MySingleton;
import com.menu.app.delivery.Core.Session;
import com.menu.app.delivery.Model.Model_noti;
import com.menu.app.delivery.R;
import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.Order_in;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Noti_Adapter extends RecyclerView.Adapter<Noti_Adapter.ViewHorder> {
    private static final int FADE_DURATION = 300;
    Context context;
    List<Model_noti> list = new ArrayList();
    Global global;

    public class ViewHorder extends RecyclerView.ViewHolder {
        ImageView del;
        TextView des;
        LinearLayout lin;
        TextView title;

        public ViewHorder(View v) {
            super(v);
            this.title = v.findViewById(R.id.title);
            this.des = v.findViewById(R.id.des);
            this.lin = v.findViewById(R.id.lin);
            this.del = v.findViewById(R.id.del);
        }
    }

    public Noti_Adapter(Context context, List<Model_noti> list) {
        this.context = context;
        this.list = list;
        this.global = (Global) context.getApplicationContext();
    }

    public ViewHorder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the cell's own root layout_ attributes from XML are not applied when
        // it is inflated.
        return new ViewHorder(LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_cell, null));
    }

    public void onBindViewHolder(ViewHorder holder, final int position) {
        final Model_noti data = this.list.get(position);
        holder.title.setText(data.getNot_title());
        holder.des.setText(data.getNot_body());
        // Delete uses the id of the notification bound here; its row is found when the server answers.
        holder.del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Noti_Adapter.this.deletenoti(data.getPush_not_id(), data);
            }
        });
        holder.lin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only notifications of type "order" react to a tap; any other type ignores it.
                if (data.getNot_type().equals("order")) {
                    Intent intent = new Intent(Noti_Adapter.this.context, Order_in.class);
                    // The adapter's context may not be an activity, so the screen is started in a
                    // new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("orderId", data.getOrder_id());
                    // An empty status is passed here, whereas the order list passes the order's
                    // current status.
                    intent.putExtra("statue", "");
                    Noti_Adapter.this.context.startActivity(intent);
                }
            }
        });
        setFadeAnimation(holder.itemView);
    }

    private void deletenoti(final String id, final Model_noti row) {
        // For id 42 the request posts to base_url + "/driver/push_notification/42/delete", with no
        // body.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, this.global.getBase_url() + "/driver/push_notification/" + id + "/delete", new Response.Listener<String>() {
            public void onResponse(String s) {
                try {
                    // only the JSON object part of the response body is parsed
                    final int Pos = Noti_Adapter.this.list.indexOf(row);
                    // The row is looked up again by object because other rows may have been
                    // removed while the request was in flight. A result of -1, for example after
                    // clearRecyle, leaves the list alone. For the body xy{"Status":"Success"} the
                    // substring is {"Status":"Success"}, which passes the check.
                    if (Pos >= 0 && new JSONObject(s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1)).optString("Status").equals("Success")) {
                        Noti_Adapter.this.list.remove(Pos);
                        Noti_Adapter.this.notifyItemRemoved(Pos);
                        // Refreshes the rows from the removed position onward so they redraw in
                        // their shifted places.
                        Noti_Adapter.this.notifyItemRangeChanged(Pos, Noti_Adapter.this.list.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // a refused token clears the session and returns to the login screen
                if (!(error instanceof AuthFailureError)) {
                    return;
                }
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Noti_Adapter.this.context.getApplicationContext()).edit();
                    editor.putString("token", "");
                    editor.putString("userid", "");
                    new Session(Noti_Adapter.this.context.getApplicationContext()).setLoggedin(false);
                    // commit writes the cleared token and user id before the login screen starts.
                    editor.commit();
                } catch (Exception e) {
                }
                Intent intent = new Intent(Noti_Adapter.this.context, Login.class);
                Noti_Adapter.this.context.startActivity(intent);
            }
        }) {
            // Sent with each delete request: the bearer token from Global, a fixed Accept-Language
            // of "1", a JSON Accept header, the platform SDK level and the app's version name.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Accept-Language", "1");
                headers.put("Authorization", "Bearer  " + Noti_Adapter.this.global.getToken());
                headers.put("Accept", "application/json");
                headers.put("mobile_version", "" + Build.VERSION.SDK_INT);
                try {
                    // If the package lookup fails, the app_version header is left out and the
                    // request still goes.
                    headers.put("app_version", "" + Noti_Adapter.this.context.getPackageManager().getPackageInfo(Noti_Adapter.this.context.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return headers;
            }
        };
        // The response to this POST is not stored in Volley's cache.
        jsonObjReq.setShouldCache(false);
        MySingleton.getInstance(this.context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Grows the view from zero to full size on both axes about its centre over FADE_DURATION
     * milliseconds.
     */
    private void setFadeAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Empties the same list object the caller passed in, then redraws.
     */
    public void clearRecyle() {
        this.list.clear();
        notifyDataSetChanged();
    }
}
