/*
 * Shows a paged list of UserAnswerProb entries for one user id, five per request, and opens a
 * detail screen for a tapped row. The arguments set by instantiation supply the user id and
 * whether pull-to-refresh is on, and onViewCreated starts the first refresh. startRefresh and the
 * list's onLoad both go through getMainData, which builds a URL from the stored auth key, page
 * size and curreninx. Its callback either appends a page or replaces the list, moves curreninx
 * past the returned pageindex and shows or hides the empty-state text. The getMainDataing flag is
 * set while a request is out and cleared by the callback, so overlapping calls return early.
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
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.ProblemDetailActivity;
import com.dalrolix.jingjing.adapter.UserAnswerAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.UserAnswerProb;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAsProblemFragment extends AngeJJBaseFragment implements LoadListView.OnLoadListener{
    private static final String USERID = "USERID";
    private static final String CANFRESH = "CANFRESH";
    /**
     * The listener is told when a refresh (not a load) ends, either by a reply or by finding no
     * network; it may be null, and every call checks that first.
     */
    public void setReFreshListener(ReFreshListener reFreshListener) {
        this.reFreshListener = reFreshListener;
    }

    private ReFreshListener reFreshListener;
    /**
     * Both values go into the fragment's argument Bundle, which onCreateView reads back, with
     * canFresh defaulting to true there.
     */
    public static UserAsProblemFragment instantiation(String userid,boolean canFresh) {
        UserAsProblemFragment f = new UserAsProblemFragment();
        Bundle args = new Bundle();
        args.putString(USERID,userid);
        args.putBoolean(CANFRESH,canFresh);
        f.setArguments(args);
        return f;
    }

    @Override
    public CharSequence getTitle(String userId) {
        // The title is fixed and ignores userId.
        return "个人服务";
    }

    @Override
    public String getSelfTag(String userId) {
        // The same tag is built by the static makeFragmentTag, so callers can look this fragment
        // up without an instance.
        return makeFragmentTag(userId);
    }
    @Override
    public void startRefresh() {
        // A refresh replaces the list, so it asks for the first page again.
        curreninx = 1;
        // show is false and isLoad is false, so the callback replaces the list instead of
        // appending to it.
        getMainData(false,false);
    }

    @Override
    public void onLoad() {
        // LoadListView calls this when more rows are wanted; isLoad true makes the callback append
        // the page at curreninx and end the footer.
        getMainData(false,true);
    }

    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    private static final String TAG = "UserAsProblemFragment";

    private LoadListView mListView;
    private UserAnswerAdapter mAdapter;
    private PtrClassicFrameLayout prFrame;
    private TextView tishi;
    /**
     * For example, userid "42" gives "jingjing:42:UserAsProblemFragment", so the tag differs per
     * user and per fragment class.
     */
    public static String makeFragmentTag(String userid) {
        Log.e(TAG,"jingjing:"+userid+":"+TAG);
        return "jingjing:"+userid+":"+TAG;
    }

    /**
     * The adapter is built over this same list instance in initSet, so it is changed in place with
     * clear and addAll, then notifyDataSetChanged.
     */
    private List<UserAnswerProb> mDatas = new ArrayList<UserAnswerProb>();
    private boolean getMainDataing = false;
    /**
     * curreninx is the next page to request, counted from 1; after a non-empty page it becomes the
     * returned pageindex plus one.
     */
    private int curreninx = 1;
    private int default_nub = 5;
    private boolean canFresh = true;
    private String userId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle extras = getArguments();
        userId = extras.getString(USERID);
        canFresh = extras.getBoolean(CANFRESH,true);
        View view = inflater.inflate(R.layout.angel_fragment, container, false);
        tishi = (TextView) findView(view, R.id.angel_no_data);
        mListView = (LoadListView) findView(view, R.id.angel_listview);
        prFrame = (PtrClassicFrameLayout) findView(view, R.id.angel_fagment_pf);
        // With canFresh false the pull-to-refresh frame is disabled, but startRefresh still runs
        // once from onViewCreated.
        prFrame.setEnabled(canFresh);
        // initSet needs mListView, so it runs after the views are found.
        initSet();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until onCreateView has assigned mListView, mAdapter and tishi,
        // which the callback uses.
        startRefresh();
    }

    private void initSet() {
        mAdapter = new UserAnswerAdapter(mDatas, getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), ProblemDetailActivity.class);
                Bundle mExtras = new Bundle();
                // position indexes mDatas directly because the adapter shows that same list.
                mExtras.putInt("ASK_ID", mDatas.get(position).getAsk_id());
                intent.putExtras(mExtras);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

    }

    /**
     * tempList carries the parsed page from the branch below into the shared replace block.
     */
    private List<UserAnswerProb> tempList;

    //处理数据
    private void getMainData(final boolean show, final boolean isLoad) {
        // The flag is checked and set under the same lock, so a second call made before the reply
        // returns without sending.
        synchronized (this) {
            if (getMainDataing) {
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // The footer or refresh indicator is ended before the reply is examined, so it
                    // stops even on a null or error reply.
                    if (isLoad) {
                        onLoadComplete();
                    } else {
                        if (reFreshListener!=null) {
                            reFreshListener.reFreshComplete();
                        }
                    }
                    // Cleared on every reply, including a null one, so the next refresh or load
                    // can send.
                    getMainDataing = false;
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            // errcode is compared as the string "200"; list and pageindex are read
                            // only on success.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String list = jsonObject.get("list").toString();
                                String currenindex = jsonObject.get("pageindex").toString();
                                Gson gson = new Gson();
                                if (isLoad) {
                                    tempList = gson.fromJson(list, new TypeToken<List<UserAnswerProb>>() {
                                    }.getType());
                                    if (tempList != null && tempList.size() >= 1) {
                                        // For example, with curreninx 2 the server returns
                                        // pageindex "2" and five rows; they are appended and
                                        // curreninx becomes 3. An empty page leaves curreninx
                                        // alone, so the next onLoad asks for the same page.
                                        curreninx = Integer.parseInt(currenindex) + 1;
                                        mDatas.addAll(tempList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Nulling tempList keeps the replace block below from clearing
                                    // the list after a load.
                                    tempList = null;
                                } else {
                                    tempList = gson.fromJson(list, new TypeToken<List<UserAnswerProb>>() {
                                    }.getType());
                                }
                                // Refresh path: a non-empty page replaces mDatas; an empty or
                                // missing list leaves mDatas and curreninx as they were.
                                if (tempList != null && tempList.size() >= 1) {
                                    curreninx = Integer.parseInt(currenindex) + 1;
                                    mDatas.clear();
                                    mDatas.addAll(tempList);
                                    mAdapter.notifyDataSetChanged();

                                }
                                // The empty-state text is visible exactly when mDatas has no rows
                                // after the reply.
                                if (mDatas!=null&&mDatas.size()>=1) {
                                    tishi.setVisibility(View.GONE);
                                }else{
                                    tishi.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On any other errcode, errmsg is shown in a toast after the
                                // Login_failed string.
                                String str = jsonObject.get("errmsg").toString();
                                Toast.makeText(getActivity(),
                                        getString(R.string.Login_failed) + str,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing key, a Gson failure or a bad pageindex lands here and is
                            // only logged; the flag and indicator were already reset above.
                            Log.e("MainActivity", e.getLocalizedMessage());
                        }
                    }
                }
            };

            if (NetUtils.isConnected(getActivity())) {
                // A missing auth key is read as the empty string.
                String auh_token = SPUtils.get(getActivity(), "auth_key", "").toString();
                // Page size and page number are sent as decimal strings.
                String url = IURL.getInstance().getAnwerProblem(getActivity(), auh_token, default_nub + "", curreninx + "", userId);
                // show is passed to MyCallback, which decides what to display while waiting.
                IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, show));
                // Set only when a request is out: offline, no reply would clear it.
                getMainDataing = true;
            } else {
                // No request is sent here, so the flag stays false and the next call can try
                // again.
                T.showShort(getActivity(), getResources().getString(R.string.error_net_msg));
                // no reply will come to end the footer or report the refresh
                if (isLoad) {
                    onLoadComplete();
                } else if (reFreshListener != null) {
                    reFreshListener.reFreshComplete();
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before onCreateView there is no list, so it reports no scrolling.
        if (mListView == null) {
            return false;
        } else if (mListView.getFirstVisiblePosition() != 0) {
            return true;
        } else {
            // At the first row the list's own check decides, which covers a partly scrolled top
            // row.
            return mListView.canScrollVertically(direction);
        }
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (mListView != null) {
            // Leftover fling distance is handed to the list as a smooth scroll; the duration is
            // cast to int.
            mListView.smoothScrollBy(y, (int) duration);
        }
    }


}
