/*
 * Shows one question, given by the int extra under ASK_ID, together with a paged list of its
 * answers, and lets the viewer act on it. A pull-to-refresh, started automatically on open,
 * fetches the question detail; on success it fetches the first answer page, and reaching the list
 * end appends later pages through onLoad. The asker gets controls to accept the answers picked in
 * the adapter (reported back through showChooseAngel), to raise the reward, and to delete the
 * question. Other users get a button that opens the chat screen to answer, plus favorite, report
 * and share actions. Most handlers do nothing until jJproblem is loaded, and getMainDataing and
 * curreninx coordinate the paging requests.
 */
package com.dalrolix.jingjing.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.share.AngellDtetailsShare;
import com.dalrolix.jingjing.adapter.CoinAdapter;
import com.dalrolix.jingjing.adapter.ProblemAnswerAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.JJCoin;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.entity.ProblemAnswer;
import com.dalrolix.jingjing.fragment.FragmentScroe;
import com.dalrolix.jingjing.jjui.LoadListView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.photoselector.model.PhotoModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 问题详情
 */
@SuppressWarnings("ALL")
public class ProblemDetailActivity extends JJBaseActivity implements LoadListView.OnLoadListener {

    private TextView back;
    private TextView title;
    private TextView more;
    public static final String TAG = "ProblemDetailActivity";
    /**
     * Intent extra key; onCreate reads the question id from it with getInt, so callers must put an
     * int.
     */
    public static final String ASK_ID = "ASK_ID";
    //控件
    private LoadListView listView;
    private TextView answer;
    private View line;
    private RelativeLayout answerContain;
    private LinearLayout chooseAngel;
    private TextView totalselect;
    private TextView chooseTishi;
    /**
     * Confirmation dialog for accepting answers; showDialog rebuilds it on each call, and the
     * caina callback dismisses it when the server replies.
     */
    private Dialog CaiNadialog;

    // 改变弹出提示框（问题详情）
    private Dialog dialog;
    private TextView dialog_tvmore;
    private TextView dialog_tvShoucang;
    private TextView dialog_tvJubao;
    private TextView dialog_tvFenxiang;
    //改变弹出提示框(添加悬赏)
    private PopupWindow coinWindow;
    private ColorDrawable dw;
    private GridView coinGridView;
    private TextView pernalaCoin;
    private TextView coinCommit;
    private CoinAdapter apdater;
    private Dialog zidingyiDialog;

    //悬赏金额数据
    private JJCoin[] coins;
    /**
     * Balance read from the "coin" preference when the reward grid is built; it decides which
     * amounts can be chosen.
     */
    private double myCoin;//当前个人账户金额
    //个人ID
    private int myID;
    //请求数据
    private List<ProblemAnswer> mDatas = new ArrayList<ProblemAnswer>();
    /**
     * Holds one parsed answer page only while the callback merges it into mDatas; it is reset to
     * null after a load-more.
     */
    private List<ProblemAnswer> tempDatas;
    /**
     * Next answer page to request, starting at 1. A refresh resets it to 1, and each non-empty
     * page sets it to the server's pageindex plus one.
     */
    private int curreninx = 1;
    /**
     * Page size sent with every answer-list request.
     */
    private int default_nub = 10;
    /**
     * Question detail. It stays null until getAskInfo succeeds and is replaced by a new object on
     * each refresh; most click handlers check it first.
     */
    private JJproblem jJproblem;
    private ProblemAnswerAdapter answerAdapter;
    /**
     * True while an accept request is pending, so a second tap on the confirm button sends
     * nothing; the callback clears it.
     */
    private boolean cainaNet = false;
    /**
     * Reward amount chosen in the grid or the custom dialog. It is 0 until chosen and reset to 0
     * after a successful raise.
     */
    private int chooseCoin = 0;

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Set while a load-more request is pending; getAskInfo and getAnswerList skip their work while
     * it is true.
     */
    private boolean getMainDataing = false;
    /**
     * Current answer selection, assigned only in showChooseAngel. Its keys are matched against
     * nicknames in freshAdapter, and its values are sent as answer ids in caina.
     */
    private HashMap<String, Integer> mselect;
    private int ask_id;

