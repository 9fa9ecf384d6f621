/*
 * Shows the form for applying to become a certified angel, pre-filled from saved preferences, and
 * sends it to the server as a registration request. onCreate fetches the user's service items once
 * and displays the last one. TagActivity picks the skill labels and AddServiceActivity edits the
 * service item; both return their results through onActivityResult. The preview and submit buttons
 * both run commit, which validates the fields and shows a non-cancelable dialog before RegangelURL
 * sends the request. The labels are kept on screen as " | "-separated text and converted to a
 * comma list for the request; myServicesData is shared between the fetch callback, the add-service
 * result and the click that reopens AddServiceActivity.
 */
package com.dalrolix.jingjing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.MyServicesData;
import com.dalrolix.jingjing.fragment.FragmentPhoto;
import com.dalrolix.jingjing.fragment.FragmentScroe;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请认证天使
 */
public class PersonalCenterApplyAngle extends JJBaseActivity implements View.OnClickListener, FragmentScroe.OnFragmentInteractionListener {
    /**
     * Request code for the TagActivity label picker; onActivityResult matches it to rebuild the
     * label text.
     */
    private static final int REQUEST = 2;
    private static final String TAG = "PersonalCenter";
    private TextView back;
    private TextView title;
    private TextView auth_guize, auth_anli;
    private LinearLayout label_rl;
    private TextView auth_label_tv1;
    private EditText auth_one_shanchang;
    private EditText auth_about_me, auth_weixin, auth_job;
    private TextView auth_yulan, auth_commite;
    private TextView auth_service_tv1, auth_service_tv2, auth_service_tv3, auth_service_tv4, auth_service_tv5, auth_service_tv6;
    /**
     * Number of service-category views currently selected, kept in step with each view's selected
     * state by setTextViewSelect and capped at 3 there.
     */
    private int totalSelect = 0;
    private List<String> osPhotos = new ArrayList<>();
    private FragmentPhoto fragmentPhoto;
    private Dialog dialog;
    /**
     * Photo list maintained by the fragment callbacks setPhotos, removePhoto and addPhoto.
     */
    private List<PhotoModel> photos;
    private LinearLayout add_server_ll;
    /**
     * Request code for AddServiceActivity, matched in onActivityResult.
     */
    private static final int ADD_SERVICE_LABEL = 34;
    public static final String ADD_SERVICEL_TITLE = "ADD_SERVICEL_TITLE";
    public static final String ADD_SERVICEL_COIN = "ADD_SERVICEL_COIN";


