/*
 * Shows a paged list of UserAskProblem entries for one user id, five per request, and opens a
 * detail screen for a tapped row. Arguments from instantiation give the user id and whether
 * pull-to-refresh is on, and onViewCreated starts the first refresh. startRefresh and the list's
 * onLoad both call getMainData, which sends a request built from the stored auth key, page size
 * and curreninx. Its callback appends or replaces rows, moves curreninx past the returned
 * pageindex and toggles the empty-state text. The getMainDataing flag, set while a request is out
 * and cleared by the callback, makes overlapping calls return early.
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
import com.dalrolix.jingjing.adapter.UserAskAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.UserAskProblem;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAskProblemFragment extends AngeJJBaseFragment implements LoadListView.OnLoadListener{
    private static final String USERID = "USERID";
    private static final String CANFRESH = "CANFRESH";
    /**
     * The listener hears when a refresh (not a load) ends, by reply or by finding no network; it
     * may be null, and every call checks that.
     */
    public void setReFreshListener(ReFreshListener reFreshListener) {
        this.reFreshListener = reFreshListener;
    }

    private ReFreshListener reFreshListener;
    /**
     * The values go into the argument Bundle that onCreateView reads, where canFresh defaults to
     * true.
     */
    public static UserAskProblemFragment instantiation(String userid,boolean canFresh) {
        UserAskProblemFragment f = new UserAskProblemFragment();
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
        // The static makeFragmentTag gives the same tag, so callers can find this fragment without
        // an instance.
        return makeFragmentTag(userId);
    }
    @Override
    public void startRefresh() {
        // A refresh replaces the list, so it asks for the first page again.
        curreninx = 1;
        // isLoad false makes the callback replace the list rather than append.
        getMainData(false,false);
    }

    @Override
    public void onLoad() {
        // LoadListView calls this for more rows; the callback appends the page at curreninx and
        // ends the footer.
        getMainData(false,true);
    }

    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    private static final String TAG = "UserAskProblemFragment";

    private LoadListView mListView;
    private UserAskAdapter mAdapter;
    private PtrClassicFrameLayout prFrame;
    private TextView tishi;
    /**
     * For example, userid "42" gives "jingjing:42:UserAskProblemFragment", unique per user and per
     * class.
     */
    public static String makeFragmentTag(String userid) {
        Log.e(TAG,"jingjing:"+userid+":"+TAG);
        return "jingjing:"+userid+":"+TAG;
    }

    /**
     * UserAskAdapter holds this same list instance, so it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<UserAskProblem> mDatas = new ArrayList<UserAskProblem>();
    private boolean getMainDataing = false;
    /**
     * Next page to request, counted from 1; after a non-empty page it becomes the returned
     * pageindex plus one.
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
        // canFresh false disables pulling, though onViewCreated still loads the first page once.
        prFrame.setEnabled(canFresh);
        // initSet uses mListView, so it runs after the views are found.
        initSet();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request waits until onCreateView has set mListView, mAdapter and tishi, which
        // the callback uses.
        startRefresh();
    }

    private void initSet() {
        mAdapter = new UserAskAdapter(mDatas, getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), ProblemDetailActivity.class);
                Bundle mExtras = new Bundle();
                // position indexes mDatas directly since the adapter shows that same list.
                mExtras.putInt("ASK_ID", mDatas.get(position).getAsk_id());
                intent.putExtras(mExtras);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

    }

    /**
     * Holds the parsed page between the branch below and the shared replace block.
     */
    private List<UserAskProblem> tempList;

    //处理数据
    private void getMainData(final boolean show, final boolean isLoad) {
        // The flag is checked and set under one lock, so a call made before the reply returns
        // without sending.
        synchronized (this) {
            if (getMainDataing) {
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // The indicator is ended before the reply is examined, so it stops on null or
                    // error replies too.
                    if (isLoad) {
                        onLoadComplete();
                    } else {
                        if (reFreshListener!=null) {
                            reFreshListener.reFreshComplete();
                        }
                    }
                    // Cleared on every reply, null included, so a later refresh or load can send.
                    getMainDataing = false;
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            // errcode must equal the string "200" before list and pageindex are
                            // read.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String list = jsonObject.get("list").toString();
                                String currenindex = jsonObject.get("pageindex").toString();
                                Gson gson = new Gson();
                                if (isLoad) {
                                    tempList = gson.fromJson(list, new TypeToken<List<UserAskProblem>>() {
                                    }.getType());
                                    if (tempList != null && tempList.size() >= 1) {
                                        // For example, curreninx 3, pageindex "3" and five rows:
                                        // they are appended and curreninx becomes 4; an empty page
                                        // keeps curreninx, so the same page is asked for again.
                                        curreninx = Integer.parseInt(currenindex) + 1;
                                        mDatas.addAll(tempList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Nulling tempList stops the replace block below from clearing
                                    // the list after a load.
                                    tempList = null;
                                } else {
                                    tempList = gson.fromJson(list, new TypeToken<List<UserAskProblem>>() {
                                    }.getType());
                                }
                                // Refresh path: a non-empty page replaces mDatas; an empty or
                                // missing list keeps the old rows and page number.
                                if (tempList != null && tempList.size() >= 1) {
                                    curreninx = Integer.parseInt(currenindex) + 1;
                                    mDatas.clear();
                                    mDatas.addAll(tempList);
                                    mAdapter.notifyDataSetChanged();

                                }
                                // The empty-state text shows exactly when mDatas is empty after
                                // the reply.
                                if (mDatas!=null&&mDatas.size()>=1) {
                                    tishi.setVisibility(View.GONE);
                                }else{
                                    tishi.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Other errcodes show errmsg in a toast after the Login_failed
                                // string.
                                String str = jsonObject.get("errmsg").toString();
                                Toast.makeText(getActivity(),
                                        getString(R.string.Login_failed) + str,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Missing keys, Gson failures or a bad pageindex end here and are only
                            // logged, after the flag and indicator were reset.
                            Log.e("MainActivity", e.getLocalizedMessage());
                        }
                    }
                }
            };

            if (NetUtils.isConnected(getActivity())) {
                // A missing auth key is read as the empty string.
                String auh_token = SPUtils.get(getActivity(), "auth_key", "").toString();
                // Page size and page number are sent as decimal strings.
                String url = IURL.getInstance().getUserProblem(getActivity(), auh_token, default_nub + "", curreninx + "", userId);
                IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, show));
                // Set only when a request is out: offline, no reply would clear it.
                getMainDataing = true;
            } else {
                // No request is sent, so the flag stays false and a later call can retry.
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
        // Before onCreateView there is no list to scroll.
        if (mListView == null) {
            return false;
        } else if (mListView.getFirstVisiblePosition() != 0) {
            return true;
        } else {
            // At the first row the list's own check decides, covering a partly scrolled top row.
            return mListView.canScrollVertically(direction);
        }
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (mListView != null) {
            // Leftover fling distance becomes a smooth list scroll, with the duration cast to int.
            mListView.smoothScrollBy(y, (int) duration);
        }
    }

}
