// Stand-in for the OPPO/HeyTap MCS push SDK: push is supported when the device has HeyTap's push service
// installed; registering makes a register id kept on this device and reports it through the callback on the
// main thread, as the SDK does with the id OPPO gives it.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {

    private static final String[] MCS_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};
    private static final PushManager INSTANCE = new PushManager();

    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String name : MCS_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** The register id, or null before register() finished. */
    public String getRegisterID() {
        return registerId;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("mcs_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registerId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registerId", id).apply();
        }
        final String result = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registerId = result;
                callback.onRegister(0, result);
            }
        });
    }

    /** The stand-in has no system dialog to show. */
    public void requestNotificationPermission() {
    }
}
