package com.dalrolix.jingjing.jjui.swipmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with its swipe menu behind it at the end: swiping moves the row's content aside to show the
 * menu's buttons.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final LinearLayout menuView;
    private View content;
    private int menuWidth;

    /** A tap on a menu button: the row's data position and the button's index. */
    public interface OnItemClick {
        void onClick(SwipeMenuLayout layout, int index);
    }

    public SwipeMenuLayout(Context context, SwipeMenu menu, final OnItemClick onItemClick) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(context);
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setContent(View view) {
        if (content != view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getContent() {
        return content;
    }

    /** Moves the content aside by offset px, between closed (0) and fully open. */
    public void swipe(float offset) {
        content.setTranslationX(-Math.max(0, Math.min(offset, menuWidth)));
    }

    public boolean isOpen() {
        return content.getTranslationX() != 0;
    }

    /** Settles open when the menu shows more than half, else closed. */
    public void settle() {
        swipe(-content.getTranslationX() > menuWidth / 2f ? menuWidth : 0);
    }

    public void close() {
        swipe(0);
    }
}
