/*
 * Stand-in for the Umeng social SDK's platform list (the SDK can't be had).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
