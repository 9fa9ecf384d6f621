/*
 * Shows a paged list of MyPingjiaData rows for one user in a LoadListView inside a pull-to-refresh
 * frame. onCreateView reads the user id and refresh flag from the arguments and binds the adapter
 * to the shared mpjDatas list, and onViewCreated triggers the first refresh. Both startRefresh and
 * onLoad go through getMainData, which uses getMainDataing to keep only one request out at a time.
 * Its callback either appends a page or replaces the rows and advances curreninx, and each request
 * ends by closing the list footer or telling the refresh listener, depending on which path started
 * it.
 */
package com.dalrolix.jingjing.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.PersonalCenteMyPingjiaAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.MyPingjiaData;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as its own list's load listener in initSet, so onLoad is the entry point for fetching
 * further pages.
 */
public class AngelPingjiaFragment extends AngeJJBaseFragment implements LoadListView.OnLoadListener{
    private static final String TAG = "AngelPingjiaFragment";
    private static final String USERID = "USERID";
    private static final String CANFRESH = "CANFRESH";
    /**
     * Handed to the adapter once in initSet and then only cleared or appended in place, never
     * reassigned, so the adapter always reads this same object.
     */
    private List<MyPingjiaData> mpjDatas = new ArrayList<>();
    private String userId;
    private PersonalCenteMyPingjiaAdapter mAdapter;
    private AngeJJBaseFragment.ReFreshListener reFreshListener;
    private LoadListView mListView;
    private TextView tishi;
    private PtrClassicFrameLayout prFrame;
    private List<MyPingjiaData> tempList;
    private boolean getMainDataing = false;
    /**
     * Page index put in the next request: it starts at 1, startRefresh resets it to 1, and a
     * non-empty reply sets it to the server's pageindex plus one, so a reply with pageindex "2"
     * makes the next onLoad ask for page 3.
     */
    private int curreninx = 1;
    /**
     * Sent with curreninx in every list URL and fixed at 5.
     */
    private int default_nub = 5;
    /**
     * Read from the arguments with true as the default, and used only to enable or disable the
     * pull-to-refresh frame.
     */
    private boolean canFresh = true;
    public void setReFreshListener(AngeJJBaseFragment.ReFreshListener reFreshListener) {
        this.reFreshListener = reFreshListener;
    }
    /**
     * Puts the user id and refresh flag in the argument bundle, which Android keeps across
     * fragment re-creation, so onCreateView reads them back from there.
     */
    public static AngelPingjiaFragment instantiation(String userid, boolean canFresh) {
        AngelPingjiaFragment inst = new AngelPingjiaFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(USERID, userid);
        mBundle.putBoolean(CANFRESH,canFresh);
        inst.setArguments(mBundle);
        return inst;
    }
    @Override
    public CharSequence getTitle(String title) {
        return "个人服务";
    }

    @Override
    public String getSelfTag(String userId) {
        return makeFragmentTag(userId);
    }
    @Override
    public void startRefresh() {
        // A refresh replaces the list, so it asks for the first page again.
        curreninx = 1;
        getMainData(false,false);
    }
    @Override
    public void onLoad() {
        // Passes isLoad as true, so the reply appends the page at curreninx and closes the list
        // footer instead of notifying reFreshListener.
        getMainData(false,true);
    }

    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    /**
     * For user "42" this gives "jingjing:42:angelpingjiafragment"; the same string is logged
     * before it is returned.
     */
    public static String makeFragmentTag(String userid) {
        Log.e(TAG, "jingjing:" + userid + ":angelpingjiafragment");
        return "jingjing:" + userid + ":angelpingjiafragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        userId = bundle.getString(USERID);
        canFresh = bundle.getBoolean(CANFRESH,true);
        View rootView = inflater.inflate(R.layout.angel_fragment, container, false);
        tishi = (TextView) findView(rootView, R.id.angel_no_data);
        mListView = (LoadListView) findView(rootView, R.id.angel_listview);
        prFrame = (PtrClassicFrameLayout)findView(rootView, R.id.angel_fagment_pf);
        prFrame.setEnabled(canFresh);
        initSet();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startRefresh();
    }

