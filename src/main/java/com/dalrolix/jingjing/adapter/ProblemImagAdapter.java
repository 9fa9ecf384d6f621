/*
 * Shows a question's photos as grid cells, one per URL in the list given to the constructor. The
 * list is kept by reference, so its owner can clear and refill it and call notifyDataSetChanged to
 * show new photos. Each cell loads its URL with Picasso, resized to 150 by 150 and center-cropped,
 * showing one default image while loading or on error.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrolix.jingjing.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProblemImagAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> imgs;
	private Context mContext;
	private int gidItemWidth;

	public ProblemImagAdapter(List<String> imgs, Context context) {
		this.imgs = imgs;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the list directly, so the list passed in must not be null.
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs == null || imgs.size() == 0 ? null : imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.problem_img_item, parent, false);
			mHolder.img = (ImageView) convertView.findViewById(R.id.problem_img_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String url = imgs.get(position);
		Picasso.with(mContext).load(url).resize(150, 150).centerCrop()
				.placeholder(R.drawable.default_bg_zhengfang).error(R.drawable.default_bg_zhengfang).into(mHolder.img);
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
	}
}
