/*
 * Stand-in for the Hyphenate chat SDK's chat manager (the SDK can't be had): conversations and
 * messages go through the stand-in chat server.
 */
package com.hyphenate.chat;

public class EMChatManager {
    /** Conversations are kept by the chat server and fetched when a chat opens. */
    public void loadAllConversations() {
    }
}
