/*
 * Sets the image to oval, so it is cut to the ellipse of its bounds, a circle when the view is
 * square.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round avatar image.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
