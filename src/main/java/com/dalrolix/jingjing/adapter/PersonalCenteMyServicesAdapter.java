/*
 * Fills ListView rows with service entries from a caller-supplied list, reusing inflated rows
 * through a ViewHolder stored as each row's tag. The edit flag given at construction decides, for
 * every row, whether the edit bar, divider, review-state label and failure-reason line can appear.
 * In edit mode the entry's status chooses the state text, and status 2 with a non-empty message
 * adds a reason line whose prefix is colored. Taps on delete and revise are passed, with the row
 * position, to the OnSelectListener registered through setItemListener.
 */
package com.dalrolix.jingjing.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.MyServicesData;

import java.util.List;

/**
 * 个人中心我的服务页面
 */
public class PersonalCenteMyServicesAdapter extends BaseAdapter {
	// Debugging
	protected static final String TAG = "ListViewAdapter";
	/** Context - this adapter is always tied to a parent activity */
	private Activity mContext;
	/** Data for the list represented by this adapter */
	private List<MyServicesData> mServicesList;
	/** LayoutInflater instance for generating views from XML layouts */
	private LayoutInflater mInflater;
	/** flag for whether we are in editing mode */
	private Boolean bEdit = false;

	/**
	 * Gets delete and revise taps. The shared click handler calls it without a null check, so it
	 * must be registered before any row can be tapped.
	 */
	private OnSelectListener onSelectListener;

	public void setItemListener(OnSelectListener listener) {
		this.onSelectListener = listener;

	}

	/**
	 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged.
	 * The edit flag has no setter, so it stays fixed for the adapter's lifetime.
	 */
	public PersonalCenteMyServicesAdapter(Activity context,
			List<MyServicesData> itemsList, Boolean edit) {
		this.mContext = context;
		this.mServicesList = itemsList;
		this.bEdit = edit;

		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mServicesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServicesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay stable when items are inserted or
		// removed.
		return position;
	}

	/**
	 * Holds the child views found once per inflated row, so recycled rows do not repeat
	 * findViewById.
	 */
	public class ViewHolder {
		private ImageView jiantou;
		private TextView title, unit, detail, coin, delete, revise, state,
				dissMessge;
		private LinearLayout backLayout;
		private RelativeLayout edtLayout;
		private View lineView;
	}

	/**
	 * 编辑操作回调
	 */
	public interface OnSelectListener {
		/**
		 * 删除
		 */
		void onDeleteClick(int position);

		/**
		 * 编辑
		 */
		void onRevampClick(int position);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// A null convertView means no recycled row is available. Inflating with the parent but not
		// attaching gives the root the parent's layout params, and the ListView adds the view
		// itself.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.personal_cente_myservices_adapter, parent, false);

			convertView.setTag(mHolder);

			mHolder.backLayout = (LinearLayout) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_layot);

			mHolder.delete = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_delete);
			mHolder.revise = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_revise);

			mHolder.unit = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_time);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_title);
			mHolder.coin = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_jiage);
			mHolder.detail = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_jieshao);
			mHolder.edtLayout = (RelativeLayout) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_editlayout);
			mHolder.lineView = convertView
					.findViewById(R.id.personal_cente_myservices_adapter_line);
			mHolder.state = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_state);
			mHolder.dissMessge = (TextView) convertView
					.findViewById(R.id.personal_cente_myservices_adapter_diss);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final MyServicesData mitem = mServicesList.get(position);

		// dissMessge is hidden first so that a recycled row which showed a reason does not keep
		// it; only status 2 with a message shows it again. A status outside 0 to 2 leaves the
		// state label's text and visibility as the recycled view had them.
		if (bEdit) {
			mHolder.edtLayout.setVisibility(View.VISIBLE);
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.dissMessge.setVisibility(View.GONE);
			switch (mitem.getStatus()) {
			case 0:
				mHolder.state.setText("正在审核");
				mHolder.state.setVisibility(View.VISIBLE);
				break;
			case 1:
				mHolder.state.setText("审核成功");
				mHolder.state.setVisibility(View.VISIBLE);
				break;
			case 2:
				mHolder.state.setText("审核失败");
				mHolder.state.setVisibility(View.VISIBLE);
				// 处理平台审核失败通过原因
				if (!mitem.getMsg().isEmpty()) {
					mHolder.dissMessge.setVisibility(View.VISIBLE);
					String failed = "失败原因:";
					// With the five-character prefix, the color span covers indices 0 to 4. The
					// message that follows keeps the default text color.
					SpannableString span = new SpannableString(failed
							+ mitem.getMsg());
					span.setSpan(new ForegroundColorSpan(
							mContext.getResources().getColor(
									R.color.adjust_red)), 0, failed.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					mHolder.dissMessge.setText(span,
							TextView.BufferType.SPANNABLE);
				}
				break;
			}
		} else {
			// Outside edit mode all four edit-only views are hidden, whatever the status.
			mHolder.edtLayout.setVisibility(View.GONE);
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.state.setVisibility(View.GONE);
			mHolder.dissMessge.setVisibility(View.GONE);
		}

		mHolder.title.setText(mitem.getTitle());
		mHolder.unit.setText(mitem.getUnit());
		// The price reads as the coin value, then the R.string.ownership text, then a trailing
		// "/". The unit is shown in its own view.
		mHolder.coin.setText(mitem.getCoin()
				+ mContext.getResources().getString(R.string.ownership) + "/");
		mHolder.detail.setText(mitem.getDetail());

		// A new listener is built on each bind, so a recycled row reports its current position. It
		// captures position, mitem and mHolder as final, and one instance serves both buttons by
		// switching on the clicked view's id.
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.personal_cente_myservices_adapter_delete:
					onSelectListener.onDeleteClick(position);
					break;
				case R.id.personal_cente_myservices_adapter_revise:
					onSelectListener.onRevampClick(position);
					break;
				case R.id.personal_cente_myservices_adapter_yidong:
					if (mitem.getTag()) {
						mHolder.detail.setEllipsize(null); // 展开
						mHolder.detail.setSingleLine(false);
						mitem.setTag(false);
						mHolder.jiantou.setImageResource(R.drawable.hot_details_up);
					} else {
						mHolder.detail.setEllipsize(TextUtils.TruncateAt.END); // 收缩
						mitem.setTag(true);
						mHolder.detail.setLines(2);
						mHolder.jiantou.setImageResource(R.drawable.hot_details_down);
					}
					break;
				}

			}
		};
		mHolder.delete.setOnClickListener(onclick);
		mHolder.revise.setOnClickListener(onclick);

		return convertView;
	}

}
