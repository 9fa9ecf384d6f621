/*
 * Prompts the user to supply profile photos and a bound phone number. On each resume it reads both
 * values from preferences, shows the panel for each one that is missing, and closes the screen
 * once both are present. The photo and phone entries open their own screens, and returning from
 * them runs the check again.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.SPUtils;

public class NoticePhonePhoto extends JJBaseActivity implements View.OnClickListener {

	private LinearLayout photoll, phonell;
	private ImageView imgback, img_photo_tishi;
	private TextView phototv, photoDescrib, phonetv, phoneDescrib, back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_phone_photo);
		findViews();
	}

	private void findViews() {
		photoll = (LinearLayout) findViewById(R.id.activity_notice_apply_ll1);
		phonell = (LinearLayout) findViewById(R.id.activity_notice_apply_ll2);
		imgback = (ImageView) findViewById(R.id.activity_notice_apply_img);
		img_photo_tishi = (ImageView) findViewById(R.id.apply_photo_tishi);
		back = (TextView) findViewById(R.id.activity_notice_apply_back);
		phototv = (TextView) findViewById(R.id.activity_notice_apply_photo);
		photoDescrib = (TextView) findViewById(R.id.activity_notice_apply_photo_describ);
		phonetv = (TextView) findViewById(R.id.activity_notice_apply_phone);
		phoneDescrib = (TextView) findViewById(R.id.activity_notice_apply_phone_describ);

		imgback.setOnClickListener(this);
		back.setOnClickListener(this);
		phototv.setOnClickListener(this);
		photoDescrib.setOnClickListener(this);
		phonetv.setOnClickListener(this);
		phoneDescrib.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		String myPhone = SPUtils.get(this, "phone", "").toString();
		String myPhoto = SPUtils.get(this, "angel_photolist", "").toString();
		Log.e("myPhoto", "" + myPhoto);
		// A stored photo string shorter than 6 characters counts as missing; for example "abc"
		// (length 3) shows the photo panel.
		if (myPhoto.isEmpty() || myPhoto.length() < 6) {
			// This method only ever makes panels visible; it never hides one again.
			photoll.setVisibility(View.VISIBLE);
		}
		if (myPhone.isEmpty()) {
			phonell.setVisibility(View.VISIBLE);
		}
		// The screen closes once neither panel is needed.
		if (myPhoto.length() >= 6 && !myPhone.isEmpty()) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 返回
		 */
		case R.id.activity_notice_apply_back:
			finish();
			break;
		/**
		 * 照片相关
		 */
		case R.id.activity_notice_apply_photo:
			// No result is awaited; onResume checks the stored photos again on return.
			Intent intent = new Intent(this, PersonalCenterChangePhotos.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		/**
		 * 手机号码相关
		 */
		case R.id.activity_notice_apply_phone:
			// As with photos, onResume checks the stored phone again when this screen returns.
			Intent intent2 = new Intent(this, BindingPhoneActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			break;
		}
	}
}
