/*
 * Binds each UserAnswerProb to a row with the question text, the answer text after a fixed prefix,
 * and a time formatted by DateUtils.getNewUpdateTime. A row is inflated only when convertView is
 * null. Its three TextViews are kept in a ViewHolder on the view's tag for reuse.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.UserAnswerProb;
import com.dalrolix.jingjing.utils.DateUtils;

import java.util.List;

public class UserAnswerAdapter extends BaseAdapter {
	private List<UserAnswerProb> ansers;
	private LayoutInflater mInflater;
	private Context mContext;

	public UserAnswerAdapter(List<UserAnswerProb> mAnswers, Context context) {
		ansers = mAnswers;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ansers.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null; other positions must lie within 0 to size-1.
		if (null == ansers || ansers.size() == 0) {
			return null;
		}
		return ansers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		UserAnswerProb answer = ansers.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_answer_pb_adapter,
					parent, false);
			mHolder.ask_content = (TextView) convertView
					.findViewById(R.id.user_answer_ask_content);
			mHolder.ask_answer = (TextView) convertView
					.findViewById(R.id.user_answer_answer_content);
			mHolder.ask_time = (TextView) convertView
					.findViewById(R.id.user_answer_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never keeps text from the item
		// it showed before.
		mHolder.ask_content.setText(answer.getAskcontent());
		mHolder.ask_answer.setText("答："+answer.getContent());
		mHolder.ask_time.setText(DateUtils.getNewUpdateTime(answer
				.getAdd_time()));

		return convertView;
	}

	public class ViewHolder {
		TextView ask_content;
		TextView ask_answer;
		TextView ask_time;
	}

}
