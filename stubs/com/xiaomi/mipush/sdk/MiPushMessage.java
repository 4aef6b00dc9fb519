// Stand-in for the Xiaomi MiPush SDK: a pushed message (description text).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String description;

    public MiPushMessage(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
