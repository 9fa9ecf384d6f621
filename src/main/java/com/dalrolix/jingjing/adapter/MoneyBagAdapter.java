/*
 * Drives a wallet list whose first row is a summary header and whose other rows are income and
 * expense records. The adapter reports one row more than there are records and declares two view
 * types. Position 0 always gets the header layout, and every later position p shows record p - 1.
 * The header reads the stored coin balance through SPUtils and wires taps to a help page and to
 * the withdrawal and recharge screens. Record rows sign and colour the amount by is_income and
 * show an extra info block only when otherinfo is not blank.
 */
package com.dalrolix.jingjing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.RechargeActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.activity.WithdrawalsActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.IncomeRecordsData;
import com.dalrolix.jingjing.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoneyBagAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list by
	 * reference, and getIncomeDatas returns that same list.
	 */
	private List<IncomeRecordsData> incomeRecordsDatas = new ArrayList<>();
	private static final String TAG = "MoneyBagAdapter";
	public MoneyBagAdapter(List<IncomeRecordsData> mDatas, Context context){
		this.incomeRecordsDatas = mDatas;
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<IncomeRecordsData> getIncomeDatas(){
		return incomeRecordsDatas;
	}
	
	/**
	 * View type ids must lie between 0 and getViewTypeCount() - 1, which is why they are 0 and 1.
	 */
	public static final int ITEM_ZERO = 0;
	public static final int ITEM_DEFAULT = 1;
	
	@Override
	public int getViewTypeCount() {
		// Declaring two types makes the list view recycle header and record rows separately, so a
		// record row is never handed to position 0 or the reverse.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type;
		// Only position 0 is the header; for example, position 3 is ITEM_DEFAULT and shows record
		// 2.
		switch (position) {
		case 0:
			type = ITEM_ZERO;
			break;
		default:
			type = ITEM_DEFAULT;
			break;
		}
		return type;
	}
	
	@Override
	public int getCount() {
		// The extra row is the header, so an empty record list still yields one row.
		return incomeRecordsDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The position is shifted down by one to skip the header row.
		return incomeRecordsDatas == null || incomeRecordsDatas.size() == 0
				? null
				: incomeRecordsDatas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A fresh row inflates the layout for its type and looks up its children once; a recycled
		// row takes the holder from its tag, whose class matches because recycling is per view
		// type.
		if (convertView == null) {
			switch (type) {
			case ITEM_ZERO:
				ItemZeroViewHolder zeroViewHolder = new ItemZeroViewHolder();
				convertView = mInflater.inflate(R.layout.activity_moneybag_item1, parent, false);
				zeroViewHolder.user_pb = (TextView) convertView.findViewById(R.id.money_bag_userd_prob);
				zeroViewHolder.current_coin = (TextView) convertView.findViewById(R.id.money_bag_current_value);
				zeroViewHolder.tixian = (TextView) convertView.findViewById(R.id.money_bag_tixian);
				zeroViewHolder.chongzhi = (TextView) convertView.findViewById(R.id.money_bag_chongzhi);
				// Binding runs here and again on every reuse, so each getView call refreshes the
				// row's contents.
				setPbHolder(zeroViewHolder);
				convertView.setTag(zeroViewHolder);
				break;
			case ITEM_DEFAULT:
				ItemDefaultViewHolder defaultViewHolder = new ItemDefaultViewHolder();
				convertView = mInflater.inflate(R.layout.activity_moneybag_adapter_item, parent, false);
				defaultViewHolder.desc = (TextView) convertView.findViewById(R.id.money_bag_adapter_describ);
				defaultViewHolder.coin = (TextView) convertView.findViewById(R.id.money_bag_adapter_shijijine);
				defaultViewHolder.info_contain = (RelativeLayout) convertView.findViewById(R.id.money_bag_adapter_info_contain);
				defaultViewHolder.info = (TextView) convertView.findViewById(R.id.money_bag_adapter_info_tv);
				defaultViewHolder.infoCoin = (TextView) convertView.findViewById(R.id.money_bag_adapter_info_coin);
				defaultViewHolder.time = (TextView) convertView.findViewById(R.id.money_bag_adapter_time);
				setDefaultHolder(position,defaultViewHolder);
				convertView.setTag(defaultViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case ITEM_ZERO:
				ItemZeroViewHolder zeroViewHolder = (ItemZeroViewHolder) convertView.getTag();
				setPbHolder(zeroViewHolder);
				break;
			case ITEM_DEFAULT:
				ItemDefaultViewHolder defaultViewHolder = (ItemDefaultViewHolder) convertView.getTag();
				setDefaultHolder(position,defaultViewHolder);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	private void setPbHolder(final ItemZeroViewHolder zeroViewHolder) {
		// The balance comes from the preference key coin, with an empty string as default, and is
		// shown after the currency prefix string once Utils.formatMycoin has formatted it.
		String mcoin = SPUtils.get(mContext, "coin", "").toString();
		zeroViewHolder.current_coin.setText(mContext.getString(R.string.RMB) + Utils.formatMycoin(mcoin));
		// The listeners are created anew on each bind, and each one replaces the previous listener
		// on the same view.
		zeroViewHolder.user_pb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The transition call below casts mContext to Activity, so this adapter must be
				// built with an Activity context.
				Intent intent = new Intent(mContext, RegardJingJingActivity.class);
				intent.putExtra("URL", "http://m.app-host.example/app/question.html");
				intent.putExtra("TITLE", "常见问题");
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		zeroViewHolder.tixian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Constant.JumpToActivity(mContext, WithdrawalsActivity.class);
			}
		});
		zeroViewHolder.chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Constant.JumpToActivity(mContext, RechargeActivity.class);
			}
		});
	}

	private void setDefaultHolder(int position,ItemDefaultViewHolder defaultViewHolder) {
		// position - 1 maps a list row to its record; position 0 never reaches this method because
		// it is ITEM_ZERO.
		IncomeRecordsData recordsData = incomeRecordsDatas.get(position - 1);
		if (recordsData != null) {
			defaultViewHolder.desc.setText(recordsData.getDesc());
			defaultViewHolder.time.setText(recordsData.getAdd_time());
			// An is_income of "1" marks income, shown in yellow with a plus sign; any other value
			// is an expense in dark text with a minus sign, so coin 12.5 as an expense reads
			// -12.5元.
			if(recordsData.getIs_income().equals("1")){
				defaultViewHolder.coin.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
				defaultViewHolder.coin.setText("+"+recordsData.getCoin()+"元");
			}else{
				defaultViewHolder.coin.setTextColor(mContext.getResources().getColor(R.color.adjust_black_font));
				defaultViewHolder.coin.setText("-"+recordsData.getCoin()+"元");
			}
			// The info block is hidden when otherinfo is blank after trimming and made visible
			// otherwise, so a recycled row never keeps another record's visibility.
			if (recordsData.getOtherinfo().trim().isEmpty()) {
				defaultViewHolder.info_contain.setVisibility(View.GONE);
			} else {
				defaultViewHolder.info.setText(recordsData.getOtherinfo());
				defaultViewHolder.infoCoin.setText(recordsData.getRatecoin()+"元");
				defaultViewHolder.info_contain.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Holds the header row's views: the help link, the balance and the withdraw and recharge
	 * buttons.
	 */
	public class ItemZeroViewHolder{
		TextView user_pb,current_coin,tixian,chongzhi;
	}
	
	/**
	 * Holds one record row's views, including the optional info block and its amount.
	 */
	public class ItemDefaultViewHolder{
		TextView desc,coin;
		RelativeLayout info_contain;
		TextView info,infoCoin;
		TextView time;
	}
	

}
