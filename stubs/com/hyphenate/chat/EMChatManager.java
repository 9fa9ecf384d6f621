/*
 * Stand-in for the Hyphenate chat SDK's chat manager (the SDK can't be had). Messages go through
 * the stand-in chat server: sendMessage posts one, and while the user is logged in a background
 * thread fetches what has come since the last fetch, files it by conversation and hands the new
 * messages from others to the listeners (messages sent while the user was away arrive with the
 * first fetch, as the SDK delivers offline messages).
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final long POLL_MILLIS = 300;
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private Thread poller;
    private long lastSeq;

    /** Starts taking the user's messages from the chat server. */
    public void loadAllConversations() {
        startPolling();
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        startPolling();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Files the message in its conversation at once and sends it on a background thread. */
    public void sendMessage(final EMMessage message) {
        getConversation(message.to).add(message);
        final String token = EMClient.getInstance().token();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.call("send", "token=" + EMClient.encode(token) + "&msgid=" + message.msgId
                            + "&to=" + EMClient.encode(message.to)
                            + "&body=" + EMClient.encode(((EMTextMessageBody) message.getBody()).getMessage())
                            + "&attrs=" + EMClient.encode(new JSONObject(message.attributes).toString()));
                } catch (Exception ignored) {
                    // the message stays in its conversation; the SDK would mark it failed
                }
            }
        }).start();
    }

    private synchronized void startPolling() {
        if (poller != null || EMClient.getInstance().token() == null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (Thread.currentThread() == poller) {
                    try {
                        fetch();
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // the chat server did not answer; try again on the next round
                    }
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    private void fetch() throws Exception {
        String me = EMClient.getInstance().getCurrentUser();
        JSONArray list = EMClient.call("fetch", "token=" + EMClient.encode(EMClient.getInstance().token())
                + "&after=" + lastSeq).getJSONArray("list");
        List<EMMessage> received = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            lastSeq = Math.max(lastSeq, row.getLong("seq"));
            EMMessage message = new EMMessage(row.getString("msgid"), row.getString("from"), row.getString("to"),
                    row.getLong("time"), new EMTextMessageBody(row.getString("body")));
            JSONObject attrs = row.getJSONObject("attrs");
            for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.setAttribute(key, attrs.getString(key));
            }
            boolean mine = message.from.equals(me);
            if (getConversation(mine ? message.to : message.from).add(message) && !mine) {
                received.add(message);
            }
        }
        if (!received.isEmpty()) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(received);
            }
        }
    }

    /** Forgets the user's messages and stops fetching (logout, or a new start of the app). */
    synchronized void reset() {
        poller = null;
        lastSeq = 0;
        conversations.clear();
    }
}
