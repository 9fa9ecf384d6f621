/*
 * Lists report reasons, each with a checkbox. The checked state of each position is kept in a
 * SparseBooleanArray, so it survives view recycling. A tap records the new state and forwards the
 * position and state to the OnCheckListener.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

import java.util.List;

/**
 * 举报内容适配器
 */
public class AngelReportAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mDatas;
	/**
	 * This must be set before any checkbox is tapped, because the click handler calls it without a
	 * null check.
	 */
	private OnCheckListener mOnCheckListener;
	/** The checked state of each position, so a recycled checkbox shows its own row's. */
	private SparseBooleanArray mChecked = new SparseBooleanArray();

	public AngelReportAdapter(Context context, List<String> mDatas) {

		this.mContext = context;
		this.mDatas = mDatas;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnCheckListener(OnCheckListener listener) {

		mOnCheckListener = listener;
	}

	@Override
	public int getCount() {

		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;

		if (convertView == null) {

			mHolder = new ViewHolder();
			// The row is inflated without a parent, so it does not take layout params from the
			// list.
			convertView = mInflater.inflate(R.layout.angel_report_adapter, null);
			mHolder.reason = (TextView) convertView
					.findViewById(R.id.angel_report_adapter_yuanyin);
			mHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.angel_report_adapter_check);

			convertView.setTag(mHolder);

		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.reason.setText(mDatas.get(position));
		// SparseBooleanArray.get returns false for positions never touched, so rows start
		// unchecked.
		mHolder.mCheckBox.setChecked(mChecked.get(position));

		// mHolder is assigned in two branches, so it cannot be captured by the anonymous listener.
		// This final copy can.
		final ViewHolder holder = mHolder;

		// The listener is replaced on every bind so that it captures this row's position, not the
		// position the recycled view was first built for.
		mHolder.mCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// CheckBox toggles itself before calling the click listener, so isChecked()
				// already holds the new state.
				mChecked.put(position, holder.mCheckBox.isChecked());
				mOnCheckListener.OnClickPosition(position,
						holder.mCheckBox.isChecked());
			}
		});

		return convertView;
	}

	public class ViewHolder {

		TextView reason;
		CheckBox mCheckBox;
	}

	// 点击CheckBox，回调位置和选中状态
	public interface OnCheckListener {

		/**
		 * Receives the tapped position and the checkbox's state after the tap.
		 */
		public void OnClickPosition(int position, boolean isCheck);
	}

}
