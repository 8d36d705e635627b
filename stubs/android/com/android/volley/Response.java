// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Where a request's reply and error are handed, on the main thread.
 */
public final class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
