/*
 * Stand-in for the Hyphenate chat SDK's client options (the SDK can't be had).
 */
package com.hyphenate.chat;

public class EMOptions {
}
