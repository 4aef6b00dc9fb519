// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so every payment answers
// unpaid ("6001", cancelled by the user). A test that needs a paid answer shadows payV2 from src/test.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Blocking call (run it off the main thread); answers resultStatus/result/memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", STATUS_CANCELLED);
        answer.put("result", "");
        answer.put("memo", "用户取消");
        return answer;
    }
}
