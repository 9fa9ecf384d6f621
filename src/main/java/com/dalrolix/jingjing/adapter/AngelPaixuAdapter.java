/*
 * Lists the order names, reusing row views, and marks the row whose position equals defaultChoose
 * by setting its text selected, which the row layout can style.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

import java.util.List;

/**
 * The sort orders of an angel list; the chosen one is marked.
 */
public class AngelPaixuAdapter extends BaseAdapter {
    private final List<String> orders;
    private final Context context;
    /**
     * Starts at 0, so the first order is marked until set; setDefault_choose does not refresh the
     * list, so the mark moves on the next getView, such as after notifyDataSetChanged.
     */
    private int defaultChoose;

    public AngelPaixuAdapter(List<String> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    public int getDefault_choose() {
        return defaultChoose;
    }

    public void setDefault_choose(int position) {
        defaultChoose = position;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.angel_paixu_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.angel_paixu_item_text);
        text.setText(orders.get(position));
        text.setSelected(position == defaultChoose);
        return convertView;
    }
}
