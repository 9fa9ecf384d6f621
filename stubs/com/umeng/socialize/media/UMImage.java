/*
 * Stand-in for the Umeng social SDK's shared image (the SDK can't be had): the image's address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
