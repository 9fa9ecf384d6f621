/*
 * Shows the user's feedback thread and sends new feedback. onCreate enables left-edge swipe back,
 * binds views and listeners, then initRequest loads the list. When that list is not empty,
 * initRequest attaches a new adapter built on it. Sending goes through sendMessage; its response
 * handler FeedBack clears the input and, on success, calls initRequest again, so the list is
 * reloaded from the server rather than updated locally. Tapping a row marks it as the only
 * selected entry through the items' tag flags.
 */
package com.dalrolix.jingjing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.actlib.SwipeBackLayout;
import com.dalrolix.jingjing.adapter.PersonCenterFeedbackAdater;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.FeedBackDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class FeedbackActivity extends JJBaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private EditText mEdit;// 意见反馈
    private ListView mListView;// 展示对话列表
    private Button mSend;// 发的按钮

    private TextView imgReturn;
    private TextView noDataShow;

    /**
     * Replaced by a new list object on each successful load; updatePlay reads this field, so it
     * works on the latest list.
     */
    private List<FeedBackDate> mFeedList = new ArrayList<FeedBackDate>();
    /**
     * Stays null until a load returns at least one item; updatePlay checks for null before
     * notifying.
     */
    private PersonCenterFeedbackAdater mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitypersonal_center_feedback);

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // 设置从左边缘滑动返回
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        setSwipeBackEnable(true);

        FindControls();

        RegisterControlsEvent();

        initRequest();

    }

    /**
     * Requests the feedback list using the stored auth_key. Without a connection it only shows the
     * network error text and leaves the screen as it was.
     */
    private void initRequest() {
        MyCallback.Myback getFeedBack = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            // 请求成功
                            String string = jsonObject.get("list").toString();
                            Gson gson = new Gson();
                            mFeedList = gson.fromJson(string,
                                    new TypeToken<List<FeedBackDate>>() {
                                    }.getType());

                            if (mFeedList != null && mFeedList.size() != 0) {
                                // 第一次加载走这里
                                if (mTag) {
                                    mTag = false;
                                }
                                // A new adapter is created on every non-empty load and bound to
                                // the freshly parsed list.
                                mAdapter = new PersonCenterFeedbackAdater(
                                        FeedbackActivity.this, mFeedList);
                                mListView.setAdapter(mAdapter);
                            }
                            // A null or empty result shows the no-data text; any items hide it.
                            if (mFeedList != null && mFeedList.size() > 0) {
                                noDataShow.setVisibility(View.GONE);
                            } else {
                                noDataShow.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Any errcode other than "200" shows the server's errmsg directly as a
                            // toast.
                            String errmsg = jsonObject.get("errmsg").toString();
                            T.showShort(FeedbackActivity.this, errmsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        if (NetUtils.isConnected(this)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().getFeedback(this, auth_token, "10",
                    "");
            IURL.getInstance().GetData(this, url,
                    new MyCallback(this, getFeedBack, true));
        } else {
            T.showShort(this,
                    getResources().getString(R.string.error_net_msg));
        }
    }

    private void FindControls() {
        mEdit = (EditText) findViewById(R.id.activity_personal_center_feedback_edit);
        mSend = (Button) findViewById(R.id.activity_personal_center_feedback_fasong);
        mListView = (ListView) findViewById(R.id.activity_personal_center_feedback_listview);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        imgReturn = (TextView)findViewById(R.id.activity_common_return);
        mTitle.setText(getResources().getString(R.string.feedback_suggestions));
        noDataShow = (TextView) findViewById(R.id.activity_personal_center_feedback_no);
    }

    /**
     * Return and send both go to this activity's onClick; row clicks go to updatePlay with the
     * tapped position.
     */
    private void RegisterControlsEvent() {
        imgReturn.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                updatePlay(pos);

            }
        });
        mSend.setOnClickListener(this);

    }

    /**
     * 选中点击的反馈条目
     *
     * @param pos
     */
    public void updatePlay(int pos) {
        // pos comes from the list view and indexes mFeedList directly. Every item's tag is reset
        // before the tapped one is set, so for three items with item 0 marked, tapping row 2
        // leaves the tags false, false, true.
        FeedBackDate mFeedBackDate = mFeedList.get(pos);
        // 先把其他选中状态归位，在用当前对象赋值给列表
        for (int i = 0; i < mFeedList.size(); i++) {
            mFeedList.get(i).setTag(false);
        }
        mFeedBackDate.setTag(true);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mFeedList.size() > 0) {
            noDataShow.setVisibility(View.GONE);
        } else {
            noDataShow.setVisibility(View.VISIBLE);
        }
    }

    private boolean mTag = true;

    @Override
    public void onClick(View v) {
        // Return closes the screen with finish() directly, the send button goes to sendMessage,
        // and other views are ignored.
        switch (v.getId()) {
            case  R.id.activity_common_return:
                this.finish();
                 break;
            case R.id.activity_personal_center_feedback_fasong:
            sendMessage();
                 break;
            default:
                break;
        }

    }

    /**
     * 发送反馈信息
     */
    private void sendMessage() {
        // The text is trimmed first, so input made only of spaces counts as empty and only shows
        // the prompt, without sending a request.
        String mMessage = mEdit.getText().toString().trim();
        if (mMessage.isEmpty()) {
            T.showShort(this, getResources()
                    .getString(R.string.target_feedback));
        } else {
            // Uses the same auth_key value as initRequest; the trimmed message is passed to the
            // URL builder.
            String auth_token = SPUtils
                    .get(this, "auth_key", "").toString();
            String url = IURL.getInstance().Feedback(this, auth_token,
                    mMessage);
            IURL.getInstance().GetData(this, url,
                    new MyCallback(this, FeedBack, true));
        }
    }

    /**
     * Handler for the send response, created together with the activity. Any non-null response
     * clears the input before errcode is checked, even an error response; success reloads the
     * whole list through initRequest.
     */
    MyCallback.Myback FeedBack = new MyCallback.Myback() {

        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    mEdit.setText("");
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        initRequest();
                    } else {
                        String errmsg = jsonObject.get("errmsg").toString();
                        T.showShort(FeedbackActivity.this, errmsg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };
}
