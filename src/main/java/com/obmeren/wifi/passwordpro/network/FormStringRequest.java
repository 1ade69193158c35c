/*
 * Sends a Volley string request whose form fields come from a map. The request adds itself to a
 * single process-wide queue in its constructor, so callers only build it and need not keep the
 * reference.
 */
package com.obmeren.wifi.passwordpro.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A string request whose body is the given form fields. It is sent as soon as it is created, on
 * the app's one Volley queue.
 */
public class FormStringRequest extends StringRequest {
    /**
     * Created lazily on first use from the application context, so it outlives whichever activity
     * first asked for it.
     */
    private static RequestQueue requestQueue;
    private final Map<String, String> params;

    public FormStringRequest(Context context, int method, String url, Map<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        getRequestQueue(context).add(this);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as the body only for methods that carry one, such as POST; a null
        // map, as a GET passes, sends none.
        return params;
    }
}
