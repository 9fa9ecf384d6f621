/*
 * Stand-in for the Alipay SDK's payment call (the Alipay app can't be had here). It answers as a
 * buyer who does not pay: status 6001, cancelled. Only test code may put another payer in its
 * place.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The Alipay app: takes the signed order string, answers the raw result string. */
    public interface Payer {
        String pay(String payInfo);
    }

    public static Payer payer = new Payer() {
        @Override
        public String pay(String payInfo) {
            return "resultStatus={6001};memo={操作已经取消。};result={}";
        }
    };

    public PayTask(Activity activity) {
    }

    /** Blocks until the buyer has answered; call it off the main thread. */
    public String pay(String payInfo) {
        return payer.pay(payInfo);
    }
}
