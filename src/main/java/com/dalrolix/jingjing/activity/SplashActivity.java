/*
 * Runs the launch screen. After a one-time logo fade it does one of three things: a logged-in user
 * whose stored version matches the installed one goes straight to HomeMainActivity; a missing or
 * different stored version shows the what's-new pager; otherwise the third-party login panel
 * appears. Login runs in a fixed order: Umeng OAuth for QQ, WeChat or Weibo, then the app server
 * request through IURL handled by LoginCallBack, then the chat server login through EMClient.
 * These steps share the progress dialog pd, the progressShow flag and currentUsername. Cancelling
 * the dialog makes the chat-server result be ignored.
 */
package com.dalrolix.jingjing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.utils.PreferenceManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.WhatIsNewAdapter;
import com.dalrolix.jingjing.application.App;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.component.CustomProgressDialog;
import com.dalrolix.jingjing.main.HomeMainActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity {
    /**
     * Obtained in onCreate; the three login buttons use it to start OAuth, and the auth listener
     * uses it to fetch profile info.
     */
    private UMShareAPI mShareAPI = null;
    private CheckBox login_check;
    private TextView login_xieyi;
    /**
     * Third-party login panel: hidden on the auto-login path, shown for a user who is not logged
     * in or after the what's-new pages are dismissed.
     */
    private LinearLayout splash_login_sanfang;
    private ImageView splash_login_logo;

    private ViewPager viewPager;                        // 放置各个界面的视图容器
    private List<View> viewItems;
    private WhatIsNewAdapter pageAdapter = null;        // 滑动适配器
    private static final int sleepTime = 2000;
    private CustomProgressDialog pd;
    /**
     * Set true when the login dialog opens and false when the user cancels it; both chat-server
     * callbacks return early while it is false, so a cancelled login neither navigates nor shows
     * an error.
     */
    private boolean progressShow;
    /**
     * Holds every bitmap decoded for the what's-new pages; the list is created lazily when the
     * first page is built.
     */
    private List<Bitmap> bitmapList ;                   // 图片资源列表
    /**
     * Guards onResume so the fade and the routing after it run once per activity instance, not
     * every time the screen resumes.
     */
    private boolean startAnima=true;
    /**
     * Installed versionName, compared with the version stored in PreferenceManager; stays null if
     * the package lookup throws.
     */
    private String currentVersion;                      // 当前版本名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        initViews();
        mShareAPI = UMShareAPI.get(getApplicationContext());
        PackageManager packageManager = this.getPackageManager();
        try {
            // Flag 0 asks for basic package info only; versionName is the one field read.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the login widgets and makes the agreement text open RegardJingJingActivity, passing
     * the page address and a title as extras.
     */
    private void initViews() {
        login_check = (CheckBox) findViewById(R.id.activity_login_check);
        login_xieyi = (TextView) findViewById(R.id.activity_login_xieyi);
        splash_login_logo = (ImageView) findViewById(R.id.splash_login_logo);
        splash_login_sanfang = (LinearLayout) findViewById(R.id.splash_login_sanfang);
        login_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SplashActivity.this,RegardJingJingActivity.class);
                mIntent.putExtra("URL","http://m.company.example/app/user.html");
                mIntent.putExtra("TITLE","用户协议");
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(startAnima){
            // Fades the logo from 30% to full opacity over 2.5 seconds; the routing decision waits
            // until the fade ends.
            final AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
            animation.setDuration(2500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // A null stored version means the what's-new pages have never been dismissed,
                    // so they are shown.
                    if(PreferenceManager.getInstance().getLaterVersion()!=null){
                        // If the stored version matches, the pages are skipped and routing depends
                        // on login state. A mismatch, such as stored 1.2 against installed 1.3,
                        // shows the pages again.
                        if(PreferenceManager.getInstance().getLaterVersion() .equals(currentVersion) ){
                            if(DemoHelper.getInstance().isLoggedIn()){
                                splash_login_sanfang.setVisibility(View.GONE);
                                // ** 免登陆情况 加载所有本地群和会话
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                // finish() after starting HomeMainActivity takes the splash screen
                                // off the back stack, so Back does not return here.
                                startActivity(new Intent(SplashActivity.this, HomeMainActivity.class));
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                finish();
                            }else{
                                splash_login_sanfang.setVisibility(View.VISIBLE);
                            }
                        }else{
                            initWelcomView();   // 初始化滑动ViewPager
                        }
                    }else{
                        initWelcomView();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            splash_login_logo.startAnimation(animation);
            startAnima=false;
        }
    }
    /**
     * Builds one page per drawable named whatisnew1, whatisnew2, … and stops at the first missing
     * index, so adding whatisnew4 adds a page without code changes.
     */
    private void initWelcomView() {
        viewPager = (ViewPager) findViewById(R.id.splash_view_pager);
        viewPager.setVisibility(View.VISIBLE);
        viewItems = new ArrayList<View>();
        View page=null;
        // getIdentifier returns 0 when no resource has that name, which ends the loop; with no
        // such drawables the adapter gets an empty list.
        for (int i = 1; ; i++) {
            int id = getResources().getIdentifier("whatisnew" + i, "drawable", getPackageName());
            if (id > 0) {
                Bitmap bm = getBitmap(id, this);
                page = LayoutInflater.from(this).inflate(R.layout.whatisnew, null);
                ImageView iv = (ImageView) page.findViewById(R.id.iv_image);
                iv.setImageBitmap(bm);
                // 记录所有图片对象
                if (bitmapList == null)
                    bitmapList = new ArrayList<Bitmap>();
                bitmapList.add(bm);
                viewItems.add(page);
            } else {
                break;
            }
        }
        // After the loop, page holds the last page built, so only a tap on the final page stores
        // the version and switches to the login panel; page stays null when no image exists.
        if(page!=null){
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentVersion!=null){
                        PreferenceManager.getInstance().setLaterVersion(currentVersion);
                    }
                    splash_login_sanfang.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }
            });
        }
        pageAdapter = new WhatIsNewAdapter(viewItems, this);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last state reported by onPageScrollStateChanged; 1 is
            // ViewPager.SCROLL_STATE_DRAGGING.
            int state = 0;

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                // position + offset equals 2 only when the third page sits fully in place;
                // together with state 1, this fires when the user drags while on that page and
                // then acts like a tap on the last page.
                if(position + positionOffset == 2 && state ==1){
                    if(currentVersion!=null){
                        PreferenceManager.getInstance().setLaterVersion(currentVersion);
                    }
                    splash_login_sanfang.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(final int newState) {
                state = newState;
            }
        });
    }
    // 通过ID得到图片对象
    public static Bitmap getBitmap(int id, Context ctx) {
        // Decodes the raw resource stream at full size, since inJustDecodeBounds is false, then
        // closes the stream; if decoding fails, BitmapFactory returns null and that null is
        // returned.
        InputStream is = ctx.getResources().openRawResource(id);
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
    /**
     * Handles both OAuth stages. Action 0 is the authorization result and triggers getPlatformInfo
     * with this same listener; any other action carries the profile, which is mapped per platform
     * into startLogin arguments.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(action==0){
                mShareAPI.getPlatformInfo(SplashActivity.this, platform, umAuthListener);
            }else{
                Log.e("UI", "data=" + data);
                // The QQ gender string is passed on as the platform gives it; the WeChat and Weibo
                // codes are mapped to 男 or 女 below.
                if (platform.name().equals("QQ")) {
                    String imageString = data.get("profile_image_url").toString();  //获取头像图片Url
                    String userString = data.get("screen_name").toString().toLowerCase();        //获取用户昵称
                    String sex = data.get("gender").toString();                     //获取性别
                    String openid = data.get("openid").toString();                  //获取用户的openid
                    startLogin("qq", openid, userString, sex, imageString, "", "");
                } else if (platform.name().equals("WEIXIN")) {
                    String imageString = data.get("headimgurl").toString();         //获取头像图片Url
                    String userString = data.get("nickname").toString().toLowerCase();       //获取用户昵称
                    String mSex = data.get("sex").toString();                       //获取性别
                    String sex;
                    // WeChat sex code "1" becomes 男; any other value, such as "2" or "0", becomes
                    // 女.
                    if (mSex.equals("1"))
                        sex = "男";
                    else
                        sex = "女";
                    String openid = data.get("openid").toString();                  //获取用户的openid
                    String unionid = data.get("unionid").toString();                //获取用户的unionid
                    // Only the WeChat call passes a unionid; all three platforms send an empty
                    // birthday.
                    startLogin("weixin", openid, userString, sex, imageString, "", unionid);
                } else if (platform.name().equals("SINA")) {
                    // 转JSON
                    String result = data.get("result").toString();
                    Log.e("UI","result="+result);
                    JSONObject jsonObject;
                    try {
                        // Weibo returns its profile as a JSON string under "result"; a parse error
                        // or a missing key shows the authorization-failed toast.
                        jsonObject = new JSONObject(result);
                        Log.e("UI","JSONObject="+jsonObject);
                        String imageString = jsonObject.getString("avatar_large");  //获取头像图片Url
                        String userString = jsonObject.getString("screen_name").toLowerCase();//获取用户昵称
                        String mSex = jsonObject.getString("gender");               //获取性别
                        String sex;
                        // Weibo gender "m" becomes 男; "f" or any other value becomes 女.
                        if (mSex.equals("m"))
                            sex = "男";
                        else
                            sex = "女";
                        String openid = jsonObject.getString("id");                 //获取用户的openid
                        startLogin("weibo", openid, userString, sex, imageString, "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        // A cancelled authorization leaves the screen as it was.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Bound from the layout's onClick. The three login buttons differ only in their SHARE_MEDIA
     * value, and each one needs the agreement box checked first.
     */
    public void loginByQQ(View view) {//onclick
        if (agreeXieyi()) {
            SHARE_MEDIA platform = SHARE_MEDIA.QQ;
            mShareAPI.doOauthVerify(SplashActivity.this, platform, umAuthListener);
        }
    }

    public void loginByWx(View view) {//onclick
        if (agreeXieyi()) {
            SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
            mShareAPI.doOauthVerify(SplashActivity.this, platform, umAuthListener);
        }
    }

    public void loginByWb(View view) {//onclick
        if (agreeXieyi()) {
            SHARE_MEDIA platform = SHARE_MEDIA.SINA;
            mShareAPI.doOauthVerify(SplashActivity.this, platform, umAuthListener);
        }
    }

    //判断登陆时同意协议
    private boolean agreeXieyi() {
        // Returns true only when the checkbox exists and is checked; in every other case a toast
        // asks the user to agree.
        if (login_check != null) {
            if (!login_check.isChecked()) {
                Toast.makeText(SplashActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
            }
            return login_check.isChecked();
        } else {
            Toast.makeText(SplashActivity.this, "请勾选同意用户协议", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    private void startLogin( String type, String openid, String user, String sex,
                             String headimg, String birthDay, String unionid) {
        // pd is created here, before the request is sent; LoginCallBack dismisses it and depends
        // on it being non-null.
        showdialog();
        String url = IURL.getInstance().LoginApiURL(this, type, openid, user, sex, headimg, birthDay, unionid);
        Log.e("UI","url="+url);
        IURL.getInstance().GetData(this, url, new MyCallback(SplashActivity.this, LoginCallBack, false));
    }

    /**
     * Handles the app server reply. errcode "200" saves the returned profile and continues to the
     * chat login under uname. Any other code, a null reply or an exception dismisses the dialog
     * and shows a failure toast, with the server's errmsg appended when the code is not "200".
     */
    MyCallback.Myback LoginCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject == null) {
                pd.dismiss();
            } else {
                Log.e(SplashActivity.class.getSimpleName(), jsonObject.toString());
                try {
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        // Must be set before LoginHXServer, which logs in under this name.
                        currentUsername = jsonObject.getString("uname");
                        IURL.getInstance().saveInfo(SplashActivity.this, jsonObject);
                        LoginHXServer();
                    } else {
                        pd.dismiss();
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.Login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private String currentUsername;
    private String currentPassword;
    /**
     * Logs into the chat server with currentUsername and the password from IURL.gethxps(); on
     * success it sets up the chat helpers and opens the home screen.
     */
    private void LoginHXServer() {
        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(currentUsername, IURL.gethxps(), new EMCallBack() {

            @Override
            public void onSuccess() {
                // The user cancelled the dialog, so this result is dropped.
                if (!progressShow)
                    return;
                DemoHelper.getInstance().setCurrentUserName(currentUsername);
                DemoHelper.getInstance().registerGroupAndContactListener();
                // ** 第一次登录或者之前logout后再登录，加载所有本地群和会话
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // 处理好友和群组
                initializeContacts();
                // A failed nickname update is only logged and does not stop the login.
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(App.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // Nickname and avatar are read from SPUtils with empty-string defaults and handed
                // to the profile manager before the asynchronous fetch of the current user's info.
                String nickname = SPUtils.get(SplashActivity.this, "nickname", "").toString();
                DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(nickname);
                String headimg = SPUtils.get(SplashActivity.this, "headimage", "").toString();
                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(headimg);
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                // Dismissed only while the activity is not finishing and the dialog is still
                // showing.
                if (!SplashActivity.this.isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                Intent intent = new Intent(SplashActivity.this, HomeMainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                if (!progressShow)
                    return;
                // The dialog and toast are posted with runOnUiThread because this callback can
                // arrive off the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Reads the contact map from DemoHelper and passes that same map to setContactList.
     */
    private void initializeContacts() {
        Map<String, EaseUser> userlist = DemoHelper.getInstance().getContactList();
        // 存入内存
        DemoHelper.getInstance().setContactList(userlist);
    }
    private void showdialog() {
        // Set before the dialog appears so the chat callbacks proceed; outside touches do not
        // close the dialog, but a back-press cancel clears the flag, and show() is skipped while
        // the activity is finishing.
        progressShow = true;
        pd = CustomProgressDialog.createDialog(this, getString(R.string.Is_landing));
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        if (!this.isFinishing())
            pd.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so it can complete the authorization started by
        // doOauthVerify.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
