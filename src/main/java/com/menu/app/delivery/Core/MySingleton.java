/*
 * Holds one request queue shared by every caller: getInstance creates it on the first call and
 * returns the same object afterwards, so requests from every screen join that single queue.
 */
package com.menu.app.delivery.Core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The one request queue that every screen sends its requests through.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue = new RequestQueue();

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
