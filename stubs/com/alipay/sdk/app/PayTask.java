// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so every payment answers
// unpaid ("6001", cancelled by the user). Only tests (code under src/test) may switch it to paid with
// setPaidForTests(true); app code must never call that.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_PAID = "9000";
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTests;

    /** Test-only hook: makes payV2 answer paid. For code under src/test only. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Blocking call (run it off the main thread); answers resultStatus/result/memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (paidForTests) {
            answer.put("resultStatus", STATUS_PAID);
            answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            answer.put("memo", "");
        } else {
            answer.put("resultStatus", STATUS_CANCELLED);
            answer.put("result", "");
            answer.put("memo", "用户取消");
        }
        return answer;
    }
}
