// Stand-in for the PowerPreference library: keeps each map as Gson JSON in the app's default shared preferences.
package com.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Map;

public class PowerPreference {
    private static SharedPreferences preferences;
    private final Gson gson = new Gson();

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PowerPreference getDefaultFile() {
        return new PowerPreference();
    }

    public void putMap(String key, Map<?, ?> map) {
        preferences.edit().putString(key, gson.toJson(map)).apply();
    }

    /** Reads the map back into the structure's map type; nested maps come back as LinkedTreeMap. */
    public Map<?, ?> getMap(String key, MapStructure structure) {
        return gson.fromJson(preferences.getString(key, "{}"), structure.type);
    }
}
