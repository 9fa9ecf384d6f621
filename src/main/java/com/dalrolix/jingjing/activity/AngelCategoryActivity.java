/*
 * Shows the subcategories of one category as swipeable tabs, each backed by an AngelsFragment,
 * plus a popup for choosing a sort order. The category and the tab to open come from the intent.
 * When the category already carries subcategories the pager is built at once; otherwise they are
 * fetched from the server, stored into the category and then built. Pages load their data on
 * demand through the pager adapter: the opening tab after a short delay, other tabs when they are
 * selected and still need data, and the current tab again when the sort order changes.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.AngelPaixuAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.entity.SubCategory;
import com.dalrolix.jingjing.fragment.AngelsFragment;
import com.dalrolix.jingjing.fragment.BaseFragment;
import com.dalrolix.jingjing.fragment.tabFragmentAdapter.Tab3ViewPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AngelCategoryActivity extends JJBaseActivity implements BaseFragment.GetDataListener {
    /**
     * Index of the tab shown now; it comes from the intent, is updated on page select, and is used
     * for the delayed first load and for sort reloads.
     */
    private int open_position = 0;
    public static final String CATEGORY = "CATEGORY";
    public static final String OPEN_POSITION = "OPEN_POSITION";
    private Category category;
    private Tab3ViewPagerAdapter viewPagerAdapter;
    private SmartTabLayout viewPagerTab;
    private ViewPager viewPager;
    private TextView back;
    private TextView title;
    private TextView righttv;
    private static final String TAG = "AngelCategory";
    private PopupWindow paixunWindow;
    private int paixuAnimation;
    private RelativeLayout title_contain;
    /**
     * True while a subcategory request is in flight, so getMainData sends no second one.
     */
    private boolean getMainDataing = false;
    /**
     * Index of the chosen sort in the four-entry popup list built in initPaixuView, so 0 to 3,
     * starting on the first entry.
     */
    public int default_paixu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_category);
        // initDatas must run first so setTitle has the category, and findView must run before
        // getSubCategory, which uses the pager views.
        initDatas();
        findView();
        initListener();
        setTitle();
        getSubCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getSubCategory() {
        // A missing or empty subcategory list triggers the network fetch, which calls
        // setFragmentAdapter when it succeeds.
        if (category != null && category.getSub() != null && category.getSub().size() > 0) {
            setFragmentAdapter();
        } else {
            getMainData();
        }
    }

    private void setFragmentAdapter() {
        if (category != null && category.getSub().size() >= 1) {
            ArrayList<AngelsFragment> fragments = new ArrayList<AngelsFragment>();
            List<SubCategory> subs = category.getSub();
            for (int y = 0; y < subs.size(); y++) {
                String name = subs.get(y).getTitle();
                // A fragment the fragment manager already holds under the same tag is reused; a
                // new one is created only when none is found.
                AngelsFragment angelsFragment = (AngelsFragment) getSupportFragmentManager().findFragmentByTag(
                        AngelsFragment.makeFragmentTag(y, name, subs.get(y).getId()));
                if (angelsFragment == null) {
                    angelsFragment = AngelsFragment.instantiation(subs.get(y), y, true);
                }
                fragments.add(angelsFragment);
            }
            viewPagerAdapter = new Tab3ViewPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(viewPagerAdapter);
            viewPagerTab.setViewPager(viewPager);
            // The limit equals the page count, so every page is kept alive and a tab that has
            // loaded once is not destroyed when the user swipes away.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setCurrentItem(open_position);
            // The first load for the opening tab is posted 200 ms later rather than run at once;
            // it reads open_position as it is at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPagerAdapter.fragmentGetData(open_position);
                }
            }, 200);

        }
    }

    private void initDatas() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            category = (Category) b.getSerializable(CATEGORY);
            // Without this extra the first tab opens.
            open_position = b.getInt(OPEN_POSITION, 0);
        }
    }

    private void findView() {
        title_contain = (RelativeLayout) findViewById(R.id.tab_title_contain);
        back = (TextView) findViewById(R.id.tab_title_tv1);
        title = (TextView) findViewById(R.id.tab_title_title);
        righttv = (TextView) findViewById(R.id.tab_title_tv2);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

    }

    private void initListener() {
        Drawable backDraw = getResources().getDrawable(R.drawable.activity_common_back);
        backDraw.setBounds(0, 0, backDraw.getIntrinsicWidth(), backDraw.getIntrinsicHeight());
        back.setCompoundDrawables(backDraw, null, null, null);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        Drawable drawbel = getResources().getDrawable(R.drawable.angel_paixu);
        drawbel.setBounds(0, 0, drawbel.getIntrinsicWidth(), drawbel.getIntrinsicHeight());
        righttv.setCompoundDrawables(drawbel, null, null, null);
        righttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort popup is built on the first tap; later taps toggle it, showing it just
                // below the title bar.
                if (paixunWindow == null) {
                    initPaixuWindow();
                }
                if (paixunWindow.isShowing()) {
                    paixunWindow.dismiss();
                } else {
                    paixunWindow.showAsDropDown(title_contain);
                    paixunWindow.update();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e(TAG, "onPageScrolled" + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected>>>>>>>>>>" + position);
                // The index is stored before loading so that a later sort change reloads this
                // page; the adapter decides whether the page still needs data.
                open_position = position;
                if (viewPagerAdapter.isNeedgetData(position)) {
                    viewPagerAdapter.fragmentGetData(open_position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(TAG, "onPageScrollStateChanged>>>>>>>>>>" + state);
            }
        });
    }

    private void setTitle() {
        if (category != null) {
            title.setText(category.getTitle());
        }
    }

    private void getMainData() {
        if (category != null) {
            // The lock and the flag keep overlapping calls from sending two requests.
            synchronized (this) {
                if (!getMainDataing) {
                    MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                        @SuppressWarnings("unused")
                        @Override
                        public void execute(JSONObject jsonObject) {
                            // Cleared first, so any outcome, including an error or a failed
                            // request, allows a new attempt.
                            getMainDataing = false;
                            if (jsonObject != null) {
                                Log.e(TAG, jsonObject.toString());
                                try {
                                    if (jsonObject.get("errcode").toString().equals("200")) {
                                        String string = jsonObject.get("list").toString();
                                        Gson gson = new Gson();
                                        List<SubCategory> subList = gson.fromJson(string,
                                                new TypeToken<List<SubCategory>>() {
                                                }.getType());
                                        // The parsed list is saved into the category before the
                                        // pager is built from it.
                                        category.setSub(subList);
                                        setFragmentAdapter();
                                    } else {
                                        String error = jsonObject.get("errmsg").toString();
                                        Toast.makeText(AngelCategoryActivity.this,
                                                getString(R.string.Login_failed) + error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.e("MainActivity", e.getLocalizedMessage());
                                }
                            }
                        }
                    };
                    // With no connection nothing is sent, the flag stays false and no message is
                    // shown.
                    if (NetUtils.isConnected(this)) {
                        String url = IURL.getInstance().getCategory(this, category.getId() + "");
                        Log.e(TAG, "url=" + url);
                        IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, false));
                        getMainDataing = true;
                    }
                }
            }
        }
    }

    @Override
    public void startgetData() {

    }

    @Override
    public void getDataComplete() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds a full-screen popup on a translucent dark background; because it is focusable, it
     * takes touches and the back key until it is dismissed.
     */
    private void initPaixuWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.angel_paixu_upwindow, null);
        paixuAnimation = R.style.PopupAnimation;
        paixunWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paixunWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        paixunWindow.setFocusable(true);
        paixunWindow.setClippingEnabled(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        paixunWindow.setBackgroundDrawable(dw);
        initPaixuView(layout);
    }

    private void initPaixuView(View layout) {

        ListView lv = (ListView) layout.findViewById(R.id.paixu_window_listv);
        // The position of each label in this list is the sort index stored in default_paixu.
        List<String> mdatas = new ArrayList<String>();
        mdatas.add("综合推荐");
        mdatas.add("帮助人数");
        mdatas.add("好评率");
        mdatas.add("最近在线");
        final AngelPaixuAdapter adapter = new AngelPaixuAdapter(mdatas, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current sort only closes the popup. A new choice updates
                // default_paixu and reloads the visible page; while the pages are still being
                // fetched, they load with the new order once they come.
                if (adapter.getDefault_choose() != position) {
                    default_paixu = position;
                    adapter.setDefault_choose(position);
                    adapter.notifyDataSetChanged();
                    if (viewPagerAdapter != null) {
                        viewPagerAdapter.fragmentGetData(open_position);
                    }
                }
                paixunWindow.dismiss();
            }
        });
        // Taps on the area below the list close the popup.
        LinearLayout bottom = (LinearLayout) layout.findViewById(R.id.paixu_window_bottom);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paixunWindow.isShowing()) {
                    paixunWindow.dismiss();
                }
            }
        });
    }

}
