/*
 * Lists MyServicesData entries as spinner rows, each showing the entry's addtime text with a
 * divider line, and marks the first row in the theme's yellow.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.MyServicesData;

import java.util.List;

public class SpinerAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 内容源
	private List<MyServicesData> mDatas;
	// 填充content
	private LayoutInflater mInflater;

	public SpinerAdapter(Context c, List<MyServicesData> mUnitList) {
		mContext = c;
		mDatas = mUnitList;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the caller's list on each call, so it must not be null.
		return mDatas.size();
	}

	@Override
	public MyServicesData getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// 当前convertView为空，则实例化viewHolder以及实例化convertView为item布局
			convertView = mInflater.inflate(R.layout.otherman_spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.textView);
			viewHolder.line = convertView.findViewById(R.id.otherman_spiner_item_layout_line);
			// 将viewHolder保存到convertView里，以便复用时直接拿来用
			convertView.setTag(viewHolder);
		} else {
			// convertView不为空，则可复用，拿出之前存放的viewholder用
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 直接使用viewHolder
		if (pos != 0) {
			// Position 0 gets a yellow line and yellow text; every other row gets the adjust_line
			// color on its line only.
			viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.adjust_line));
		} else {
			viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
			viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
		}
		viewHolder.mTextView.setText(mDatas.get(pos).getAddtime());
		return convertView; 
	}

	public static class ViewHolder {
		public TextView mTextView;
		public View line;
	}

	/**
	 * Callback that receives the position of a chosen row.
	 */
	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}
}
