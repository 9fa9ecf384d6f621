/*
 * Stand-in for the WeChat SDK (the WeChat app can't be had here). A payment request is answered
 * as by a buyer who does not pay (-2, cancelled), and the answer comes back, as from WeChat, to
 * the app's <package>.wxapi.WXPayEntryActivity. Only test code may put another payer in its place.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String RESULT = "_wxapi_baseresp_errcode";

    /** The WeChat app: takes the payment request, answers its result code. */
    public interface Payer {
        int pay(PayReq req);
    }

    public static Payer payer = new Payer() {
        @Override
        public int pay(PayReq req) {
            return -2;
        }
    };

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                final PayReq pay = (PayReq) req;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent back = new Intent().setClassName(context.getPackageName(),
                                context.getPackageName() + ".wxapi.WXPayEntryActivity");
                        back.putExtra(RESULT, payer.pay(pay)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(back);
                    }
                }).start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(RESULT)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(RESULT, -1)));
                return true;
            }
        };
    }
}