    private AngellDtetailsShare mAngellDtetailsShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);
        // Integer.parseInt throws on an empty or non-numeric stored user id, so this screen needs
        // a stored numeric "userid".
        myID = Integer.parseInt(SPUtils.get(this, "userid", "").toString());
        initTitlebar();
        initDetialView();
        // The adapter is created while jJproblem is still null; intHeadInfo later hands it the
        // loaded question through setjJproblem.
        setadapter();
        Intent intent = getIntent();
        // getExtras() must return a bundle here, so the starting intent has to carry extras.
        ask_id = intent.getExtras().getInt(ASK_ID);
        // autoRefresh is posted 100 ms later instead of being called directly. It shows the
        // refresh header and fires onRefreshBegin, which starts the whole load.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void setadapter() {
        // mDatas is passed in once and afterwards only changed in place by getAnswerList before
        // notifyDataSetChanged, so this list object is never replaced.
        answerAdapter = new ProblemAnswerAdapter(mDatas, this, jJproblem);
        listView.setAdapter(answerAdapter);
    }

    private void initDetialView() {
        listView = (LoadListView) findViewById(R.id.activity_probdetail_lsview);
        listView.setOnLoadListener(this);
        line = findViewById(R.id.activity_probdetail_btn_line);
        answerContain = (RelativeLayout) findViewById(R.id.activity_probdetail_btn_contain);
        chooseAngel = (LinearLayout) findViewById(R.id.activity_probdetail_choose);
        totalselect = (TextView) findViewById(R.id.activity_probdetail_total);
        chooseTishi = (TextView) findViewById(R.id.activity_probdetail_choose_tishi);
        answer = (TextView) findViewById(R.id.activity_probdetail_answer);
        // For the asker, the button opens the accept confirmation; for anyone else, it opens the
        // chat screen with their own id, nickname and the question. Before the detail loads, a tap
        // does nothing.
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    if (jJproblem.getUserid() == myID) {
                        showDialog();
                    } else {
                        String my_name = SPUtils.get(ProblemDetailActivity.this, "nickname", "").toString();
                        Intent intent = new Intent(ProblemDetailActivity.this, ChatRoomActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ANSWER_USER_ID", myID);
                        bundle.putString("ANSWER_NICK_NAME", my_name);
                        bundle.putSerializable("JJPROBLEM", jJproblem);
                        bundle.putInt("PROBLEM_ID", jJproblem.getAsk_id());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            }
        });

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.activity_probdetail_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list can no longer scroll up, meaning it
                // is already at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts paging at page 1; getAskInfo fetches the detail and then the
                // first answer page.
                curreninx = 1;
                getAskInfo();
            }
        });
    }

    private void caina() {
        // Runs only after the question has loaded and while no accept request is pending; with an
        // empty selection nothing is sent.
        if (jJproblem != null && ! cainaNet) {
            if (mselect.size() >= 1) {
                MyCallback.Myback caina = new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject jsonObject) {
                        Log.e(TAG, "caina=" + jsonObject);
                        cainaNet = false;
                        CaiNadialog.dismiss();
                        if (jsonObject != null) {
                            try {
                                if (jsonObject.get("errcode").toString().equals("200")) {
                                    if (jJproblem.getCoin() > 0) {
                                        // On success with a reward, the cached balance is lowered
                                        // locally. For example, a balance of 50 and a reward of 20
                                        // store "30.0", because the double is concatenated into a
                                        // string.
                                        double myCoin = Double.parseDouble(SPUtils.get(ProblemDetailActivity.this, "coin", "0").toString());
                                        SPUtils.put(ProblemDetailActivity.this, "coin", "" + (myCoin - jJproblem.getCoin()));
                                    }
                                    // Marking the question as ended makes showDialog refuse to
                                    // open the confirmation again.
                                    jJproblem.setIs_end(1);
                                    intHeadInfo();
                                    freshAdapter();
                                } else {
                                    String errmsg = jsonObject.get("errmsg").toString();
                                    Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("Exception", "" + e);
                            }
                        }
                    }
                };
                // Joins the selected ids with commas. For example, values 12 and 7 build "12,7,",
                // and the substring below drops the last comma to give "12,7". The order follows
                // HashMap iteration, not the order of selection. The size check above guarantees
                // the string is never empty, so the substring cannot fail.
                Iterator iter = mselect.keySet().iterator();
                StringBuilder builder = new StringBuilder();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    Integer val = mselect.get(key);
                    builder.append(val + "" + ",");
                }
                String multiID = builder.toString();
                String auth = SPUtils.get(this, "auth_key", "").toString();
                String url = IURL.getInstance().acceptMulityCommid(this, auth, jJproblem.getAsk_id() + "", multiID.substring(0, multiID.length() - 1));
                Log.e(TAG, url + "");
                IURL.getInstance().GetData(this, url, new MyCallback(this, caina, false));
                // The flag is set after dispatch, and the callback clears it whatever the
                // response.
                cainaNet = true;
            }
        }
    }

    private void freshAdapter() {
        // Sorts the adapter's list, then marks as adopted each answer whose nickname is a key of
        // the selection.
        sortByAdopterandTime(answerAdapter.getmAnswers());
        for (int i = 0; i < answerAdapter.getmAnswers().size(); i++) {
            if (mselect.containsKey(answerAdapter.getmAnswers().get(i).getNickname())) {
                answerAdapter.getmAnswers().get(i).setIs_adopt(1);
            }
        }
        // The selection must be cleared only after the marking loop has read it; the empty map
        // then makes showChooseAngel hide the selection bar.
        mselect.clear();
        answerAdapter.notifyDataSetChanged();
        showChooseAngel(mselect);
    }

    private void sortByAdopterandTime(List<ProblemAnswer> list) {
        // Selected answers come first; ties are ordered newest first. For example, a selected lhs
        // against an unselected rhs gives 0 - 1 = -1, so lhs sorts earlier. When both match,
        // comparing rhs time to lhs time puts the later add_time first.
        Collections.sort(list, new Comparator<ProblemAnswer>() {     //已选的在前，其余按时间倒序
            public int compare(ProblemAnswer lhs, ProblemAnswer rhs) {
                int lh = 0, rh = 0;
                if (lhs.is_select()) {
                    lh = 1;
                }
                if (rhs.is_select()) {
                    rh = 1;
                }
                if (lh != rh) {
                    return rh - lh;
                } else {
                    return Long.compare(DateUtils.getStringToDate(rhs.getAdd_time()), DateUtils.getStringToDate(lhs.getAdd_time()));
                }
            }
        });
    }

    /**
     * 确认采纳/打赏对话框
     */
    private void showDialog() {
        // Opens only when the question is loaded, no confirmation is already showing, and the
        // question is not ended (is_end != 1).
        if (jJproblem != null) {
            if (CaiNadialog == null || !CaiNadialog.isShowing()) {
                if (jJproblem.getIs_end() != 1) {
                    View layout = LayoutInflater.from(this).inflate(R.layout.dialog_answer_caina, null);
                    // The dialog is shown before its window content and width are replaced; the
                    // width is 75% of Constant.SCEENWITH.
                    CaiNadialog = new AlertDialog.Builder(this).create();
                    CaiNadialog.show();
                    CaiNadialog.setCancelable(true);
                    CaiNadialog.setCanceledOnTouchOutside(true);
                    Window mWindow = CaiNadialog.getWindow();
                    mWindow.setContentView(layout);
                    WindowManager.LayoutParams lp = mWindow.getAttributes();
                    lp.width = (int) (Constant.SCEENWITH * 0.75);
                    mWindow.setAttributes(lp);
                    TextView title = (TextView) layout.findViewById(R.id.dialog_answer_canna_title);
                    String mess;
                    // A positive reward turns the prompt into a reward confirmation; otherwise it
                    // asks to confirm acceptance.
                    if (jJproblem.getCoin() > 0) {
                        mess = "是否确认打赏? ";
                    } else {
                        mess = "是否确认采纳? ";
                    }
                    title.setText(mess);
                    TextView back = (TextView) layout.findViewById(R.id.dialog_answer_canna_cancle);
                    TextView sure = (TextView) layout.findViewById(R.id.dialog_answer_canna_sure);
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CaiNadialog.dismiss();
                        }
                    });
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog stays open here; the caina callback dismisses it when the
                            // server answers.
                            caina();
                        }
                    });
                }
            }
        }
    }

    /**
     * 选择天使
     *
     * @param select
     */
    public void showChooseAngel(HashMap<String, Integer> select) {
        // Stores the caller's map by reference, so later clears in freshAdapter and getAnswerList
        // empty the same map the caller holds.
        int count = select.size();
        mselect = select;
        if (count > 0) {
            String total = "" + count;
            String show = "你已选择 " + total + " 位天使";
            SpannableStringBuilder span = new SpannableStringBuilder(show);
            // The prefix before the count is 5 characters long, so the count starts at index 5.
            // For example, a count of 3 colors and enlarges index 5 to 6, and a count of 12 covers
            // 5 to 7.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.jj_theme_yellow)), 5, 5 + total.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new RelativeSizeSpan(1.2f), 5, 5 + total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalselect.setText(span, TextView.BufferType.SPANNABLE);
            chooseAngel.setVisibility(View.VISIBLE);
            answerContain.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            // An empty selection also hides the answer-button container, so the asker sees no
            // accept button until something is picked.
            chooseAngel.setVisibility(View.GONE);
            answerContain.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    private void intHeadInfo() {
        if (jJproblem != null) {
            // The title depends on who is viewing and on is_privacy; a private question never
            // shows the asker's nickname.
            if (jJproblem.getUserid() == myID) {
                String myname = SPUtils.get(this, "nickname", "").toString();
                if (jJproblem.getIs_privacy() == 1) {
                    title.setText("您的匿名烦恼");
                } else {
                    title.setText(myname + "的烦恼");
                }
            } else {
                if (jJproblem.getIs_privacy() == 1) {
                    title.setText("匿名用户的烦恼");
                } else {
                    title.setText(jJproblem.getNickname() + "的烦恼");
                }
                // For non-askers, the selection panel is hidden and the answer button is moved
                // from the right edge to the center at 180 dp wide. API 17 and later has
                // removeRule; on older versions, adding the rule with 0 clears it.
                chooseAngel.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answer.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.width = DataTools.dip2px(this, 180);
                answer.setLayoutParams(params);
                answerContain.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }

            //判断是否回答过
            int huida = jJproblem.getIs_huida();
            if (jJproblem.getUserid() == myID) {
                // The asker's button reads reward or accept depending on whether a reward is set,
                // and the tip below is shown only when the reward is positive.
                answer.setText(jJproblem.getCoin() > 0 ? "确认打赏" : "确认采纳");
                chooseTishi.setVisibility(jJproblem.getCoin() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // is_huida == 1 means this user has already answered, so the label switches to
                // continuing the answer.
                if (huida == 1) {
                    answer.setText("继续回答");
                } else {
                    answer.setText("我来回答");
                }
            }
            // Keeps the adapter's copy in step with the question, which is replaced on every
            // refresh.
            answerAdapter.setjJproblem(jJproblem);
        }
    }

    private void initTitlebar() {
        back = (TextView) findViewById(R.id.activity_common_return);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        title = (TextView) findViewById(R.id.activity_common_title);
        more = (TextView) findViewById(R.id.tab_title_tv2);
        Drawable moreDraw = getResources().getDrawable(R.drawable.activity_angel_more);
        // setCompoundDrawables draws a drawable using the bounds it already has, so the bounds are
        // set to the drawable's intrinsic size first.
        moreDraw.setBounds(0, 0, moreDraw.getIntrinsicWidth(), moreDraw.getIntrinsicHeight());
        more.setCompoundDrawables(null, null, moreDraw, null);
        more.setPadding(0, 0, DataTools.dip2px(this, 15), 0);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only once the question has loaded and while the activity is not finishing.
                // The menu is built on first use and reused after that.
                if (jJproblem != null) {
                    if (!isFinishing()) {
                        if (dialog == null) {
                            setPbDetailDialog();
                        } else {
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置更多操作
     */
    public void setPbDetailDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialogtool_pbdetail_more, null);
        // Built once and then only shown again by the title bar, so all the labels and handlers
        // set here stay in place.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(layout);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (Constant.SCEENWITH * 0.8);
        mWindow.setAttributes(lp);
        // The owner id is captured when the menu is first built; the branches below keep using
        // this value on later refreshes.
        final int problemUserId = jJproblem.getUserid();

        dialog_tvmore = (TextView) layout.findViewById(R.id.dialog_pbdetail_1);
        dialog_tvShoucang = (TextView) layout.findViewById(R.id.dialog_pbdetail_2);
        dialog_tvJubao = (TextView) layout.findViewById(R.id.dialog_pbdetail_3);
        dialog_tvFenxiang = (TextView) layout.findViewById(R.id.dialog_pbdetail_4);

        // The second and third entries change meaning with ownership: the owner gets delete and
        // raise-reward, and others get favorite and report.
        if (problemUserId == myID) {
            dialog_tvShoucang.setText("删除问题");
            dialog_tvJubao.setText("提高悬赏");
        } else {
            dialog_tvShoucang.setText("收藏");
            dialog_tvJubao.setText("举报");
        }

        dialog_tvmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only for someone else's public question; otherwise the tap
                // does nothing and the menu stays open.
                if (jJproblem.getUserid() != myID && jJproblem.getIs_privacy() != 1) {
                    Intent intent = new Intent(ProblemDetailActivity.this, AngelDetailActivity.class);
                    intent.putExtra("userid", "" + jJproblem.getUserid());
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        dialog_tvShoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    if (problemUserId == myID) {
                        delete();
                    } else {
                        shoucang();
                    }
                }
            }
        });

        dialog_tvJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    // The menu is closed before the reward window or the report screen opens over
                    // it.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (problemUserId == myID) {
                        ShowFindWindow();
                    } else {
                        jubao();
                    }
                }
            }
        });
        dialog_tvFenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The share helper is created once and anchored to the share entry, then given
                    // fresh content on each tap.
                    if (mAngellDtetailsShare == null) {
                        mAngellDtetailsShare = new AngellDtetailsShare(ProblemDetailActivity.this, dialog_tvFenxiang, true);
                    }
                    String url = "http://m.askapp.example/app/ask/" + jJproblem.getAsk_id() + ".html";
                    String title;
                    if (jJproblem.getIs_privacy() == 1) {
                        title = "匿名用户的烦恼，在线等你帮助！";
                    } else {
                        title = jJproblem.getNickname() + "的烦恼，在线等你帮助！";
                    }
                    String intro = jJproblem.getContent() + "|有烦恼，找静静！";
                    // A private question is shared with a default avatar instead of the asker's
                    // head image.
                    String s = jJproblem.getIs_privacy() == 1 ? "http://cdn.askapp.example/head/default.jpg" : jJproblem.getHeadimg();
                    mAngellDtetailsShare.setSahreContent(url, title, intro, s);
                    mAngellDtetailsShare.ShowFindWindow();
                }
            }
        });

    }

    public void ShowFindWindow() {
        // On first use, initPopWindow builds the window and its grid and itself calls back into
        // this method once the window exists.
        if (coinWindow == null) {
            initPopWindow();
        }
        coinWindow.setAnimationStyle(R.style.PopupTakePhotoAnimation);
        coinWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        coinWindow.update();
        coinWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {

            }
        });
    }

    /**
     * Builds the reward options from the myscroe resource array. A value of -1 is the
     * custom-amount entry and can always be chosen. Any other amount can be chosen only if it is
     * no more than the balance and more than the current reward. For example, with a balance of 30
     * and a reward of 10, the options 5, 20 and 50 leave only 20 enabled.
     */
    private void initDatas() {
        //悬赏金额数组
        int[] cons = getResources().getIntArray(R.array.myscroe);
        coins = new JJCoin[cons.length];
        // The balance is read once, when the window is first built, and the grid is not rebuilt on
        // later openings.
        myCoin = Double.parseDouble(SPUtils.get(this, "coin", "0").toString());
        for (int i = 0; i < cons.length; i++) {
            JJCoin jjcon = new JJCoin();
            if (cons[i] == -1) {
                jjcon.setCanChoose(true);
            } else if (cons[i] <= myCoin) {
                if (cons[i] > jJproblem.getCoin()) {//判断是否可选
                    jjcon.setCanChoose(true);
                }
            }
            jjcon.setCoin(cons[i]);
            coins[i] = jjcon;
        }
        pernalaCoin.setText(myCoin + "");
        apdater = new CoinAdapter(this, coins);
        apdater.setmListener(new FragmentScroe.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void itemClick(int position, int coin) {
                // The custom entry closes the grid and opens the number dialog, which is built
                // once and reused; any other amount is only remembered until submit.
                if (coin == -1) {
                    coinWindow.dismiss();
                    if (zidingyiDialog == null) {
                        setZidingyiDialog(ProblemDetailActivity.this);
                    } else {
                        zidingyiDialog.show();
                    }
                } else {
                    chooseCoin = coin;
                }
                Log.e("coin", "" + chooseCoin);
            }

            @Override
            public void setPhotos(List<PhotoModel> photos) {

            }

            @Override
            public void removePhoto(int position) {

            }

            @Override
            public void addPhoto(PhotoModel photoModel) {

            }
        });
        coinGridView.setAdapter(apdater);

    }

    /**
     * 自定义悬赏金额
     *
     * @param context
     */
    public void setZidingyiDialog(Context context) {
        // Built on first use and reused afterward; the field is cleared only after a successful
        // submit.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_input_name, null);
        zidingyiDialog = new AlertDialog.Builder(context).create();
        zidingyiDialog.show();
        zidingyiDialog.setCancelable(true);
        zidingyiDialog.setCanceledOnTouchOutside(true);
        Window mWindow = zidingyiDialog.getWindow();
        mWindow.setContentView(layout);
        // Clearing these flags lets the EditText in an AlertDialog window take focus and bring up
        // the soft keyboard, which SOFT_INPUT_STATE_VISIBLE then shows.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (Constant.SCEENWITH * 0.8);
        mWindow.setAttributes(lp);
        TextView tilte = (TextView) layout.findViewById(R.id.textView1);
        tilte.setText("自定义金额");
        TextView mSure;
        final EditText mNichen;
        ImageView mClose;
        mSure = (TextView) layout.findViewById(R.id.dialogtool_input_name_quding);
        mNichen = (EditText) layout.findViewById(R.id.dialogtool_input_name_nicheng);
        mNichen.setHint("");
        mNichen.setInputType(InputType.TYPE_CLASS_NUMBER);
        mClose = (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zidingyiDialog.dismiss();
            }
        });
        zidingyiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mNichen.setHint("");
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String context = mNichen.getText().toString().trim();
                // An empty entry just closes the dialog without any request.
                if (context.isEmpty() || context.trim().equals("")) {
                    zidingyiDialog.dismiss();
                } else {
                    // More than 5 digits is rejected before parsing, so any value that reaches
                    // parseInt is at most 99999.
                    if (context.length() > 5) {
                        Toast.makeText(ProblemDetailActivity.this, "您输入的金额不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        int zidingyiCoin = Integer.parseInt(context);
                        // A value of 0 is refused here; the checks below then require the amount
                        // to be within the stored balance and above the current reward.
                        if (zidingyiCoin < 1) {
                            Toast.makeText(ProblemDetailActivity.this, "悬赏金额不能少于1元", Toast.LENGTH_SHORT).show();
                        } else {
                            if (isNumeric(context)) {
                                double myCoin = Double.parseDouble(SPUtils.get(ProblemDetailActivity.this, "coin", "0").toString());
                                if (zidingyiCoin > myCoin) {
                                    Toast.makeText(ProblemDetailActivity.this, "您的金额不足", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (zidingyiCoin <= jJproblem.getCoin()) {
                                        Toast.makeText(ProblemDetailActivity.this, "不能少于当前悬赏", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // chooseCoin is set before tigaoCoin because that callback
                                        // copies chooseCoin, not its argument, into the question.
                                        chooseCoin = zidingyiCoin;
                                        mNichen.setText("");
                                        zidingyiDialog.dismiss();
                                        tigaoCoin(chooseCoin);
                                    }
                                }
                            } else {
                                Toast.makeText(ProblemDetailActivity.this, "输入有效金额", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isNumeric(String str) {
        // Requires the whole string to be digits; an empty string also matches because of the "*".
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }


    private void initPopWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.question_dialog_add_bounty, null);
        LinearLayout btn_bounty_ll = (LinearLayout) layout
                .findViewById(R.id.btn_bounty_ll);
        // A tap on the backdrop layout dismisses the window.
        btn_bounty_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coinWindow.isShowing())
                    coinWindow.dismiss();
            }
        });
        coinGridView = (GridView) layout.findViewById(R.id.add_county_grid_view);
        pernalaCoin = (TextView) layout.findViewById(R.id.wealth_mine);
        coinCommit = (TextView) layout.findViewById(R.id.btn_bounty_submit);
        coinCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits whatever chooseCoin holds, which is 0 if no amount was picked.
                tigaoCoin(chooseCoin);
            }
        });
        // initDatas fills coinGridView and pernalaCoin, so it must run after both are looked up
        // above.
        initDatas();
        coinWindow = new PopupWindow(this);
        coinWindow.setContentView(layout);
        coinWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        coinWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        coinWindow.setFocusable(true);
        coinWindow.setClippingEnabled(true);
        // 0xb0000000 is black with alpha 0xb0, a translucent dim behind the sheet. Together with
        // setFocusable, a background lets touches outside the content dismiss the PopupWindow.
        dw = new ColorDrawable(0xb0000000);
        coinWindow.setBackgroundDrawable(dw);
        ShowFindWindow();
    }

    /**
     * Sends the new reward for ask_id. On success, the question's coin is set to chooseCoin, the
     * choice is reset to 0, and the header is redrawn so the labels and the tip follow the new
     * amount. The window is closed whatever the result, and the local balance is not changed here.
     */
    private void tigaoCoin(int coin) {
        MyCallback.Myback tigaoCoin = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getshoucang=" + jsonObject);
                if (coinWindow.isShowing()) {
                    coinWindow.dismiss();
                }
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            jJproblem.setCoin(chooseCoin);
                            chooseCoin = 0;
                            intHeadInfo();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        String auth = SPUtils.get(this, "auth_key", "").toString();
        String url = IURL.getInstance().editCoinProblem(this, auth, ask_id + "", coin + "");
        Log.e("url", "url=" + url);
        IURL.getInstance().GetData(this, url, new MyCallback(this, tigaoCoin, false));
    }

    /**
     * Opens the report screen for the asker's user id with info type "2" and empty message and bar
     * fields.
     */
    private void jubao() {
        Intent mIntent = new Intent(this, AngellShareReportActivity.class);
        mIntent.putExtra("Angelid", "" + jJproblem.getUserid());
        mIntent.putExtra("Infotype", "2");
        mIntent.putExtra("Msglist", "");
        mIntent.putExtra("Barid", "");
        startActivity(mIntent);
    }

    /**
     * Adds the question to the user's favorites and shows the server's message on failure; the
     * menu is closed when the reply arrives.
     */
    private void shoucang() {
        MyCallback.Myback shoucang = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getshoucang=" + jsonObject);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            Toast.makeText(ProblemDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        String auth = SPUtils.get(this, "auth_key", "").toString();
        String url = IURL.getInstance().addAtentionProblem(this, auth, ask_id + "");
        IURL.getInstance().GetData(this, url, new MyCallback(this, shoucang, false));
    }

    /**
     * Deletes the question; on success the activity finishes, and on failure the server's errmsg
     * is shown.
     */
    private void delete() {
        MyCallback.Myback delete = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getshoucang=" + jsonObject);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {
                            Toast.makeText(ProblemDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        String auth = SPUtils.get(this, "auth_key", "").toString();
        String url = IURL.getInstance().deleteProblem(this, auth, ask_id + "");
        IURL.getInstance().GetData(this, url, new MyCallback(this, delete, false));
    }

    private void getAskInfo() {
        // Skipped while a load-more is pending. In that case the refresh header is never completed
        // from here.
        if (!getMainDataing) {
            MyCallback.Myback askinfo = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    Log.e(TAG, "getAskInfo=" + jsonObject);
                    if (jsonObject == null) {
                        mPtrFrame.refreshComplete();
                        getMainDataing = false;
                    } else {
                        try {
                            // On success, the first-page answer request is sent before the detail
                            // is parsed. Ending the refresh animation is left to that request's
                            // callback, so only the failure paths below end it here.
                            if (jsonObject.get("errcode").toString().equals("200")) {
                                String string = jsonObject.get("info").toString();
                                getAnswerList(false);
                                Gson gson = new Gson();
                                // Replaces the question with a new object; intHeadInfo then
                                // refreshes the title and buttons and passes it to the adapter.
                                jJproblem = gson.fromJson(string, JJproblem.class);
                                intHeadInfo();
                            } else {
                                mPtrFrame.refreshComplete();
                                getMainDataing = false;
                                String errmsg = jsonObject.get("errmsg").toString();
                                Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            mPtrFrame.refreshComplete();
                            getMainDataing = false;
                        }
                    }
                }
            };
            String auth = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().getProblemDetail(this, auth, ask_id + "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, askinfo, false));
        }
    }

    @Override
    public void onLoad() {
        // Called by LoadListView at the list end; it requests page curreninx and appends it.
        getAnswerList(true);
    }

    public void onLoadComplete() {
        listView.onLoadComplete();
    }

    private void getAnswerList(final boolean isLoad) {
        if (!getMainDataing) {
            // Only load-more sets the busy flag; a refresh request leaves it clear, so a load-more
            // can still start during a refresh.
            if (isLoad) {
                getMainDataing = true;
            }
            MyCallback.Myback getAnserList = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    // Ends whichever indicator started this request, then clears the busy flag
                    // before the response is parsed.
                    if (isLoad) {
                        onLoadComplete();
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                    getMainDataing = false;
                    Log.e(TAG, "getAnswerList=" + jsonObject);
                    if (jsonObject != null) {
                        try {
                            String errcode = jsonObject.get("errcode").toString();
                            if (errcode.equals("200")) {
                                String string = jsonObject.get("list").toString();
                                String currenindex = jsonObject.get("pageindex").toString();
                                Gson gson = new Gson();
                                if (isLoad) {
                                    tempDatas = gson.fromJson(string, new TypeToken<List<ProblemAnswer>>() {
                                    }.getType());
                                    // A non-empty page is appended and advances paging; for
                                    // example, pageindex "2" sets curreninx to 3. An empty page
                                    // leaves curreninx unchanged, so the next load-more asks for
                                    // the same page again.
                                    if (tempDatas != null && tempDatas.size() >= 1) {
                                        curreninx = Integer.parseInt(currenindex) + 1;
                                        mDatas.addAll(tempDatas);
                                        answerAdapter.notifyDataSetChanged();
                                    }
                                    tempDatas = null;
                                } else {
                                    tempDatas = gson.fromJson(string, new TypeToken<List<ProblemAnswer>>() {
                                    }.getType());
                                    // A refresh replaces the list only when the first page has
                                    // items; an empty result leaves the previous answers on
                                    // screen. A replacement also clears the selection and hides
                                    // the selection bar.
                                    if (tempDatas != null && tempDatas.size() >= 1) {
                                        curreninx = Integer.parseInt(currenindex) + 1;
                                        mDatas.clear();
                                        mDatas.addAll(tempDatas);
                                        answerAdapter.notifyDataSetChanged();
                                        answerAdapter.freshDatas();
                                        if (mselect != null) {
                                            mselect.clear();
                                        }
                                        showChooseAngel(mselect);
                                    }
                                }
                                if (mDatas != null && mDatas.size() < 1) {
                                }
                            } else {
                                // Error code 401 gets no toast; other errors show the server's
                                // errmsg.
                                if (!errcode.equals("401")) {
                                    String errmsg = jsonObject.get("errmsg").toString();
                                    Toast.makeText(ProblemDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };
            // Requests page curreninx of default_nub answers for ask_id; unlike the other calls in
            // this class, no auth key is passed.
            String url = IURL.getInstance().getProblemHuidaList(this, ask_id + "", default_nub + "", curreninx + "");
            IURL.getInstance().GetData(this, url, new MyCallback(this, getAnserList, false));
        }
    }
}
