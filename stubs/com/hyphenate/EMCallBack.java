/*
 * Stand-in for the Hyphenate chat SDK's callback (the SDK can't be had): the members the app calls.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
