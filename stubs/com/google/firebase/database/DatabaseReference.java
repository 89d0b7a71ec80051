// Stand-in for the Firebase Realtime Database client: reads the JSON tree at <firebase.url>/<path>.json,
// where the system property firebase.url holds an http: or file: URL, and converts it as the real
// database does (objects to HashMap, arrays to ArrayList, whole numbers to Long).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Reads the tree off the main thread, then delivers it once, or why it failed, on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String base = System.getProperty("firebase.url");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (base == null) {
                    throw new IllegalStateException("no firebase.url setting");
                }
                try (Scanner scanner = new Scanner(new URL(base + "/" + path + ".json").openStream(), "UTF-8")) {
                    Object value = convert(new JSONTokener(scanner.useDelimiter("\\A").next()).nextValue());
                    main.post(() -> listener.onDataChange(new DataSnapshot(value)));
                }
            } catch (Exception e) {
                main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
    }

    private static Object convert(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(convert(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json instanceof Integer ? Long.valueOf((Integer) json) : json;
    }
}
