/*
 * Shows one helper's profile page: a header with avatar, job, help counts, points, rank, up to
 * four hobby photos and recent visitors, above a three-tab pager of service, review and about
 * fragments. Opening the page schedules a pull-to-refresh that loads the user by id, and each
 * successful reply rebuilds the header through initView. The first load creates the fragments;
 * later loads ask them to reload. Each fragment reports back through reFreshComplete, which closes
 * the refresh header. The page also handles follow and unfollow, quick chat, sharing, and
 * returning the updated item or follow state to the caller.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.share.AngellDtetailsShare;
import com.dalrolix.jingjing.adapter.MyFragmentPagerAdapter;
import com.dalrolix.jingjing.adapter.PrbEditAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.entity.MyServicesData;
import com.dalrolix.jingjing.fragment.AngeJJBaseFragment;
import com.dalrolix.jingjing.fragment.AngelAboutFragment;
import com.dalrolix.jingjing.fragment.AngelPingjiaFragment;
import com.dalrolix.jingjing.fragment.AngelServerFragment;
import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.jjui.ScrollableLayout;
import com.dalrolix.jingjing.jjui.scrollabeltool.OnScrollChangedListener;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the fragments' refresh-listener interface so that each fragment's finished reload is
 * counted here and can end the shared pull-to-refresh.
 */
public class AngelDetailActivity extends JJBaseActivity implements AngeJJBaseFragment.ReFreshListener {
	private static final String TAG = "AngelDetailActivity";
	public static final String FROM = "from";
	public static final String ANGEL = "angel";
	/**
	 * When the "from" extra equals this value, initDatas reads a bare userid, and finish returns
	 * only the follow flag instead of the whole item.
	 */
	public static final String GUANZHU_FENSI = "guanzhu_fensi";

	private LinearLayout choose_tab_ll;
	private TextView back;// 返回
	private TextView more;// 分享
	private TextView guanzhu;// 关注
	private TextView chat;// 快速聊天
	private RoundedImageView head;// 头像
	private TextView namealso;// 名字+性别
	private TextView work_job;// 公司职位
	private TextView help;// 帮助
	private TextView needhelp;// 想获得帮助
	private RelativeLayout angel_detail_shehui_contain;
	private TextView shehuiPoints;// 社会贡献值
	private TextView shehuiPaiming;// 社会排名
	private TextView fangkeValue;// 访客
	private RoundedImageView photo1;// 爱好
	private RoundedImageView photo2;
	private RoundedImageView photo3;
	private RoundedImageView photo4;
	private LinearLayout angel_detail_photo_contain;/* 爱好ll */
	private LinearLayout angel_detail_fangke_contain;/* 访客ll */
	private RecyclerView mRecyclerView;
	private TextView fuwu;// 服务
	private TextView pingjia;// 评价
	private TextView miaoshu;// 描述
	private LinearLayout scroll_head;// 一起滚动的header-scroll_view
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * Kept in a fixed order: index 0 is the service list, 1 the reviews and 2 the about page. The
	 * tab clicks, the page-selected switch and the share intro all rely on these indexes.
	 */
	private List<AngeJJBaseFragment> fragments = new ArrayList<AngeJJBaseFragment>();
	private ViewPager viewpager;

	private LinearLayout chat_ll;

	/**
	 * Null until a load succeeds, unless the caller passed one in from the list screen; most click
	 * handlers do nothing while it is null.
	 */
	private AngelItem angelItem;
	/* 用于判断是否是从列表点击过来的 */
	private String from;
	/**
	 * Id used for every load and for the fragment tags; when it is null or empty, a refresh closes
	 * at once without loading.
	 */
	private String mUseid;
	/**
	 * True only when the page was opened with the "ischat" extra; the chat button then just closes
	 * this page instead of opening a new chat.
	 */
	private Boolean isChat = false;

