/*
 * Stand-in for the photo selector library's preview (it can't be had): shows the picked photo at
 * "position" of "photos" full screen; a tap closes it.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.photoselector.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<?> photos = (List<?>) getIntent().getSerializableExtra("photos");
        PhotoModel photo = (PhotoModel) photos.get(getIntent().getIntExtra("position", 0));
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(photo.getOriginalPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
