/*
 * Callback pair that CallService calls with the JSON answer or the Volley failure.
 */
package com.example.dildar.myapplication.Files;

import com.android.volley.VolleyError;

public interface VolleyMethods {
    void onResponse(Object result);

    void onErrorResponse(VolleyError error);
}
