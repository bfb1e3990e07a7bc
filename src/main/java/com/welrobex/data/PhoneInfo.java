/*
 * Holds the phone number and device token, loading both from the private preferences file
 * "PhoneInfo" when constructed. Missing keys load as empty strings. Both values are written back
 * together, synchronously, only when saveSet is called.
 */
package com.welrobex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneInfo {
    Context context;

    private String Tel;
    public String getTel() {
        return Tel;
    }
    public void setTel(String tel) {
        Tel = tel;
    }

    private String DeviceToken;
    public String getDeviceToken() {
        return DeviceToken;
    }
    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public PhoneInfo(Context context) {
        this.context = context;
        loadSet();
    }

    public void loadSet() {
        SharedPreferences sp = context.getSharedPreferences("PhoneInfo", Context.MODE_PRIVATE);
        Tel = sp.getString("Tel", "");
        DeviceToken = sp.getString("DeviceToken", "");
    }

    public void saveSet() {
        SharedPreferences.Editor editor = context.getSharedPreferences("PhoneInfo", Context.MODE_PRIVATE).edit();
        editor.putString("Tel", Tel);
        editor.putString("DeviceToken", DeviceToken);
        editor.commit();
    }

}
