/*
 * Stand-in for the Hyphenate chat SDK's conversation (the SDK can't be had): the messages between
 * the logged-in user and one other, oldest first.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** Adds the message unless it is there already; true when added. */
    synchronized boolean add(EMMessage message) {
        for (EMMessage known : messages) {
            if (known.msgId.equals(message.msgId)) {
                return false;
            }
        }
        messages.add(message);
        return true;
    }
}
