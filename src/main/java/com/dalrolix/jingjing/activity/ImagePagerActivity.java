/*
 * Reads the URL list and start index from the intent, builds one ImageView per page that Picasso
 * fills asynchronously, and keeps a text indicator in step with the selected page. The indicator
 * is written once by hand at start and afterwards by the page-change listener, and each page's
 * click listener ends the activity.
 */
package com.dalrolix.jingjing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen pager over the image URLs in the extra "image_urls", opened at "image_index". A tap
 * closes it.
 */
public class ImagePagerActivity extends Activity {
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        final TextView indicator = (TextView) findViewById(R.id.image_pager_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.with(ImagePagerActivity.this).load(urls.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view itself is the page key handed back to the pager, which isViewFromObject
                // compares by identity and destroyItem removes.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the format gets position + 1 and the total; moving
                // to position 2 of 5 passes 3 and 5.
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
            }
        });
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // Set here by hand because setCurrentItem(0) on a fresh pager selects no new page and so
        // fires no onPageSelected; for other indexes the listener writes the same text again.
        indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.size()));
        pager.setCurrentItem(index);
    }
}
