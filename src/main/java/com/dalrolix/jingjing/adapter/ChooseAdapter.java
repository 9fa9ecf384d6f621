/*
 * Shows SubCategory titles in grid cells and reuses each cell's TextView through a holder tag. In
 * edit mode it also disables the cells for ids 1 to 7 and marks chosen categories as selected.
 * Clicks are passed to a SubItemClickListener along with the position and the category.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.SubCategory;

import java.util.List;

public class ChooseAdapter extends BaseAdapter {

	private List<SubCategory> datas;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean editChoose = false;

	public ChooseAdapter(List<SubCategory> messages, Context context,
			boolean edit) {
		this.datas = messages;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editChoose = edit;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of throwing, but any other out-of-range
		// position still throws from List.get.
		return datas == null || datas.size() == 0 ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		final SubCategory subCategory = datas.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_cate_grid_item,
					parent, false);
			mHolder.tv = (TextView) convertView
					.findViewById(R.id.choose_grid_item);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tv.setText(subCategory.getTitle());
		// Outside edit mode, the enabled and selected states are left as the layout or an earlier
		// bind set them. The id must parse as an integer or parseInt throws: for example, "8"
		// stays enabled and "3" is disabled.
		if (editChoose) {
			// ids 1 to 7 cannot be toggled in edit mode
			if (Integer.parseInt(subCategory.getId()) < 8
					&& Integer.parseInt(subCategory.getId()) > 0) {
				mHolder.tv.setEnabled(false);
			} else
				mHolder.tv.setEnabled(true);
			if (subCategory.isChoosed()) {
				mHolder.tv.setSelected(true);
			} else {
				mHolder.tv.setSelected(false);
			}
		}
		// A new listener is attached on every bind, so a click reports this row's position and
		// category rather than those of the row the view showed before. A listener set after rows
		// are drawn reaches them only on their next bind.
		if (subItemClickListener != null) {
			mHolder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					subItemClickListener.subItemClick(v, position, subCategory);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv;
	}

	public interface SubItemClickListener {
		public abstract void subItemClick(View v, int position,
				SubCategory subCategory);
	}

	private SubItemClickListener subItemClickListener;

	public SubItemClickListener getSubItemClickListener() {
		return subItemClickListener;
	}

	public void setSubItemClickListener(
			SubItemClickListener subItemClickListener) {
		this.subItemClickListener = subItemClickListener;
	}
}
