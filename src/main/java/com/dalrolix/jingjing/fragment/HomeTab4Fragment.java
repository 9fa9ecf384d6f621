/*
 * Shows the signed-in user's profile tab: it paints name, photo, counts, coin balance and an
 * order-taking toggle from values cached through SPUtils, refreshes them from the server, and
 * opens other screens when views are tapped. onCreateView binds the views, sets the title, wires
 * the listeners and paints cached data with initInfo. It then schedules a pull-to-refresh that
 * runs reFresh, whose reply LoginCallBack saves through IURL.saveInfo and repaints with initInfo
 * again. The toggle keeps is_server in step with the stored "is_service" value: chooseJiedanState
 * asks the server for the opposite state, and choosejiedan flips the field only after a 200 reply.
 */
package com.dalrolix.jingjing.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.ChooseCategory;
import com.dalrolix.jingjing.activity.ManagerActivity;
import com.dalrolix.jingjing.activity.MoneyBagActivity;
import com.dalrolix.jingjing.activity.MyServicesActivity;
import com.dalrolix.jingjing.activity.PersonalCenteAttention;
import com.dalrolix.jingjing.activity.PersonalCenterChangePhotos;
import com.dalrolix.jingjing.activity.PersonalCenter_test;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.activity.SettingActivity;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.Utils;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so that one onClick serves every tappable view, telling them
 * apart by view id, while onTouch serves the root view.
 */
