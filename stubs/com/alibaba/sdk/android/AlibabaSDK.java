/*
 * Stand-in for the Alibaba OneSDK (the push service can't be had). Nothing in the app binds a push
 * account, so unbinding has none to drop.
 */
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;

public class AlibabaSDK {
    private static final CloudPushService PUSH = new CloudPushService() {
        @Override
        public void unbindAccount() {
        }
    };

    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(PUSH) : null;
    }
}
