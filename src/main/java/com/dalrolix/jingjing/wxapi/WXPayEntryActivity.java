package com.dalrolix.jingjing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.chatuidemo.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat returns a payment's result to this activity. It hands the result code to the screen that
 * paid as the broadcast Constant.WX_PAY_RESULT with the int extra "result" (0 = paid), and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WXAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        sendBroadcast(new Intent(Constant.WX_PAY_RESULT).putExtra("result", resp.errCode));
        finish();
    }
}
