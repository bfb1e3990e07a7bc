/*
 * Stores a last_update string and a string-to-string map in the private preferences file
 * "StickSet". The constructor loads both, and saveSet writes them back together with a synchronous
 * commit. The map is kept as a single JSON string, so each save rewrites it whole.
 */
package com.welrobex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class StickSet {
    Context context;

    private String last_update;
    public String getLast_update() {
        return last_update;
    }
    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    private HashMap<String, String> stickHashMap;
    public HashMap<String, String> getStickHashMap() {
        return stickHashMap;
    }
    public void setStickHashMap(HashMap<String, String> readHashMap) {
        this.stickHashMap = readHashMap;
    }

    public StickSet(Context context) {
        this.context = context;
        loadSet();
    }

    public void loadSet() {
        SharedPreferences sp = context.getSharedPreferences("StickSet", Context.MODE_PRIVATE);
        // When nothing was saved, last_update falls back to a fixed early date string rather than
        // null.
        last_update = sp.getString("last_update", "1977-01-01");

        Gson gson = new Gson();
        String hashMap = sp.getString("stickHashMap", "");
        // A missing key reads as empty text, so first use starts with a new empty map instead of
        // parsing empty text with Gson.
        if (hashMap.length() == 0) {
            stickHashMap = new HashMap<String, String>();
        } else {
            Type gson_type = new TypeToken<HashMap<String, String>>() {}.getType();
            stickHashMap = gson.fromJson(hashMap, gson_type);
        }
    }

    public void saveSet() {
        SharedPreferences.Editor editor = context.getSharedPreferences("StickSet", Context.MODE_PRIVATE).edit();
        editor.putString("last_update", last_update);

        Gson gson = new Gson();
        // getStickHashMap hands out the live map, so entries changed through it reach storage only
        // on this call.
        editor.putString("stickHashMap", gson.toJson(stickHashMap));

        editor.commit();
    }

}
