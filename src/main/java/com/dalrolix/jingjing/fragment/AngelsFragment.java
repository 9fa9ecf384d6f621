/*
 * Shows a paged list of angel items for one sub-category, filled from a network request, with
 * pull-to-refresh at the top and load-more at the bottom. The factory stores the category,
 * position and refresh flag in the arguments. onCreateView builds the list, the PTR frame and the
 * adapter, and onViewCreated reads the arguments back afterwards. Refresh (onRefreshBegin or
 * startgetData) and load-more (onLoad) both go through getMainData, which holds one request at a
 * time with getMainDataing and keeps the next page number in curreninx. A tapped row opens a
 * detail screen for result, and the returned item replaces that row.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelCategoryActivity;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.adapter.AngelAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.entity.SubCategory;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AngelsFragment extends BaseFragment implements LoadListView.OnLoadListener {

    private static final String TAG = "AngelsFragment";

    /**
     * Sent as the "from" extra so the detail screen can tell which list opened it.
     */
    public static final String ANGELSFRAGMENT = "AngelsFragment";
    /**
     * True from the moment a request is sent until its callback runs; while it is true,
     * getMainData sends nothing.
     */
    private boolean getMainDataing = false;
    private String mSex = "";
    private String mLevel = "0";


    private int itemcount = 12;

    private AngelAdapter adapter;// 适配器
    private List<AngelItem> angelList = new ArrayList<>();// 列表

    public static final String ARG_SUB_CATEGORY = "subcategory";//分类信息
    public static final String ARG_CAN_SCROLL = "ARG_CAN_SCROLL";
    public static final String ARG_POSITION = "position";
    private SubCategory subCategory;

    private GetDataListener getDataListener;

    public void setGetDataListener(GetDataListener getDataListener) {
        this.getDataListener = getDataListener;
    }

    /**
     * 创建带分类、位置和是否支持下拉刷新参数的实例
     */
    public static AngelsFragment instantiation(SubCategory sub_category, int position,
                                               boolean canscroll) {
        AngelsFragment fragment = new AngelsFragment();
        Bundle args = new Bundle();
        // SubCategory must be Serializable to go in the Bundle; onViewCreated reads these three
        // values back.
        args.putSerializable(ARG_SUB_CATEGORY, sub_category);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_CAN_SCROLL, canscroll);
        fragment.setArguments(args);
        return fragment;
    }

    //===========================Fragment生命周期===========================

    // instantiation中设置的position
    private int mPosition;
    // listview
    private LoadListView mListView;

    private static final int DATA_CHANGE = 0X111;

    private TextView tishi;
    private int lookAngelPosition = 0;//查看天使详情传送的position
    /**
     * Reset to 1 on refresh and set to the returned pageindex + 1 after a non-empty reply, so a
     * reply with pageindex "2" makes the next load ask for page 3.
     */
    private int curreninx = 1;//当前页码

    // PTR下拉刷新
    private PtrClassicFrameLayout mPtrFrame;

    private boolean canScroll = false;//是否支持下拉刷新;

    /**
     * 查看天使详情的请求码
     */
    public static final int CLOSE_ANGEL_INFO = 0X112;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.angel_fragment, container,
                false);

        tishi = findView(rootView, R.id.angel_no_data);

        // angellist
        mListView = findView(rootView, R.id.angel_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入详细信息
                Intent intent = new Intent(getActivity(), AngelDetailActivity.class);
                // Kept so that onActivityResult knows which row to replace with the edited item.
                lookAngelPosition = position;
                AngelItem angel = angelList.get(lookAngelPosition);
                Bundle bundle = new Bundle();
                bundle.putString("from", ANGELSFRAGMENT);
                bundle.putSerializable("angel", angel);
                intent.putExtras(bundle);
                // The CLOSE_ANGEL_INFO request code routes the detail screen's result back to
                // onActivityResult in this fragment.
                startActivityForResult(intent, CLOSE_ANGEL_INFO);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

        // PTR
        mPtrFrame = findView(rootView, R.id.angel_fagment_pf);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Checks the list rather than the content view, so a pull starts a refresh only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts again from the first page.
                curreninx = 1;
                getMainData(false, false);
            }
        });
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // Needs mListView to be found first, because it attaches the adapter and the load listener
        // to it.
        initSet();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults to true when the flag is missing; this runs after onCreateView, so mPtrFrame
        // already exists.
        canScroll = bundle.getBoolean(ARG_CAN_SCROLL, true);
        subCategory = (SubCategory) bundle.getSerializable(ARG_SUB_CATEGORY);
        mPtrFrame.setEnabled(canScroll);
        mPosition = bundle.getInt(ARG_POSITION);
    }

    /**
     * 是否需要获取数据
     */
    public boolean isNeedgetData() {
        // An empty list means data is needed, and the listener is told before returning true.
        if (angelList == null || angelList.size() < 1) {
            if (getDataListener != null)
                getDataListener.startgetData();
            return true;
        } else
            return false;
    }

    public void startgetData() {
        // With pull-to-refresh on, autoRefresh shows the header and leads to onRefreshBegin and so
        // to getMainData; it is posted 100 ms later on the frame. Without it, the first page is
        // fetched directly with no header.
        if (canScroll)
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        else
            getMainData(false, false);
    }

    public void getDataComplete() {
        if (getDataListener != null)
            getDataListener.getDataComplete();
    }

    /**
     * 初始化列表适配器和加载监听
     */
    private void initSet() {
        adapter = new AngelAdapter(angelList, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnLoadListener(this);
    }


    //=================LoadListView=============

    @Override
    public void onLoad() {
        // Load-more keeps curreninx from the last reply, so it asks for the following page.
        getMainData(false, true);
    }

    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    //==========================网络访问=====================================

    /**
     * 获取主接口数据
     *
     * @param show
     * @param isLoad false刷新 ；true 加载
     */
    private void getMainData(final boolean show, final boolean isLoad) {

        // A call while a request is out asks for nothing, so its own header or footer ends.
        if (getMainDataing) {
            if (isLoad) {
                onLoadComplete();
            } else {
                getDataComplete();
                mPtrFrame.refreshComplete();
            }
            return;
        }

        MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                // onDestroy released the list; a reply after that has nothing to show.
                if (mListView == null) {
                    return;
                }
                // Both branches close their indicator before the reply is checked, so the header
                // or footer ends even when the reply is null or holds an error.
                if (isLoad) {
                    onLoadComplete();
                } else {
                    getDataComplete();
                    // 关闭PTR
                    mPtrFrame.refreshComplete();
                }
                // Cleared before parsing, so a reply that fails to parse does not block later
                // requests.
                getMainDataing = false;
                if (jsonObject == null) {
                    Toast.makeText(getActivity(), getString(R.string.error_net_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {// 请求数据
                    Log.e(TAG, jsonObject.toString());
                    try {
                        // errcode is compared as text, so a numeric 200 and a string "200" both
                        // match.
                        String code = jsonObject.get("errcode").toString();
                        if (code.equals("200")) {// 返回正常
                            String datas = jsonObject.get("list").toString();
                            String pageindex = jsonObject.get("pageindex").toString();
                            Gson gson = new Gson();
                            if (isLoad) {
                                List<AngelItem> tempList = gson.fromJson(datas, new TypeToken<List<AngelItem>>() {
                                }.getType());
                                // An empty page on load leaves the list and curreninx unchanged,
                                // so the next load asks for the same page again.
                                if (tempList != null && tempList.size() >= 1) {
                                    curreninx = Integer.parseInt(pageindex) + 1;
                                    angelList.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                List<AngelItem> tempList = gson.fromJson(datas, new TypeToken<List<AngelItem>>() {
                                }.getType());
                                // An empty reply on refresh keeps the rows already shown instead
                                // of clearing them.
                                if (tempList != null && tempList.size() >= 1) {
                                    curreninx = Integer.parseInt(pageindex) + 1;
                                    angelList.clear();
                                    angelList.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // tishi is the no-data hint; it shows only when the list is empty
                            // after the reply.
                            if (angelList == null || angelList.size() < 1) {
                                tishi.setVisibility(View.VISIBLE);
                            } else {
                                tishi.setVisibility(View.GONE);
                            }
                        } else {
                            // 返回错误,提示错误内容
                            String errmess = jsonObject.get("errmsg").toString();
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.Login_failed)
                                            + errmess, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A missing key, a bad pageindex or a Gson failure lands here and is only
                        // logged; the indicator was already closed above.
                        Log.e("MainActivity", e.toString());
                    }

                }

            }
        };
        if (DemoHelper.getInstance().isLoggedIn()) {
            SPUtils.get(getActivity(), "auth_key", "").toString();
        }
        // Any request that is not a load-more resets the page to 1, whatever the caller passed.
        if (!isLoad) {
            curreninx = 1;
        }
        Log.e(TAG, getArguments().toString());
        if (subCategory != null) {
            String paixu = "";
            // The sort value comes from the host's default_paixu only when the host is an
            // AngelCategoryActivity; otherwise it is empty.
            if (getActivity() instanceof AngelCategoryActivity)
                paixu = paixu + ((AngelCategoryActivity) getActivity()).default_paixu;
            // Category id -1 sends "1" and an empty id; any other negative id sends "0" and an
            // empty id; id "5" sends "0" and "5". A non-numeric id makes parseInt throw.
            String url = IURL.getInstance().getAngelDatas(getActivity(),"","",
                    curreninx + "",paixu,
                    Integer.parseInt(subCategory.getId()) == -1 ? "1" : "0",
                    Integer.parseInt(subCategory.getId()) < 0 ? "" : subCategory.getId());
            Log.e(TAG, url);
            IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(),
                    GetListCallBack, show));
            // The flag is set only when a request was sent; with no subCategory nothing is sent
            // and the flag stays false.
            getMainDataing = true;
        }
    }

    //===========================================Listview滚动解决方案===========================================

    //CanScrollVerticallyDelegate

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false when the view is gone and true once the first visible row is past 0; at
        // the top it uses the list's own answer for that direction.
        boolean result = true;
        if (mListView == null)
            result = false;
        else if (mListView.getFirstVisiblePosition() > 0)
            result = true;
        else if (!mListView.canScrollVertically(direction))
            result = false;

        return result;
    }

    //OnFlingOverListener

    @Override
    public void onFlingOver(int y, long duration) {
        // The remaining fling distance y is replayed on the list as a smooth scroll lasting
        // duration ms.
        if (mListView != null)
            mListView.smoothScrollBy(y, (int) duration);
    }

    //===========================================onActivityResult===========================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLOSE_ANGEL_INFO) {
            // Skips the update if a refresh emptied or shortened the list while the detail screen
            // was open.
            if (angelList.size() < 1 || lookAngelPosition > angelList.size() - 1)
                return;
            AngelItem item = (AngelItem) data.getExtras()
                    .getSerializable("angel");
            angelList.set(lookAngelPosition, item);
            adapter.notifyDataSetChanged();
            lookAngelPosition = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With mListView null, replies that arrive late return early in the callback.
        mListView = null;
        adapter = null;
        angelList.clear();
        angelList = null;
        System.gc();
    }

    public static String makeFragmentTag(int position, String category, String id) {
        Log.e(TAG, "jingjing:fragment:" + position + ":" + category + ":" + id);
        // For example, position 2, category "a" and id "7" give "jingjing:fragment:2:a:7".
        return "jingjing:fragment:" + position + ":" + category + ":" + id;
    }

}