public class HomeTab4Fragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private TextView title;
    private TextView xiugai;

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * True from the moment reFresh sends a request until LoginCallBack runs; while it is set,
     * further refresh triggers send nothing.
     */
    private boolean freshing = false;
    private ScrollView scrollView;

    private RoundedImageView headImg;
    private TextView name;
    private TextView sex;
    private TextView work_job;
    private TextView fensi;
    private TextView guanzhu;
    private TextView help;
    private TextView shehuicount;
    private RelativeLayout mypurse;
    private TextView serverTv;
    private RelativeLayout myserver;

    private RelativeLayout wendamanager;
    private RelativeLayout pingjiamanager;

    private RelativeLayout mysetting;
    private RelativeLayout aboutJJ;

    private TextView jiedan_img;
    private TextView jiedan_choose;

    private TextView mycoin;

    private View serverline;
    private RelativeLayout jiedan_rl;

    private RelativeLayout myshanchang;
    private RelativeLayout myxiangce;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflated root is not attached here and gets no layout params from
        // the container; the fragment system attaches the returned view itself.
        View mView = inflater.inflate(R.layout.home_tab4, null);
        // Because onTouch returns true, any touch that reaches the root without being handled by a
        // child is consumed here.
        mView.setOnTouchListener(this);
        // findViews must run first, since setTitle, initListener and initInfo all use the fields
        // it assigns and would hit nulls otherwise.
        findViews(mView);
        setTitle();
        initListener();
        // Cached values are painted at once, so the screen shows the last known data while the
        // network refresh is still running.
        initInfo();
        startFresh();
        return mView;
    }

    /**
     * Posts autoRefresh to run 100 ms later, after onCreateView has returned; autoRefresh opens
     * the header and triggers onRefreshBegin, which calls reFresh.
     */
    private void startFresh(){
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Reads every shown value from SPUtils, each with an empty-string default, and writes it into
     * the views; the name check skips all work if findViews has not yet run.
     */
    public void initInfo() {
        if (name != null) {
            String img = SPUtils.get(getActivity(), "headimage", "").toString();
            // An empty stored URL skips Picasso, so headImg keeps its current image; otherwise the
            // image is resized to 150 by 150 with a placeholder while it loads.
            if (!img.isEmpty()) {
                Picasso.with(getActivity()).load(img).resize(150, 150).placeholder(R.drawable.un_login_head).into(headImg);
            }
            name.setText(SPUtils.get(getActivity(), "nickname", "").toString());
            String sexInfo = SPUtils.get(getActivity(), "sex", "").toString();
            SPUtils.get(getActivity(), "birthday", "").toString();
            // Only the exact value "男" picks the man icon; any other value, including an empty
            // one, gets the woman icon.
            if (sexInfo.equals("男")) {
                Drawable drawable_man = getResources().getDrawable(R.drawable.main_sx_man_selected);
                // setCompoundDrawables draws with the bounds already set on the drawable, so
                // setBounds must come first or the icon gets no size.
                drawable_man.setBounds(0, 0, drawable_man.getMinimumWidth(), drawable_man.getMinimumHeight());
                sex.setCompoundDrawables(drawable_man, null, null, null);// 四个位置
                //分别为左、上、右、下
            } else {
                Drawable drawable_man = getResources().getDrawable(R.drawable.main_sx_woman_selected);
                drawable_man.setBounds(0, 0, drawable_man.getMinimumWidth(), drawable_man.getMinimumHeight());
                sex.setCompoundDrawables(drawable_man, null, null, null);// 四个位置
            }

            String mCompany = SPUtils.get(getActivity(), "company", "").toString().trim();
            String job = SPUtils.get(getActivity(), "angel_pro", "").toString().trim();
            // Example: company "Acme" and job "Designer" give "Acme    Designer" with four spaces;
            // an empty company gives just "Designer".
            work_job.setText((mCompany.isEmpty() ? "" : (mCompany + "    ")) + job);

            // Counts are stored as strings; a missing key yields "", so the text then starts with
            // "人".
            fensi.setText(SPUtils.get(getActivity(), "friendCount", "").toString() + "人\n" + getString(R.string.fensi_next));
            guanzhu.setText(SPUtils.get(getActivity(), "guanzhuCount", "").toString() + "人\n" + getString(R.string.guanzhu_next));
            help.setText(SPUtils.get(getActivity(), "bangzhucount", "").toString() + "人\n" + getString(R.string.help_next));
            // Example: a stored value "5" shows as "第5" on the first line, with the shehuizhi_next
            // string on the second.
            shehuicount.setText("第" + SPUtils.get(getActivity(), "label_array_key", "").toString() + "\n" + getString(R.string.shehuizhi_next));
            String mMycoin = SPUtils.get(getActivity(), "coin", "").toString();
            // The raw stored coin string is passed to Utils.formatMycoin, and the result is
            // prefixed with the RMB string.
            mycoin.setText(getString(R.string.RMB) + Utils.formatMycoin(mMycoin));
            SPUtils.get(getActivity(), "isangle", "").toString();
            // These service entry settings and the visible jiedan_rl row are applied the same way
            // on every call, whatever the stored values are.
            serverTv.setText("我的服务");
            serverTv.setTextColor(getResources().getColor(R.color.black));
            Drawable serverImg = getResources().getDrawable(R.drawable.user_serve);
            serverImg.setBounds(0, 0, serverImg.getIntrinsicWidth(), serverImg.getIntrinsicHeight());
            serverTv.setCompoundDrawables(serverImg, null, null, null);
            jiedan_rl.setVisibility(View.VISIBLE);

            // Defaults to "1" when the key is absent, so the toggle then shows on; the stored
            // value must parse as an integer for Integer.parseInt.
            String jiedanstate = SPUtils.get(getActivity(), "is_service", "1").toString();
            setjiedan(Integer.parseInt(jiedanstate));
        }
    }

    /**
     * Public entry point for outside callers; it goes through the same freshing guard as a
     * pull-to-refresh.
     */
    public void reSumeFresh() {
        reFresh();
    }

    private void findViews(View mView) {

        jiedan_rl = (RelativeLayout) mView.findViewById(R.id.home_tab4_jiedan_rl);
        jiedan_img = (TextView) mView.findViewById(R.id.home_tab4_jiedan_img);
        jiedan_choose = (TextView) mView.findViewById(R.id.home_tab4_jiedan_choose);


        scrollView = (ScrollView) mView.findViewById(R.id.home_tab4_scroll);
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_web_view_frame);
        // Ties the header's last-updated text to this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes scrollView as the content, so a pull only starts a refresh when the
                // scroll view is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If reFresh sends nothing, it closes the header itself; otherwise LoginCallBack
                // closes it when the reply arrives.
                reFresh();
            }
        });

        title = (TextView) mView.findViewById(R.id.tab_title_title);
        xiugai = (TextView) mView.findViewById(R.id.tab_title_tv2);
        // The title bar's second text view is the edit button; it opens PersonalCenter_test with
        // the same slide-in transition used elsewhere.
        xiugai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalCenter_test.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        headImg = (RoundedImageView) mView.findViewById(R.id.home_tab4_head);
        name = (TextView) mView.findViewById(R.id.home_tab4_name);
        sex = (TextView) mView.findViewById(R.id.home_tab4_sex_age);
        work_job = (TextView) mView.findViewById(R.id.home_tab4_company_job);
        fensi = (TextView) mView.findViewById(R.id.home_tab4_fensi);
        guanzhu = (TextView) mView.findViewById(R.id.home_tab4_guanzhu);
        help = (TextView) mView.findViewById(R.id.home_tab4_help);
        shehuicount = (TextView) mView.findViewById(R.id.home_tab4_shehuicount);
        mycoin = (TextView) mView.findViewById(R.id.home_tab4_mycoin);
        mypurse = (RelativeLayout) mView.findViewById(R.id.home_tab4_mypurse);


        serverTv = (TextView) mView.findViewById(R.id.my_server_tv);
        myserver = (RelativeLayout) mView.findViewById(R.id.home_tab4_myserver);
        serverline = mView.findViewById(R.id.home_tab4_line);


        wendamanager = (RelativeLayout) mView.findViewById(R.id.home_tab4_wendamanager);
        pingjiamanager = (RelativeLayout) mView.findViewById(R.id.home_tab4_pingjiamanager);

        mysetting = (RelativeLayout) mView.findViewById(R.id.home_tab4_setting);
        aboutJJ = (RelativeLayout) mView.findViewById(R.id.home_tab4_about);


        myshanchang = (RelativeLayout) mView.findViewById(R.id.home_tab4_shanchang);
        myxiangce = (RelativeLayout) mView.findViewById(R.id.home_tab4_myphoto);
    }

    /**
     * Routes every clickable view to onClick; it depends on findViews having assigned the fields
     * first.
     */
    private void initListener() {
        headImg.setOnClickListener(this);
        name.setOnClickListener(this);
        sex.setOnClickListener(this);
        work_job.setOnClickListener(this);
        fensi.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        help.setOnClickListener(this);
        shehuicount.setOnClickListener(this);

        mypurse.setOnClickListener(this);
        myserver.setOnClickListener(this);

        wendamanager.setOnClickListener(this);
        pingjiamanager.setOnClickListener(this);
        mysetting.setOnClickListener(this);
        aboutJJ.setOnClickListener(this);

        jiedan_choose.setOnClickListener(this);
        jiedan_rl.setOnClickListener(this);

        myshanchang.setOnClickListener(this);
        myxiangce.setOnClickListener(this);
    }

    private void setTitle() {
        title.setText(getActivity().getResources().getString(R.string.home_title4));
        // The icon is sized to its intrinsic dimensions and placed on the right side of the text.
        Drawable xiugaiImg = getResources().getDrawable(R.drawable.user_redact);
        xiugaiImg.setBounds(0, 0, xiugaiImg.getIntrinsicWidth(),
                xiugaiImg.getIntrinsicHeight());
        xiugai.setCompoundDrawables(null, null, xiugaiImg, null);
    }

    /**
     * The freshing flag keeps pull-to-refresh and reSumeFresh from starting overlapping requests.
     * Nothing is sent when offline or not logged in, and the refresh header is closed then.
     */
    private void reFresh() {
        // A request is sent only when the network is up, DemoHelper reports a login, and no
        // earlier refresh is still pending.
        if (NetUtils.isConnected(getActivity()) && DemoHelper.getInstance().isLoggedIn() && !freshing) {
            freshing = true;
            // The auth key is read from SPUtils and built into the profile URL by getmyinfo;
            // GetData delivers the reply to LoginCallBack.
            String auth_token = SPUtils.get(getActivity(), "auth_key", "").toString();
            String url = IURL.getInstance().getmyinfo(getActivity(), auth_token);
            IURL.getInstance().GetData(getActivity(), url,
                    new MyCallback(getActivity(), LoginCallBack, false));
        } else {
            // No request goes out for this pull, so no reply will close its header.
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Closes the header and clears freshing before looking at the reply, so a null reply or a
     * parse exception still releases the refresh guard.
     */
    MyCallback.Myback LoginCallBack = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            mPtrFrame.refreshComplete();
            freshing = false;
            Log.e("UI", "jsonObject=" + jsonObject);
            if (jsonObject != null) {
                try {
                    // errcode is compared as a string after toString, so a numeric 200 and a
                    // string "200" in the JSON both match.
                    String errcode = jsonObject.get("errcode").toString();
                    if (errcode.equals("200")) {
                        // saveInfo writes the reply into storage first, because initInfo repaints
                        // only from stored values; swapping these two steps would show stale data.
                        IURL.getInstance().saveInfo(getActivity(), jsonObject);
                        initInfo();
                    } else if (errcode.equals("401")) {
                        //重新登录
                    } else {
                        // Any code other than 200 or 401 shows the server's errmsg as a short
                        // toast.
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Opens the user's own detail page by passing the stored userid under the "userid" key.
        if (v.getId() == R.id.home_tab4_head) {
            String myId = SPUtils.get(getActivity(), "userid", "").toString();
            Intent intent = new Intent(getActivity(), AngelDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", myId);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_name) {
        } else if (v.getId() == R.id.home_tab4_sex_age) {
        } else if (v.getId() == R.id.home_tab4_company_job) {
        } else if (v.getId() == R.id.home_tab4_fensi) {//粉丝
            Intent intent = new Intent(getActivity(), PersonalCenteAttention.class);
            // The same attention screen serves both lists: "show" false here for fans, true in the
            // next branch for followed users.
            intent.putExtra("show", false);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_guanzhu) {//关注的人
            Intent intent = new Intent(getActivity(), PersonalCenteAttention.class);
            intent.putExtra("show", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_help) {//社会贡献值
            Intent mIntent = new Intent(getActivity(), RegardJingJingActivity.class);
            String myID = SPUtils.get(getActivity(), "userid", "").toString();
            // The page path is built from the stored user id; for example, id "42" gives
            // points/42.html?os=android.
            mIntent.putExtra("URL", "http://m.appsite.example/app/points/" + myID + ".html?os=android");
            mIntent.putExtra("TITLE", "社会贡献值");
            startActivity(mIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_shehuicount) {//社会等级值
            // This entry opens the same URL and title as the help entry above.
            Intent mIntent = new Intent(getActivity(), RegardJingJingActivity.class);
            String myID = SPUtils.get(getActivity(), "userid", "").toString();
            mIntent.putExtra("URL", "http://m.appsite.example/app/points/" + myID + ".html?os=android");
            mIntent.putExtra("TITLE", "社会贡献值");
            startActivity(mIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_mypurse) {
            Intent intent = new Intent(getActivity(), MoneyBagActivity.class);
            // Started with request code 280, so any result comes back to this fragment under that
            // code.
            startActivityForResult(intent, 280);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_myserver) {
            Constant.JumpToActivity(getActivity(), MyServicesActivity.class);
        } else if (v.getId() == R.id.home_tab4_wendamanager) {
            Intent intent = new Intent(getActivity(), ManagerActivity.class);
            Bundle bundle = new Bundle();
            // The "MANAGER" extra tells ManagerActivity which list to show: "WENDA" here,
            // "PINGJIA" in the next branch.
            bundle.putString("MANAGER", "WENDA");
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_pingjiamanager) {
            Intent intent = new Intent(getActivity(), ManagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MANAGER", "PINGJIA");
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_about) {

            Intent intent = new Intent(getActivity(), RegardJingJingActivity.class);
            // The app's version name is appended as the ver query parameter of the about page.
            intent.putExtra("URL", "http://m.appsite.example/app/about.html?os=android&ver=" + IURL.getInstance().getVersionName(getActivity()));
            intent.putExtra("TITLE", "关于静静");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_jiedan_choose) {
            // The toggle and its whole row both call chooseJiedanState, so tapping either one
            // switches the state.
            chooseJiedanState();
        } else if (v.getId() == R.id.home_tab4_jiedan_rl) {
            chooseJiedanState();
        } else if (v.getId() == R.id.home_tab4_shanchang) {
            Intent intent = new Intent(getActivity(), ChooseCategory.class);
            Bundle bundle = new Bundle();
            // EDIT set to true opens the category chooser for editing.
            bundle.putBoolean("EDIT", true);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (v.getId() == R.id.home_tab4_myphoto) {
            Intent intent = new Intent(getActivity(), PersonalCenterChangePhotos.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * 1 means taking orders and shows the on icons; any other value shows the off icons. It
     * mirrors the stored "is_service" value.
     */
    private int is_server = 1;

    /**
     * Stores the value before painting, so chooseJiedanState always asks for the opposite of what
     * is on screen; 0, 2 or any value other than 1 paint the off state.
     */
    private void setjiedan(int is_server_) {
        is_server = is_server_;
        if (is_server_ == 1) {
            Drawable jiedanImg = getResources().getDrawable(R.drawable.jiedan);
            jiedanImg.setBounds(0, 0, jiedanImg.getIntrinsicWidth(),
                    jiedanImg.getIntrinsicHeight());
            jiedan_img.setCompoundDrawables(jiedanImg, null, null, null);

            Drawable chooseImg = getResources().getDrawable(R.drawable.seting_on_toggle);
            chooseImg.setBounds(0, 0, chooseImg.getIntrinsicWidth(),
                    chooseImg.getIntrinsicHeight());
            jiedan_choose.setCompoundDrawables(chooseImg, null, null, null);
        } else {
            Drawable jiedanImg = getResources().getDrawable(R.drawable.bujiedan);
            jiedanImg.setBounds(0, 0, jiedanImg.getIntrinsicWidth(),
                    jiedanImg.getIntrinsicHeight());
            jiedan_img.setCompoundDrawables(jiedanImg, null, null, null);

            Drawable chooseImg = getResources().getDrawable(R.drawable.seting_off_toggle);
            chooseImg.setBounds(0, 0, chooseImg.getIntrinsicWidth(),
                    chooseImg.getIntrinsicHeight());
            jiedan_choose.setCompoundDrawables(chooseImg, null, null, null);
        }
    }

    /**
     * True while a toggle request is pending; taps during that time send nothing until
     * choosejiedan runs.
     */
    private boolean change = false;

    private void chooseJiedanState() {
        if (NetUtils.isConnected(getActivity())) {
            if (change == false) {
                String auth_token = SPUtils.get(getActivity(), "auth_key", "").toString();
                // Asks for the opposite state: is_server 1 sends "0", and any other value sends
                // "1".
                int i = is_server == 1 ? 0 : 1;
                String url = IURL.getInstance().changeJiedanState(getActivity(), auth_token, i + "");
                IURL.getInstance().GetData(getActivity(), url,
                        new MyCallback(getActivity(), choosejiedan, false));
                change = true;
            }
        } else {
            // When offline, a short error message is shown, no request is sent, and change stays
            // as it was.
            T.showShort(getActivity(), getResources().getString(R.string.error_net_msg));
        }
    }

    /**
     * Clears change before checking the reply, so even a null reply lets the user tap again. On
     * 200 the state is flipped locally rather than read from the reply, then painted and saved as
     * "is_service", so the next initInfo shows the same state.
     */
    MyCallback.Myback choosejiedan = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            Log.e("UI", "jsonObject=" + jsonObject);
            change = false;
            if (jsonObject != null) {
                try {
                    String errcode = jsonObject.get("errcode").toString();
                    if (errcode.equals("200")) {
                        // Example: with is_server 1 the request sent "0"; a 200 reply sets
                        // is_server to 0 and paints the off icons.
                        if (is_server == 1) {
                            is_server = 0;
                        } else {
                            is_server = 1;
                        }
                        setjiedan(is_server);
                        SPUtils.put(getActivity(), "is_service", is_server + "");
                    } else if (errcode.equals("401")) {
                        //重新登录
                    } else {
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
