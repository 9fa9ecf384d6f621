/*
 * Stand-in for the Umeng update SDK's callback (the update service can't be had).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
