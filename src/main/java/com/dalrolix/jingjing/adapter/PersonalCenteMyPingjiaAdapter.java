/*
 * Lists MyPingjiaData reviews, each row showing a star rating, the review text, the reviewer's
 * nickname, the time and an avatar. Rows are inflated from personal_cente_mypingjia_adapter once
 * and reused through a ViewHolder tag. The Activity passed in is used both to obtain the inflater
 * and as Picasso's context.
 */
package com.dalrolix.jingjing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.MyPingjiaData;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PersonalCenteMyPingjiaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyPingjiaData> mPingjiaList;
	/**
	 * Typed as Activity, so callers must pass one; it also serves as the Context for inflation and
	 * image loading.
	 */
	private Activity mContext;

	public PersonalCenteMyPingjiaAdapter(Activity context, List<MyPingjiaData> mPjsList) {
		mContext = context;
		this.mPingjiaList = mPjsList;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mPingjiaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPingjiaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView inflates a new row and caches its children; otherwise the cached
		// holder from the tag is reused.
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personal_cente_mypingjia_adapter, parent, false);
			mHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.hot_angel_details_rating);
			mHolder.pjContent = (TextView) convertView.findViewById(R.id.hot_angel_details_pingjia_content);
			mHolder.pjTouxiang = (RoundedImageView) convertView.findViewById(R.id.hot_angel_details_pingjia_touxiang);
			mHolder.pjName = (TextView) convertView.findViewById(R.id.hot_angel_details_pingjia_name);
			mHolder.pjTime = (TextView) convertView.findViewById(R.id.hot_angel_details_pingjia_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyPingjiaData mPj = mPingjiaList.get(position);
		// getStar's value goes to the rating bar as it is, with no scaling.
		mHolder.ratingBar.setRating(mPj.getStar());
		mHolder.pjContent.setText(mPj.getDesc());
		mHolder.pjName.setText(mPj.getNickname());
		mHolder.pjTime.setText(mPj.getAdd_time());
		// The avatar loads only when a URL is present, resized to 150 by 150 and centre-cropped,
		// with the square default image as placeholder and error image.
		if (!mPj.getHeadimg().isEmpty()) {
			Picasso.with(mContext).load(mPj.getHeadimg())
					.resize(150, 150)
					.centerCrop()
					.placeholder(R.drawable.default_bg_zhengfang)
					.error(R.drawable.default_bg_zhengfang)
					.into(mHolder.pjTouxiang);
		}

		return convertView;
	}

	public class ViewHolder {

		private RatingBar ratingBar;
		private TextView pjContent;
		private TextView pjName;
		private TextView pjTime;
		private RoundedImageView pjTouxiang;
	}

}
