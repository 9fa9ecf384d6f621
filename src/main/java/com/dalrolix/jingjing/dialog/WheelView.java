/*
 * A vertical picker view that draws its list of strings around a selected index and moves that
 * index by whole rows as the finger drags. onTouchEvent adds each drag to offset and turns every
 * full row height into a step of selected. The remainder shifts the drawing in onDraw. On release,
 * the remainder is rounded to the nearest row and then cleared, so the selected entry always rests
 * in the middle.
 */
package com.dalrolix.jingjing.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A scrolling picker: the entries stand in a column, the one in the middle is selected. Dragging
 * scrolls the column; on release it settles on the nearest entry.
 */
public class WheelView extends View {
    /**
     * The view's height is split into this many rows, and a drag moves the selection by one of
     * these rows at a time.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * The drag distance not yet turned into a whole step, kept between -1 and 1 row height during
     * a drag; onDraw shifts every row by it.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The index goes back to 0, so an index from an older, longer list can't point past the end of
     * the new one.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public String getSelectedText() {
        // An empty list gives "" instead of failing on get(0).
        return data.isEmpty() ? "" : data.get(selected);
    }

    private float itemHeight() {
        // The height is floored at 1 so the row height stays above zero before layout, because the
        // touch code divides by it.
        return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This keeps a scrolling parent from taking the gesture away once a drag starts
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Example: height 500 gives a row height of 100. An offset of 250 makes 2 steps,
                // so the selection moves two entries back, because a downward drag brings earlier
                // entries to the middle. An offset of 50 is left over.
                int steps = (int) (offset / itemHeight());
                moveBy(-steps);
                offset -= steps * itemHeight();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounding settles on the nearer row. For example, an offset of 60 with a row
                // height of 100 rounds to 1, so the selection moves back one entry, while 40 keeps
                // it.
                moveBy(-Math.round(offset / itemHeight()));
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(int steps) {
        // Keeps selected between 0 and the last index. With an empty list the upper bound is -1,
        // and the outer max turns the result into 0.
        selected = Math.max(0, Math.min(data.size() - 1, selected + steps));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = itemHeight();
        float centerY = getHeight() / 2f + offset;
        // This covers rows -3 to 3, one more than the half-window on each side, so a row sliding
        // in during a drag is already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            // Subtracting half of descent plus ascent moves the baseline so the text is centered
            // on the row's center line, not resting on it.
            float y = centerY + i * height - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), getWidth() / 2f, y, paint);
        }
    }
}
