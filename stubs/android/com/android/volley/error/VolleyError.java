// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley.error;

/**
 * A request that got no usable answer.
 */
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
