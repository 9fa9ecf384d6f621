/*
 * Shows user avatars as square cells in a RecyclerView and opens a user's detail screen when an
 * avatar is tapped. onCreateViewHolder sizes each cell from the screen width so that eight cells
 * fit across after 30dp is taken off, and makes the image 8dp smaller than its cell.
 * onBindViewHolder loads the user's head image with Picasso or falls back to a default drawable.
 * The data list and context are public fields kept by reference.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.entity.SimpleAngel;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrbEditAdapter extends RecyclerView.Adapter<PrbEditAdapter.ViewHolder> {
    /**
     * Kept by reference and read live by getItemCount and the click handler, so changes made by
     * the owner must be followed by a notify call.
     */
    public ArrayList<SimpleAngel> datas = null;
    public Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imgview;

        /**
         * Makes the cell a square of parentWidth and the image a square of imgwidth. The casts
         * require the root to carry RecyclerView params (inflated with its parent) and the image
         * to sit in a LinearLayout.
         */
        public ViewHolder(View v, int parentWidth, int imgwidth) {
            super(v);
            RecyclerView.LayoutParams parentParams =
                    (RecyclerView.LayoutParams) v.getLayoutParams();
            parentParams.height = parentWidth;
            parentParams.width = parentWidth;
            v.setLayoutParams(parentParams);

            imgview = (RoundedImageView) v.findViewById(R.id.psb_edit_adapter_item_img);

            LinearLayout.LayoutParams imgparams =
                    (LinearLayout.LayoutParams) imgview.getLayoutParams();
            imgparams.height = imgwidth;
            imgparams.width = imgwidth;
            imgview.setLayoutParams(imgparams);

        }
    }

    public PrbEditAdapter(ArrayList<SimpleAngel> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.psd_edit_recycler_adapter_item, viewGroup, false);
        // set the view's size, margins, paddings and layout parameters

        int width = viewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer division rounds down. For example, on a 1080px screen at density 3, 30dp is
        // 90px, so (1080 - 90) / 8 = 123px per cell, and the image is 123 - 24 = 99px.
        int parentWid = (width - DataTools.dip2px(viewGroup.getContext(), 30)) / 8;
        int imgwid = parentWid - DataTools.dip2px(viewGroup.getContext(), 8);
        return new ViewHolder(v, parentWid, imgwid);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        SimpleAngel simpleAngel = datas.get(position);
        final String headimg = simpleAngel.getHeadimg();
        // A non-empty URL is loaded and decoded at 150x150 px, with the default head used as both
        // placeholder and error image.
        if (headimg != null && !headimg.isEmpty()) {
            Picasso.with(mContext)
                    .load(headimg)
                    .resize(150, 150)
                    .placeholder(R.drawable.un_login_head)
                    .error(R.drawable.un_login_head)
                    .into(viewHolder.imgview);
        } else {
            // A load still running for this recycled row would show its earlier user after all.
            Picasso.with(mContext).cancelRequest(viewHolder.imgview);
            viewHolder.imgview
                    .setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.un_login_head));
        }
        // The click reads datas at tap time using the position captured at bind time. The list
        // therefore needs to keep the same order until the row is bound again.
        viewHolder.imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        AngelDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail activity gets the user id under the key "userid".
                bundle.putString("userid",
                        datas.get(position).getUserid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

}
