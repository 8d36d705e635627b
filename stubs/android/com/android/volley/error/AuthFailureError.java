// Stand-in for the volley fork the app imports (not served by any registry here): called members only.
package com.android.volley.error;

/**
 * Thrown by getHeaders() or getParams() when a request can't be signed.
 */
public class AuthFailureError extends VolleyError {
}
