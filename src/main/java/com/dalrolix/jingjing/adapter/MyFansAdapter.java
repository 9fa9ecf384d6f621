/*
 * Lists SortModel entries, and each row shows a nickname, the entry's labels, a short
 * company-plus-profession line and an avatar. Tapping the avatar opens AngelDetailActivity with
 * that entry's fid. Rows are inflated straight from the context and reused through a ViewHolder
 * tag. As a SectionIndexer, the adapter resolves only section to position, by scanning for the
 * first entry whose sort letter matches. The other two indexer methods return fixed values.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.entity.SortModel;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyFansAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	public MyFansAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_attention_adapter, parent, false);
			viewHolder.mLable = (TextView) view.findViewById(R.id.fragment_my_attention_table);
			viewHolder.nickname = (TextView) view.findViewById(R.id.fragment_my_attention_name);
			viewHolder.angel_intro = (TextView) view.findViewById(R.id.fragment_my_attention_context);
			viewHolder.headimg = (RoundedImageView) view.findViewById(R.id.fragment_my_attention_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel item = list.get(position);
		String company = item.getCompany();
		String pro = item.getPro();
		// A null or empty company becomes an empty string; a longer one keeps its first six
		// characters plus "...", so a nine-character name becomes six characters followed by the
		// ellipsis.
		if(TextUtils.isEmpty(company)){
			company = "";
		}else{
			if(company.length() > 6){
				company = company.substring(0, 6);
				company += "...";
			}
		}
		viewHolder.nickname.setText(item.getNickname());
		String angel_label = item.getAngel_label();
		// Labels such as "a,b" display as "a | b"; an empty label string hides the label view.
		if(!angel_label.isEmpty()){
			if (angel_label.contains(",")) {
				angel_label = angel_label.replace(",", " | ");
			}
			viewHolder.mLable.setVisibility(View.VISIBLE);
			viewHolder.mLable.setText(angel_label);
		}else{
			viewHolder.mLable.setVisibility(View.GONE);
		}
		// The intro view is hidden only when the trimmed company joined with pro gives an empty
		// string.
		String intro = company + pro;
		if(intro.isEmpty()){
			viewHolder.angel_intro.setVisibility(View.GONE);
		}else{
			viewHolder.angel_intro.setVisibility(View.VISIBLE);
			viewHolder.angel_intro.setText(intro);
		}
		if (!item.getHeadimg().isEmpty()) {
			Picasso.with(mContext).load(item.getHeadimg())
							.resize(150, 150).placeholder(R.drawable.un_login_head)
							.error(R.drawable.un_login_head)
							.into(viewHolder.headimg);
			
		}
		// The listener captures this call's position and reads the list at tap time, so it uses
		// whatever entry sits at that position then.
		viewHolder.headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, AngelDetailActivity.class);
				mIntent.putExtra("userid", list.get(position).getFid());
				mContext.startActivity(mIntent);
			}
		});

		return view;

	}

	static final class ViewHolder {
		public RoundedImageView headimg;
		public TextView nickname;
		public TextView angel_intro;
		public TextView mLable;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans in list order and compares section, as a character code, with the upper-cased
		// first sort letter, so section 'B' (66) matches the sort letter "b"; it returns -1 when
		// no entry matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
