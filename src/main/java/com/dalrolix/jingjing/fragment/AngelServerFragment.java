/*
 * Shows one user's MyServicesData entries in a plain ListView, reusing a layout whose title bar
 * and add area are hidden. The user id and edit flag come from the arguments, the edit flag goes
 * only to the adapter, and onViewCreated starts the first load. startRefresh calls getMainData,
 * which uses getMainDataing to allow one request at a time and builds the URL from a stored auth
 * key and the user id. No page index is sent: each refresh asks again, and a 200 reply with
 * entries replaces the whole list.
 */
package com.dalrolix.jingjing.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.PersonalCenteMyServicesAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.MyServicesData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AngelServerFragment extends AngeJJBaseFragment {
    private static final String TAG = "AngelServerFragment";
    private static final String USERID = "USERID";
    private static final String NEEDEDIT = "NEEDEDIT";
    private static final String NICKNAME = "NICKNAME";
    /**
     * Shared with the adapter and returned as is by getmServicesList, so callers get the live
     * list; it is cleared and refilled in place, so a held reference stays current.
     */
    private List<MyServicesData> mServicesList = new ArrayList<>();
    private String userId;
    private PersonalCenteMyServicesAdapter mAdapter;
    private AngeJJBaseFragment.ReFreshListener reFreshListener;
    private ListView mListView;
    private TextView tishi;
    /**
     * Read from the arguments with false as the default and passed only to the adapter.
     */
    private boolean needEdit;
    private List<MyServicesData> tempList;
    private boolean getMainDataing = false;
    public void setReFreshListener(AngeJJBaseFragment.ReFreshListener reFreshListener) {
        this.reFreshListener = reFreshListener;
    }

    public List<MyServicesData> getmServicesList() {
        return mServicesList;
    }
    /**
     * The user id and edit flag go into the argument bundle so onCreateView can read them back
     * after the fragment is re-created.
     */
    public static AngelServerFragment instantiation(String userid,boolean edit) {
        AngelServerFragment inst = new AngelServerFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(USERID, userid);
        mBundle.putBoolean(NEEDEDIT,edit);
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
        getMainData(false);
    }
    /**
     * For user "42" this gives "jingjing:42:angelserverfragment", which is logged and then
     * returned.
     */
    public static String makeFragmentTag(String userid) {
        Log.e(TAG, "jingjing:" + userid + ":angelserverfragment");
        return "jingjing:" + userid + ":angelserverfragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        userId = bundle.getString(USERID);
        needEdit = bundle.getBoolean(NEEDEDIT);
        View rootView = inflater.inflate(R.layout.activity_personalcente_my_services, container, false);
        tishi = (TextView) findView(rootView, R.id.activity_personalcente_my_services_no);
        mListView = (ListView) findView(rootView, R.id.activity_personalcente_my_services_list);

        // Hiding the shared layout's title view and add container leaves only the list and the
        // empty hint visible.
        View titleView = findView(rootView, R.id.personal_server_title_view);
        LinearLayout  add_contain = (LinearLayout) findView(rootView, R.id.activity_services_add_contain);
        add_contain.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        initSet();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startRefresh();
    }
    private void initSet(){
        mAdapter = new PersonalCenteMyServicesAdapter(getActivity(),mServicesList,needEdit);
        mListView.setAdapter(mAdapter);
    }

    /**
     * show is passed on to MyCallback; a call made while a request is already out returns at once
     * without telling the listener.
     */
    private void getMainData(boolean show) {
        synchronized (this) {
            if(getMainDataing){
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // The flag is cleared and the listener told first, so the refresh indicator
                    // ends whatever the reply holds.
                    getMainDataing = false;
                    if(reFreshListener != null){
                        reFreshListener.reFreshComplete();
                    }
                    // A null reply is taken as a network failure and gets the same message as the
                    // offline case.
                    if(jsonObject == null){
                        Toast.makeText(getActivity(), getString(R.string.error_net_msg),
                                Toast.LENGTH_SHORT).show();
                    }else {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String list = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                //数据解析封装
                                tempList = gson.fromJson(list, new TypeToken<List<MyServicesData>>() {
                                }.getType());
                                // A non-empty list replaces every current entry, while an empty or
                                // null one leaves the previous entries in place.
                                if(tempList != null && tempList.size() >= 1){
                                    mServicesList.clear();
                                    mServicesList.addAll(tempList);
                                    mAdapter.notifyDataSetChanged();
                                    tempList = null;
                                }
                                // The hint follows the total number of entries held, so it shows
                                // only when none are held.
                                if(mServicesList != null && mServicesList.size() >= 1){
                                    tishi.setVisibility(View.GONE);
                                }else{
                                    tishi.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A reply without errmsg throws here into the catch, which only
                                // logs.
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
                // no reply will come to report the refresh
                if (reFreshListener != null) {
                    reFreshListener.reFreshComplete();
                }
            } else {
                // The stored "auth_key" value is read with "" given as the default and put into
                // the URL together with the user id.
                String auth_token = SPUtils.get(getActivity(),"auth_key","").toString();
                String url = IURL.getInstance().getAngelServices(getActivity(),auth_token,userId);
                IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, show));
                // Set only when a request is out: offline, no reply would clear it.
                getMainDataing = true;
            }
        }
    }
    /**
     * Returns false when the list view does not exist yet, or when its first visible row is
     * position 0 and it cannot scroll in that direction; otherwise it returns true.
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