	private AngellDtetailsShare mAngellDtetailsShare;
	private ScrollableLayout mScrollableLayout;
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.angel_detail_activity_layout);

		findViews();
		initDatas();
	}

	private void findViews() {
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the scrollable layout, not the frame's own
				// content view, is scrolled to its top, so pulling inside the header area does not
				// fight the inner scrolling.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollableLayout, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh reloads the user; the header stays open until the load fails or the
				// fragments report completion.
				if (mUseid != null && !mUseid.isEmpty()) {
					getDataByUserId(mUseid);
				} else {
					mPtrFrame.refreshComplete();
				}
			}
		});
		// With pull-to-refresh off, the refresh starts when the finger is released past the
		// threshold, not while it is still pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// Ignores mostly horizontal drags so that swiping between ViewPager pages does not start a
		// refresh.
		mPtrFrame.disableWhenHorizontalMove(true);

		scroll_head = (LinearLayout) findViewById(R.id.angel_detal_head);
		viewpager = (ViewPager) findViewById(R.id.angel_detail_vpager);

		back = (TextView) findViewById(R.id.angel_detail_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});

		/* 设置关注和快速聊天 */
		guanzhu = (TextView) findViewById(R.id.angel_detail_guanzhu);
		chat_ll = (LinearLayout) findViewById(R.id.angel_detail_chat_ll);
		chat = (TextView) findViewById(R.id.angel_detail_chat);
		chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChat) {
					finish();
				} else {
					if (angelItem != null) {
						String username = "" + angelItem.getUname();
						String nickname = angelItem.getNickname();

						// Compares the profile's chat name with the logged-in chat user; a match
						// shows a toast instead of opening a chat with oneself.
						if (username.equals(EMClient.getInstance().getCurrentUser())) {
							Toast.makeText(AngelDetailActivity.this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(AngelDetailActivity.this, ChatActivity.class);
							// The chat screen gets the profile's chat name as its user id and the
							// nickname for its title.
							intent.putExtra("userId", username);
							intent.putExtra("nickname", nickname);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					}
				}
			}
		});

		guanzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guanzhu();
			}
		});

		more = (TextView) findViewById(R.id.angel_detail_more);
		more.setOnClickListener(new OnClickListener() {// 分享
			@Override
			public void onClick(View v) {
				if (angelItem != null) {
					// The share popup is built on first use and reused; its report parameters and
					// content are set again on every click, so they match the current item.
					if (mAngellDtetailsShare == null) {
						mAngellDtetailsShare = new AngellDtetailsShare(AngelDetailActivity.this, more, false);
					}
					mAngellDtetailsShare.setreportParameter("" + angelItem.getUserid(), "1", "", "");

					String url = "http://m.helpapp.example/app/angel/" + angelItem.getUserid() + ".html";
					String title = IURL.getInstance().getShareTitle(false, angelItem.getNickname() + "/" + angelItem.getPro(),
							"");
					/* 查看第一个fragment是否绑定了服务列表 */
					AngeJJBaseFragment angeJJBaseFragment = fragments.isEmpty() ? null : fragments.get(0);
					// Starts empty so that, without a service fragment at index 0 or with no
					// services, the fixed intro sentence below is used.
					List<MyServicesData> mServicesList = new ArrayList<MyServicesData>();
					if (angeJJBaseFragment != null) {
						if (angeJJBaseFragment instanceof AngelServerFragment) {
							mServicesList.clear();
							mServicesList.addAll(((AngelServerFragment) angeJJBaseFragment).getmServicesList());

						}
					}

					String intro = "世界很大，烦恼很多，此刻，我们温暖同行";
					if (mServicesList.size() > 0) {
						// With at least one service, the first service's title becomes the share
						// description.
						intro = mServicesList.get(0).getTitle();
					}
					String headimg = angelItem.getHeadimg();
					mAngellDtetailsShare.setSahreContent(url, title, intro, headimg);
					mAngellDtetailsShare.ShowFindWindow();

				}
			}
		});
		/* 头部显示信息 */
		head = (RoundedImageView) findViewById(R.id.angel_detail_headImg);
		namealso = (TextView) findViewById(R.id.angel_detail_name_also);
		work_job = (TextView) findViewById(R.id.angel_detail_work_job);
		help = (TextView) findViewById(R.id.angel_detail_help);
		needhelp = (TextView) findViewById(R.id.angel_detail_needhelp);
		/* 社会贡献值和社会排名 */
		angel_detail_shehui_contain = (RelativeLayout) findViewById(R.id.angel_detail_shehui_contain);
		shehuiPoints = (TextView) findViewById(R.id.angel_detail_shehui_value);
		shehuiPaiming = (TextView) findViewById(R.id.angel_detail_shehui_paiming);
		/* 爱好设置 */
		angel_detail_photo_contain = (LinearLayout) findViewById(R.id.angel_detail_photo_contain);
		photo1 = (RoundedImageView) findViewById(R.id.angel_detail_photo_img1);
		photo2 = (RoundedImageView) findViewById(R.id.angel_detail_photo_img2);
		photo3 = (RoundedImageView) findViewById(R.id.angel_detail_photo_img3);
		photo4 = (RoundedImageView) findViewById(R.id.angel_detail_photo_img4);
		/* 访客设置 */
		fangkeValue = (TextView) findViewById(R.id.angel_detail_fangke_value);
		angel_detail_fangke_contain = (LinearLayout) findViewById(R.id.angel_detail_fangke_contain);
		mRecyclerView = (RecyclerView) findViewById(R.id.angel_detail_fangke_recyclerview);
		/* 选项设置 fragment和ViewPager */
		choose_tab_ll = (LinearLayout) findViewById(R.id.angel_detail_tab_line);

		fuwu = (TextView) findViewById(R.id.angel_detail_fuwu);
		pingjia = (TextView) findViewById(R.id.angel_detail_pingjia);
		miaoshu = (TextView) findViewById(R.id.angel_detail_describ);

		mScrollableLayout = (ScrollableLayout) findViewById(R.id.angel_detail_scrollable_layout);
		mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// Before the adapter exists the layout is told it can always scroll; afterwards
				// the current page decides, so the header collapses only when that page cannot
				// scroll further.
				return myFragmentPagerAdapter != null
						? myFragmentPagerAdapter.canScrollVertically(viewpager.getCurrentItem(), direction) : true;
			}
		});
		mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			@Override
			public void onFlingOver(int y, long duration) {
				if (myFragmentPagerAdapter != null) {
					// Hands the leftover fling velocity and duration to the current page, so a
					// fling that collapses the header keeps scrolling the list.
					myFragmentPagerAdapter.getItem(viewpager.getCurrentItem()).onFlingOver(y, duration);
				}
			}
		});
		mScrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				float tabsTranslationY;
				// The tab bar stays in place until the header is fully collapsed, then moves down
				// by the overscroll so it stays pinned: with maxY 300 and y 350 it moves by 50.
				if (y < maxY) {
					tabsTranslationY = 0;
				} else {
					tabsTranslationY = y - maxY;
				}

				// The header moves at half the scroll speed; y / 2 is integer division, so y 351
				// gives 175.
				scroll_head.setTranslationY(y / 2);
				choose_tab_ll.setTranslationY(tabsTranslationY);

			}
		});
		// Lets drags that start on the tab bar move the scrollable layout as well.
		mScrollableLayout.setDraggableView(choose_tab_ll);

		fuwu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab jumps to its page only when that many fragments exist, so taps before
				// the first successful load do nothing.
				if (fragments.size() >= 1) {
					viewpager.setCurrentItem(0);
				}
			}
		});

		pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragments.size() >= 2) {
					viewpager.setCurrentItem(1);
				}
			}
		});

		miaoshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragments.size() >= 3) {
					viewpager.setCurrentItem(2);
				}
			}
		});
	}

	/**
	 * 设置关注状态
	 */
	private void setGuanzhu(boolean add) {
		// Swaps the follow button's top icon and label between the followed and not-followed
		// states. The bounds must be set because setCompoundDrawables draws nothing for a drawable
		// without bounds.
		Drawable guanzhuDraw;
		if (add) {
			guanzhuDraw = getResources().getDrawable(R.drawable.activity_angel_guanzhu_select);
			guanzhuDraw.setBounds(0, 0, guanzhuDraw.getIntrinsicWidth(), guanzhuDraw.getIntrinsicHeight());
			guanzhu.setCompoundDrawables(null, guanzhuDraw, null, null);
			guanzhu.setText("已关注");
		} else {
			guanzhuDraw = getResources().getDrawable(R.drawable.activity_angel_guanzhu_normal);
			guanzhuDraw.setBounds(0, 0, guanzhuDraw.getIntrinsicWidth(), guanzhuDraw.getIntrinsicHeight());
			guanzhu.setCompoundDrawables(null, guanzhuDraw, null, null);
			guanzhu.setText("关注");
		}
	}

	/**
	 * Runs after each successful load and copies angelItem into the header views. The first call
	 * creates the three fragments; later calls hand the new item to the about fragment and tell
	 * the others to reload.
	 */
	private void initView() {

		if (angelItem != null) {
			/* 聊天 */
			if (angelItem.getIs_service() == 1) {
				chat.setEnabled(true);
				chat.setTextColor(getResources().getColor(R.color.white));
				chat.setText(getResources().getString(R.string.chat_quick));
			} else {
				chat.setEnabled(false);
				chat.setTextColor(getResources().getColor(R.color.tab_choose));
				chat.setText("天使暂不接单");
			}
			// isfriend 0 shows "follow"; any other value shows "followed".
			if (angelItem.getIsfriend() == 0) {
				setGuanzhu(false);
			} else {
				setGuanzhu(true);
			}

			/* 爱好 */
			ArrayList<String> photoList = (ArrayList<String>) angelItem.getAngel_photolist();
			if (photoList != null && photoList.size() >= 1) {
				// Only the first four photos are shown, one per image view; later indexes fall to
				// the default case and are skipped. Each view opens the full list at its own
				// index.
				for (int i = 0; i < photoList.size(); i++) {
					switch (i) {
					case 0:
						Picasso.with(this).load(photoList.get(0)).resize(150, 150).centerCrop()
								.placeholder(R.drawable.photo_moren).error(R.drawable.photo_moren).into(photo1);
						photo1.setVisibility(View.VISIBLE);
						photo1.setOnClickListener(new PhotoClickListener(photoList, 0));
						break;
					case 1:
						Picasso.with(this).load(photoList.get(1)).resize(150, 150).centerCrop()
								.placeholder(R.drawable.photo_moren).error(R.drawable.photo_moren).into(photo2);
						photo2.setVisibility(View.VISIBLE);
						photo2.setOnClickListener(new PhotoClickListener(photoList, 1));
						break;
					case 2:
						Picasso.with(this).load(photoList.get(2)).resize(150, 150).centerCrop()
								.placeholder(R.drawable.photo_moren).error(R.drawable.photo_moren).into(photo3);
						photo3.setVisibility(View.VISIBLE);
						photo3.setOnClickListener(new PhotoClickListener(photoList, 2));
						break;
					case 3:
						Picasso.with(this).load(photoList.get(3)).resize(150, 150).centerCrop()
								.placeholder(R.drawable.photo_moren).error(R.drawable.photo_moren).into(photo4);
						photo4.setVisibility(View.VISIBLE);
						photo4.setOnClickListener(new PhotoClickListener(photoList, 3));
						break;

					default:
						break;
					}
				}
			} else {// 没有一张图片的情况
				// With no photos the whole hobby row is hidden.
				angel_detail_photo_contain.setVisibility(View.GONE);
			}
			/* 头部 */
			if (!angelItem.getHeadimg().trim().isEmpty()) {
				Picasso.with(this).load(angelItem.getHeadimg().trim()).resize(150, 150)
						.placeholder(R.drawable.un_login_head).into(head);
			}

			namealso.setText(angelItem.getNickname());
			// Only an exact match on the male value gets the male icon; any other value, including
			// an empty one, gets the female icon.
			if (angelItem.getSex().equals("男")) {
				Drawable drawable = getResources().getDrawable(R.drawable.main_sx_man_selected);
				// Uses the drawable's minimum size for its bounds, which setCompoundDrawables
				// needs before it can draw the icon.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				namealso.setCompoundDrawables(null, null, drawable, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.main_sx_woman_selected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				namealso.setCompoundDrawables(null, null, drawable, null);
			}

			// A blank company shows only the profession; otherwise the line is the trimmed
			// company, four spaces, then the profession, for example "Acme    Designer".
			work_job.setText(angelItem.getCompany().trim().isEmpty() ? angelItem.getPro()
					: (angelItem.getCompany().trim() + "    " + angelItem.getPro()));

			help.setText("已帮助" + angelItem.getBangzhucount() + "人");
			needhelp.setText(angelItem.getFriendCount() + "人想获得帮助");

			/* 社会度贡献值 */
			angel_detail_shehui_contain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the points page in the in-app web screen, with a url built from the
					// user id plus an os parameter.
					Intent mIntent = new Intent(AngelDetailActivity.this, RegardJingJingActivity.class);
					mIntent.putExtra("URL", "http://m.helpapp.example/app/points/" + angelItem.getUserid()
							+ ".html?os=android");
					mIntent.putExtra("TITLE", "社会贡献值");
					startActivity(mIntent);
				}
			});
			shehuiPoints.setText(angelItem.getPoints() + "分");
			shehuiPaiming.setText("全国排名第" + angelItem.getRank());

			/* 访客 */
			fangkeValue.setText(angelItem.getViews() + "人");
			// An empty visitor list hides the whole visitor row; otherwise a horizontal list of
			// visitor avatars is shown.
			if (angelItem.getViewuserlist().size() < 1) {
				angel_detail_fangke_contain.setVisibility(View.GONE);
			} else {
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				mRecyclerView.setLayoutManager(mLayoutManager);
				// Fixed size lets the RecyclerView skip re-measuring itself when the adapter's
				// contents change.
				mRecyclerView.setHasFixedSize(true);/* 每个元素尺寸一样的时候 */

				PrbEditAdapter mAdapter = new PrbEditAdapter((ArrayList) angelItem.getViewuserlist(),
						this);
				mRecyclerView.setAdapter(mAdapter);
			}
			// Resets the completion count before the fragments start their reloads, so that
			// reFreshComplete counts only this round.
			rememberFragments = 0;
			// An empty list means this is the first successful load, so the pages are built now.
			if (fragments.size() == 0) {
				setAngelFragment();
			} else {
				for (int i = 0; i < fragments.size(); i++) {
					AngeJJBaseFragment tempFrag = fragments.get(i);
					if (tempFrag instanceof AngelAboutFragment) {
						((AngelAboutFragment) tempFrag).setAngelItem(angelItem);
					} else {
						// Each other page starts its own reload and reports back through
						// reFreshComplete when done.
						tempFrag.startRefresh();
					}

				}
			}
		}
	}

	/**
	 * 创建Fragment
	 */
	private void setAngelFragment() {
		fuwu.setText("服务");
		pingjia.setText("评价");
		miaoshu.setText("关于TA");
		miaoshu.setVisibility(View.VISIBLE);

		// A fragment that already exists under its id-based tag, for example after the activity is
		// recreated, is reused instead of being created again.
		AngelServerFragment angelServerFragment = (AngelServerFragment) getSupportFragmentManager()
				.findFragmentByTag(AngelServerFragment.makeFragmentTag(mUseid));
		if (angelServerFragment == null) {
			angelServerFragment = AngelServerFragment.instantiation(mUseid, false);
		}
		AngelPingjiaFragment angelPingjiaFragment = (AngelPingjiaFragment) getSupportFragmentManager()
				.findFragmentByTag(AngelPingjiaFragment.makeFragmentTag(mUseid));
		if (angelPingjiaFragment == null) {
			angelPingjiaFragment = AngelPingjiaFragment.instantiation(mUseid, false);
		}

		AngelAboutFragment angelAboutFragment = (AngelAboutFragment) getSupportFragmentManager()
				.findFragmentByTag(AngelAboutFragment.makeFragmentTag(mUseid));
		if (angelAboutFragment == null) {
			angelAboutFragment = AngelAboutFragment.instantiation(mUseid, angelItem);
		}

		// All three pages report their reloads to this activity.
		angelServerFragment.setReFreshListener(this);
		angelPingjiaFragment.setReFreshListener(this);
		angelAboutFragment.setReFreshListener(this);

		// Refills the list in its fixed order; the same list object is passed to the adapter, so
		// notifyDataSetChanged picks up the new contents.
		fragments.clear();
		fragments.add(angelServerFragment);
		fragments.add(angelPingjiaFragment);
		fragments.add(angelAboutFragment);

		// The adapter is created once. Only on that first call does the pager jump to page 0 and
		// mark the service tab as selected.
		if (myFragmentPagerAdapter == null) {
			myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, mUseid);
			viewpager.setAdapter(myFragmentPagerAdapter);

			viewpager.setCurrentItem(0);
			fuwu.setSelected(true);

		} else {
			myFragmentPagerAdapter.notifyDataSetChanged();
		}
		// With three fragments the limit is 3, so every page stays alive and can be refreshed even
		// while it is off screen.
		viewpager.setOffscreenPageLimit(fragments.size());
		viewpager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clears all three tabs and then selects only the one that matches the new page,
				// so exactly one tab looks active.
				fuwu.setSelected(false);
				pingjia.setSelected(false);
				miaoshu.setSelected(false);
				switch (position) {
				case 0:
					fuwu.setSelected(true);
					break;
				case 1:
					pingjia.setSelected(true);
					break;
				case 2:
					miaoshu.setSelected(true);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 管理一些数据
	 */
	private void initDatas() {
		// Supports three entry paths: from the list with a full serialized item, from the
		// follow/fans list with only a userid, or with no "from" extra and a userid plus an
		// optional chat flag.
		Bundle bundle = getIntent().getExtras();
		from = bundle.getString("from");
		if (from != null) {
			if (from.equals("AngelsFragment")) {
				angelItem = (AngelItem) bundle.getSerializable("angel");
				// An item that comes from the list is marked as a helper, and its id is copied
				// into mUseid for the reload.
				angelItem.setIs_angel(1);
				mUseid = "" + angelItem.getUserid();
			} else if (from.equals(GUANZHU_FENSI)) {
				mUseid = bundle.getString("userid");
			}

		} else {
			// No item has been set on this path yet, so the id and the chat flag are read from the
			// intent extras.
			if (angelItem == null) {
				mUseid = getIntent().getStringExtra("userid");
				isChat = getIntent().getBooleanExtra("ischat", false);
			}
		}
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 100 ms later on the frame's message queue. autoRefresh opens the header and
				// calls onRefreshBegin, which starts the first load.
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}

	/**
	 * 获取用户信息
	 */
	private void getDataByUserId(String userid) {
		// Stays empty when nobody is logged in, so the user is requested without the stored auth
		// key.
		String auth_token = "";
		if (DemoHelper.getInstance().isLoggedIn()) {
			auth_token = SPUtils.get(this, "auth_key", "").toString();
		}

		String url = IURL.getInstance().getuser(this, auth_token, userid);
		// The reply goes to getUserCallBack, which either rebuilds the page or closes the refresh
		// header.
		IURL.getInstance().GetData(this, url, new MyCallback(this, getUserCallBack, false));
	}

	MyCallback.Myback getUserCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			Log.i("HotAngelDetailsActivity", "jsonObject" + jsonObject);
			if (jsonObject != null) {
				try {
					// errcode is compared as a string, so a numeric 200 and "200" both count as
					// success. On success the whole response is parsed as the item and the views
					// are rebuilt; the fragments' reloads then close the refresh header.
					if (jsonObject.get("errcode").toString().equals("200")) {// 请求成功

						Gson gson = new Gson();
						angelItem = gson.fromJson(jsonObject.toString(), AngelItem.class);
						initView();
						return;
					} else {// 失败
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("HotAngelDetailsActivity", e.getLocalizedMessage());
				}
			}
			// No reply, an error or a reply that can't be read: no fragment reloads, so the
			// header is closed here.
			mPtrFrame.refreshComplete();
		}
	};

	/** 记录已刷新完成的Fragment数量 */
	private int rememberFragments = 0;

	@Override
	public void reFreshComplete() {
		// Called once by each fragment that finishes reloading.
		rememberFragments++;
		Log.e(TAG, "几个消息返回=》》》》" + rememberFragments);
		// The header closes when the count reaches one less than the number of fragments. With
		// three fragments this is the second report, which matches the two pages that reload,
		// since the about page does not.
		if (rememberFragments == fragments.size() - 1) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * 关注
	 */
	private void guanzhu() {
		// Without a connection only a network-error message is shown. With one, the request is
		// sent only when an item is loaded and the user is logged in.
		if (NetUtils.isConnected(this)) {
			String auth_token = "";
			if (angelItem != null && DemoHelper.getInstance().isLoggedIn()) {
				if (DemoHelper.getInstance().isLoggedIn()) {
					auth_token = SPUtils.get(this, "auth_key", "").toString();
				}
				String url = "";
				// The current isfriend flag picks the request: 1 sends an unfollow, any other
				// value a follow.
				if (angelItem.getIsfriend() == 1) {
					url = IURL.getInstance().delfriend(this, auth_token, "" + angelItem.getUserid());
				} else {
					url = IURL.getInstance().addfriend(this, auth_token, "" + angelItem.getUserid());
				}
				IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, true));

			}
		} else {
			T.showShort(this, getResources().getString(R.string.error_net_msg));
		}

	}

	MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {// 请求成功
						// The local flag is changed only after the server returns success. The
						// stored follow count is read as an int and written back one lower or one
						// higher, so a stored "5" becomes "4" on unfollow or "6" on follow.
						if (angelItem.getIsfriend() == 1) {// 取消关注
							angelItem.setIsfriend(0);
							// Integer.parseInt throws on a stored value that is not a number; the
							// catch below then ends the handler, so the button and the message are
							// not updated.
							int guangzhu = Integer.parseInt(SPUtils.get(AngelDetailActivity.this, "guanzhuCount", "").toString());
							SPUtils.put(AngelDetailActivity.this, "guanzhuCount", (guangzhu - 1) + "");
							setGuanzhu(false);
							T.showShort(AngelDetailActivity.this,
									AngelDetailActivity.this.getResources().getString(R.string.main_image_no_select));
						} else {// 添加关注
							angelItem.setIsfriend(1);
							setGuanzhu(true);
							int guangzhu = Integer.parseInt(SPUtils.get(AngelDetailActivity.this, "guanzhuCount", "").toString());
							SPUtils.put(AngelDetailActivity.this, "guanzhuCount", (guangzhu + 1) + "");
							T.showShort(AngelDetailActivity.this,
									AngelDetailActivity.this.getString(R.string.main_image_select_success));
						}
					} else {// 失败
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(AngelDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	public void finish() {
		// Only callers that passed a "from" extra get a result. The list screen gets the whole
		// item back, and the follow/fans screen gets the follow flag as a string.
		if (from != null) {
			Intent intent = new Intent();
			if (from.equals("AngelsFragment")) {
				if (angelItem != null) {
					Bundle b = new Bundle();
					b.putSerializable("angel", angelItem);
					intent.putExtras(b);
				}
			} else if (from.equals(GUANZHU_FENSI)) {
				if (angelItem != null) {
					Bundle b = new Bundle();
					b.putString("guanzhu", angelItem.getIsfriend() + "");
					intent.putExtras(b);
				}
			}
			// RESULT_OK is set whenever "from" is present, even when no item was loaded and the
			// intent carries no extras.
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/** 爱好照片的点击监听 */
	class PhotoClickListener implements OnClickListener {
		int position;
		ArrayList<String> photoList;

		public PhotoClickListener(ArrayList<String> lists, int position) {
			photoList = lists;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AngelDetailActivity.this, ImagePagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(ImagePagerActivity.EXTRA_IMAGE_URLS, photoList);
			bundle.putInt(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}
}
