// Stand-in for the Getui GS analytics SDK: events are written to the log instead of being sent to Getui.
package com.getui.gs.sdk;

import android.content.Context;
import android.util.Log;

import com.getui.gs.ias.core.GsConfig;

import org.json.JSONObject;

public class GsManager {

    private static final GsManager INSTANCE = new GsManager();

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        log("init");
    }

    public void onEvent(String id) {
        log("event " + id);
    }

    public void onEvent(String id, JSONObject properties) {
        log("event " + id + " " + properties);
    }

    public void onBeginEvent(String id) {
        log("begin " + id);
    }

    public void onEndEvent(String id) {
        log("end " + id);
    }

    private static void log(String text) {
        if (GsConfig.isDebugEnable()) {
            Log.d("GsManager", text);
        }
    }
}
