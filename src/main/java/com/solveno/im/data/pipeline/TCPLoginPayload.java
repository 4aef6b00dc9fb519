/*
 * Serializes a login record for the TCP connection to JSON, tagging it with the cached user auth
 * and the client platform and version.
 */
package com.solveno.im.data.pipeline;

import com.solveno.im.ui.user.UserCache;
import com.solveno.im.utils.GsonUtils;

public class TCPLoginPayload {

    public static final String CLIENT_VERSION = "1.1.27";
    /**
     * Evaluates to android-1.1.27.
     */
    public static final String FROM_RESOURCE = "android" + "-" + CLIENT_VERSION;

    public static String getLoginJson() {
        TCPLogin login = new TCPLogin(1000, UserCache.INSTANCE.getUserAuth(), FROM_RESOURCE);
        return GsonUtils.INSTANCE.getGson().toJson(login);
    }

}
