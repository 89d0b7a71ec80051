package com.example.dildar.myapplication.Files;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Sends one JSON request to url + path at once, through the app's single request queue, and
 * hands the answer or the failure to the callback. With showDialog a wait dialog stays up until then.
 */
public class CallService {
    private static RequestQueue requestQueue;

    public CallService(String url, String path, boolean showDialog, int method, JSONObject body, Context context, final VolleyMethods callback) {
        final ProgressDialog dialog = showDialog ? ProgressDialog.show(context, null, "Please wait...") : null;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(new JsonObjectRequest(method, url + path, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null) dialog.dismiss();
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) dialog.dismiss();
                callback.onErrorResponse(error);
            }
        }));
    }
}
