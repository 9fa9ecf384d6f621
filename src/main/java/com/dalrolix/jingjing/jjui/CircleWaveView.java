/*
 * Draws three stroked rings around the center that grow and fade over a two-second cycle, and
 * schedules its own redraw from onDraw.
 */
package com.dalrolix.jingjing.jjui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading from the middle, as a question is being sent to the angels.
 */
public class CircleWaveView extends View {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFF5A623);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // The phase runs from 0 to 1 every 2000 ms of wall-clock time, so every instance shows the
        // same moment of the cycle.
        float phase = (System.currentTimeMillis() % 2000) / 2000f;
        for (int i = 0; i < RINGS; i++) {
            // The rings are a third of a cycle apart. For example, phase 0.5 gives fractions 0.5,
            // 0.83 and 0.17. Each radius is max times its fraction, and its alpha is 255 times one
            // minus the fraction.
            float fraction = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * fraction, paint);
        }
        // Each draw asks for the next one 50 ms later, so the rings keep moving for as long as the
        // view is drawn.
        postInvalidateDelayed(50);
    }
}
