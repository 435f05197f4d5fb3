/*
 * Stand-in for the one entry of the app's Volley that no registry serves, newRequestQueue(Context, String).
 * It builds a real, started queue from the served Volley jar (com.mcxiaoke.volley:library).
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    /** A started queue with its disk cache in cacheDir under the app's cache dir. */
    public static RequestQueue newRequestQueue(Context context, String cacheDir) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), cacheDir)), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
