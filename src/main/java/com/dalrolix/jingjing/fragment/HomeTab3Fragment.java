/*
 * Builds a home tab that stacks a title bar, a category grid, an image banner and a two-page
 * ViewPager of AngelsFragment lists inside a ScrollableLayout, all wrapped in a pull-to-refresh
 * frame. A refresh, whether pulled or started automatically, reloads the banner through IURL and
 * asks Tab3ViewPagerAdapter to load the current page. The banner response is parsed into the
 * banners field and handed to mHandler, which shows the banner. The adapter reports back through
 * startgetData and getDataComplete, which start and end the refresh and toggle bannerFresh.
 * onCreateView must run initDatas before setFragmentAdapter and findViews before setTitle, because
 * each later step reads what the earlier one filled in.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AddServiceActivity;
import com.dalrolix.jingjing.activity.AngelCategoryActivity;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.ChooseCategory;
import com.dalrolix.jingjing.activity.FindAngelActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.adapter.TabCategoryAdapter;
import com.dalrolix.jingjing.banner.BannerItem;
import com.dalrolix.jingjing.banner.BaseBanner;
import com.dalrolix.jingjing.banner.SimpleImageBanner;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.entity.SubCategory;
import com.dalrolix.jingjing.fragment.tabFragmentAdapter.Tab3ViewPagerAdapter;
import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;
import com.dalrolix.jingjing.jjui.ScrollableLayout;
import com.dalrolix.jingjing.jjui.scrollabeltool.OnScrollChangedListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's GetDataListener, and as a touch listener that swallows touches on the root
 * view.
 */
public class HomeTab3Fragment extends Fragment implements BaseFragment.GetDataListener, View.OnTouchListener {
    private final static String TAG = "HomeTab3Fragment";
    private final static String tabTitle0 = "为您推荐";
    private final static String tabTitle1 = "新晋天使";
    private ViewPager viewPager;
    private ScrollableLayout mScrollableLayout;
    private LinearLayout tab_line;
    private GridView tab3_grid;
    /**
     * Holds one SubCategory per ViewPager page, so a list index is also a page index.
     */
    private ArrayList<SubCategory> items = new ArrayList<>();
    private Tab3ViewPagerAdapter viewPagerAdapter;

