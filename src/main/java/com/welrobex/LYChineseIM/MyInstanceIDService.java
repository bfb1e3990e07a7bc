/*
 * Whenever Firebase reports a refreshed token, reads the current device token and saves it through
 * PhoneInfo's persisted settings.
 */
package com.welrobex.LYChineseIM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welrobex.data.PhoneInfo;

public class MyInstanceIDService extends FirebaseInstanceIdService
{
    public MyInstanceIDService()
    {
    }
    @Override
    public void onTokenRefresh()
    {
        String deviceToken=FirebaseInstanceId.getInstance().getToken();
        PhoneInfo phoneInfo=new PhoneInfo(getApplicationContext());
        phoneInfo.setDeviceToken(deviceToken);
        phoneInfo.saveSet();
    }
}
