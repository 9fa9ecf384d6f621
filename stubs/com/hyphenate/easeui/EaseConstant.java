/*
 * Stand-in for EaseUI's constants (the library can't be had): the app's Constant extends it and
 * uses none of its keys.
 */
package com.hyphenate.easeui;

public class EaseConstant {
}
