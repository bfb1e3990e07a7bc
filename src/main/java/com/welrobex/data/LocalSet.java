/*
 * Keeps a few app settings in memory and mirrors them to the private SharedPreferences file
 * "LocalSet": a notify counter, a version string, a last message and a list of DataCmp. The
 * constructor loads them at once. Setters change only memory until saveSet writes all four keys in
 * one commit.
 */
package com.welrobex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LocalSet {

    Context context;

    int notifyID;
    public int getNotifyID() {
        return notifyID;
    }
    public void setNotifyID(int value ) {
        // Any value equal to Integer.MAX_VALUE is stored as 0, so setNotifyID(2147483647) leaves
        // notifyID at 0.
        this.notifyID = (value == Integer.MAX_VALUE ? 0 : value);
    }

    String nowVer;
    public String getNowVer() { return  nowVer;}
    public void setNowVer(String ver)  { this.nowVer = ver; }

    String lastMsg;
    public String getLastMsg() {return lastMsg;}
    public void setLastMsg(String lastMsg) {this.lastMsg = lastMsg;}

    List<DataCmp> cmp_ary;
    public List<DataCmp> getCmp_ary() {
        return cmp_ary;
    }
    public void setCmp_ary(List<DataCmp> cmp_ary) {
        this.cmp_ary = cmp_ary;
    }

    public LocalSet(Context context) {
        this.context = context;
        loadSet();
    }

    public void loadSet() {
        SharedPreferences sp = context.getSharedPreferences("LocalSet", Context.MODE_PRIVATE);
        notifyID = sp.getInt("notifyID", 0);
        nowVer = sp.getString("nowVer", "");
        lastMsg = sp.getString("lastMsg", "");

        Gson gson = new Gson();
        Type gson_type = new TypeToken<List<DataCmp>>() {}.getType();
        // The "[]" default gives an empty list rather than null on first run, when no list was
        // ever saved.
        cmp_ary  = gson.fromJson(sp.getString("cmp_ary", "[]"), gson_type);
    }

    public void saveSet() {
        SharedPreferences.Editor editor = context.getSharedPreferences("LocalSet", Context.MODE_PRIVATE).edit();
        editor.putInt("notifyID", notifyID);
        editor.putString("nowVer", nowVer);
        editor.putString("lastMsg", lastMsg);
        // A null list is written as "[]", so the next loadSet rebuilds an empty list instead of
        // null.
        if (cmp_ary == null) {
            editor.putString("cmp_ary", "[]");
        } else {
            Gson gson = new Gson();
            editor.putString("cmp_ary", gson.toJson(cmp_ary));
        }

        // commit writes synchronously and returns only after the preferences are stored.
        editor.commit();
    }
}
