/*
 * Stand-in for the Hyphenate chat SDK's message (the SDK can't be had): a text message between
 * two chat users, with string attributes.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    final String msgId;
    final String from;
    final String to;
    final long msgTime;
    private final EMMessageBody body;
    final Map<String, String> attributes = new HashMap<>();

    EMMessage(String msgId, String from, String to, long msgTime, EMMessageBody body) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.body = body;
    }

    /** A text message from the logged-in user to username, ready for sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(UUID.randomUUID().toString(), EMClient.getInstance().getCurrentUser(), username,
                System.currentTimeMillis(), new EMTextMessageBody(content));
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        String value = attributes.get(name);
        if (value == null) {
            throw new HyphenateException("no attribute " + name);
        }
        return value;
    }
}
