/*
 * Stand-in for the Hyphenate chat SDK's message listener (the SDK can't be had). Messages arrive
 * on the SDK's own thread.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