    private TextView addservershow;
    /**
     * Service item shown in addservershow. It is set either from the last entry of the list
     * fetched by getMainData or from AddServiceActivity's result, and is sent back to
     * AddServiceActivity under "id".
     */
    private MyServicesData myServicesData;
    /**
     * Busy flag for getMainData, read and set inside its synchronized block and cleared by its
     * callback.
     */
    private boolean getMainDataing = false;//是否正在获取服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter_applyangle);
        initView();
        initTitle();
        initGridView();
        initListener();
        getMainData(false);
    }

    private void initView() {
        back = (TextView) findViewById(R.id.activity_common_return);
        title = (TextView) findViewById(R.id.activity_common_title);

        auth_guize = (TextView) findViewById(R.id.auth_guize);
        auth_anli = (TextView) findViewById(R.id.auth_anli);
        label_rl = (LinearLayout) findViewById(R.id.auth_label_rl);
        auth_label_tv1 = (TextView) findViewById(R.id.auth_label_tv1);
        auth_one_shanchang = (EditText) findViewById(R.id.auth_one_shanchang);
        auth_about_me = (EditText) findViewById(R.id.auth_about_me);
        auth_weixin = (EditText) findViewById(R.id.auth_weixin);
        auth_job = (EditText) findViewById(R.id.auth_about_myjob);
        auth_yulan = (TextView) findViewById(R.id.auth_yulan);
        auth_commite = (TextView) findViewById(R.id.auth_commite);
        auth_service_tv1 = (TextView) findViewById(R.id.auth_service_tv1);
        auth_service_tv2 = (TextView) findViewById(R.id.auth_service_tv2);
        auth_service_tv3 = (TextView) findViewById(R.id.auth_service_tv3);
        auth_service_tv4 = (TextView) findViewById(R.id.auth_service_tv4);
        auth_service_tv5 = (TextView) findViewById(R.id.auth_service_tv5);
        auth_service_tv6 = (TextView) findViewById(R.id.auth_service_tv6);

        add_server_ll = (LinearLayout) findViewById(R.id.activity_auth_angel_add_server_contain);
        addservershow = (TextView) findViewById(R.id.auth_label_server_detail_show);//服务项目
    }

    private void initTitle() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        title.setText("申请认证天使");
        // Each field is pre-filled from a preference key and defaults to "", so a field stays
        // blank when nothing was saved under its key.
        String severLabel = SPUtils.get(this, "angel_label", "").toString();//服务分类
        String oneMiaoshu = SPUtils.get(this, "angel_intro", "").toString();//一口描述
        String myjob = SPUtils.get(this, "angel_pro", "").toString();//我的职业
        String aboutme = SPUtils.get(this, "angel_detail", "").toString();//关于我
        String lianxifangshi = SPUtils.get(this, "qq", "").toString();//联系方式

        // The label text uses the " | "-separated form that label() and RegangelURL split on "|".
        auth_label_tv1.setText(severLabel);
        auth_one_shanchang.setText(oneMiaoshu);
        auth_job.setText(myjob);
        auth_about_me.setText(aboutme);
        auth_weixin.setText(lianxifangshi);

    }

    private void initFragment() {
        //开启事务
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        fragmentPhoto = FragmentPhoto.newInstance(true, 5);
        mTransaction.add(R.id.auth_photo_frag_layout, fragmentPhoto);
        //提交事务
        mTransaction.commit();
    }

    private void initGridView() {

    }

    private void initListener() {
        auth_guize.setOnClickListener(this);
        auth_anli.setOnClickListener(this);
        auth_yulan.setOnClickListener(this);
        auth_commite.setOnClickListener(this);
        // The label row and the label text both open the same picker through label().
        label_rl.setOnClickListener(this);
        auth_label_tv1.setOnClickListener(this);

        auth_service_tv1.setOnClickListener(this);
        auth_service_tv2.setOnClickListener(this);
        auth_service_tv3.setOnClickListener(this);
        auth_service_tv4.setOnClickListener(this);
        auth_service_tv5.setOnClickListener(this);
        auth_service_tv6.setOnClickListener(this);

        add_server_ll.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: two info pages, the label picker, the six category toggles,
        // preview (commit(1)), submit (commit(0)) and the add-service screen.
        if (v.getId() == R.id.auth_guize) {
            Intent mIntent = new Intent(this, RegardJingJingActivity.class);
            mIntent.putExtra("URL", "http://m.service-host.example/app/rules.html");
            mIntent.putExtra("TITLE", "天使规则");
            startActivity(mIntent);
        } else if (v.getId() == R.id.auth_anli) {
            Intent mIntent = new Intent(this, RegardJingJingActivity.class);
            mIntent.putExtra("URL", "http://m.service-host.example/app/youxiuanli.html");
            mIntent.putExtra("TITLE", "优秀案例");
            startActivity(mIntent);
        } else if (v.getId() == R.id.auth_label_rl) {
            label();
        } else if (v.getId() == R.id.auth_label_tv1) {
            label();
        } else if (v.getId() == R.id.auth_service_tv1) {
            setTextViewSelect(auth_service_tv1);
        } else if (v.getId() == R.id.auth_service_tv2) {
            setTextViewSelect(auth_service_tv2);
        } else if (v.getId() == R.id.auth_service_tv3) {
            setTextViewSelect(auth_service_tv3);
        } else if (v.getId() == R.id.auth_service_tv4) {
            setTextViewSelect(auth_service_tv4);
        } else if (v.getId() == R.id.auth_service_tv5) {
            setTextViewSelect(auth_service_tv5);
        } else if (v.getId() == R.id.auth_service_tv6) {
            setTextViewSelect(auth_service_tv6);
        } else if (v.getId() == R.id.auth_yulan) {
            commit(1);
        } else if (v.getId() == R.id.auth_commite) {
            commit(0);
        } else if (v.getId() == R.id.activity_auth_angel_add_server_contain) {
            Intent intent = new Intent(this, AddServiceActivity.class);
            // The extra is attached only when a service is known; otherwise AddServiceActivity
            // starts without an "id" extra.
            if (myServicesData != null) {
                intent.putExtra("id", myServicesData);
            }
            startActivityForResult(intent, ADD_SERVICE_LABEL);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * Builds the two lists TagActivity needs. The current label text is split on "|" and each part
     * is trimmed, so "A | B" gives the user list [A, B]. The other list is every entry of
     * R.array.apply_angle that is not already in the user list.
     */
    private void label() {
        /**
         * 获取用户已选择的技能标签
         */
        ArrayList<String> userlist = new ArrayList<>();
        String[] labels;
        // Empty text gives an empty user list instead of a list holding one empty string.
        if (!auth_label_tv1.getText().toString().isEmpty()) {
            labels = auth_label_tv1.getText().toString().trim().split("\\|");
            for (String label : labels) {
                userlist.add(label.trim());
            }
        }
        /**
         * 遍历全部标签，剔除用户已选择的标签，获得其他标签
         */
        final ArrayList<String> otherlist = new ArrayList<String>();
        Intent intent = new Intent(this, TagActivity.class);
        String[] labelArr2 = getResources().getStringArray(R.array.apply_angle);
        for (int i = 0; i < labelArr2.length; i++) {
            if (!userlist.contains(labelArr2[i])) {
                otherlist.add(labelArr2[i]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_LIST", userlist);
        bundle.putSerializable("OTHER_LIST", otherlist);
        bundle.putInt("MOVE_COUNT", -1);
        bundle.putInt("USER_ADAPTER_COUNT", 3);
        bundle.putBoolean("USER_ADD", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or add-service screen leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST:
                    // Joins the returned labels with " | " and no separator after the last one,
                    // e.g. [A, B, C] becomes "A | B | C". An empty list leaves the text empty,
                    // which commit then rejects.
                    ArrayList<String> userList = (ArrayList<String>) data.getExtras().getSerializable("USER_LIST");
                    auth_label_tv1.setText("");
                    StringBuilder labels = new StringBuilder();
                    for (int i = 0; i < userList.size(); i++) {
                        if (i == userList.size() - 1) {
                            labels.append(userList.get(i));
                        } else {
                            labels.append(userList.get(i) + " | ");
                        }
                    }
                    if (!labels.toString().isEmpty()) {
                        auth_label_tv1.setText(labels.toString());
                    }
                    break;
                case ADD_SERVICE_LABEL://获取编辑服务项目返回的数据
                    if (data != null) {
                        myServicesData = (MyServicesData) data.getSerializableExtra("id");
                        if (myServicesData != null) {
                            // Display format is the title, four spaces, then the coin value
                            // followed by "元/10分钟"; getMainData writes the same format.
                            addservershow.setText(myServicesData.getTitle() + "    " + myServicesData.getCoin() + "元/10分钟");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Toggles a category. Deselecting is always allowed. Selecting while three are already
     * selected only shows a toast and leaves the view unselected, so totalSelect stays between 0
     * and 3.
     */
    private void setTextViewSelect(TextView tv) {
        if (tv.isSelected()) {
            tv.setSelected(false);
            totalSelect--;
        } else {
            if (totalSelect == 3) {
                Toast.makeText(this, "最多只能选择3个服务分类", Toast.LENGTH_SHORT).show();
            } else {
                tv.setSelected(true);
                totalSelect++;
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows the message for the first empty one only. The
     * label text is checked untrimmed and the others trimmed. yulan (0 submit, 1 preview) is
     * passed through to the request's preview parameter.
     */
    private void commit(int yulan) {
        if (auth_label_tv1.getText().toString().isEmpty()) {
            T.showShort(this, "请给您的服务添加一个标签");
        } else if (addservershow.getText().toString().trim().isEmpty()) {
            T.showShort(this, "请添加一个服务项目");
        } else if (auth_one_shanchang.getText().toString().trim().isEmpty()) {
            T.showShort(this, getResources().getString(R.string.please_describe_your_skills));
        } else if (auth_job.getText().toString().trim().isEmpty()) {
            T.showShort(this, "请简单描述你的职业");
        } else if (auth_about_me.getText().toString().trim().isEmpty()) {
            T.showShort(this, "请给自己做个简单的介绍");
        } else if (auth_weixin.getText().toString().trim().isEmpty()) {
            T.showShort(this, "请填写你的联系方式");
        } else {
            setPbDetailDialog(yulan);
        }
    }

    /**
     * The dialog is shown and made non-cancelable before the request starts, so the form is
     * blocked until the callback dismisses it.
     */
    public void setPbDetailDialog(int yulan) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialogtool_commiting, null);

        dialog = new Dialog(this, R.style.loading_dialog);
        dialog.show();
        dialog.setCancelable(false);
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(layout);
        RegangelURL(yulan);
    }

    private void RegangelURL(final int yulan) {
        /**
         * 请求数据回调
         */
        MyCallback.Myback commite = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                // Dismissed first so the dialog closes on every response path, including a null
                // response.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null response only closes the dialog and shows no message.
                if (jsonObject != null) {
                    try {
                        Log.e(TAG, "" + jsonObject);
                        int statuscode = jsonObject.getInt("errcode");
                        // On errcode 200, submit (yulan 0) shows a success toast, finishes and
                        // stores status "0". Preview (1) opens the user's page, built from the
                        // saved userid, in RegardJingJingActivity, stores status "-1" and keeps
                        // this form open.
                        if (statuscode == 200) {
                            if (yulan == 0) {
                                T.showShort(PersonalCenterApplyAngle.this, getResources().getString(R.string.dialog_update_succes));
                                finish();
                                SPUtils.put(PersonalCenterApplyAngle.this, "status", "0");
                            } else {
                                String myId = SPUtils.get(PersonalCenterApplyAngle.this, "userid", "").toString();
                                String url = "http://m.service-host.example/app/angel/" + myId + ".html";
                                Intent mIntent = new Intent(PersonalCenterApplyAngle.this, RegardJingJingActivity.class);
                                mIntent.putExtra("URL", url);
                                mIntent.putExtra("TITLE", "预览");
                                startActivity(mIntent);
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                SPUtils.put(PersonalCenterApplyAngle.this, "status", "-1");
                            }

                        } else {
                            // For any other code, the server's errmsg is appended to the
                            // updated_error text.
                            String errmsg = jsonObject.get("errmsg").toString();
                            T.showLong(PersonalCenterApplyAngle.this, getString(R.string.updated_error) + errmsg);
                        }
                    } catch (JSONException e) {
                        T.showLong(PersonalCenterApplyAngle.this, R.string.updated_error);
                        e.printStackTrace();
                    }
                }
            }
        };
        /***
         * 数据处理
         */
        StringBuilder labelSB = new StringBuilder();
        String[] labels;
        if (!auth_label_tv1.getText().toString().isEmpty()) {
            labels = auth_label_tv1.getText().toString().trim().split("\\|");
            for (int i = 0; i < labels.length; i++) {
                if (i == labels.length - 1) {
                    labelSB.append(labels[i].trim());
                } else {
                    labelSB.append(labels[i].trim() + ",");
                }
            }
        }
        String label = labelSB.toString();
        // Each text field is trimmed, and an empty field is sent as "".
        String intro = "";
        if (!auth_one_shanchang.getText().toString().trim().isEmpty()) {
            intro = auth_one_shanchang.getText().toString().trim();
        }
        String qq = "";
        if (!auth_weixin.getText().toString().trim().isEmpty()) {
            qq = auth_weixin.getText().toString().trim();
        }
        String detail = "";
        if (!auth_about_me.getText().toString().trim().isEmpty()) {
            detail = auth_about_me.getText().toString().trim();
        }
        // Sent as the string "0" or "1".
        String preview = yulan + "";
        String job = "";
        if (!auth_job.getText().toString().trim().isEmpty()) {
            job = auth_job.getText().toString().trim();
        }
        // The photo list sent comes from the saved angel_photolist preference, not from the photos
        // field filled by the fragment callbacks.
        String photolist = SPUtils.get(this, "angel_photolist", "").toString();
        String auth_token = SPUtils.get(this, "auth_key", "").toString();
        // IURL builds the request URL from the token and form values, and GetData sends it with
        // commite as the callback.
        String url = IURL.getInstance().registerAngel(this, auth_token, "", label, intro, photolist, qq, detail, preview, job);
        IURL.getInstance().GetData(this, url, new MyCallback(this, commite, false));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void itemClick(int position, int coin) {

    }

    @Override
    public void setPhotos(List<PhotoModel> phots) {
        // A null or empty list is ignored and keeps the previous photos; otherwise the given list
        // replaces the field.
        if (phots == null || phots.size() < 1) {
            return;
        }
        photos = phots;
        if (photos.size() > 0) {
        }
        Log.e(TAG, photos.toString() + ",size=" + photos.size());
    }

    @Override
    public void removePhoto(int position) {
        // Removes only when the index is inside the current list.
        if (photos != null && photos.size() >= 1 && position < photos.size()) {
            photos.remove(position);
        }
        if (photos.size() > 0) {
        }
        Log.e(TAG, photos.toString() + ",size=" + photos.size());
    }

    @Override
    public void addPhoto(PhotoModel photoModel) {
        // Created lazily, because addPhoto may arrive before setPhotos has supplied a list.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photoModel);
        if (photos.size() > 0) {
        }
        Log.e(TAG, photos.toString() + ",size=" + photos.size());
    }

    /**
     * 获取服务项目
     */
    private void getMainData(final boolean show) {
        synchronized (this) {
            if (getMainDataing) {
                return;
            }
            MyCallback.Myback GetListCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // Cleared as soon as a response arrives, so a later getMainData call can fetch
                    // again.
                    getMainDataing = false;
                    if (jsonObject == null) {
                        Toast.makeText(PersonalCenterApplyAngle.this, getString(R.string.error_net_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("list").toString();
                                Gson gson = new Gson();
                                List<MyServicesData> Angellist = gson.fromJson(string, new TypeToken<List<MyServicesData>>() {
                                }.getType());
                                // An empty or missing list leaves the service display and
                                // myServicesData unchanged.
                                if (Angellist != null && Angellist.size() >= 1) {
                                    myServicesData = Angellist.get(Angellist.size() - 1);
                                    addservershow.setText(myServicesData.getTitle() + "    " + myServicesData.getCoin() + "元/10分钟");
                                }
                            } else {
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(PersonalCenterApplyAngle.this, getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e1) {
                            Log.e("MainActivity", e1.toString());
                        }
                    }
                }
            };
            // The request is sent only when NetUtils reports a connection; otherwise a
            // network-error toast is shown.
            if (NetUtils.isConnected(this)) {
                String userid = SPUtils.get(this, "userid", "").toString();
                String auth_token = SPUtils.get(this, "auth_key", "").toString();
                String url = IURL.getInstance().getServices(this, auth_token);
                IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, show));
            } else {
                T.showShort(this, getResources().getString(R.string.error_net_msg));
            }
            // Set after the request is handed to GetData; the callback resets it when a response
            // arrives.
            getMainDataing = true;
        }
    }

}
