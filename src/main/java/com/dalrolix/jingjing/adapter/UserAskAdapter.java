/*
 * Binds each UserAskProblem to a row with the question text, a status line and a time formatted by
 * DateUtils.getNewUpdateTime. A row is inflated only when no recycled view is given. Its TextViews
 * are held in a ViewHolder set as the view's tag.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.UserAskProblem;
import com.dalrolix.jingjing.utils.DateUtils;

import java.util.List;

public class UserAskAdapter extends BaseAdapter {
	private List<UserAskProblem> askpbs;
	private LayoutInflater mInflater;
	private Context mContext;

	public UserAskAdapter(List<UserAskProblem> maskpbs, Context context) {
		askpbs = maskpbs;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return askpbs.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null; other positions must lie within 0 to size-1.
		if (null == askpbs || askpbs.size() == 0) {
			return null;
		}
		return askpbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// The item is read before the view check, so one lookup serves both the inflate path and
		// the recycle path.
		UserAskProblem userProblem = askpbs.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_ask_pb_adapter,
					parent, false);
			mHolder.ask_content = (TextView) convertView
					.findViewById(R.id.user_ask_content);
			mHolder.ask_end = (TextView) convertView
					.findViewById(R.id.user_ask_end);
			mHolder.ask_time = (TextView) convertView
					.findViewById(R.id.user_ask_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.ask_content.setText(userProblem.getContent());
		// An is_end of 0 shows the waiting text. Any other value, for example 1, shows the adopted
		// text in the theme yellow.
		if (userProblem.getIs_end() == 0) {
			mHolder.ask_end.setText(mContext.getString(R.string.prob_wait_jiejue));
		} else {
			mHolder.ask_end.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
			mHolder.ask_end.setText(mContext.getString(R.string.prob_had_adopt));
		}
		mHolder.ask_time.setText(DateUtils.getNewUpdateTime(userProblem
				.getAdd_time()));

		return convertView;
	}

	public class ViewHolder {
		TextView ask_content;
		TextView ask_end;
		TextView ask_time;
	}

}
