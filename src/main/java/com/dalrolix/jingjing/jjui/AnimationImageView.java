/*
 * Shows a frame-animation resource, starts it to play once, and calls onStart at once. The total
 * of its frame durations is then used to post onEnd after that delay.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Plays a frame animation (an animation-list drawable) once and reports its start and end.
 */
public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context) {
        super(context);
    }

    public void loadAnimation(int resId, final OnFrameAnimationListener listener) {
        setImageResource(resId);
        // The resource must load as an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) getDrawable();
        int duration = 0;
        // The wait is the sum of all frame durations. For example, frames of 100, 100 and 200 ms
        // post onEnd 400 ms after start.
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            duration += animation.getDuration(i);
        }
        animation.setOneShot(true);
        animation.start();
        // onStart runs right away on the calling thread, while onEnd comes later from a runnable
        // posted to this view.
        listener.onStart();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEnd();
            }
        }, duration);
    }

    public interface OnFrameAnimationListener {
        void onStart();

        void onEnd();
    }
}