    private final static String ARG_LAST_SCROLL_Y = "JJTAG_LastScrollY";
    private TextView title, xiugai, findAngel;
    private TextView tuijianTv, newTv;
    private PtrClassicFrameLayout mPtrFrame;
    private SimpleImageBanner sib;
    /**
     * Replaced as a whole by each parsed ad response, then read both by mHandler and by the banner
     * click listener.
     */
    private ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
    private final static int GET_BANNER = 35;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so banner display runs there even when the network callback posts from elsewhere.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_BANNER:
                    // An empty or missing list leaves the banner's visibility as it was.
                    if (banners != null && banners.size() != 0) {
                        sib.setVisibility(View.VISIBLE);
                        sib.setSource(banners)
                                .startScroll();
                    }
                    break;
            }
        }
    };
    /**
     * When true, the next refresh also reloads the banner. startgetData clears it so
     * adapter-requested refreshes reload only the page, and getDataComplete sets it back.
     */
    private boolean bannerFresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.home_tab3, null);
        // Touches that no child consumes stop at this root instead of reaching views underneath
        // it.
        mView.setOnTouchListener(this);
        initDatas();
        findViews(mView);
        setTitle();
        // Restores the scroll offset saved in onSaveInstanceState. It is posted so that it runs
        // after layout, when scrollTo has a real range to clamp against.
        if (savedInstanceState != null) {
            final int y = savedInstanceState.getInt(ARG_LAST_SCROLL_Y);
            mScrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    mScrollableLayout.scrollTo(0, y);
                }
            });
        }
        setFragmentAdapter();
        return mView;
    }

    /**
     * Reuses child fragments that the child FragmentManager already restored under the same tag,
     * so a recreated view does not add a second copy of each page.
     */
    private void setFragmentAdapter() {
        ArrayList<AngelsFragment> fragments = new ArrayList<AngelsFragment>();
        for (int y = 0; y < items.size(); y++) {
            String name = items.get(y).getTitle();
            // For page 0 the tag is built from (0, "为您推荐", "-1"), and it must match what
            // AngelsFragment uses when the page is added.
            AngelsFragment angelsFragment = (AngelsFragment) getChildFragmentManager().findFragmentByTag(AngelsFragment.makeFragmentTag(y, name, items.get(y).getId()));
            if (null == angelsFragment)
                angelsFragment = AngelsFragment.instantiation(items.get(y), y, false);
            fragments.add(angelsFragment);
        }
        viewPagerAdapter = new Tab3ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPagerAdapter.setGetDataListener(this);
        viewPager.setAdapter(viewPagerAdapter);
        // With two pages the limit is 2, so both pages stay alive and keep their loaded data while
        // the user swipes between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        mScrollableLayout.setDraggableView(tab_line);
        viewPager.setCurrentItem(0);
        // Highlights the first tab by hand, because selecting item 0 on a fresh adapter does not
        // necessarily call onPageSelected.
        tuijianTv.setSelected(true);
    }

    /**
     * 设置title
     */
    private void setTitle() {
        title.setText(getActivity().getResources().getString(R.string.home_title3));
        xiugai.setTextColor(getActivity().getResources().getColor(R.color.jj_theme_yellow));
        xiugai.setText("帮助他人");
        xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(getActivity(), AddServiceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TITLE_NAME", "添加服务");
                mintent.putExtras(bundle);
                startActivity(mintent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        // The grid shows the same Constant.getDefaultCategory list that the grid click listener
        // indexes into, so positions line up.
        tab3_grid.setAdapter(new TabCategoryAdapter(Constant.getDefaultCategory(), getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the view is recreated.
        outState.putInt(ARG_LAST_SCROLL_Y, mScrollableLayout.getScrollY());
        super.onSaveInstanceState(outState);
    }

    /**
     * 轮播图滚动下载
     */
    private void setScrollAd() {
        MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.i(TAG, "jsonObject" + jsonObject);
                // A null response is treated as a network failure.
                if (jsonObject == null) {
                    Toast.makeText(getActivity(), getString(R.string.error_net_msg), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The value is discarded. If the key is missing, JSONObject.get throws
                        // JSONException, which skips the parse and the handler message.
                        jsonObject.get("errcode").toString();
                        String list = jsonObject.get("list").toString();
                        Gson gson = new Gson();
                        // Gson turns the "list" array into BannerItem objects, replacing the
                        // previous list.
                        banners = gson.fromJson(list, new TypeToken<List<BannerItem>>() {
                        }.getType());
                        // Moves the UI work onto mHandler's thread instead of touching sib from
                        // the callback.
                        mHandler.sendEmptyMessage(GET_BANNER);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        String url = IURL.getInstance().getAds(getActivity());
        IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, false));
    }

    private void initDatas() {
        // Item order must match the tab indexes: page 0 goes with tuijianTv and page 1 with newTv.
        // A view made again (the fragment itself kept) starts from no pages.
        items.clear();
        items.add(new SubCategory("", "-1", tabTitle0));
        items.add(new SubCategory("", "-2", tabTitle1));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first refresh is delayed 100 ms so that the frame has been laid out. It runs
        // onRefreshBegin with bannerFresh true, so it loads both the banner and page 0.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void findViews(View mView) {
        findAngel = (TextView) mView.findViewById(R.id.home_tab3_find_angel);
        findAngel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindAngelActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("LABEL", "全部");
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        title = (TextView) mView.findViewById(R.id.tab_title_title);
        xiugai = (TextView) mView.findViewById(R.id.tab_title_tv2);
        tuijianTv = (TextView) mView.findViewById(R.id.home_tab3_tuijian);
        tuijianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        newTv = (TextView) mView.findViewById(R.id.home_tab3_new);
        newTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        mScrollableLayout = (ScrollableLayout) mView.findViewById(R.id.scrollable_layout);
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check uses mScrollableLayout rather than the content argument, so pulling
                // down is only allowed once the whole scrollable area is back at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollableLayout, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (bannerFresh)
                    setScrollAd();
                // fragmentPosition holds the page picked in onPageSelected, starting at 0.
                viewPagerAdapter.fragmentGetData(fragmentPosition);
            }
        });
        // Horizontal drags are left to the ViewPager and the banner instead of starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        // The header stays shown until getDataComplete calls refreshComplete.
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        sib = (SimpleImageBanner) mView.findViewById(R.id.sib_simple_usage);
        // 滚动图片点击事件
        sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                if (banners == null || banners.size() < 1) {
                    return;
                }
                // Only a URL beginning with "http:" opens the web page activity, passing the
                // trimmed URL and the banner title.
                if (banners.get(position).getUrl().trim().startsWith("http:")) {
                    Intent mIntent = new Intent(getActivity(), RegardJingJingActivity.class);
                    mIntent.putExtra("URL", banners.get(position).getUrl().trim());
                    mIntent.putExtra("TITLE", banners.get(position).getTitle());
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                // 天使得跳转
                if (banners.get(position).getUrl().trim().startsWith("angel:")) {
                    // Everything after the first colon becomes the user id. For "angel:123",
                    // indexOf gives 5 and substring(6) gives "123".
                    String url = banners.get(position).getUrl().trim();
                    int start = url.indexOf(":");
                    String userId = url.substring(start + 1, url.length());
                    Intent intent = new Intent(getActivity(), AngelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }
        });
        viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // Keeps the tab highlight and fragmentPosition in step with swipes and tab clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "onPageScrolled" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected>>>>>>>>>>" + position);
                // This runs while fragmentPosition still holds the previous page.
                viewPagerAdapter.isNeedgetData(position);
                fragmentPosition = position;
                // Both tabs are cleared first, so that after any page change only the tab for the
                // new page stays selected.
                tuijianTv.setSelected(false);
                newTv.setSelected(false);
                fragmentPosition = position;
                switch (position) {
                    case 0:
                        tuijianTv.setSelected(true);
                        break;
                    case 1:
                        newTv.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(TAG, "onPageScrollStateChanged>>>>>>>>>>" + state);
            }
        });
        // Asks the visible page whether it can still scroll, which lets ScrollableLayout decide
        // when to hand vertical scrolling to the list.
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return viewPagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
            }
        });
        mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                // The fling velocity left over after the header has collapsed is passed on to the
                // visible page so its list keeps moving.
                viewPagerAdapter.getItem(viewPager.getCurrentItem()).onFlingOver(y, duration);
            }
        });
        tab_line = (LinearLayout) mView.findViewById(R.id.tab_line);
        // Touches on the strip that its tab labels do not consume are swallowed, so they do not
        // scroll the layout behind it.
        tab_line.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mScrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                float tabsTranslationY;
                // Keeps the tab strip pinned once the header is fully scrolled. With maxY 300, y
                // 200 gives 0, while y 350 gives 50, which offsets the 50 px the content moved up.
                // The banner moves at half speed using integer division, so y 5 shifts it by 2.
                if (y < maxY) {
                    tabsTranslationY = 0;
                } else {
                    tabsTranslationY = y - maxY;
                }
                tab_line.setTranslationY(tabsTranslationY);
                sib.setTranslationY(y / 2);
            }
        });
        tab3_grid = (GridView) mView.findViewById(R.id.tab3_grid);
        tab3_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell opens the category chooser, and any other cell opens its Category.
                // With 8 default categories, position 7 opens ChooseCategory and positions 0 to 6
                // open AngelCategoryActivity.
                if (position == Constant.getDefaultCategory().size() - 1) {
                    Intent intent = new Intent(getActivity(), ChooseCategory.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {
                    Category category = Constant.getDefaultCategory().get(position);
                    Intent intent = new Intent(getActivity(), AngelCategoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CATEGORY", category);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }
        });
    }

    private int fragmentPosition = 0;

    @Override
    public void startgetData() {
        bannerFresh = false;
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void getDataComplete() {
        // Ends the refresh animation, and re-enables the banner reload for the next pull, only
        // once the frame view exists.
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
            bannerFresh = true;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always consumes the event, so every touch that reaches the root view stops there.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the layout, the pager and its adapter, and empties the page list
        // when the fragment is destroyed.
        mScrollableLayout = null;
        viewPager = null;
        viewPagerAdapter = null;
        items.clear();
        items = null;
        System.gc();
    }
}
