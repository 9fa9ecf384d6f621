/*
 * Shows a home tab with an auto-scrolling ad banner and a tab bar above a two-page ViewPager
 * ("为您推荐" and "最新提问"), all inside a ScrollableLayout wrapped in a pull-to-refresh frame. The
 * fragment registers itself as the data listener of the pages it creates. startgetData schedules
 * an automatic refresh, and onRefreshBegin then reloads the banner (when bannerFresh allows) and
 * the selected page's data. getDataComplete closes the refresh. The banner reply is parsed with
 * Gson into banners and handed to mHandler, which shows and starts the banner. bannerFresh,
 * fragmentPosition and banners are shared between these callbacks.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.AskActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.banner.BannerItem;
import com.dalrolix.jingjing.banner.BaseBanner;
import com.dalrolix.jingjing.banner.SimpleImageBanner;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.fragment.tabFragmentAdapter.Tab2ViewPagerAdapter;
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

public class HomeTab1Fragment extends Fragment implements View.OnTouchListener, BaseFragment.GetDataListener {
    private static final String TAG = "HomeTab1Fragment";
    /**
     * Message code sent once a banner list has been parsed; it is the only code mHandler acts on.
     */
    private static final int GET_BANNER = 0x23;
    /**
     * Bundle key for the ScrollableLayout offset, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String ARG_LAST_SCROLL_Y = "JJTAG_LastScrollY";
    private PtrClassicFrameLayout mPtrFrame;
    private ViewPager viewPager;                         //ViewPager 实现左右滑动
    private Tab2ViewPagerAdapter viewPagerAdapter;        //Adapter
    private ScrollableLayout mScrollableLayout;  // 带吸顶效果的滚动控件
    private SimpleImageBanner sib;                       //自动轮播广告Banner
    private TextView tuijianTV, newTV;
    private LinearLayout header_find;                     //发现按钮
    private LinearLayout tab_line;
    private ArrayList<BannerItem> banners = new ArrayList<BannerItem>();

    /**
     * Set to false by startgetData when banners are already loaded, so that refresh skips the ad
     * request; getDataComplete sets it back to true.
     */
    private boolean bannerFresh = true;                 //轮播广告是否要刷新数据
    /**
     * Index of the selected page, kept in step by onPageSelected and used by onRefreshBegin to
     * pick which page reloads; 0 matches the initial setCurrentItem(0).
     */
    private int fragmentPosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.home_tab1, null);
        // Returning true from onTouch consumes any touch that no child handled, so it does not
        // pass on to views behind this fragment.
        mView.setOnTouchListener(this);
        findViews(mView);

        if (savedInstanceState != null) {
            final int y = savedInstanceState.getInt(ARG_LAST_SCROLL_Y);
            // The restore is posted rather than run directly so the scroll happens after the
            // layout has been attached and measured.
            mScrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    mScrollableLayout.scrollTo(0, y);
                }
            });
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_LAST_SCROLL_Y, mScrollableLayout.getScrollY());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two pages are fixed categories; the ids "-1" and "-2" together with the index and
        // title form each page's fragment tag.
        ArrayList<Category> items = new ArrayList<Category>();
        Category c1 = new Category("", "-1", "为您推荐");
        items.add(c1);
        Category c2 = new Category("", "-2", "最新提问");
        items.add(c2);

        ArrayList<TabTitleFragment> fragments = new ArrayList<TabTitleFragment>();

        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).getTitle();
            // A page restored by the child FragmentManager is reused under its tag instead of
            // being duplicated; only a newly instantiated page is wired to this fragment as its
            // data listener.
            TabTitleFragment tabTitleFragment = (TabTitleFragment) getChildFragmentManager().findFragmentByTag(TabTitleFragment.makeFragmentTag(i, name, items.get(i).getId()));
            if (tabTitleFragment == null) {
                tabTitleFragment = TabTitleFragment.instantiation(items.get(i), false);
                tabTitleFragment.setGetDataListener(this);
            }
            fragments.add(tabTitleFragment);
        }

        viewPagerAdapter = new Tab2ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit equal to the page count (2) keeps both pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(items.size());
        viewPager.setCurrentItem(0);
        // The first tab's highlight is set directly so it shows as selected from the start.
        tuijianTV.setSelected(true);
    }

    //findviews
    private void findViews(final View mView) {
        header_find = (LinearLayout) mView.findViewById(R.id.home_tab1_find_ll);
        // The find button opens AskActivity with a slide-from-right transition.
        header_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AskActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

        sib = (SimpleImageBanner) mView.findViewById(R.id.home_tab1_sib_simple_usage);
        sib.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // Clicks are ignored until a banner list has been loaded.
                if (banners == null || banners.size() < 1)
                    return;
                // The two prefix checks are independent, and a URL with neither prefix does
                // nothing; "http:" URLs go to RegardJingJingActivity with the URL and title as
                // extras.
                if (banners.get(position).getUrl().trim().startsWith("http:")) {
                    Intent mIntent = new Intent(getActivity(), RegardJingJingActivity.class);
                    mIntent.putExtra("URL", banners.get(position).getUrl().trim());
                    mIntent.putExtra("TITLE", banners.get(position).getTitle());
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
                if (banners.get(position).getUrl().trim().startsWith("angel:")) {
                    String url = banners.get(position).getUrl().trim();
                    // The user id is everything after the first colon, e.g. "angel:123" gives
                    // indexOf 5 and substring(6) = "123".
                    int start = url.indexOf(":");
                    String userid = url.substring(start + 1, url.length());
                    Intent intent = new Intent(getActivity(),
                            AngelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", userid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left);
                }
            }
        });
        tab_line = (LinearLayout) mView.findViewById(R.id.home_tab1_line);
        tuijianTV = (TextView) mView.findViewById(R.id.home_tab1_tuijian);
        tuijianTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        newTV = (TextView) mView.findViewById(R.id.home_tab1_new);
        newTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // The tab bar consumes every touch it receives; it is also registered as the draggable
        // view below.
        tab_line.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager = (ViewPager) mView.findViewById(R.id.home_tab1_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerAdapter.isNeedgetData(position);
                // Both highlights are cleared first and then only the one matching the new
                // position is set; a position other than 0 or 1 leaves none highlighted.
                tuijianTV.setSelected(false);
                newTV.setSelected(false);
                fragmentPosition = position;
                switch (position) {
                    case 0:
                        tuijianTV.setSelected(true);
                        break;
                    case 1:
                        newTV.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mScrollableLayout = (ScrollableLayout) mView
                .findViewById(R.id.home_tab1_scrollable_layout);

        // 刷新控件
        mPtrFrame = (PtrClassicFrameLayout) mView
                .findViewById(R.id.home_tab1_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The banner is requested only when bannerFresh is true, but the selected page
                // reloads on every refresh.
                if (bannerFresh)
                    setScrollAd();
                viewPagerAdapter.getItem(fragmentPosition).startgetData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Pull-down is allowed only when the ScrollableLayout itself, not the content view
                // passed in, cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mScrollableLayout, header);
            }
        });
        // Horizontal drags are left to the ViewPager so page swipes do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        // The header stays visible until refreshComplete is called from getDataComplete.
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mScrollableLayout
                .setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
                    @Override
                    public boolean canScrollVertically(int direction) {
                        // Whether the layout may still scroll is decided by the page currently
                        // shown, asked through the adapter with the same direction.
                        return viewPagerAdapter.canScrollVertically(viewPager.getCurrentItem(),direction);
                    }
                });
        mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) {
                // The fling's remaining distance and duration are handed to the current page, so
                // the movement carries on inside it.
                viewPagerAdapter.getItem(viewPager.getCurrentItem()).onFlingOver(y, duration);
            }
        });
        mScrollableLayout
                .setOnScrollChangedListener(new OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int y, int oldY, int maxY) {
                        float tabsTranslationY = 0;
                        // Below maxY the header scrolls normally; past it, the tab bar and banner
                        // are shifted down by the overshoot so they stay pinned, e.g. maxY 300 and
                        // y 340 give a translation of 40.
                        if (y < maxY) {
                            tabsTranslationY = 0;
                        } else {
                            tabsTranslationY = y - maxY;
                        }
                        tab_line.setTranslationY(tabsTranslationY);
                        sib.setTranslationY(tabsTranslationY);
                    }
                });
        // Drags that start on the tab bar are handled by the ScrollableLayout.
        mScrollableLayout.setDraggableView(tab_line);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TAG", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Created without a Looper, this Handler runs handleMessage on the thread that constructed the
     * fragment, and that is where the banner view is updated.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_BANNER: {
                    // An empty or missing list leaves the banner's visibility and content
                    // unchanged.
                    if (banners == null || banners.size() == 0) {
                    } else {
                        sib.setVisibility(View.VISIBLE);
                        sib.setSource(banners).startScroll();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startgetData() {
        // When banners are already loaded, bannerFresh becomes false, so a refresh started from
        // here reloads only the page data; an empty list forces the ad request as well.
        if (banners == null || banners.size() == 0) {
            bannerFresh = true;
        } else {
            bannerFresh = false;
        }
        // autoRefresh is posted to the frame with a 100 ms delay instead of being called directly;
        // it triggers onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

    }

    @Override
    public void getDataComplete() {
        // mPtrFrame is assigned only in findViews, so a call before the view exists does nothing;
        // otherwise the refresh ends and the next pull may fetch the banner again.
        if (mPtrFrame != null)
        {
            mPtrFrame.refreshComplete();
            bannerFresh = true;
        }
    }

    //设置Scrollad
    private void setScrollAd() {
        MyCallback.Myback GetListCallBack = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                Log.i(TAG, "jsonObject" + jsonObject);
                // A reply that comes after the user has left this screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // A null reply is treated as a network failure and reported with a short toast.
                if (jsonObject == null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_net_msg), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                try {
                    // JSONObject.get throws JSONException when "errcode" or "list" is missing;
                    // that is caught below and leaves the previous banners in place.
                    String errcode = jsonObject.get("errcode").toString();
                    String banner = jsonObject.get("list").toString();
                    Gson gson = new Gson();
                    // The whole banners list is replaced by the parsed "list" array before the
                    // handler is told to show it.
                    banners = gson.fromJson(banner,new TypeToken<List<BannerItem>>(){}.getType());
                    mHandler.sendEmptyMessage(GET_BANNER);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The ad URL comes from IURL, and the reply arrives in GetListCallBack through the
        // MyCallback wrapper.
        String url = IURL.getInstance().getGcAds(getActivity());
        IURL.getInstance().GetData(getActivity(), url, new MyCallback(
                getActivity(), GetListCallBack, false));
    }
}
