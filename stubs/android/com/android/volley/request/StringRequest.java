// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * A request whose reply is handed on as text (UTF-8).
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseNetworkResponse(byte[] data) {
        return new String(data, Charset.forName("UTF-8"));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
