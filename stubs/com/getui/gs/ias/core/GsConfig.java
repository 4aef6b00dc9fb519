// Stand-in for the Getui GS analytics SDK: its debug switch (turns event logging on).
package com.getui.gs.ias.core;

public class GsConfig {
    private static boolean debug;

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public static boolean isDebugEnable() {
        return debug;
    }
}
