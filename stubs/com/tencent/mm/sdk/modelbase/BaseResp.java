/*
 * Stand-in for the WeChat SDK's answer (the WeChat app can't be had here): 0 paid, -1 failed,
 * -2 cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
