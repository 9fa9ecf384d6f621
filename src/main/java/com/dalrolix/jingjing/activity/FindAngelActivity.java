/*
 * Searches a paged list of angels by keyword and an optional label passed in the LABEL extra. The
 * search button starts a new search from page 1, and the list's load-more callback onLoad asks for
 * the next page. Both go through findAngel, which shares one in-flight flag and the page counter
 * curreninx. Results go into mDatas, the list the adapter holds, so it is cleared or appended to
 * in place. The hint text shows the total number of items held. Tapping a row opens
 * AngelDetailActivity for that item's user id.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.FindAngelAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.jjui.LoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindAngelActivity extends JJBaseActivity implements LoadListView.OnLoadListener {

    /**
     * Created in setAdapter and not reassigned afterwards, so the adapter and the item click
     * handler see the same list.
     */
    private ArrayList<AngelItem> mDatas = null;
    private FindAngelAdapter adapter;
    private ImageView back;
    private EditText findEdit;
    private TextView findtv;
    private LoadListView listView;
    private TextView tishiTv, noData;
    public static final String LABEL = "LABEL";
    /**
     * label comes from the LABEL extra and defaults to empty; findKey is the last keyword searched
     * and starts empty.
     */
    private String label = "", findKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_angel);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            label = bundle.getString(LABEL, "");
        }
        findViews();
        setAdapter();
    }

    private void setAdapter() {
        mDatas = new ArrayList<AngelItem>();
        adapter = new FindAngelAdapter(this, mDatas);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
    }

    private void findViews() {
        back = (ImageView) findViewById(R.id.find_angel_close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findEdit = (EditText) findViewById(R.id.find_angel_edit);
        findtv = (TextView) findViewById(R.id.find_angel_find_sure);
        listView = (LoadListView) findViewById(R.id.find_angel_listview);
        // The background of the load-more footer's container is set to white here.
        listView.getFooter().findViewById(R.id.loadmore_foot_contain).setBackgroundColor(getResources().getColor(R.color.white));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position,
                                    long id) {
                // position indexes mDatas directly; the user id is sent as a string under
                // "userid".
                AngelItem item = mDatas.get(position);
                Intent intent = new Intent(FindAngelActivity.this, AngelDetailActivity.class);
                intent.putExtra("userid", "" + item.getUserid());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }

        });
        tishiTv = (TextView) findViewById(R.id.find_angel_adapter_tishi);
        noData = (TextView) findViewById(R.id.find_angel_no_data);

        findtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: while findKey is still "", tapping with an empty or all-space field
                // does nothing; typing "abc" searches, and tapping again with "abc" does not.
                String key = findEdit.getText().toString().trim();
                // only search again when the keyword changed, and not while a search is out: the
                // keyword is kept for a later tap then
                if (!key.equals(findKey) && !getMainDataing) {
                    findKey = key;
                    findAngel(false, false);
                }
            }
        });
    }

    @Override
    public void onLoad() {
        findAngel(false, true);
    }

    public void onLoadComplete() {
        listView.onLoadComplete();
    }

    /**
     * Next page number to request. It is reset to 1 for a new search and set to the server's
     * pageindex plus one after any non-empty page.
     */
    private int curreninx = 1;
    private boolean getMainDataing = false;

    /**
     * isLoad true appends, false starts a new search from page 1. Calls arriving while a request
     * is pending are dropped; a dropped load-more ends its footer.
     */
    private void findAngel(final boolean show, final boolean isLoad) {
        synchronized (this) {
            if (getMainDataing) {
                if (isLoad) {
                    onLoadComplete();
                }
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {

                @Override
                public void execute(JSONObject jsonObject) {
                    // The footer is ended before anything else, so it stops even on a null or
                    // failed response.
                    if (isLoad) {
                        onLoadComplete();
                    }

                    // Cleared on every response, which lets the next search or load through.
                    getMainDataing = false;

                    if (jsonObject == null) {
                        Toast.makeText(FindAngelActivity.this, getString(R.string.error_net_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("AngelsFragment", jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("list").toString();
                                // pageindex is parsed with Integer.parseInt below; a non-numeric
                                // value throws, and the catch only logs it.
                                String page = jsonObject.get("pageindex").toString();
                                Gson gson = new Gson();
                                if (isLoad) {
                                    List<AngelItem> templList = gson.fromJson(string,
                                            new TypeToken<List<AngelItem>>() {
                                            }.getType());
                                    if (templList != null && templList.size() >= 1) {
                                        // If the server answers with pageindex "2" and some items,
                                        // curreninx becomes 3. An empty page leaves curreninx
                                        // unchanged, so the next load asks for the same page
                                        // again.
                                        curreninx = Integer.parseInt(page) + 1;
                                        mDatas.addAll(templList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    List<AngelItem> templList = gson.fromJson(string,
                                            new TypeToken<List<AngelItem>>() {
                                            }.getType());
                                    // A new search replaces the results, also with none.
                                    mDatas.clear();
                                    if (templList != null && templList.size() >= 1) {
                                        // The list is made visible only when results arrive; an
                                        // empty search does not hide it but leaves it with no
                                        // rows.
                                        listView.setVisibility(View.VISIBLE);
                                        curreninx = Integer.parseInt(page) + 1;
                                        mDatas.addAll(templList);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                // The hint counts everything held, not just this page: two loaded
                                // pages of 10 items show 20.
                                tishiTv.setVisibility(View.VISIBLE);
                                if (mDatas != null && mDatas.size() >= 1) {
                                    tishiTv.setText("为您找到" + mDatas.size() + "位天使");
                                } else {
                                    tishiTv.setText("当前没有您要找的天使哦~");
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(FindAngelActivity.this,
                                        getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            Log.e("MainActivity", e.getLocalizedMessage());
                        }
                    }
                }
            };
            // Load-more keeps the current page number, while a new search starts again from 1.
            if (!isLoad) {
                curreninx = 1;
            }
            // The label 全部 is rewritten to an empty string and stored back in the field, so later
            // calls send it empty as well.
            if (label.equals("全部")) {
                label = "";
            }

            String url = IURL.getInstance().getAngelDatas(this, findKey, label, curreninx + "", "", "", "");
            Log.e("URL", "" + url);
            // show is passed on to MyCallback; both callers in this file pass false.
            IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, show));
            // Set after the request goes out; the callback clears it.
            getMainDataing = true;

        }
    }
}
