/*
 * Feeds a ListView for one question's detail screen: row 0 shows the question itself and every
 * later row shows one answer, so getCount is the answer count plus one and answer rows read
 * mAnswers at position - 1. getView inflates or reuses a row by its type and hands the holder to
 * setPbHolder or setAsHolder. Those two methods set each field and listener on every call, so a
 * recycled row never keeps another row's values. When the current user asked the question and it
 * is still open, tapping an answer's button toggles that answer in the select map and passes the
 * whole map to ProblemDetailActivity; freshDatas empties that map.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.domain.CenteredImageSpan;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.ChatRoomActivity;
import com.dalrolix.jingjing.activity.ImagePagerActivity;
import com.dalrolix.jingjing.activity.ProblemDetailActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.entity.ProblemAnswer;
import com.dalrolix.jingjing.jjui.JJGridView;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProblemAnswerAdapter extends BaseAdapter{
private static final String TAG = "ProblemAnswerAdapter";
	/**
	 * Held by reference, so the rows read the caller's own list, and getmAnswers returns that same
	 * list.
	 */
	private List<ProblemAnswer> mAnswers = new ArrayList<>();
	private Context mContext;
	private LayoutInflater mInflater;
	private JJproblem jJproblem;
	private int myId;
	/**
	 * Answers the user has picked, keyed by answer nickname with the answer id as value; two
	 * answers with the same nickname share one key, so picking both leaves only the later id.
	 */
	private HashMap<String, Integer> select = new HashMap<>();
	public static final int PROLEM_ITEM = 0;
	public static final int ANSWER_ITEM = 1;

	public ProblemAnswerAdapter(List<ProblemAnswer> answers, Context context, JJproblem mjJproblem) {
		jJproblem = mjJproblem;
		// The stored user id must parse as an int or parseInt throws NumberFormatException and no
		// adapter is built; it is compared with the question's owner id to decide who may adopt an
		// answer.
		myId = Integer.parseInt(SPUtils.get(context, "userid", "").toString());
		mAnswers = answers;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties the picked-answer map only; the is_select flags on the answers themselves are not
	 * reset here.
	 */
	public void freshDatas() {
		select.clear();
	}

	public List<ProblemAnswer> getmAnswers() {
		return mAnswers;
	}

	/**
	 * Redrawing matters beyond row 0, since every answer's button depends on the question's owner,
	 * is_end and coin.
	 */
	public void setjJproblem(JJproblem mjJproblem) {
		jJproblem = mjJproblem;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle question rows and answer rows separately, so a reused
		// view carries the holder class that getView casts its tag to.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Only position 0 is the question row; e.g. with three answers, positions 1 to 3 are
		// answer rows.
		switch (position) {
		case 0:
			type = PROLEM_ITEM;
			break;

		default:
			type = ANSWER_ITEM;
			break;
		}
		return type;
	}

	@Override
	public int getCount() {
		// One extra row for the question, so an empty answer list still yields a count of 1.
		return mAnswers.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		switch (position) {
		case 0:
			obj = jJproblem;
			break;
		default:
			// With no answers, any position past 0 returns null instead of indexing the list.
			if (mAnswers == null || mAnswers.size() == 0) {
			} else {
				obj = mAnswers.get(position - 1);
			}
			break;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view gets its holder filled from the layout before binding; a recycled view takes
		// the holder stored in its tag. Both paths bind, because a recycled view still shows the
		// row it last held.
		int type = getItemViewType(position);
		ProblemHolder pbHolder;
		ViewHolder mHolder;
		if (convertView == null) {
			switch (type) {
			case PROLEM_ITEM:
				pbHolder = new ProblemHolder();
				convertView = mInflater.inflate(R.layout.as_problem_adapter_item, parent, false);
				pbHolder.headImg = (RoundedImageView) convertView.findViewById(R.id.as_pb_adapter_headimg);
				pbHolder.name = (TextView) convertView.findViewById(R.id.as_pb_adapter_name);
				pbHolder.time = (TextView) convertView.findViewById(R.id.as_pb_adapter_time);
				pbHolder.coin = (TextView) convertView.findViewById(R.id.as_pb_adapter_coin);
				pbHolder.gridView = (JJGridView) convertView.findViewById(R.id.as_pb_adapter_grid);
				// The grid adapter is built over the holder's own photos list, so setPbHolder
				// refills that list in place and notifies the adapter instead of creating a new
				// one.
				pbHolder.photoAdapter = new ProblemImagAdapter(pbHolder.photos, mContext);
				pbHolder.label = (TextView) convertView.findViewById(R.id.as_pb_adapter_label);
				pbHolder.renshu = (TextView) convertView.findViewById(R.id.as_pb_adapter_huida);
				pbHolder.anwei = (TextView) convertView.findViewById(R.id.as_pb_adapter_anwei);
				pbHolder.gridView.setAdapter(pbHolder.photoAdapter);
				DataTools.setGridViewwHeight(pbHolder.gridView, 3);
				setPbHolder(pbHolder);
				convertView.setTag(pbHolder);
				break;
			case ANSWER_ITEM:
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.problem_ans_adapter, parent, false);
				mHolder.headImg = (RoundedImageView) convertView.findViewById(R.id.prb_ans_head);
				mHolder.name = (TextView) convertView.findViewById(R.id.prb_ans_uasername);
				mHolder.time = (TextView) convertView.findViewById(R.id.prb_ans_time);
				mHolder.caina = (TextView) convertView.findViewById(R.id.prb_ans_caina);
				mHolder.content = (TextView) convertView.findViewById(R.id.prb_ans_content);
				setAsHolder(position, mHolder);
				convertView.setTag(mHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case PROLEM_ITEM:
				pbHolder = (ProblemHolder) convertView.getTag();
				setPbHolder(pbHolder);
				break;
			case ANSWER_ITEM:
				mHolder = (ViewHolder) convertView.getTag();
				setAsHolder(position, mHolder);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	private void setPbHolder(ProblemHolder pbHolder) {
		// Nothing is bound while the question is null, so the row keeps whatever it showed before.
		if (jJproblem != null) {
			// 命名头像
			if (jJproblem.getUserid() == myId) {
				// 说明是自己发的问题
				String myname = SPUtils.get(mContext, "nickname", "").toString();
				// The owner's own row uses the locally stored nickname rather than the question's
				// nickname field.
				pbHolder.name.setText(myname);
				String headimg = jJproblem.getHeadimg();
				if (headimg != null && !headimg.isEmpty()) {
					// 头像显示
					Picasso.with(mContext).load(headimg).resize(150, 150).placeholder(R.drawable.un_login_head)
							.error(R.drawable.un_login_head).into(pbHolder.headImg);
				}
			} else {
				// Anonymous questions seen by others show a fixed name and the jj_unuser image,
				// and their avatar tap only shows a toast.
				if (jJproblem.getIs_privacy() == 1) {
					pbHolder.name.setText("匿名用户");
					Picasso.with(mContext).load(R.drawable.jj_unuser).resize(100, 100).placeholder(R.drawable.jj_unuser)
							.error(R.drawable.jj_unuser).into(pbHolder.headImg);
				} else {
					pbHolder.name.setText(jJproblem.getNickname());
					String headimg = jJproblem.getHeadimg();
					if (headimg != null && !headimg.isEmpty()) {
						// 头像显示
						Picasso.with(mContext).load(headimg).resize(150, 150).placeholder(R.drawable.un_login_head)
								.error(R.drawable.un_login_head).into(pbHolder.headImg);
					}
				}
			}
			pbHolder.time.setText(DateUtils.getNewUpdateTime(jJproblem.getAdd_time()));
			int xuanshang = jJproblem.getCoin();
			String mcontent = jJproblem.getContent().trim();
			// With a reward the text becomes "icon " + coin + " " + content; e.g. coin 20 gives
			// "icon 20 content", the coin image replaces "icon" at indices 0 to 4 and the yellow
			// color covers indices 5 to 8, the "20 ".
			if (xuanshang > 0) {
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.wealth_icon);
				// The icon is 15sp wide and high, converted to pixels, so it scales with the text
				// size.
				drawable.setBounds(0, 0, DataTools.sp2px(mContext, 15.0F), DataTools.sp2px(mContext, 15.0F));
				CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
				String Scoin = xuanshang + " ";
				SpannableString span = new SpannableString("icon " + Scoin + mcontent);
				span.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.jj_theme_yellow)), 5,
						5 + Scoin.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				pbHolder.coin.setText(span, TextView.BufferType.SPANNABLE);
			} else {
				// Without a reward the content is shown alone, in the normal content color.
				SpannableString span = new SpannableString(mcontent);
				pbHolder.coin.setTextColor(mContext.getResources().getColor(R.color.problem_content_color));
				pbHolder.coin.setText(span);
				pbHolder.coin.setText(span, TextView.BufferType.SPANNABLE);
			}
			List<String> mLabels = jJproblem.getLabellist();
			// Labels are joined with " | " between them and nothing after the last, e.g. [a, b, c]
			// gives "a | b | c"; a null or empty list hides the label view.
			if (mLabels != null && mLabels.size() >= 1) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mLabels.size(); i++) {
					if (i == mLabels.size() - 1) {
						sb.append(mLabels.get(i));
					} else {
						sb.append(mLabels.get(i) + " | ");
					}
				}
				pbHolder.label.setVisibility(View.VISIBLE);
				pbHolder.label.setText(sb.toString());
			} else {
				pbHolder.label.setVisibility(View.GONE);
			}
			pbHolder.renshu.setText(jJproblem.getReplycount() + "人回答");
			pbHolder.anwei.setText(jJproblem.getGoodcount() + "人关心");
			List<String> photolist = jJproblem.getPhotolist();
			// The grid's backing list is cleared and refilled in place so the shared photo adapter
			// sees the new URLs; with no photos the grid is just hidden.
			if (photolist != null && photolist.size() >= 1) {
				pbHolder.gridView.setVisibility(View.VISIBLE);
				pbHolder.gridView.setFocusable(false);
				pbHolder.photos.clear();
				pbHolder.photos.addAll(photolist);
				pbHolder.photoAdapter.notifyDataSetChanged();
				DataTools.setGridViewwHeight(pbHolder.gridView, 3);
			} else {
				pbHolder.gridView.setVisibility(View.GONE);
			}

			// The click handlers read the adapter's jJproblem field at tap time, so a question set
			// later through setjJproblem is the one they act on.
			pbHolder.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入这个问题的发布者
					if (jJproblem.getIs_privacy() == 1) {
						Toast.makeText(mContext, "无法查看匿名用户的资料", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, AngelDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("userid", "" + jJproblem.getUserid());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			pbHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (jJproblem != null) {
						List<String> photos = jJproblem.getPhotolist();
						if (photos != null && photos.size() >= 1) {
							Intent intent = new Intent(mContext, ImagePagerActivity.class);

							// The cast requires getPhotolist to return an ArrayList, otherwise it
							// throws ClassCastException; the tapped cell's position becomes the
							// pager's starting index.
							intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, (ArrayList<String>) photos);
							intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
							mContext.startActivity(intent);
						}

					}
				}
			});
		}
	}

	private void setAsHolder(int position, ViewHolder mHolder) {
		// Answer rows start at list position 1, so list row 1 is mAnswers.get(0).
		final ProblemAnswer answer = mAnswers.get(position - 1);
		// getNickname must not return null, since isEmpty is called on it.
		mHolder.name.setText(answer.getNickname().isEmpty() ? "" : answer.getNickname());
		mHolder.time.setText(DateUtils.getNewUpdateTime(answer.getAdd_time()));
		String mcontent = answer.getContent();

		mHolder.content.setText(mcontent);
		String headurl = answer.getHeadimg();
		// Without a URL the default head image is set explicitly, so a recycled row does not keep
		// another answerer's avatar.
		if (headurl != null && !headurl.isEmpty()) {
			Picasso.with(mContext).load(headurl).resize(150, 150).placeholder(R.drawable.un_login_head)
					.error(R.drawable.un_login_head).into(mHolder.headImg);
		} else {
			mHolder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_login_head));
		}
		// The button's look follows three cases: the viewer owns an ended question, owns an open
		// one, or is someone else. Questions with coin above 0 use 打赏 wording and coin icons, the
		// rest 采纳 wording and adopt icons.
		if (myId == jJproblem.getUserid()) {
			// 自己的问题；可以采纳
			if (jJproblem.getIs_end() == 1) {
				// 问题已经采纳才能显示其他状态
				int haveCaina = answer.getIs_adopt();
				// On an ended question only the adopted answer shows its button, in yellow with a
				// "yes" icon; the others are hidden.
				if (haveCaina == 1) {
					mHolder.caina.setSelected(true);
					mHolder.caina.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
					if (jJproblem.getCoin() > 0) {
						mHolder.caina.setText("已打赏");
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_coin_yes);
						// setCompoundDrawables draws a drawable at its own bounds, so each one
						// first gets its intrinsic size as bounds.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mHolder.caina.setCompoundDrawables(drawable, null, null, null);
					} else {
						mHolder.caina.setText("已采纳");
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_yes);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						mHolder.caina.setCompoundDrawables(drawable, null, null, null);
					}
					mHolder.caina.setVisibility(View.VISIBLE);
				} else {
					mHolder.caina.setSelected(false);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_no);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mHolder.caina.setCompoundDrawables(drawable, null, null, null);
					mHolder.caina.setTextColor(mContext.getResources().getColor(R.color.tab_choose));
					mHolder.caina.setVisibility(View.GONE);
				}
			} else {
				// While the question is open every answer shows a tappable button;
				// setTextViewstate then recolors it from the answer's is_select flag, so a picked
				// answer stays highlighted after its row is recycled.
				mHolder.caina.setVisibility(View.VISIBLE);
				mHolder.caina.setSelected(false);
				mHolder.caina.setTextColor(mContext.getResources().getColor(R.color.tab_choose));
				if (jJproblem.getCoin() > 0) {
					mHolder.caina.setText("打赏");
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_coin_no);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mHolder.caina.setCompoundDrawables(drawable, null, null, null);
				} else {
					mHolder.caina.setText("采纳");
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_no);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mHolder.caina.setCompoundDrawables(drawable, null, null, null);
				}
				setTextViewstate(mHolder.caina, jJproblem.getCoin(), answer.is_select());
				mHolder.caina.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps after the question has ended do nothing. Each tap flips the flag
						// and the map entry together, e.g. an unpicked answer with id 7 is put as
						// nickname → 7 and a second tap removes that nickname. The context must be
						// a ProblemDetailActivity, or the cast that hands over the map throws
						// ClassCastException.
						if (jJproblem.getIs_end() != 1) {
							if (answer.is_select()) {
								select.remove(answer.getNickname());
								answer.setIs_select(false);
							} else {
								answer.setIs_select(true);
								select.put(answer.getNickname(), answer.getId());
							}
							setTextViewstate((TextView) v, jJproblem.getCoin(), answer.is_select());
							((ProblemDetailActivity) mContext).showChooseAngel(select);
						}
					}
				});
			}

		} else {
			// 其他用户
			int haveCaina = answer.getIs_adopt();
			// Other users only see which answer was adopted, shown like the owner's ended view;
			// other answers' buttons are hidden.
			if (haveCaina == 1) {
				mHolder.caina.setSelected(true);
				mHolder.caina.setVisibility(View.VISIBLE);
				mHolder.caina.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
				if (jJproblem.getCoin() > 0) {
					mHolder.caina.setText("已打赏");
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_coin_yes);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mHolder.caina.setCompoundDrawables(drawable, null, null, null);
				} else {
					mHolder.caina.setText("已采纳");
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_yes);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					mHolder.caina.setCompoundDrawables(drawable, null, null, null);
				}
			} else {
				mHolder.caina.setSelected(false);
				mHolder.caina.setVisibility(View.GONE);
			}
		}
		// Tapping the avatar opens the answerer's profile, passing the user id as a string under
		// "userid".
		mHolder.headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AngelDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", "" + answer.getUserid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		mHolder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the answer text opens a chat with the answerer, carrying the answerer's
				// id and nickname, the whole question as a Serializable and its ask id; the slide
				// transition also needs the context to be a ProblemDetailActivity.
				if (jJproblem != null) {
					// 进入与回答者的聊天
					Intent intent = new Intent(mContext, ChatRoomActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ANSWER_USER_ID", answer.getUserid());
					bundle.putString("ANSWER_NICK_NAME", answer.getNickname());
					bundle.putSerializable("JJPROBLEM", jJproblem);
					bundle.putInt("PROBLEM_ID", jJproblem.getAsk_id());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((ProblemDetailActivity) mContext).overridePendingTransition(R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			}
		});

	}

	/**
	 * The photos list lives as long as the holder, so a recycled question row keeps feeding the
	 * same list to its grid adapter.
	 */
	public class ProblemHolder {
		RoundedImageView headImg;
		TextView name;
		TextView time;
		TextView coin;
		JJGridView gridView;
		ProblemImagAdapter photoAdapter;
		List<String> photos = new ArrayList<String>();
		TextView label;
		TextView renshu;
		TextView anwei;
	}

	/**
	 * The caina view is the adopt or reward button whose text, icon, color and visibility
	 * setAsHolder sets.
	 */
	public class ViewHolder {
		RoundedImageView headImg;
		TextView name;
		TextView time;
		TextView caina;
		TextView content;

	}

	/**
	 * Sets the selected state and picks one of four looks: coin icons when coin is above 0, adopt
	 * icons otherwise, and a yellow "yes" icon or a tab_choose "no" icon by select; e.g. coin 0
	 * and select true gives answer_adopt_yes in yellow. The button text is left unchanged.
	 */
	private void setTextViewstate(TextView v, int coin, boolean select) {
		v.setSelected(select);
		if (coin > 0) {
			// 打赏
			if (select) {
				v.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_coin_yes);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				v.setCompoundDrawables(drawable, null, null, null);
			} else {
				v.setTextColor(mContext.getResources().getColor(R.color.tab_choose));
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_coin_no);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				v.setCompoundDrawables(drawable, null, null, null);
			}
		} else {
			// 采纳
			if (select) {
				v.setTextColor(mContext.getResources().getColor(R.color.jj_theme_yellow));
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_yes);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				v.setCompoundDrawables(drawable, null, null, null);
			} else {
				v.setTextColor(mContext.getResources().getColor(R.color.tab_choose));
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.answer_adopt_no);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				v.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

}
