/*
 * Receives new Huawei push tokens, stores each under the Huawei token key, and then asks the
 * application to register push again.
 */
package com.solveno.im.notifiction;

import com.huawei.hms.push.HmsMessageService;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.data.Keys;
import com.orhanobut.hawk.Hawk;

public class HuaweiMessageService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Hawk.put(Keys.PUSH_HUAWEI_TOKEN.toString(), token);
        SolvenoApplication.getContext().gotoRegisterPush();
    }
}
