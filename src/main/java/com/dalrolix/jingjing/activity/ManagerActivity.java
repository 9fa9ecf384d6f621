/*
 * Shows one management menu whose rows depend on the MANAGER extra: question-and-answer (WENDA),
 * evaluation (PINGJIA) or service (SERVER). onCreate reads the mode, then calls findViews,
 * initDatas and initLister in that order, since the text, visibility and listener steps all use
 * the views found first. onClick maps each row to a screen for the current mode, mostly
 * XListViewActivity with a FROM code and a title. One row opens a dialog to edit the greeting, and
 * setAngelHello sends it to the server and, on success, shows it and stores it under angel_hello.
 */
package com.dalrolix.jingjing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.dialog.DialogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerActivity extends JJBaseActivity implements View.OnClickListener {
    /**
     * Extra key holding the mode; WENDA, PINGJIA and SERVER are the values this screen tells
     * apart.
     */
    public static final String MANAGER = "MANAGER";
    public static final String WENDA = "WENDA";
    public static final String PINGJIA = "PINGJIA";
    public static final String SERVER = "SERVER";
    private TextView back;
    private TextView title;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rl4;
    private LinearLayout rl5;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    /**
     * Mode taken from the MANAGER extra. It stays empty when no extras arrive; initDatas then
     * changes nothing, and rows 1 to 3 do nothing when tapped.
     */
    private String manager = "";
    private View line2;
    private View line3;
    private View line4;
    private View line5;
    private Dialog mDialog;
    /**
     * Greeting being edited. It is filled from managerHello when the dialog opens, replaced by the
     * new text on confirm, and read again by setAngelHello's callback, which clears it after a
     * successful save.
     */
    private String tempWenhouyu = "";
    private TextView managerHello;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras, hence the check before reading
        // the mode.
        if (bundle != null) {
            //管理类型：问答、评价或服务
            manager = bundle.getString(MANAGER, "");
        }

        findViews();
        initDatas();
        initLister();
    }

    private void initDatas() {
        // WENDA shows rows 1 to 3 with their dividers. PINGJIA only relabels row 1 and leaves
        // visibility to the layout. SERVER hides rows 2 and 3 and shows rows 4 and 5 plus the
        // saved greeting, read from SPUtils under angel_hello with an empty default.
        if (manager.equals(WENDA)) {
            title.setText(R.string.wenda_manager);
            tv1.setText(R.string.my_tiwen);
            tv2.setText(R.string.my_huida);
            tv3.setText(R.string.my_collection);
            rl2.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        } else if (manager.equals(PINGJIA)) {
            title.setText(R.string.pingjia_manager);
            tv1.setText(R.string.my_pingjia);
        } else if (manager.equals(SERVER)) {
            title.setText(R.string.my_server);
            tv1.setText(R.string.my_server_list);
            tv2.setText(R.string.my_server_fenlei);
            tv3.setText(R.string.my_server_label);
            tv4.setText(R.string.my_server_about_me);
            rl2.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            rl4.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            rl5.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);

            managerHello.setVisibility(View.VISIBLE);
            managerHello.setText(SPUtils.get(this, "angel_hello", "").toString());
        }
    }

    private void initLister() {
        // Every row gets this listener whatever the mode, so rows hidden by initDatas simply can't
        // be tapped, and onClick checks the mode itself.
        back.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        rl5.setOnClickListener(this);
    }

    private void findViews() {
        back = (TextView) findViewById(R.id.activity_common_return);
        title = (TextView) findViewById(R.id.activity_common_title);

        rl1 = (RelativeLayout) findViewById(R.id.activity_manager_rl1);
        rl2 = (RelativeLayout) findViewById(R.id.activity_manager_rl2);
        rl3 = (RelativeLayout) findViewById(R.id.activity_manager_rl3);
        rl4 = (RelativeLayout) findViewById(R.id.activity_manager_rl4);
        // Row 5 is a LinearLayout while rows 1 to 4 are RelativeLayouts; each cast must match the
        // layout's view type or findViews throws ClassCastException.
        rl5 = (LinearLayout) findViewById(R.id.activity_manager_rl5);
        tv1 = (TextView) findViewById(R.id.activity_manager_tv1);
        tv2 = (TextView) findViewById(R.id.activity_manager_tv2);
        tv3 = (TextView) findViewById(R.id.activity_manager_tv3);
        tv4 = (TextView) findViewById(R.id.activity_manager_tv4);
        managerHello = (TextView) findViewById(R.id.manager_hello);
        line2 = findViewById(R.id.activity_manager_line2);
        line3 = findViewById(R.id.activity_manager_line3);
        line4 = findViewById(R.id.activity_manager_line4);
        line5 = findViewById(R.id.activity_manager_line5);
    }

    @Override
    public void onClick(View v) {
        // Rows open screens by mode. Row 1 goes to MyServicesActivity in SERVER mode and to
        // XListViewActivity with FROM 34 or 37 in WENDA or PINGJIA mode. Rows 2 and 3 act only in
        // WENDA mode, with FROM 35 and 36. Row 4 opens AboutMeActivity in any mode.
        switch (v.getId()) {
            case R.id.activity_common_return:
                scrollToFinishActivity();
                break;
            case R.id.activity_manager_rl1:
                //自己所有的服务项目
                if (manager.equals(SERVER)) {
                    Constant.JumpToActivity(this, MyServicesActivity.class);
                } else if (manager.equals(WENDA)) {
                    Intent intent = new Intent(this, XListViewActivity.class);
                    Bundle bundle = new Bundle();
                    // FROM tells XListViewActivity which list to load, and TITLE is the label
                    // shown there, here the same text as the row.
                    bundle.putInt("FROM", 34);
                    bundle.putString("TITLE", getString(R.string.my_tiwen));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else if (manager.equals(PINGJIA)) {
                    Intent intent = new Intent(this, XListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM", 37);
                    bundle.putString("TITLE", getString(R.string.my_pingjia));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;

            case R.id.activity_manager_rl2:
                if (manager.equals(SERVER)) {
                } else if (manager.equals(WENDA)) {
                    Intent intent = new Intent(this, XListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM", 35);
                    bundle.putString("TITLE", getString(R.string.my_huida));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            case R.id.activity_manager_rl3:
                if (manager.equals(SERVER)) {
                } else if (manager.equals(WENDA)) {
                    Intent intent = new Intent(this, XListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM", 36);
                    bundle.putString("TITLE", getString(R.string.my_collection));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;
            case R.id.activity_manager_rl4:
                Intent intent = new Intent(this, AboutMeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.activity_manager_rl5:
                //弹出编辑问候语的对话框
                tempWenhouyu = managerHello.getText().toString();
                String mTitle2 = getResources().getString(R.string.self_introduction);
                String mInMessage2 = getResources().getString(R.string.edit_greet);
                // mDialog is assigned from this call before any button can be pressed, so the
                // listener can dismiss it.
                mDialog = DialogTool.getInstance().setIntroductionDialog(ManagerActivity.this, mTitle2, mInMessage2, new DialogTool.onInputNameEvent() {
                    @Override
                    public void onClick(String objectKey, String message) {
                        // Only the confirm key acts. An empty or unchanged message just closes the
                        // dialog; anything else is kept in tempWenhouyu and sent to the server.
                        if (objectKey.equals("introducesure")) {
                            if (message.equals("") || message.equals(tempWenhouyu)) {
                                mDialog.dismiss();
                            } else {
                                tempWenhouyu = message;
                                mDialog.dismiss();
                                //把内容传递给后台，后台保存成功后再给整个个人页面的内容赋值
                                setAngelHello(tempWenhouyu);
                            }
                        }
                    }
                }, tempWenhouyu, true);
                break;
        }
    }

    private void setAngelHello(String hello) {
        // Empty text sends nothing; the dialog listener already filters it out, so this check only
        // matters for other callers.
        if (!hello.isEmpty()) {
            MyCallback.Myback ChangeCallBack = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            // On errcode 200 the text shown and stored comes from tempWenhouyu
                            // rather than the hello argument; both hold the same value when called
                            // from the dialog. Saving under angel_hello lets initDatas show it the
                            // next time the screen opens.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                T.showShort(ManagerActivity.this, getResources().getString(R.string.revamp_ok));
                                if (tempWenhouyu == null || tempWenhouyu.equals("")) {
                                } else {
                                    managerHello.setText(tempWenhouyu);
                                    SPUtils.put(ManagerActivity.this, "angel_hello", tempWenhouyu);
                                    tempWenhouyu = "";
                                }
                            } else {
                                // A non-200 reply shows errmsg and leaves the displayed greeting
                                // unchanged; tempWenhouyu keeps the new text until the dialog is
                                // opened again and reseeds it.
                                String errmsg = jsonObject.get("errmsg").toString();
                                T.showShort(ManagerActivity.this, errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            // ChangeInfoURL receives the greeting as its fifth argument after auth_key, with empty
            // strings for the other fields.
            String auth_key = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().ChangeInfoURL(this, auth_key, "", "", "", "", hello, "", "", "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, ChangeCallBack, true));
        }
    }
}
