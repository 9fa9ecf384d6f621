/*
 * Stand-in for the Alibaba push service (the push service can't be had): the members the app
 * calls.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    /** Stops pushing to the account bound to this device. */
    void unbindAccount();
}