    private void initSet(){
        mAdapter = new PersonalCenteMyPingjiaAdapter(getActivity(),mpjDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadListener(this);
    }
    /**
     * show is passed on to MyCallback, and isLoad chooses between append handling (true) and
     * replace handling (false) of the reply. A call made while getMainDataing is true returns at
     * once, completing neither the footer nor the listener.
     */
    private void getMainData(boolean show,final boolean isLoad) {
        synchronized (this) {
            if(getMainDataing){
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // Completion runs before any parsing, so the footer or refresh indicator ends
                    // even when the reply is null, carries a non-200 errcode or fails to parse.
                    if (isLoad) {
                        onLoadComplete();
                    } else if (reFreshListener != null) {
                        reFreshListener.reFreshComplete();
                    }
                    getMainDataing = false;
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            // A missing key or a parse error throws into the catch below, which
                            // only logs, so the rows and the empty hint stay as they were.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String list = jsonObject.get("list").toString();
                                String currenindex = jsonObject.get("pageindex").toString();
                                Gson gson = new Gson();
                                //数据解析封装
                                if (isLoad) {
                                    tempList = gson.fromJson(list, new TypeToken<List<MyPingjiaData>>() {
                                    }.getType());
                                    // An empty page leaves curreninx unchanged, so the next onLoad
                                    // asks for the same page again.
                                    if (tempList != null && tempList.size() >= 1) {
                                        curreninx = Integer.parseInt(currenindex)+1;
                                        mpjDatas.addAll(tempList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Nulling tempList here makes the replace block below skip for
                                    // loads, so that block acts only on refresh replies.
                                    tempList = null;
                                } else {
                                    tempList = gson.fromJson(list, new TypeToken<List<MyPingjiaData>>() {
                                    }.getType());
                                }
                                // On refresh, a non-empty page replaces all rows; an empty or null
                                // list leaves the previous rows shown.
                                if (tempList != null && tempList.size() >= 1) {
                                    curreninx = Integer.parseInt(currenindex)+1;
                                    mpjDatas.clear();
                                    mpjDatas.addAll(tempList);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The hint follows every row held, not the last page, so it shows
                                // only when the list holds no rows at all.
                                if(mpjDatas != null && mpjDatas.size() >= 1){
                                    tishi.setVisibility(View.GONE);
                                }else{
                                    tishi.setVisibility(View.VISIBLE);
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(getActivity(), getString(R.string.Login_failed) + errmsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("MainActivity", e.getLocalizedMessage());
                        }
                    }
                }
            };
            if (!NetUtils.isConnected(getActivity())) {
                // 当前网络不可用
                T.showShort(getActivity(), getResources().getString(R.string.error_net_msg));
                // no reply will come to end the footer or report the refresh
                if (isLoad) {
                    onLoadComplete();
                } else if (reFreshListener != null) {
                    reFreshListener.reFreshComplete();
                }
            } else {
                // The URL is built from the literal "0", the user id, the fixed count and the
                // current page index.
                String url = IURL.getInstance().getUserPjlist(getActivity(),"0",userId,""+default_nub,""+curreninx);
                IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, show));
                // Set only when a request is out: offline, no reply would clear it.
                getMainDataing = true;
            }
        }
    }
    /**
     * Returns false when the list view does not exist yet, or when its first visible row is
     * position 0 and it cannot scroll further in that direction; every other case returns true.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        boolean result = true;
        if (mListView == null || mListView.getFirstVisiblePosition() == 0) {
            if (mListView == null || mListView.getFirstVisiblePosition() > 0) {
                result = false;
            } else {
                if (mListView == null || !mListView.canScrollVertically(direction)) {
                    result = false;
                }
            }
        }
        return result;
    }
    @Override
    public void onFlingOver(int y, long duration) {
        if(mListView != null) {
            mListView.smoothScrollBy(y, (int) duration);
        }
    }
}
