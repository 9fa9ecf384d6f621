/*
 * Shows one tab of public questions (JJproblem) for a Category, in a LoadListView wrapped by a
 * pull-to-refresh frame. getMainData fetches pages of 10 rows: a refresh asks for page 1 and
 * replaces the rows, while a bottom load asks for curreninx and appends. The page after the
 * server's "pageindex" becomes the next curreninx. The getMainDataing flag turns away any new
 * request while one is in flight. A parent can start loading through startgetData, and is told
 * through GetDataListener when data is wanted and when a refresh reply arrives. Adapter callbacks
 * open the question detail, the image pager or the chat room for answering. canScrollVertically
 * and onFlingOver let an enclosing scroller coordinate with the list.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dalrolix.jingjing.activity.ChatRoomActivity;
import com.dalrolix.jingjing.activity.ImagePagerActivity;
import com.dalrolix.jingjing.activity.ProblemDetailActivity;
import com.dalrolix.jingjing.adapter.ProblemAdapter;
import com.dalrolix.jingjing.adapter.listener.ProblemAdapterDoListener;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.interfac.CanScrollVerticallyDelegate;
import com.dalrolix.jingjing.interfac.OnFlingOverListener;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TabTitleFragment extends Fragment implements LoadListView.OnLoadListener, ProblemAdapterDoListener, CanScrollVerticallyDelegate, OnFlingOverListener {
    /**
     * Argument keys written by instantiation and read in onCreateView.
     */
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_CAN_SCROLL = "ARG_CAN_SCROLL";

    private static final String TAG = "TabTitleFragment";


    private TextView tishi;
    private LoadListView mListView;
    private PtrClassicFrameLayout mPtrFrame;

    private List<JJproblem> mDatas = new ArrayList<>();
    private ProblemAdapter adapter;

    /**
     * Told to start loading when isNeedgetData finds no rows, and told when a refresh (not a
     * load-more) reply arrives.
     */
    private BaseFragment.GetDataListener getDataListener;


    public void setGetDataListener(BaseFragment.GetDataListener getDataListener) {
        this.getDataListener = getDataListener;
    }


    /**
     * Read from the arguments. Its id must parse as an int for getMainData, and its title decides
     * in onViewCreated whether this tab loads on its own.
     */
    private Category category;

    public static TabTitleFragment instantiation(Category category, boolean canScroll) {
        TabTitleFragment certifiedFragment = new TabTitleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        args.putBoolean(ARG_CAN_SCROLL, canScroll);
        certifiedFragment.setArguments(args);
        return certifiedFragment;
    }

    /**
     * Defaults to false here, but onCreateView reads the argument with a default of true when it
     * is missing.
     */
    private boolean canScroll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.title_fragment_layout, null);
        initView(rootView);

        Bundle bundle = getArguments();
        category = (Category) bundle.getSerializable(ARG_CATEGORY);
        canScroll = bundle.getBoolean(ARG_CAN_SCROLL, true);
        // With canScroll false, pull-to-refresh is off and startgetData fetches directly instead
        // of through the header.
        mPtrFrame.setEnabled(canScroll);
        setAdapter();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the tab titled "为您推荐" asks for data as soon as its view exists; other tabs wait for
        // startgetData to be called.
        if (category.getTitle().equals("为您推荐")) {
            isNeedgetData();
        }
    }

    private void setAdapter() {
        adapter = new ProblemAdapter(mDatas, getActivity());
        mListView.setAdapter(adapter);
        adapter.setProblemAdapterDoListener(this);
    }


    /**
     * Returns true and asks the listener to start loading when there are no rows; returns false
     * when rows already exist.
     */
    public boolean isNeedgetData() {
        boolean isneed = true;
        if (mDatas == null || mDatas.size() < 1) {
            isneed = true;
            if (getDataListener != null) {
                getDataListener.startgetData();
            }
        } else {
            isneed = false;
        }
        return isneed;
    }

    /**
     * With pull enabled, autoRefresh shows the header after 100 ms and leads to onRefreshBegin,
     * which calls getMainData(false). Otherwise the first page is fetched directly.
     */
    public void startgetData() {
        if (canScroll) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        } else {
            getMainData(false);
        }
    }


    private void initView(View view) {
        tishi = (TextView) view.findViewById(R.id.angel_no_data);
        mListView = (LoadListView) view.findViewById(R.id.title_listview);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toDetailActivity(mDatas.get(position).getAsk_id());
            }
        });

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(TabTitleFragment.this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts again from page 1.
                curreninx = 1;
                getMainData(false);
            }
        });
        // Horizontal drags do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }


    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    @Override
    public void onLoad() {
        getMainData(true);
    }

    private void toDetailActivity(int askid) {
        Intent intent = new Intent(getActivity(), ProblemDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("ASK_ID", askid);
        intent.putExtras(mBundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * Both the view button and the content tap open the same question detail.
     */
    @Override
    public void doChakanClick(int askid) {
        toDetailActivity(askid);
    }

    @Override
    public void doChaContentClick(int askid) {
        toDetailActivity(askid);
    }

    @Override
    public void doGridItemClick(int position, List<String> mList) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the adapter to hand over an ArrayList; any other List type would throw
        // here.
        bundle.putStringArrayList(ImagePagerActivity.EXTRA_IMAGE_URLS, (ArrayList<String>) mList);
        bundle.putInt(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void doTagClick() {

    }

    @Override
    public void doHuidaClick(int position) {
        JJproblem jJproblem = mDatas.get(position);
        if (jJproblem != null) {
            // The stored userid must be a decimal string; it is compared with the question's owner
            // so users cannot answer their own question. Without one (no login) nobody answers.
            String userid = SPUtils.get(getActivity(), "userid", "").toString();
            if (userid.isEmpty()) {
                return;
            }
            int my_id = Integer.parseInt(userid);
            if (jJproblem.getUserid() == my_id) {
                Toast.makeText(getActivity(), "不能回答自己的烦恼", Toast.LENGTH_SHORT).show();
            } else {
                String my_name = SPUtils.get(getActivity(), "nickname", "").toString();
                // The chat room gets the question, its id, and the answering user's id and
                // nickname.
                Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("JJPROBLEM", jJproblem);
                bundle.putInt("PROBLEM_ID", jJproblem.getAsk_id());
                bundle.putInt("ANSWER_USER_ID", my_id);
                bundle.putString("ANSWER_NICK_NAME", my_name);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }


    /**
     * True from the moment a request is sent until its reply is handled; while it is set,
     * getMainData does nothing.
     */
    private boolean getMainDataing = false;
    /**
     * One-based page to ask for next; default_nub is the page size.
     */
    private int curreninx = 1;
    private int default_nub = 10;

    public void getDataComplete() {
        if (getDataListener != null) {
            getDataListener.getDataComplete();
        }
    }

    /**
     * Example: a category id of "5" sends an empty title with id "5", while an id of "0" sends the
     * title with an empty id. A call made while a request is pending returns without touching
     * either indicator.
     */
    private void getMainData(final boolean isLoad) {
        synchronized (this) {
            if (!getMainDataing) {
                MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject jsonObject) {
                        // onDestroy released the views and the list; a reply after that has
                        // nothing to show.
                        if (mDatas == null) {
                            return;
                        }
                        // Closes the indicator that started this request before parsing, so it
                        // stops even when the reply is null or an error.
                        if (isLoad) {
                            onLoadComplete();
                        } else {
                            getDataComplete();
                            mPtrFrame.refreshComplete();
                        }
                        // Cleared on every reply that reaches here, so the next refresh or load
                        // can run.
                        getMainDataing = false;
                        if (jsonObject != null) {
                            Log.e(TAG, jsonObject.toString());
                            try {
                                if (jsonObject.get("errcode").toString().equals("200")) {
                                    String string = jsonObject.get("list").toString();
                                    String currenindex = jsonObject.get("pageindex").toString();
                                    Gson gson = new Gson();
                                    if (isLoad) {
                                        List<JJproblem> tempList = gson.fromJson(string, new TypeToken<List<JJproblem>>() {
                                        }.getType());
                                        if (tempList != null && tempList.size() >= 1) {
                                            // For example, a reply with pageindex "2" sets the
                                            // next page to 3. The page only advances when rows
                                            // came back, so after an empty page the next load asks
                                            // for the same page again.
                                            curreninx = Integer.parseInt(currenindex) + 1;
                                            mDatas.addAll(tempList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        List<JJproblem> tempList = gson.fromJson(string, new TypeToken<List<JJproblem>>() {
                                        }.getType());
                                        // An empty refresh reply keeps the rows already shown
                                        // instead of clearing them.
                                        if (tempList != null && tempList.size() >= 1) {
                                            curreninx = Integer.parseInt(currenindex) + 1;
                                            mDatas.clear();
                                            mDatas.addAll(tempList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    // The hint shows only when no rows remain after this reply.
                                    if (mDatas != null && mDatas.size() >= 1) {
                                        tishi.setVisibility(View.GONE);
                                    } else {
                                        tishi.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Error replies toast the Login_failed text followed by the
                                    // server's errmsg.
                                    String errmsg = jsonObject.get("errmsg").toString();
                                    Toast.makeText(getActivity(), getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("MainActivity", e.getLocalizedMessage());
                            }
                        }
                    }
                };
                if (NetUtils.isConnected(getActivity())) {
                    // Guests send an empty token; only a logged-in user's "auth_key" is sent.
                    String auth_token = "";
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        auth_token = SPUtils.get(getActivity(), "auth_key", "").toString();
                    }
                    // A refresh resets to page 1; a load keeps the page computed from the last
                    // reply.
                    if (!isLoad) {
                        curreninx = 1;
                    }
                    // categories with a positive id are queried by id, the others by title
                    String url = IURL.getInstance().getPublicProblem(getActivity(), auth_token, "" + default_nub, "" + curreninx, "", "", (Integer.parseInt(category.getId()) > 0 ? "" : category.getTitle()), (Integer.parseInt(category.getId()) > 0 ? category.getId() : ""));
                    Log.e(TAG, url);
                    IURL.getInstance().GetData(getActivity(), url, new MyCallback(getActivity(), GetListCallBack, false));
                    // Set only after the request is sent; the offline branch leaves it false.
                    getMainDataing = true;
                } else {
                    // When offline, only the indicator of the kind requested is stopped, and the
                    // user is told there is no network.
                    if (isLoad) {
                        onLoadComplete();
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                    T.showShort(getActivity(), getResources().getString(R.string.error_net_msg));
                }
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mPtrFrame = null;
        mListView = null;
        adapter = null;
        mDatas.clear();
        mDatas = null;
        System.gc();

    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean result = true;
        if (mListView == null || mListView.getFirstVisiblePosition() == 0) {
            if (mListView != null && mListView.getFirstVisiblePosition() > 0) {
                result = false;
            } else {
                if (mListView != null && mListView.canScrollVertically(direction)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (mListView != null) {
            mListView.smoothScrollBy(y, (int) duration);
        }
    }

    /**
     * For example, position 2, title "a" and id "7" give "jingjing:fragment:2:a:7".
     */
    public static String makeFragmentTag(int position, String title, String id) {
        Log.e(TAG, "jingjing:fragment:" + position + ":" + title + ":" + id);
        return "jingjing:fragment:" + position + ":" + title + ":" + id;
    }


}
