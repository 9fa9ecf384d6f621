/*
 * Shows feedback entries in a list, each row with the user's feedback text and time, the reply
 * text and time, and a coloured marker view. Rows are inflated once and reused through a
 * ViewHolder tag. Every field and visibility is rebound on each call, so recycled rows keep no
 * state from an earlier entry. The reply block shows only when the entry has reply content, and
 * the marker's colour follows the entry's boolean tag.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.FeedBackDate;

import java.util.List;

public class PersonCenterFeedbackAdater extends BaseAdapter {
	private List<FeedBackDate> mData;
	private Context mContext;
	private LayoutInflater inflater;
	public PersonCenterFeedbackAdater(Context context, List<FeedBackDate> mData) {
		this.mContext = context;
		this.mData = mData;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the row root's layout attributes are not resolved
			// against the list.
			convertView = inflater.inflate(
					R.layout.personalcenter_feedback_adapter, null);
			viewHolder.mManageLayout = (LinearLayout) convertView
					.findViewById(R.id.personalcenter_feedback_adapter_guanli_layouut);
			viewHolder.reply_content = (TextView) convertView
					.findViewById(R.id.personalcenter_feedback_adapter_guangli_neirong);
			viewHolder.reply_time = (TextView) convertView
					.findViewById(R.id.personalcenter_feedback_adapter_guangli_shijian);
			viewHolder.add_time = (TextView) convertView
					.findViewById(R.id.personalcenter_feedback_adapter_fankui_shijian);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.personalcenter_feedback_adapter_fankui_neirong);
			// Kept as a plain View because only its background colour is changed.
			viewHolder.mTag=convertView.findViewById(R.id.personalcenter_feedback_adapter_beijing);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		FeedBackDate mItem=mData.get(position);
		// An empty reply hides the reply block; visibility is set both ways so a reused row never
		// keeps the previous entry's state.
		if (mItem.getReply_content().isEmpty()) {
			viewHolder.mManageLayout.setVisibility(View.GONE);
		} else {
			viewHolder.mManageLayout.setVisibility(View.VISIBLE);
		}
		// A true getTag() picks the blue colour, and false picks the line colour.
		if (mItem.getTag()) {
			viewHolder.mTag.setBackgroundColor(mContext.getResources().getColor(
					R.color.adjust_tilte_blue));
		}else {
			viewHolder.mTag.setBackgroundColor(mContext.getResources().getColor(
					R.color.adjust_line));
		}
		// Reply text and time are set even when the block is hidden, so it shows the current
		// entry's values once visible.
		viewHolder.reply_content.setText(mItem.getReply_content());
		viewHolder.reply_time.setText(mItem.getReply_time());
		viewHolder.add_time.setText(mItem.getAdd_time());
		viewHolder.content.setText(mItem.getContent());
		return convertView;
	}

	public class ViewHolder {
		LinearLayout mManageLayout;
		TextView reply_content, reply_time,add_time,content;
		View mTag;
	}
}
