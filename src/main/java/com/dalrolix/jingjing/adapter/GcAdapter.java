/*
 * Binds a list of GCMessage records to list rows. Each row is inflated from gc_message_adapter
 * once, and its child views are cached in a ViewHolder kept as the view's tag. Each getView call
 * takes the message at that position and fills in the avatar, name, subtitle, formatted time,
 * content and title. Messages flagged as private show a fixed anonymous name and a local drawable
 * instead of the sender. Other messages load the sender's avatar through Picasso at 150 by 150,
 * with the default head image as placeholder and error image.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.GCMessage;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GcAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it directly on every call.
	 */
	private List<GCMessage> datas;
	private LayoutInflater mInflater;
	private Context mContext;

	public GcAdapter(List<GCMessage> messages, Context context) {
		datas = messages;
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
		// An empty list gives null rather than an index error; otherwise position must lie within
		// the list.
		return datas == null || datas.size() == 0 ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GCMessage gcMessage = datas.get(position);
		ViewHolder mHolder = null;
		// A null convertView means no row is available to recycle, so one is inflated and its
		// children looked up once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gc_message_adapter, parent,
					false);
			mHolder.headImg = (RoundedImageView) convertView
					.findViewById(R.id.gc_adapter_head);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.gc_adapter_name);
			mHolder.state = (TextView) convertView
					.findViewById(R.id.gc_adapter_state);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.problem_item_time);
			mHolder.content = (TextView) convertView
					.findViewById(R.id.gc_answer_content);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.gc_answer_title);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// An is_privacy of 1 hides the sender; any other value shows the sender's own avatar and
		// nickname.
		if(gcMessage.getIs_privacy() == 1){
			mHolder.name.setText("匿名用户");
			// A load still running for this recycled row would show the sender after all.
			Picasso.with(mContext).cancelRequest(mHolder.headImg);
			mHolder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jj_unuser));
		}else{
			String headimg = gcMessage.getForm_headimg();
			// With no avatar URL, the default drawable is still loaded through Picasso, so this
			// request takes the image view over from any earlier load on a recycled row.
			if (headimg == null || headimg.isEmpty()) {
				Picasso.with(mContext)
						.load(R.drawable.un_login_head)
						.resize(150, 150)
						.placeholder(R.drawable.un_login_head)
						.error(R.drawable.un_login_head).into(mHolder.headImg);
			} else {
				Picasso.with(mContext)
						.load(headimg)
						.resize(150, 150)
						.placeholder(R.drawable.un_login_head)
						.error(R.drawable.un_login_head).into(mHolder.headImg);
			}
			mHolder.name.setText(gcMessage.getForm_nickname());			
		}
		// These fields are set on every call, so a recycled row never keeps text from its previous
		// message.
		mHolder.state.setText(gcMessage.getSubtitle());
		mHolder.time.setText(DateUtils.getNewUpdateTime(gcMessage.getAdd_time()));
		mHolder.content.setText(gcMessage.getContent());
		mHolder.title.setText(gcMessage.getTitle());
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {
		RoundedImageView headImg;
		TextView name;
		TextView state, time;
		TextView content, title;
	}


}
