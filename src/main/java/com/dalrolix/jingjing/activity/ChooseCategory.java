/*
 * Shows the category list and, when the EDIT extra is true, lets the user pick categories and
 * submit them. onCreate reads that flag, builds the adapter over the shared categories list and
 * starts getMainData. The callback of getMainData refills that same list in place and notifies the
 * adapter. In edit mode the title-bar confirm button calls eidtOnnet, which joins the keys of the
 * adapter's chosen entries into one comma-separated request. Each request has its own in-flight
 * flag, set after the request is issued and cleared in its callback, so repeated taps or loads are
 * dropped until a response arrives.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.ChooseCategoryAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseCategory extends JJBaseActivity {
    private static final String TAG = "ChooseCategory";
    private ListView listView;
    /**
     * The adapter keeps this list object, so it is cleared and refilled rather than replaced; a
     * new list object would leave the adapter showing the old one.
     */
    private List<Category> categories = new ArrayList<>();
    private ChooseCategoryAdapter adapter;
    /**
     * Set once from the EDIT extra in onCreate and passed to the adapter; false when the extra or
     * the whole bundle is missing.
     */
    private boolean edit = false;
    /**
     * True while a submit request is pending; it is checked and set inside the same synchronized
     * block that sends the request.
     */
    private boolean eidting = false;
    private LinearLayout eidtLL;
    public static final String EDIT = "EDIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            edit = bundle.getBoolean(EDIT, false);
        }
        findViewById(R.id.activity_common_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        ((TextView) findViewById(R.id.activity_common_title)).setText("全部分类");
        listView = (ListView) findViewById(R.id.choose_categoty_list);
        // The adapter is created before any data arrives, so it starts empty and is filled by the
        // callback of getMainData.
        adapter = new ChooseCategoryAdapter(categories, ChooseCategory.this, edit);
        listView.setAdapter(adapter);

        eidtLL = (LinearLayout) findViewById(R.id.choose_categoty_edit);
        // Only edit mode relabels the right title-bar view as a confirm button and reveals the
        // edit panel; otherwise both stay as the layout defines them.
        if (edit) {
            TextView sure = (TextView) findViewById(R.id.tab_title_tv2);
            sure.setText("确定");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eidtOnnet();
                }
            });
            eidtLL.setVisibility(View.VISIBLE);
        }
        getMainData();
    }

    /**
     * Sends the chosen categories to the server. It does nothing while a previous submit is
     * pending, and nothing at all when no category is chosen, so the flag stays false in that
     * case.
     */
    private void eidtOnnet() {
        synchronized (this) {
            if (eidting) {
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // Cleared before the response is examined, so a null or malformed response
                    // still allows another submit.
                    eidting = false;
                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            // The server status is compared as a string; any value other than
                            // "200" is shown as an error, with the errmsg text after the
                            // Login_failed prefix.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                T.showShort(ChooseCategory.this, "设置成功");
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(ChooseCategory.this,
                                        getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            };

            if (NetUtils.isConnected(this)) {
                StringBuilder chooseCatery = new StringBuilder();
                HashMap<String, String> choose = adapter.getChooseSub();
                // Only the map keys are sent; for example keys "3" and "7" build "3,7," which is
                // cut to "3,7". HashMap has no fixed order, so the key order in the request can
                // vary.
                if (choose.size() >= 1) {
                    for (Iterator<Map.Entry<String, String>> iter = choose.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry<String, String> element = iter.next();
                        String strKey = element.getKey();
                        chooseCatery.append(strKey);
                        chooseCatery.append(",");
                    }
                    // auth_key is read from SPUtils, with an empty string as the default when
                    // nothing is stored.
                    String AUTH = SPUtils.get(ChooseCategory.this, "auth_key", "").toString();
                    // drop the trailing comma
                    String url = IURL.getInstance().addCategory(this, AUTH, chooseCatery.toString().substring(0, chooseCatery.toString().length() - 1));
                    Log.e(TAG, "url=" + url);
                    IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, true));
                    // Set only after the request is issued, and only in the branch that sends one.
                    eidting = true;
                }
            } else {
                T.showShort(this, "网络异常");
            }
        }
    }

    /**
     * In-flight flag for the category load, used the same way as eidting.
     */
    private boolean getMainDataing = false;

    private void getMainData() {
        synchronized (this) {
            if (getMainDataing) {
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    getMainDataing = false;

                    if (jsonObject != null) {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {

                                String string = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                List<Category> subList = gson.fromJson(string,
                                        new TypeToken<List<Category>>() {
                                        }.getType());
                                // The parsed list replaces the old content in place; a Gson parse
                                // exception is caught below before this point and leaves the
                                // previous list shown.
                                categories.clear();
                                categories.addAll(subList);
                                adapter.notifyDataSetChanged();
                            } else {

                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(ChooseCategory.this,
                                        getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            };

            // Without a connection the load is skipped with no message and the flag stays false,
            // unlike eidtOnnet, which shows a toast.
            if (NetUtils.isConnected(this)) {
                String url = IURL.getInstance().getCategory(this, "-1");
                Log.e(TAG, "url=" + url);
                IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, true));
                getMainDataing = true;
            }
        }
    }


}
