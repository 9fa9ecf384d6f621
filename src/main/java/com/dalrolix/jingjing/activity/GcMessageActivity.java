/*
 * Shows a paged list of square messages with pull-to-refresh and load-more. onCreate wires the
 * views and attaches GcAdapter to mDatas, and 100 ms later triggers a refresh that resets the page
 * to 1 and calls getMainData(false); reaching the list bottom calls getMainData(true) for the next
 * page. getMainData sends at most one request at a time, guarded by getMainDataing. Its callback
 * ends the matching spinner, clears the flag, then replaces or appends rows and advances curreninx
 * from the page index the server returns. Tapping a row opens either the chat room or the problem
 * detail screen, chosen by the row's subtitle.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.DemoHelper;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.GcAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.GCMessage;
import com.dalrolix.jingjing.jjui.LoadListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GcMessageActivity extends JJBaseActivity implements LoadListView.OnLoadListener{
    private static final String TAG = "WaitHelpActivity";

    private TextView back;
    private TextView title;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * The same list instance is handed to GcAdapter in setAdapter, so the callback edits it in
     * place and then calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    private List<GCMessage> mDatas = new ArrayList<GCMessage>();
    private GcAdapter adapter;
    private TextView tishi;
    /**
     * Holds the page just parsed from the reply; after a load-more it is set back to null so that
     * the replace-all step which follows in the callback skips it.
     */
    private List<GCMessage> tempList;
    /**
     * True from the moment a request is sent until its callback runs; it is read and set under
     * synchronized(this) in getMainData.
     */
    private boolean getMainDataing = false;
    private LoadListView mListView;
    /**
     * Page index for the next request, starting at 1. After each non-empty reply it becomes the
     * server's pageindex plus one, so a reply with pageindex 2 makes the next load ask for page 3.
     */
    private int curreninx = 1;
    /**
     * Page size sent with every request, as a string.
     */
    private int default_nub = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gc_message);
        initTitle();
        findViews();

        // Posted so the refresh runs after onCreate has returned and setAdapter, called below, has
        // attached the adapter; the refresh header then shows and onRefreshBegin fetches page 1.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
        setAdapter();
    }

    private void initTitle() {
        back = (TextView) findViewById(R.id.activity_common_return);
        title = (TextView) findViewById(R.id.activity_common_title);

        title.setText("广场消息");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
    }

    private void findViews() {
        tishi = (TextView) findViewById(R.id.wait_help_no_data);
        mListView = (LoadListView) findViewById(R.id.wait_help_listview);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtitles containing 回答 (answer) or 追问 (follow-up) open the chat room for that
                // question, with the sender passed as the answerer; every other message opens the
                // question's detail screen.
                if(mDatas.get(position).getSubtitle().contains("回答")||mDatas.get(position).getSubtitle().contains("追问")){
                    Intent intent = new Intent(GcMessageActivity.this,ChatRoomActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putInt("PROBLEM_ID",mDatas.get(position).getAsk_id());
                    bundle.putInt("ANSWER_USER_ID",mDatas.get(position).getForm_userid());
                    bundle.putString("ANSWER_NICK_NAME",mDatas.get(position).getForm_nickname());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    toDetailActivity(mDatas.get(position).getAsk_id());
                }
            }
        });
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.wait_help_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // 下拉刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the list cannot scroll further up, so pulling in the
                // middle of the list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 页码重置为1后重新请求第一页数据
                curreninx = 1;
                getMainData(false);
            }
        });

        // Horizontal drags are ignored by the pull handler, and the header stays visible until
        // refreshComplete is called from getMainData's callback or from endLoading.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }




    /**
     * Passes the question id as ASK_ID and slides the new screen in from the right.
     */
    private void toDetailActivity(int askid) {
        Intent intent = new Intent(this, ProblemDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("ASK_ID",askid);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void setAdapter() {
        adapter = new GcAdapter(mDatas, this);
        mListView.setAdapter(adapter);
    }

    //加载完成
    public void onLoadComplete() {
        mListView.onLoadComplete();
    }

    @Override
    public void onLoad() {
        getMainData(true);
    }

    /*************************************************
     * 获取主界面数据
     * @param isLoad true:上拉加载;false:下拉刷新
     *************************************************/
    private void getMainData(boolean isLoad) {
        // Only one request runs at a time. A call made while getMainDataing is true asks for
        // nothing, and the flag is cleared in the callback.
        synchronized (this) {
            if (!getMainDataing) {
                //异步获取结果需要callback
                MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject jsonObject) {
                        // 加载完，加载更多恢复  下拉刷新恢复
                        if(isLoad){
                            onLoadComplete();
                        }else {
                            mPtrFrame.refreshComplete();
                        }

                        getMainDataing = false;
                        if (jsonObject != null) {
                            Log.e(TAG, jsonObject.toString());
                            try {
                                // errcode and the other fields are read as strings; a missing key
                                // makes get throw, which the catch below only logs, leaving the
                                // list unchanged.
                                if (jsonObject.get("errcode").toString().equals("200")) {
                                    String list = jsonObject.get("list").toString();
                                    String currenindex = jsonObject.get("pageindex").toString();
                                    Gson gson = new Gson();
                                    // Load-more appends the page; an empty page leaves curreninx
                                    // as it was, so the next pull to the bottom asks for the same
                                    // page again.
                                    if(isLoad){
                                        tempList = gson.fromJson(list, new TypeToken<List<GCMessage>>() {
                                        }.getType());
                                        if (tempList != null && tempList.size() >= 1) {
                                            curreninx=Integer.parseInt(currenindex)+1;
                                            mDatas.addAll(tempList);
                                            adapter.notifyDataSetChanged();
                                        }
                                        tempList=null;
                                    }else {
                                        // A refresh parses the page here, and the block below
                                        // replaces all rows with it.
                                        tempList = gson.fromJson(list, new TypeToken<List<GCMessage>>() {}.getType());
                                    }
                                    if (tempList != null && tempList.size() >= 1) {
                                        //把刚才列表的缓存清空，然后把currenid和系统缓存的心cureniid一样，然后把新的temliist再赋值给新的缓存。
                                        curreninx=Integer.parseInt(currenindex)+1;
                                        mDatas.clear();
                                        mDatas.addAll(tempList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The no-data hint shows only when no rows are left after this
                                    // reply.
                                    if (mDatas != null && mDatas.size() >= 1) {
                                        tishi.setVisibility(View.GONE);
                                    }else{
                                        tishi.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    String errmsg = jsonObject.get("errmsg").toString();
                                    // Error replies show the server's errmsg after the
                                    // Login_failed text; the list and page index stay as they
                                    // were.
                                    Toast.makeText(GcMessageActivity.this, getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception er) {
                                Log.e("MainActivity", er.getLocalizedMessage());
                            }
                        }

                    }
                };
                //然后判断是否可以连接网络
                if (NetUtils.isConnected(this)) {
                    String auth_key="";
                    // auth_key is read from SPUtils only for a logged-in user; otherwise the
                    // request goes out with an empty key.
                    if (DemoHelper.getInstance().isLoggedIn()) {
                        auth_key = SPUtils.get(this, "auth_key", "").toString();
                    }
                    // The request carries page size default_nub and the current page curreninx,
                    // for example size 10 and page 1 after a refresh.
                    String url = IURL.getInstance().getGcMessage(this, auth_key, ""+default_nub,""+curreninx);
                    Log.e(TAG, "url=" + url);
                    IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, false));
                    // Set only when a request was sent. Offline, the flag stays false so the next
                    // pull can retry, and the spinner ends here, as no reply will come.
                    getMainDataing = true;
                } else {
                    T.showShort(this, getResources().getString(R.string.error_net_msg));
                    endLoading(isLoad);
                }
            } else {
                // A request is already out; this pull or load asks for nothing, so its spinner ends.
                endLoading(isLoad);
            }

        }
    }

    /**
     * Ends whichever spinner the caller started, the footer for a load-more and the header for a
     * refresh, on paths where no reply callback will run.
     */
    private void endLoading(boolean isLoad) {
        if (isLoad) {
            onLoadComplete();
        } else {
            mPtrFrame.refreshComplete();
        }
    }
}
