/*
 * Settings screen for message alerts, update checks, account links and sign-out. onCreate finds
 * the views and registers this activity as the one click listener for all of them, then takes the
 * shared DemoModel from DemoHelper and draws the sound, vibrate and speaker toggles from its
 * flags. Tapping a toggle, or the row around it, which forwards the tap via performClick, flips
 * the model flag and swaps the icon. Sign-out is a chain: the confirmation dialog calls logout,
 * chat logout success calls setLogOut, and the server reply reaches callback, which runs ExitApp
 * to unbind push, broadcast the home-close action and finish.
 */
package com.dalrolix.jingjing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 设置页面
 */
public class SettingActivity extends JJBaseActivity implements
        View.OnClickListener {
    private TextView mBack;//返回按钮
    private TextView mTitle;//标题
    private Button cancle;//退出登录按钮
    private RelativeLayout mShoujiPhone;//绑定手机
    private RelativeLayout mSanbangdin;//第三方绑定
    private RelativeLayout layoutFanKui;//反馈
    private TextView mShenyin;//声音开关
    private TextView mZhendong;//震动开关
    private TextView mBofan;//播放声音提示开关
    private RelativeLayout voice_rl; //声音
    private RelativeLayout shock_rl;//震动
    private RelativeLayout playvoice_rl;//播放声音提示

    private TextView txtVersion;
    private RelativeLayout layoutUpdate;//更新
    /**
     * Assigned when the sign-out button opens the dialog; both listener methods cancel it, which
     * is only reachable after that assignment.
     */
    private Dialog mDialog;

    // 设置项
    private DemoModel settingsModel;
    private EMOptions chatOptions;
    private Boolean bshow = false;

    // 退出登录对话框回调
    DialogTool.LogoutListener mLogout = new DialogTool.LogoutListener() {

        // "Log out" keeps the app running: isExitApp false makes ExitApp reopen SplashActivity
        // once the sign-out chain completes.
        @Override
        public void onLogoutClick() {
            mDialog.cancel();

            logout();
            isExitApp = false;

        }

        @Override
        public void onCloseClick() {
            // "Close" quits entirely: isExitApp true makes ExitApp skip the splash screen and only
            // finish.
            mDialog.cancel();
            logout();
            isExitApp = true;
        }

    };

    /**
     * Handles the server's logout reply. A non-200 errcode shows errmsg as a short message, but
     * ExitApp runs in every case, including a null reply or a parse failure, so local sign-out
     * goes ahead whatever the server answers.
     */
    MyCallback.Myback callback = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {

            try {
                if (jsonObject != null) {
                    // get() throws JSONException when "errcode" or "errmsg" is absent; the catch
                    // below still lets ExitApp run. toString() makes a numeric 200 and the string
                    // "200" compare alike.
                    if (!jsonObject.get("errcode").toString().equals("200")) {
                        String errmsg = jsonObject.get("errmsg").toString();
                        T.showShort(SettingActivity.this, errmsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ExitApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter_setting);

        FindControls();
        RegisterControlsEvent();

        // The model must be loaded before initData, which reads its three flags to choose each
        // toggle icon.
        settingsModel = DemoHelper.getInstance().getModel();
        chatOptions = EMClient.getInstance().getOptions();

        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The update listener set by 检查更新 holds this screen; it goes with it.
        UmengUpdateAgent.setUpdateListener(null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTitle.setText(getResources().getString(R.string.menu_setting));

        String phone = SPUtils.get(this, "phone", "").toString();
        String isangle = SPUtils.get(this, "isangle", "").toString();

        // 是否显示铃声
        if (settingsModel.getSettingMsgSound()) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is
            // given its minimum size first; the same step repeats for every toggle here and in
            // onClick.
            Drawable sd = getResources().getDrawable(R.drawable.seting_on_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mShenyin.setCompoundDrawables(sd, null, null, null);
        } else {
            Drawable sd = getResources().getDrawable(R.drawable.seting_off_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mShenyin.setCompoundDrawables(sd, null, null, null);
        }

        // 是否应用震动
        if (settingsModel.getSettingMsgVibrate()) {
            Drawable sd = getResources().getDrawable(R.drawable.seting_on_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mZhendong.setCompoundDrawables(sd, null, null, null);
        } else {
            Drawable sd = getResources().getDrawable(R.drawable.seting_off_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mZhendong.setCompoundDrawables(sd, null, null, null);
        }

        // 是否应用播放声音提示
        if (settingsModel.getSettingMsgSpeaker()) {
            Drawable sd = getResources().getDrawable(R.drawable.seting_on_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mBofan.setCompoundDrawables(sd, null, null, null);
        } else {
            Drawable sd = getResources().getDrawable(R.drawable.seting_off_toggle);
            sd.setBounds(0, 0, sd.getMinimumWidth(), sd.getMinimumHeight());
            mBofan.setCompoundDrawables(sd, null, null, null);
        }


    }

    /**
     * 初始化控件
     */
    private void FindControls() {
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        mShoujiPhone = (RelativeLayout) findViewById(R.id.activity_personalcente_setting_bangding_shouji);
        mSanbangdin = (RelativeLayout) findViewById(R.id.activity_personalcente_setting_disan_fang);
        layoutFanKui = (RelativeLayout) findViewById(R.id.activity_personalcenter_main_layoutfankui);
        mShenyin = (TextView) findViewById(R.id.activity_personalcente_setting_shenyin);
        mZhendong = (TextView) findViewById(R.id.activity_personalcente_setting_zhengdong);
        mBofan = (TextView) findViewById(R.id.activity_personalcente_setting__bofang);

        txtVersion = (TextView) findViewById(R.id.activity_personalcenter_main_txtversion);

        // The label is "V" followed by the version name, for example "1.2.0" becomes "V1.2.0".
        String version = IURL.getInstance().getVersionName(this);

        txtVersion.setText("V"+version);
        layoutUpdate = (RelativeLayout) findViewById(R.id.activity_personalcenter_main_layoutupdate);
        cancle = (Button) findViewById(R.id.activity_personalcenterset_main_logout);
        // The sign-out button shows only while the chat client reports a logged-in user, so the
        // logout chain cannot start from a signed-out state.
        if (DemoHelper.getInstance().isLoggedIn()) {
            cancle.setVisibility(View.VISIBLE);
        } else {
            cancle.setVisibility(View.GONE);
        }

        voice_rl = (RelativeLayout) findViewById(R.id.voice_rl);
        shock_rl = (RelativeLayout) findViewById(R.id.shock_rl);
        playvoice_rl = (RelativeLayout) findViewById(R.id.playvoice_rl);

    }

    /**
     * 调用退出登录接口
     */
    private void setLogOut() {
        // auth_key falls back to an empty string when nothing is stored; the reply is routed
        // through MyCallback to callback, which ends in ExitApp.
        String auth_key = SPUtils.get(SettingActivity.this, "auth_key", "").toString();
        String url = IURL.getInstance().LogoutURL(SettingActivity.this, auth_key);
        IURL.getInstance().GetData(this, url, new MyCallback(this, callback, true));

    }

    /**
     * 退出App
     */
    private void ExitApp() {
        // Push unbinding is skipped when the push service is not available, and the rest of the
        // exit still runs.
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        if (pushService != null) {
            pushService.unbindAccount();
        }
        // Only the "log out" choice restarts at SplashActivity; the "close" choice leaves no new
        // screen behind.
        if (!isExitApp) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }

        // The action string is the contract with whatever receiver listens for it to close the
        // home screen; renaming it on one side breaks that link.
        Intent intent = new Intent();
        intent.setAction("com.dalrolix.jingjing.HOME_MAIN_FINISH");
        sendBroadcast(intent);
        finish();
    }

    void logout() {

        // On success the server logout is posted to the UI thread; on error only a message is
        // shown, so setLogOut and ExitApp never run and the user stays on this screen still signed
        // in to the app.
        DemoHelper.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLogOut();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                SettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Chooses between sign-out-and-restart (false) and full quit (true); set by the dialog
     * listener and read only in ExitApp.
     */
    private Boolean isExitApp = false;

    /***
     * 注册事件
     */
    private void RegisterControlsEvent() {
        // Every registered view routes to onClick below, which branches on the view id.
        mBack.setOnClickListener(this);
        mShoujiPhone.setOnClickListener(this);
        mSanbangdin.setOnClickListener(this);
        mShenyin.setOnClickListener(this);
        mZhendong.setOnClickListener(this);
        mBofan.setOnClickListener(this);
        cancle.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        layoutFanKui.setOnClickListener(this);
        voice_rl.setOnClickListener(this);
        shock_rl.setOnClickListener(this);
        playvoice_rl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_common_return:
                finish();
                break;
            case R.id.activity_personalcente_setting_bangding_shouji:
                Intent intent = new Intent(SettingActivity.this, BindingPhoneActivity.class);
                // Opens phone binding with request code 151 and a slide-in-from-right transition.
                startActivityForResult(intent, 151);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                break;
            case R.id.activity_personalcente_setting_disan_fang:
                Constant.JumpToActivity(SettingActivity.this, ThirdBindingActivity.class);
                break;
            case R.id.activity_personalcenter_main_layoutfankui:
                Constant.JumpToActivity(SettingActivity.this, FeedbackActivity.class);
                break;
            case R.id.voice_rl:
                // Row taps forward to the toggle's own click, so both go through one branch and
                // the flag cannot be flipped twice by a single tap.
                mShenyin.performClick();
                break;
            case R.id.activity_personalcente_setting_shenyin:
                // 如果当前接收是开，点击关
                if (settingsModel.getSettingMsgSound()) {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_off_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mShenyin.setCompoundDrawables(sd, null, null, null);
                    // The icon and the model flag change together; initData reads the same getter,
                    // so the screen reopens showing the stored state.
                    settingsModel.setSettingMsgSound(false);
                } else {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_on_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mShenyin.setCompoundDrawables(sd, null, null, null);
                    settingsModel.setSettingMsgSound(true);
                }
                break;

            case R.id.shock_rl:
                mZhendong.performClick();
                break;
            case R.id.activity_personalcente_setting_zhengdong:
                // 如果当前震动提示开，点击关
                if (settingsModel.getSettingMsgVibrate()) {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_off_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mZhendong.setCompoundDrawables(sd, null, null, null);
                    // Same flip as the sound toggle, applied to the vibrate flag and its icon.
                    settingsModel.setSettingMsgVibrate(false);
                } else {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_on_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mZhendong.setCompoundDrawables(sd, null, null, null);
                    settingsModel.setSettingMsgVibrate(true);
                }
                break;

            case R.id.playvoice_rl:
                mBofan.performClick();
                break;
            case R.id.activity_personalcente_setting__bofang:
                // 如果播放提示开，点击关
                if (settingsModel.getSettingMsgSpeaker()) {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_off_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mBofan.setCompoundDrawables(sd, null, null, null);
                    // Same flip as the sound toggle, applied to the speaker flag and its icon.
                    settingsModel.setSettingMsgSpeaker(false);
                } else {
                    Drawable sd = getResources().getDrawable(
                            R.drawable.seting_on_toggle);
                    sd.setBounds(0, 0, sd.getMinimumWidth(),
                            sd.getMinimumHeight());
                    mBofan.setCompoundDrawables(sd, null, null, null);
                    settingsModel.setSettingMsgSpeaker(true);
                }
                break;

            // 检查更新
            case R.id.activity_personalcenter_main_layoutupdate:
                // bshow lets the "already latest" toast appear once per tap. The listener is set
                // on UmengUpdateAgent itself and stays after this check until the screen is
                // destroyed, so later "no update" results show nothing until the next tap.
                bshow = true;
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 1: // has no update
                                if (bshow) {
                                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.msg_curent_is_last), Toast.LENGTH_SHORT).show();
                                    bshow = false;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Starts the update check; its result reaches the listener set just above, so the
                // listener must be set before this call.
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.activity_personalcenterset_main_logout:
                DialogTool.getInstance();
                // The dialog is kept in mDialog so whichever button the user picks can cancel it
                // before logout starts.
                mDialog = DialogTool
                        .LogoutDialog(SettingActivity.this, mLogout);
                break;
            default:
                break;
        }

    }
}
