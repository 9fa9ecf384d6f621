/*
 * Shows one of three lists for the signed-in user: questions they asked, questions they answered,
 * or questions they collected. The FROM extra picks which one, and the same value then routes
 * loading, row taps and swipe deletion. initDatas attaches the matching adapter and starts a
 * single request for up to 500 items. The response callback replaces the shared data list only
 * when the server returns a non-empty list. A swipe menu with one delete item sends a delete
 * request, and the row is removed only when the server answers errcode "200". setNodata shows or
 * hides the empty-list hint after each response. Tapping a row opens ProblemDetailActivity with
 * that row's ask id.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.CollectionAdapter;
import com.dalrolix.jingjing.adapter.UserAnswerAdapter;
import com.dalrolix.jingjing.adapter.UserAskAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.entity.UserAnswerProb;
import com.dalrolix.jingjing.entity.UserAskProblem;
import com.dalrolix.jingjing.jjui.XListView;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenu;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuCreator;
import com.dalrolix.jingjing.jjui.swipmenu.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XListViewActivity extends JJBaseActivity {

    public static final String TAG = "XListViewActivity";

    /**
     * Intent extra keys: FROM picks the list type and TITLE is the text shown in the title bar.
     */
    public static final String FROM = "FROM";
    public static final String TITLE = "TITLE";
    /**
     * Values accepted for FROM. Only 34 to 36 are handled; 37 or any other value attaches no
     * adapter and loads nothing.
     */
    public static final int MY_ASK = 34;
    public static final int MY_ANSWER = 35;
    public static final int MY_COLLECTION = 36;
    public static final int MY_TO_OTHER_PINGJIA = 37;

    /**
     * Holds the FROM extra, or 0 when there are no extras. The load, tap and delete switches all
     * branch on it.
     */
    private int DEFAULT_FROM = 0;
    private TextView tishi;
    private XListView listView;
    private TextView mBack;
    private TextView mTitletv;


    private UserAskAdapter askAdapter;
    private UserAnswerAdapter answerAdapter;
    private CollectionAdapter collectAdapter;

    /**
     * Raw results from the last successful parse; their contents are copied into the matching data
     * lists below.
     */
    private List<UserAskProblem> askTemplist;
    private List<UserAnswerProb> answerTemplist;
    private List<JJproblem> collectionTemplist;

    /**
     * Each of these lists is handed to its adapter once and then changed in place, followed by
     * notifyDataSetChanged, so the adapter always sees the same list object.
     */
    private List<UserAskProblem> askDatas = new ArrayList<>();
    private List<UserAnswerProb> answerDatas = new ArrayList<>();
    private List<JJproblem> collectionDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlist_view);

        initView();

        initDatas();

        // Runs after initView because it configures listView.
        createmenu();

        initListener();

    }

    private void initDatas() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // A missing FROM value gives 0, and a missing TITLE gives an empty title.
            DEFAULT_FROM = b.getInt(FROM, 0);
            String mTitle = b.getString(TITLE, "");
            mTitletv.setText(mTitle);
            switch (DEFAULT_FROM) {
                case MY_ASK:

                    // Each branch attaches the adapter before loading, so the callback's
                    // notifyDataSetChanged has an adapter to refresh.
                    askAdapter = new UserAskAdapter(askDatas, this);
                    listView.setAdapter(askAdapter);
                    getAskDatas(true, false);

                    break;
                case MY_ANSWER:
                    answerAdapter = new UserAnswerAdapter(answerDatas, this);
                    listView.setAdapter(answerAdapter);
                    getAnswerDatas(true, false);

                    break;
                case MY_COLLECTION:
                    collectAdapter = new CollectionAdapter(collectionDatas, this);
                    listView.setAdapter(collectAdapter);
                    getCollection(true, false);

                    break;
                default:
                    break;
            }
        }
    }

    private void createmenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the swipe-menu library to build a row's menu; every row gets a single red
            // delete item that is 67dp wide.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0,
                        0x45, 0x4B)));
                // set item width
                deleteItem.setWidth(DataTools.dip2px(XListViewActivity.this, 67));
                deleteItem.setTitle(getResources().getString(R.string.delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);
            }
        };

        // The creator must be set on the list before rows can be swiped open.
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new XListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu's position is used directly as the index into the data list, unlike row
                // taps, which subtract one.
                switch (DEFAULT_FROM) {
                    case MY_ASK:
                        deleteAsk(position);
                        break;
                    case MY_ANSWER:
                        deleteAnswer(position);
                        break;
                    case MY_COLLECTION:
                        deleteCollection(position);

                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void initView() {
        tishi = (TextView) findViewById(R.id.activity_xlist_no_data);
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitletv = (TextView) findViewById(R.id.activity_common_title);
        listView = (XListView) findViewById(R.id.activity_xlist_view);

        // Pull-to-refresh and load-more are both off, so each list is fetched only once, in
        // initDatas.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    /**
     * Shows the hint view when the list is null or empty and hides it otherwise.
     */
    private void setNodata(List<? extends Object> mDatas) {
        if (mDatas == null || mDatas.size() < 1) {
            tishi.setVisibility(View.VISIBLE);
        } else {
            tishi.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (DEFAULT_FROM) {
                    case MY_ASK:
                        Intent intent = new Intent(XListViewActivity.this, ProblemDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Row positions from the list view are one ahead of the data index, so
                        // tapped position 1 reads element 0.
                        bundle.putInt("ASK_ID", askDatas.get(position - 1).getAsk_id());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                        break;
                    case MY_ANSWER:
                        Intent intent2 = new Intent(XListViewActivity.this, ProblemDetailActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("ASK_ID", answerDatas.get(position - 1).getAsk_id());
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                        break;
                    case MY_COLLECTION:
                        Intent intent3 = new Intent(XListViewActivity.this, ProblemDetailActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("ASK_ID", collectionDatas.get(position - 1).getAsk_id());
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to drop a collected question. The row is removed locally only after errcode
     * "200". The row swiped is removed, wherever another removal has moved it meanwhile.
     */
    private void deleteCollection(final int position) {
        // Captures the object now, so the callback removes this exact item by equality rather than
        // whatever sits at the index later.
        final JJproblem item = collectionDatas.get(position);
        MyCallback.Myback deleteCollection = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e(TAG, jsonObject.toString());
                    try {
                        // errcode is compared as a string; a missing key throws, and the catch
                        // below only logs it.
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            collectionDatas.remove(item);
                            collectAdapter.notifyDataSetChanged();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(XListViewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both success and failure, so the empty hint reflects the list
                        // as it now stands.
                        setNodata(collectionDatas);

                    } catch (Exception e1) {
                        Log.e("MainActivity", e1.getLocalizedMessage());
                    }
                }
            }
        };

        // With no connection, only a toast is shown and the list is left as is.
        if (NetUtils.isConnected(this)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            // The question is identified by its ask id, read from the same index as the captured
            // item.
            String url = IURL.getInstance().delAtentionProblem(this, auth_token, collectionDatas.get(position).getAsk_id() + "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, deleteCollection, false));
        } else {
            T.showShort(this, getResources().getString(R.string.error_net_msg));
        }
    }

    /**
     * Deletes one of the user's own questions, keyed by ask id. It follows the same success and
     * removal rules as deleteCollection.
     */
    private void deleteAsk(final int position) {
        // The item is captured for the same reason as in deleteCollection.
        final UserAskProblem item = askDatas.get(position);
        MyCallback.Myback deleteAsk = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e(TAG, jsonObject.toString());
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            askDatas.remove(item);
                            askAdapter.notifyDataSetChanged();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(XListViewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                        setNodata(askDatas);

                    } catch (Exception e1) {
                        Log.e("MainActivity", e1.getLocalizedMessage());
                    }
                }
            }
        };

        if (NetUtils.isConnected(this)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().deleteProblem(this, auth_token, askDatas.get(position).getAsk_id() + "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, deleteAsk, false));
        } else {
            T.showShort(this, getResources().getString(R.string.error_net_msg));
        }
    }

    /**
     * Deletes one of the user's answers, keyed by the answer's id rather than its ask id. On
     * errcode "200" it removes whatever element is at the swiped index when the response arrives.
     */
    private void deleteAnswer(final int position) {
        MyCallback.Myback deleteAnswer = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Log.e(TAG, jsonObject.toString());
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            // Removes by index, not by the captured object, so the element removed
                            // is the one at this index at response time.
                            answerDatas.remove(position);
                            answerAdapter.notifyDataSetChanged();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(XListViewActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                        setNodata(answerDatas);

                    } catch (Exception e1) {
                        Log.e("MainActivity", e1.getLocalizedMessage());
                    }
                }
            }
        };

        if (NetUtils.isConnected(this)) {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            // This request uses getId() where the other two deletes use getAsk_id().
            String url = IURL.getInstance().deleteControlProblem(this, auth_token, answerDatas.get(position).getId() + "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, deleteAnswer, false));
        } else {
            T.showShort(this, getResources().getString(R.string.error_net_msg));
        }
    }

    /**
     * Fetches page "1" with size "500" of the user's questions, using the stored auth token and
     * user id. show is passed to MyCallback; isLoad is not read here.
     */
    private void getAskDatas(final boolean show, final boolean isLoad) {
        // Holds the activity's monitor only while the callback is built and the request is issued.
        synchronized (XListViewActivity.this) {
            MyCallback.Myback getAskCallback = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            // The "list" value is turned back into a JSON string and parsed by
                            // Gson into the typed list.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                askTemplist = gson.fromJson(string, new TypeToken<List<UserAskProblem>>() {
                                }.getType());

                                // An empty or null result leaves the current items in place;
                                // setNodata then decides the hint from whatever remains.
                                if (askTemplist != null && askTemplist.size() >= 1) {
                                    askDatas.clear();
                                    askDatas.addAll(askTemplist);
                                    askAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                // Server errors are shown with the Login_failed text placed before
                                // errmsg.
                                Toast.makeText(XListViewActivity.this, getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                            }
                            setNodata(askDatas);

                        } catch (Exception e1) {
                            Log.e("MainActivity", e1.getLocalizedMessage());
                        }

                    }
                }
            };
            String url;
            if (NetUtils.isConnected(this)) {
                String auh_token = SPUtils.get(this, "auth_key", "").toString();
                String myID = SPUtils.get(this, "userid", "").toString();
                // Page size and page number are passed as strings: "500" items, page "1".
                url = IURL.getInstance().getUserProblem(this, auh_token, "500", "1", myID);
                IURL.getInstance().GetData(this, url, new MyCallback(this, getAskCallback, show));
            } else {
                T.showShort(this, getResources().getString(R.string.error_net_msg));
            }

        }
    }

    /**
     * Fetches the user's answered questions, following the same flow and
     * replace-only-when-non-empty rule as getAskDatas.
     */
    private void getAnswerDatas(final boolean show, final boolean isLoad) {
        synchronized (XListViewActivity.this) {
            MyCallback.Myback getAnswer = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                answerTemplist = gson.fromJson(string, new TypeToken<List<UserAnswerProb>>() {
                                }.getType());

                                // Same rule as the ask list: only a non-empty result replaces the
                                // displayed answers.
                                if (answerTemplist != null && answerTemplist.size() >= 1) {
                                    answerDatas.clear();
                                    answerDatas.addAll(answerTemplist);
                                    answerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(XListViewActivity.this, getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                            }
                            setNodata(answerDatas);

                        } catch (Exception e1) {
                            Log.e("MainActivity", e1.getLocalizedMessage());
                        }

                    }
                }
            };
            String url;
            if (NetUtils.isConnected(this)) {
                String auh_token = SPUtils.get(this, "auth_key", "").toString();
                String myID = SPUtils.get(this, "userid", "").toString();
                // The same paging values as the ask list, with the user id taken from the "userid"
                // preference.
                url = IURL.getInstance().getAnwerProblem(this, auh_token, "500", "1", myID);
                IURL.getInstance().GetData(this, url, new MyCallback(this, getAnswer, show));
            } else {
                T.showShort(this, getResources().getString(R.string.error_net_msg));
            }

        }
    }

    /**
     * Fetches the collected questions. Unlike the other two loads, it sends no user id, only the
     * auth token.
     */
    private void getCollection(final boolean show, final boolean isLoad) {
        synchronized (XListViewActivity.this) {
            MyCallback.Myback getCollection = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                collectionTemplist = gson.fromJson(string, new TypeToken<List<JJproblem>>() {
                                }.getType());

                                // Only a non-empty result replaces the collection shown.
                                if (collectionTemplist != null && collectionTemplist.size() >= 1) {
                                    collectionDatas.clear();
                                    collectionDatas.addAll(collectionTemplist);
                                    collectAdapter.notifyDataSetChanged();
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                // This error toast shows errmsg alone, without the Login_failed
                                // prefix used by the other two loads.
                                Toast.makeText(XListViewActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                            }
                            setNodata(collectionDatas);

                        } catch (Exception e1) {
                            Log.e("MainActivity", e1.getLocalizedMessage());
                        }

                    }
                }
            };
            String url;
            if (NetUtils.isConnected(this)) {
                String auh_token = SPUtils.get(this, "auth_key", "").toString();
                // Requests up to "500" collected questions from page "1".
                url = IURL.getInstance().userShoucangList(this, auh_token, "500", "1");
                IURL.getInstance().GetData(this, url, new MyCallback(this, getCollection, show));
            } else {
                T.showShort(this, getResources().getString(R.string.error_net_msg));
            }

        }
    }
}
