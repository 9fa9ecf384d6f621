/*
 * Feeds a list of Category items to an AdapterView, one row per item. getView inflates a row only
 * when no recycled view is given and keeps its TextView in a ViewHolder stored as the view's tag.
 * It then sets the title and chooses an icon from the numeric category id, drawn above the text.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.Category;

import java.util.List;

public class TabCategoryAdapter extends BaseAdapter {
	private List<Category> datas;
	private LayoutInflater mInflater;
	private Context mContext;

	public TabCategoryAdapter(List<Category> data, Context context) {
		datas = data;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null instead of throwing; other positions must lie within 0
		// to size-1.
		if (null == datas || datas.size() == 0) {
			return null;
		}
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		Category category = datas.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Passing the parent with attachToRoot false applies the layout's own params without
			// adding the row to the parent.
			convertView = mInflater.inflate(R.layout.category_adapter_item,
					parent, false);
			mHolder.tv = (TextView) convertView
					.findViewById(R.id.category_adapter_item_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.tv.setText(category.getTitle());
		TextPaint paint = mHolder.tv.getPaint();
		// icon is sized to the width of the title text
		int width = (int) paint.measureText(category.getTitle());
		
		Drawable img = null;
		// The id string must parse as a decimal integer, otherwise parseInt throws
		// NumberFormatException; ids 0 to 7 pick an icon and any other value leaves img null.
		switch (Integer.parseInt(category.getId())) {
		case 0:
			img = mContext.getResources().getDrawable(R.drawable.quanbufenlei);
			break;
		case 1:
			img = mContext.getResources().getDrawable(R.drawable.qingganxinli);
			break;
		case 2:
			img = mContext.getResources().getDrawable(R.drawable.shenghuoxiuxian);
			break;
		case 3:
			img = mContext.getResources().getDrawable(R.drawable.hangyejingyan);
			break;
		case 4:
			img = mContext.getResources().getDrawable(R.drawable.zhichangfazhan);
			break;
		case 5:
			img = mContext.getResources().getDrawable(R.drawable.renjiguanxi);
			break;
		case 6:
			img = mContext.getResources().getDrawable(R.drawable.jiankangyangsheng);
			break;
		case 7:
			img = mContext.getResources().getDrawable(R.drawable.jiaoyuxuexi);
			break;

		default:
			break;
		}
		// The icon is square, as wide as the measured title. For example, a title measuring 120 px
		// gives a 120x120 icon. A category with another id shows its title alone.
		if (img != null) {
			img.setBounds(0, 0, width, width);
		}
		// This runs on every bind, so a recycled row loses an old icon when img is null. The
		// bounds must be set first because setCompoundDrawables draws with them.
		mHolder.tv.setCompoundDrawables(null, img, null, null);
		return convertView;
	}

	public class ViewHolder {
		TextView tv;
	}

}
