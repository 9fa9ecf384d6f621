/*
 * Stand-in for the Hyphenate chat SDK's exception (the SDK can't be had).
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
