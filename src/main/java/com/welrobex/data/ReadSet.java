/*
 * Keeps a string-to-string map in memory and persists it as one JSON string under the key
 * readHashMap in the private preferences file "ReadSet". The constructor loads it, and saveSet
 * serializes the whole map and commits synchronously.
 */
package com.welrobex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ReadSet {
    Context context;

    private HashMap<String, String> readHashMap;
    public HashMap<String, String> getReadHashMap() {
        return readHashMap;
    }
    public void setReadHashMap(HashMap<String, String> readHashMap) {
        this.readHashMap = readHashMap;
    }

    public ReadSet(Context context) {
        this.context = context;
        loadSet();
    }

    public void loadSet() {
        SharedPreferences sp = context.getSharedPreferences("ReadSet", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String hashMap = sp.getString("readHashMap", "");
        // An absent key reads as an empty string; this branch creates a fresh map instead of
        // handing empty text to Gson.
        if (hashMap.length() == 0) {
            readHashMap = new HashMap<String, String>();
        } else {
            Type gson_type = new TypeToken<HashMap<String, String>>() {}.getType();
            readHashMap = gson.fromJson(hashMap, gson_type);
        }
    }

    public void saveSet() {
        SharedPreferences.Editor editor = context.getSharedPreferences("ReadSet", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();
        // The map is written whole each time. getReadHashMap returns the live map, so entries
        // changed through it are stored on the next saveSet.
        editor.putString("readHashMap", gson.toJson(readHashMap));
        editor.commit();
    }
}
