// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley.error;

/**
 * Thrown by getHeaders() or getParams() when a request can't be signed, and handed to the error
 * listener when the server refuses the request's credentials (HTTP 401 or 403).
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
