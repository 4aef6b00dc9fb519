// Stand-in for the Getui push SDK: no Getui server is reachable, so registering hands the app's intent
// service a client id made and kept on this device (the way the SDK hands it the id it gets from Getui).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        this.context = context.getApplicationContext();
    }

    /** Registers the app's service; it then receives its process id and the client id on the main thread. */
    public void registerPushIntentService(Context context, final Class<? extends GTIntentService> serviceClass) {
        final Context app = this.context != null ? this.context : context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    GTIntentService service = serviceClass.newInstance();
                    service.onReceiveServicePid(app, Process.myPid());
                    service.onReceiveOnlineState(app, true);
                    service.onReceiveClientId(app, getClientid(app));
                } catch (ReflectiveOperationException e) {
                    Log.e("PushManager", "cannot start " + serviceClass, e);
                }
            }
        });
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
