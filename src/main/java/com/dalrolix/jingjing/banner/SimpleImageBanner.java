/*
 * Makes each page an ImageView cropped to fill the banner, with the item's title as its content
 * description and the image loaded by Picasso from the item's URL.
 */
package com.dalrolix.jingjing.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A banner of images, one BannerItem each.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(list.get(position).getTitle());
        Picasso.with(getContext()).load(list.get(position).getImgUrl()).into(image);
        return image;
    }
}
