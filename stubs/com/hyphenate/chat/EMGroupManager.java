/*
 * Stand-in for the Hyphenate chat SDK's group manager (the SDK can't be had). The app has no
 * groups: loading them has nothing to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
