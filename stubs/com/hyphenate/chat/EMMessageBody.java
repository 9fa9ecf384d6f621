/*
 * Stand-in for the Hyphenate chat SDK's message body (the SDK can't be had).
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
