/*
 * Binds a list of AngelItem records to list rows: avatar, order status, service, price, name with
 * company and specialty, up to three photos in a nested grid, and help counts. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each holder owns a photo list that backs its own
 * ProblemImagAdapter, and that list is refilled on every bind.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.jjui.JJGridView;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AngelAdapter extends BaseAdapter {

	private List<AngelItem> angels;

	private Context mContext;
	private LayoutInflater mInflater;

	public AngelAdapter(List<AngelItem> mAngels, Context context) {

		this.angels = mAngels;
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// This assumes angels is non-null, while getItem checks for null.
		return angels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise an index out of range throws from
		// List.get.
		return angels != null && angels.size() != 0 ? angels.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		AngelItem angelItem = angels.get(position);

		if (convertView == null) {

			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.angel_apdapter_item,
					parent, false);
			mHolder.headImg = (RoundedImageView) convertView
					.findViewById(R.id.angel_adapter_item_head);
			mHolder.jiedan = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_jiedan);
			mHolder.server = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_server);
			mHolder.price = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_price);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_name);
			mHolder.company = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_company);
			mHolder.pro = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_pro);
			mHolder.gridView = (JJGridView) convertView
					.findViewById(R.id.angel_adapter_item_grid);
			mHolder.help = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_help);
			mHolder.needhelp = (TextView) convertView
					.findViewById(R.id.angel_adapter_item_needhelp);

			// Each holder gets its own list, so rows never share photo data. The grid is disabled
			// and made unclickable so it does not react to touches itself.
			mHolder.mPhotos = new ArrayList<String>();
			mHolder.imgAdapter = new ProblemImagAdapter(mHolder.mPhotos,
					mContext);
			mHolder.gridView.setAdapter(mHolder.imgAdapter);
			mHolder.gridView.setPressed(false);
			mHolder.gridView.setEnabled(false);
			mHolder.gridView.setClickable(false);

			convertView.setTag(mHolder);

		} else {

			mHolder = (ViewHolder) convertView.getTag();
		}

		// 头像
		if (!angelItem.getHeadimg().isEmpty())
			Picasso.with(mContext).load(angelItem.getHeadimg()).resize(150, 150)
					.centerCrop().placeholder(R.drawable.un_login_head)
					.error(R.drawable.un_login_head).into(mHolder.headImg);
		else {
			// no earlier avatar or load of a recycled row stays
			Picasso.with(mContext).cancelRequest(mHolder.headImg);
			mHolder.headImg.setImageResource(R.drawable.un_login_head);
		}
		// 接单

		if (angelItem.getIs_service() == 1) {
			mHolder.jiedan.setEnabled(true);
			mHolder.jiedan.setText("正在接单");
		} else {
			mHolder.jiedan.setEnabled(false);
			mHolder.jiedan.setText("暂不接单");
		}
		// 服务名称
		mHolder.server.setText(angelItem.getServicename());
		// 价格
		mHolder.price.setText(angelItem.getPrice() + "元/" + angelItem.getUnit());
		// 姓名
		String mCompany = angelItem.getCompany().trim();
		// Company and specialty are trimmed first, so text made only of spaces counts as empty
		// below.
		String mpro = angelItem.getPro().trim();

		// The slash separates the name from the company or specialty that follows. For example,
		// nickname "Li" with a non-empty specialty shows "Li/".
		if (mCompany.isEmpty() && mpro.isEmpty()) {

			mHolder.name.setText(angelItem.getNickname().trim());

		} else {

			mHolder.name.setText(angelItem.getNickname().trim() + "/");
		}
		// 公司
		if (mCompany.length() > 6) {

			// Names longer than six characters are cut to their first six plus "...". An
			// eight-character company shows six characters followed by "...".
			String showCompany = mCompany.substring(0, 6);
			mHolder.company.setText(showCompany + "...");

		} else {
			mHolder.company.setText(mCompany);
		}
		// 专业
		mHolder.pro.setText(mpro);
		// 图片
		List<String> photos = angelItem.getAngel_photolist();

		if (photos != null && photos.size() >= 1) {

			// A recycled holder still holds the previous row's photos, so the list is cleared
			// before refilling.
			mHolder.mPhotos.clear();

			// At most three photos are shown. A list of five shows photos 0, 1 and 2.
			if (photos.size() > 3) {

				List<String> subList = new ArrayList<String>();

				for (int i = 0; i < 3; i++)
					subList.add(photos.get(i));

				mHolder.mPhotos.addAll(subList);
			}
			else {
				mHolder.mPhotos.addAll(photos);
			}

			// The list was changed in place, so the grid's adapter must be told to redraw.
			mHolder.imgAdapter.notifyDataSetChanged();
			mHolder.gridView.setVisibility(View.VISIBLE);

		} else {

			// Rows without photos clear the recycled list and hide the grid entirely.
			mHolder.mPhotos.clear();
			mHolder.gridView.setVisibility(View.GONE);
		}
		// 帮助次数
		mHolder.help.setText("已帮助" + angelItem.getBangzhucount() + "人");

		mHolder.needhelp.setText(angelItem.getFriendCount() + "人想获得帮助");

		return convertView;
	}

	public class ViewHolder {

		RoundedImageView headImg; // 头像

		TextView jiedan; // 接单
		TextView server; // 服务名称
		TextView price; // 价格
		TextView name; // 姓名
		TextView company; // 公司
		TextView pro; // 专业
		JJGridView gridView; // 图片显示

		List<String> mPhotos;
		ProblemImagAdapter imgAdapter;

		TextView help;
		TextView needhelp;
	}
}
