/*
 * Shows the signed-in user's own question, loads its full details from the server, and animates a
 * count of how many helpers it was pushed to. onCreate reads an AskResultInfo extra, and later
 * steps reuse its ask id and labels. getAskInfo fills jJproblem, which the rendering, deletion,
 * reward and sharing steps read. A "more" dialog offers delete, raise-reward and share, and the
 * raise-reward path goes through a bottom popup of coin choices or a custom-amount dialog before
 * tigaoCoin posts the new reward. A CountDownTimer ticks into a Handler that steps the displayed
 * push count up to tousercount.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.easeui.domain.CenteredImageSpan;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.share.AngellDtetailsShare;
import com.dalrolix.jingjing.adapter.CoinAdapter;
import com.dalrolix.jingjing.adapter.PrbEditAdapter;
import com.dalrolix.jingjing.adapter.ProblemImagAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.AskResultInfo;
import com.dalrolix.jingjing.entity.JJCoin;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.fragment.FragmentScroe;
import com.dalrolix.jingjing.jjui.CircleWaveView;
import com.dalrolix.jingjing.jjui.JJGridView;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.photoselector.model.PhotoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProblemEditActivity extends JJBaseActivity {
    /**
     * Extra key under which the caller passes a Serializable AskResultInfo; onCreate reads it
     * unconditionally, so starting this activity without it fails.
     */
    public static final String ASK_RESULT_INFO = "ASK_RESULT_INFO";
    public static final String TAG = "ProblemEditActivity";
    /**
     * Request code whose result must carry a "USER_LIST" extra of edited labels; onActivityResult
     * ignores other codes.
     */
    private static final int REQUEST = 2;

    private RoundedImageView headImg;
    private JJGridView gridView;
    private ProblemImagAdapter photoAdapter;
    private List<String> photos = new ArrayList<>();

    private TextView name;
    private TextView time;
    private TextView coin;
    private TextView label;
    private LinearLayout item_ll;
    private View horizontal_line;

    private AskResultInfo resultInfo;
    private TextView back;
    private TextView title;
    private TextView more;
    /**
     * Target number shown by the push counter; onCreate replaces this default with either the
     * server count or a random value from 300 to 399.
     */
    private int tousercount = 300;
    private int myID;

    private RecyclerView mRecyclerView;

    private JJproblem jJproblem;


    //点击更多标题
    Dialog dialog;
    private TextView dialog_tvShoucang;
    private TextView dialog_tvJubao;
    private TextView dialog_tvFenxiang;

    //分享
    private AngellDtetailsShare mAngellDtetailsShare;

    //提高悬赏
    private PopupWindow coinWindow;
    private TextView pernalaCoin;
    private TextView coinCommit;
    private GridView coinGridView;
    private CoinAdapter apdater;
    /**
     * Selectable reward amounts built by initDatas from the myscroe array, one JJCoin per array
     * entry, with -1 marking the custom-amount entry.
     */
    private JJCoin[] coins;
    /**
     * Balance read from preferences once when the reward popup is first built; the custom dialog
     * reads the balance again rather than using this field.
     */
    private double myCoin;
    private Dialog zidingyiDialog;
    private ColorDrawable dw;

    private ArrayList<Integer> counts = new ArrayList<>();


    private TextView people;
    public static final int Message_Count = 85;

    /**
     * Counter timer length in milliseconds; with the one-second interval used in getAskInfo this
     * gives about twenty ticks.
     */
    private int totalTime = 20000;

    private CircleWaveView vCircleWaveView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_edit);
        // Expects a numeric "userid" in preferences; the empty default would make parseInt throw.
        myID = Integer.parseInt(SPUtils.get(this, "userid", "").toString());
        initTitlebar();
        initheadView();

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the intent must carry ASK_RESULT_INFO.
        resultInfo = (AskResultInfo) intent.getExtras().getSerializable(ASK_RESULT_INFO);

        String mCount = resultInfo.getTousercount();

        // A count below 1 is treated as 300, and a non-numeric count makes parseInt throw.
        // Example: "0" becomes 300, which is not above 300, so the random branch picks 300 to 399;
        // "500" is kept as 500.
        int count = 0;
        if (Integer.parseInt(mCount) < 1) {
            count = 300;
        } else {
            count = Integer.parseInt(mCount);
        }


        if (count > 300) {
            tousercount = count;
        } else {
            tousercount = new Random().nextInt(100) + 300;
        }


        // Both calls below depend on views found by initTitlebar and initheadView, so they must
        // follow them; getAskInfo only starts an asynchronous request, and the header is filled
        // later in its callback.
        getAskInfo();
        setRecyclerViewAdapter();


    }

    private boolean getMainDataing = false;

    /**
     * Lists the users in resultInfo as a horizontal strip, using PrbEditAdapter for the rows.
     */
    private void setRecyclerViewAdapter() {
        // An empty user list leaves the RecyclerView without an adapter; getUserlist() must not
        // return null, because size() is called on it.
        if (resultInfo == null || resultInfo.getUserlist().size() < 1)
            return;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        PrbEditAdapter mAdapter = new PrbEditAdapter((ArrayList) resultInfo.getUserlist(), this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Binds the header views to the stored profile: head image and nickname come from preferences,
     * not from the server response.
     */
    private void initheadView() {
        headImg = (RoundedImageView) findViewById(R.id.problem_item_head_rimg);
        String myheadUrl = SPUtils.get(this, "headimage", "").toString();
        if (!myheadUrl.isEmpty()) {
            // Loads the user's head image resized to 150 by 150, and shows the un_login_head
            // drawable while loading and on error; with no stored URL the view keeps its layout
            // image.
            Picasso.with(ProblemEditActivity.this).load(myheadUrl).resize(150, 150).placeholder(R.drawable.un_login_head).error(R.drawable.un_login_head).into(headImg);
        }
        gridView = (JJGridView) findViewById(R.id.problem_item_grid);
        photoAdapter = new ProblemImagAdapter(photos, ProblemEditActivity.this);
        gridView.setAdapter(photoAdapter);
        // The grid height is set here for the still-empty photo list and again in intHeadInfo
        // after photos are added.
        DataTools.setGridViewwHeight(gridView, 3);
        // Opens the pager on the loaded problem's photo list at the tapped index; taps before
        // details arrive, or with no photos, do nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (jJproblem != null) {
                    List<String> photos = jJproblem.getPhotolist();
                    if (photos != null && photos.size() >= 1) {
                        Intent intent = new Intent(ProblemEditActivity.this, ImagePagerActivity.class);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, (ArrayList<String>) photos);
                        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                        startActivity(intent);
                    }

                }
            }
        });

        name = (TextView) findViewById(R.id.problem_item_name);
        name.setText(SPUtils.get(this, "nickname", "").toString());

        time = (TextView) findViewById(R.id.problem_item_time);
        coin = (TextView) findViewById(R.id.promlem_item_coin);
        label = (TextView) findViewById(R.id.problem_item_label);

        // The answer container and its divider are hidden because this screen shows only the
        // user's own question.
        item_ll = (LinearLayout) findViewById(R.id.problem_item_huida_contain);
        item_ll.setVisibility(View.GONE);
        horizontal_line = findViewById(R.id.problem_item_horizontal_line);
        horizontal_line.setVisibility(View.GONE);


        // The push-count label and the user strip are found here so that the timer handler and
        // setRecyclerViewAdapter can use them later.
        people = (TextView) findViewById(R.id.psb_edit_people);
        mRecyclerView = (RecyclerView) findViewById(R.id.psb_edit_recyclerview);

        vCircleWaveView = (CircleWaveView) findViewById(R.id.psb_edit_circlewave_view);

    }

    /**
     * Cancelled results are ignored; for REQUEST, the server is called only when the returned
     * labels differ from those held in resultInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST:
                ArrayList<String> userList = (ArrayList<String>) data.getExtras().getSerializable("USER_LIST");
                boolean needFresh = needFresh((ArrayList<String>) resultInfo.getLabels(), userList);
                if (needFresh) {
                    addLabel(userList);
                }
                break;
            default:
                break;
        }
    }


    //判断更新的label list 是否和以前的相同
    private boolean needFresh(ArrayList<String> oldLabels, ArrayList<String> newLabels) {
        // The comparison depends on order: the same labels in a different order count as a change,
        // and any difference in size counts as a change without comparing elements.
        int sizeA = oldLabels.size();
        int sizeB = newLabels.size();
        if (sizeA == sizeB) {
            for (int i = 0; i < sizeA; i++) {
                if (!oldLabels.get(i).equals(newLabels.get(i)))
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the new labels for this ask; only a reply with errcode "200" copies them into both
     * resultInfo and jJproblem and redraws the header, and any other code shows the server's
     * errmsg.
     */
    private void addLabel(final ArrayList<String> editLabels) {
        MyCallback.Myback addLabel = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "addLabel=" + jsonObject);
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {//成功
                            resultInfo.setLabels(editLabels);
                            // jJproblem must already be loaded here, because the callback writes
                            // to it without a null check.
                            jJproblem.setLabellist(editLabels);
                            intHeadInfo();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemEditActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        };
        // Joins the labels with commas for the request, for example ["a","b"] becomes "a,b"; an
        // empty list sends an empty string.
        String mLabels = "";
        if (editLabels.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int inx = 0; inx < editLabels.size(); inx++) {
                if (inx == editLabels.size() - 1) {
                    sb.append(editLabels.get(inx));
                } else {
                    sb.append(editLabels.get(inx));
                    sb.append(",");
                }
            }
            mLabels = sb.toString();
        }


        String auth = SPUtils.get(ProblemEditActivity.this, "auth_key", "").toString();
        String url = IURL.getInstance().addProblemLabel(ProblemEditActivity.this, auth, resultInfo.getAsk_id() + "", mLabels + "");
        Log.e("url", "url=" + url);
        IURL.getInstance().GetData(ProblemEditActivity.this, url, new MyCallback(ProblemEditActivity.this, addLabel, false));
    }

    /**
     * Redraws the header from jJproblem: title by privacy flag, relative time, reward plus
     * content, joined labels and the photo grid; it does nothing until details have loaded.
     */
    private void intHeadInfo() {
        if (jJproblem == null)
            return;
        if (jJproblem.getIs_privacy() == 1) {
            title.setText("我的匿名提问");
        } else {
            title.setText("我的提问");
        }

        time.setText(DateUtils.getNewUpdateTime(jJproblem.getAdd_time()));
        int xuanshang = jJproblem.getCoin();
        String mcontext = jJproblem.getContent();
        // With a reward, the text becomes "icon " + coin + " " + content. For coin 50, the image
        // span covers indices 0 to 4 (the word "icon"), and the yellow span covers 5 to 8, which
        // is "50 ".
        if (xuanshang > 0) {
            Drawable drawable = ProblemEditActivity.this.getResources().getDrawable(R.drawable.wealth_icon);
            drawable.setBounds(0, 0, DataTools.sp2px(ProblemEditActivity.this, 15), DataTools.sp2px(ProblemEditActivity.this, 15));
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            String Scoin = xuanshang + " ";
            SpannableString span = new SpannableString("icon " + Scoin + mcontext);
            span.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.jj_theme_yellow)),
                    5, 5 + Scoin.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            coin.setText(span);
        } else {
            // Without a reward, only the content is shown in the normal content colour and no icon
            // span is added.
            SpannableString span = new SpannableString(mcontext);
            coin.setTextColor(ProblemEditActivity.this.getResources().getColor(R.color.problem_content_color));
            coin.setText(span);

        }


        List<String> mLabels = jJproblem.getLabellist();
        if (mLabels != null && mLabels.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            // Labels are joined for display with " | ", for example ["a","b"] becomes "a | b"; an
            // empty or null list hides the label view.
            for (int i = 0; i < mLabels.size(); i++) {
                if (i == mLabels.size() - 1) {
                    sb.append(mLabels.get(i));
                } else {
                    sb.append(mLabels.get(i) + " | ");
                }
            }
            label.setVisibility(View.VISIBLE);
            label.setText(sb.toString());
        } else {
            label.setVisibility(View.GONE);
        }
        List<String> photolist = jJproblem.getPhotolist();

        // The adapter's list is cleared and refilled in place because photoAdapter holds this same
        // list instance; the grid height is then recomputed for the new rows.
        if (photolist != null && photolist.size() >= 1) {
            gridView.setVisibility(View.VISIBLE);
            photos.clear();
            photos.addAll(photolist);
            photoAdapter.notifyDataSetChanged();
            DataTools.setGridViewwHeight(gridView, 3);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the back button, the default title and the "more" button with its right-side drawable.
     */
    private void initTitlebar() {

        back = (TextView) findViewById(R.id.activity_common_return);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();

            }
        });
        title = (TextView) findViewById(R.id.activity_common_title);

        title.setText("我的提问");
        more = (TextView) findViewById(R.id.tab_title_tv2);
        Drawable moreDraw = getResources().getDrawable(R.drawable.activity_angel_more);
        moreDraw.setBounds(0, 0, moreDraw.getIntrinsicWidth(), moreDraw.getIntrinsicHeight());
        more.setCompoundDrawables(null, null, moreDraw, null);
        more.setPadding(0, 0, DataTools.dip2px(ProblemEditActivity.this, 15), 0);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMoreDialog returns without creating a dialog while jJproblem is null, so a
                // tap before the details load does nothing and the next tap tries again; after
                // that the same dialog is only shown again.
                if (dialog == null) {
                    editMoreDialog();
                } else {
                    dialog.show();
                }

            }
        });
    }

    /**
     * Builds the "more" dialog once and wires its three entries; every action is guarded by
     * jJproblem being non-null.
     */
    private void editMoreDialog() {
        if (jJproblem == null)
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.dialogtool_pbdetail_more, null);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when it is first shown and would otherwise cover the custom layout.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(layout);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width is 80 percent of Constant.SCEENWITH.
        lp.width = (int) (Constant.SCEENWITH * 0.8); // 设置宽度
        mWindow.setAttributes(lp);

        jJproblem.getUserid();
        dialog_tvShoucang = (TextView) layout.findViewById(R.id.dialog_pbdetail_2);
        dialog_tvJubao = (TextView) layout.findViewById(R.id.dialog_pbdetail_3);
        dialog_tvFenxiang = (TextView) layout.findViewById(R.id.dialog_pbdetail_4);

        // The layout's second and third entries are relabelled here as delete and raise reward;
        // the fourth keeps its layout text and is used for sharing.
        dialog_tvShoucang.setText("删除问题");
        dialog_tvJubao.setText("提高悬赏");

        // Delete leaves the dialog open; the delete callback dismisses it once the server replies.
        dialog_tvShoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    delete();
                }
            }
        });
        // The dialog is dismissed before the reward popup opens so the two do not overlap.
        dialog_tvJubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jJproblem != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ShowFindWindow();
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
                    // The share helper is created once and anchored to the share entry; its
                    // content is set again on each tap from the current jJproblem.
                    if (mAngellDtetailsShare == null) {
                        mAngellDtetailsShare = new AngellDtetailsShare(ProblemEditActivity.this, dialog_tvFenxiang, true);
                    }

                    String url = "http://m.qa-app.example/app/ask/" + jJproblem.getAsk_id() + ".html";
                    String title;
                    // Anonymous questions are shared with a generic title and a fixed default head
                    // image instead of the asker's nickname and head image.
                    if (jJproblem.getIs_privacy() == 1) {
                        title = "匿名用户的烦恼";
                    } else {
                        title = jJproblem.getNickname() + "的烦恼";
                    }
                    String intro = jJproblem.getContent();
                    String s = (jJproblem.getIs_privacy() == 1) ? "http://cdn.oss.qa-app.example/head/default.jpg" : jJproblem.getHeadimg();
                    mAngellDtetailsShare.setSahreContent(url, title, intro, s);
                    mAngellDtetailsShare.ShowFindWindow();
                }
            }
        });
    }

    //弹出悬赏popwindow
    public void ShowFindWindow() {
        // The popup is built lazily on first use; later calls reuse the same window, so the coin
        // grid and the balance shown stay as they were first built.
        if (coinWindow == null) {
            initPopWindow();
        }
        coinWindow.setAnimationStyle(R.style.PopupTakePhotoAnimation);
        coinWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        coinWindow.update();
        coinWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Inflates the reward layout, wires close and submit, fills the coin grid, then wraps the
     * layout in a full-screen focusable PopupWindow.
     */
    private void initPopWindow() {

        View layout = LayoutInflater.from(this).inflate(R.layout.question_dialog_add_bounty, null);
        LinearLayout btn_bounty_ll = (LinearLayout) layout.findViewById(R.id.btn_bounty_ll);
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
                // chooseCoin of 0 means nothing is selected, so submitting only closes the popup.
                if (chooseCoin != 0) {
                    tigaoCoin(chooseCoin);
                } else {
                    if (coinWindow.isShowing())
                        coinWindow.dismiss();
                }
            }
        });
        // initDatas must run before the window is shown, because it fills coinGridView and
        // pernalaCoin, which belong to this layout.
        initDatas();

        coinWindow = new PopupWindow(this);
        coinWindow.setContentView(layout);
        coinWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        coinWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        coinWindow.setFocusable(true);
        coinWindow.setClippingEnabled(true);
        // The drawable is kept in dw and set as the popup background.
        dw = new ColorDrawable(0xb0000000);
        coinWindow.setBackgroundDrawable(dw);
        ShowFindWindow();
    }

    /**
     * Reward picked in the grid or the custom dialog; 0 means none, and it is reset to 0 after a
     * successful submit.
     */
    private int chooseCoin = 0;

    /**
     * Posts the new reward amount for this ask, and on errcode "200" stores chooseCoin as the
     * problem's coin and redraws the header.
     */
    private void tigaoCoin(final int coin) {

        MyCallback.Myback tigaoCoin = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getshoucang=" + jsonObject);
                // The popup is closed as soon as any reply arrives, whether or not the request
                // succeeded.
                if (coinWindow.isShowing())
                    coinWindow.dismiss();
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {//成功
                            // Uses the field rather than the coin parameter; both call paths set
                            // chooseCoin to the same value before calling, so they agree.
                            jJproblem.setCoin(chooseCoin);
                            chooseCoin = 0;
                            intHeadInfo();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemEditActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        };


        String auth = SPUtils.get(ProblemEditActivity.this, "auth_key", "").toString();
        String url = IURL.getInstance().editCoinProblem(ProblemEditActivity.this, auth, resultInfo.getAsk_id() + "", coin + "");
        Log.e("url", "url=" + url);
        IURL.getInstance().GetData(ProblemEditActivity.this, url, new MyCallback(ProblemEditActivity.this, tigaoCoin, false));
    }

    /**
     * Builds the coin choices: an entry can be chosen only if it is the -1 custom entry, or if it
     * is no more than the balance and above the current reward. Example: balance 30, current
     * reward 10, values 5, 20, 50 give 5 off, 20 on, 50 off.
     */
    private void initDatas() {
        int[] cons = getResources().getIntArray(R.array.myscroe);
        coins = new JJCoin[cons.length];
        // A missing balance defaults to "0", so only the custom entry can be chosen.
        myCoin = Double.parseDouble(SPUtils.get(ProblemEditActivity.this, "coin", "0").toString());
        for (int i = 0; i < cons.length; i++) {
            JJCoin jjcon = new JJCoin();

            if (cons[i] == -1) {
                jjcon.setCanChoose(true);
            } else {
                // jJproblem must be loaded here; the popup is reached only through dialog entries
                // that check it first.
                if (cons[i] <= myCoin && cons[i] > jJproblem.getCoin()) {
                    jjcon.setCanChoose(true);
                }
            }
            jjcon.setCoin(cons[i]);
            coins[i] = jjcon;
        }
        pernalaCoin.setText("" + myCoin);


        apdater = new CoinAdapter(this, coins);
        apdater.setmListener(new FragmentScroe.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void itemClick(int position, int coin) {
                // The custom entry closes the popup and opens the amount dialog, building it on
                // first use; any other entry only records the amount until submit.
                if (coin == -1) {
                    coinWindow.dismiss();
                    if (zidingyiDialog == null) {
                        setZidingyiDialog(ProblemEditActivity.this);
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
     * Builds the custom-amount dialog once; later opens reuse it through show().
     */
    public void setZidingyiDialog(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialogtool_input_name, null);
        zidingyiDialog = new AlertDialog.Builder(context).create();
        // Shown before setting the window content for the same reason as the more dialog.
        zidingyiDialog.show();

        zidingyiDialog.setCancelable(true);
        zidingyiDialog.setCanceledOnTouchOutside(true);
        Window mWindow = zidingyiDialog.getWindow();
        mWindow.setContentView(layout);
        // Clearing these flags lets the EditText inside the AlertDialog take focus and the soft
        // keyboard, which is requested visible on the next line.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (Constant.SCEENWITH * 0.8); // 设置宽度
        mWindow.setAttributes(lp);

        TextView textView = (TextView) layout.findViewById(R.id.textView1);
        textView.setText("自定义金额");

        final TextView mSure = (TextView) layout.findViewById(R.id.dialogtool_input_name_quding);
        final EditText mNichen = (EditText) layout.findViewById(R.id.dialogtool_input_name_nicheng);
        mNichen.setHint("");

        // Number input limits what the keyboard offers, but the submit handler still validates the
        // text.
        mNichen.setInputType(InputType.TYPE_CLASS_NUMBER);

        ImageView mClose = (ImageView) layout.findViewById(R.id.dialogtool_level_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zidingyiDialog.dismiss();
            }
        });
        // Only the hint is reset on dismiss; typed text stays until a successful submit clears it.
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
                // an empty field just closes the dialog
                if (context.isEmpty()) {
                    zidingyiDialog.dismiss();
                    return;
                }
                // Checks run in this order: parse, at least 1, digits only, balance, above current
                // reward. With balance 30 and current reward 10: "5" is rejected as not above
                // current, "40" as over balance, and "20" is submitted. "-3" parses to -3 and
                // fails the at-least-1 check, and "+5" parses to 5 but fails isNumeric.
                int zidingyiCoin;
                try {
                    zidingyiCoin = Integer.parseInt(context);
                } catch (NumberFormatException e) {
                    Toast.makeText(ProblemEditActivity.this, "输入有效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (zidingyiCoin < 1) {
                    Toast.makeText(ProblemEditActivity.this, "悬赏金额不能少于1元", Toast.LENGTH_SHORT).show();
                } else {
                    if (isNumeric(context)) {
                        // The balance is read from preferences again at submit time rather than
                        // taken from the myCoin field.
                        double myCoin = Double.parseDouble(SPUtils.get(ProblemEditActivity.this, "coin", "0").toString());

                        if (context.isEmpty() || context.trim().equals("")) {
                            zidingyiDialog.dismiss();
                        } else {
                            if (zidingyiCoin > myCoin) {
                                Toast.makeText(ProblemEditActivity.this, "您的金额不足", Toast.LENGTH_SHORT).show();
                            } else {
                                if (zidingyiCoin <= jJproblem.getCoin()) {
                                    Toast.makeText(ProblemEditActivity.this, "不能少于当前悬赏", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Clearing the field and dismissing come before the request,
                                    // so the dialog closes whatever the server replies.
                                    chooseCoin = zidingyiCoin;
                                    mNichen.setText("");
                                    zidingyiDialog.dismiss();
                                    tigaoCoin(chooseCoin);
                                }

                            }
                        }
                    } else {
                        Toast.makeText(ProblemEditActivity.this, "输入有效金额", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

    }

    /**
     * Returns true only when every character is a digit 0 to 9; the pattern is compiled on each
     * call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Asks the server to delete this ask; success shows a toast and finishes the activity, and
     * failure shows the server's errmsg.
     */
    private void delete() {
        MyCallback.Myback delete = new MyCallback.Myback() {

            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getshoucang=" + jsonObject);
                // The more dialog is dismissed when any reply arrives, since the delete tap leaves
                // it open.
                if (dialog.isShowing())
                    dialog.dismiss();
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("errcode").toString().equals("200")) {//成功
                            Toast.makeText(ProblemEditActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            ProblemEditActivity.this.finish();
                        } else {
                            String errmsg = jsonObject.get("errmsg").toString();
                            Toast.makeText(ProblemEditActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }
                }
            }
        };
        String auth = SPUtils.get(ProblemEditActivity.this, "auth_key", "").toString();
        String url = IURL.getInstance().deleteProblem(ProblemEditActivity.this, auth, resultInfo.getAsk_id() + "");
        IURL.getInstance().GetData(ProblemEditActivity.this, url, new MyCallback(ProblemEditActivity.this, delete, false));

    }

    private TimeCount timeCount = null;

    /**
     * Fetches the ask's details and, on errcode "200", parses "info" into jJproblem, renders it
     * and restarts the push counter.
     */
    private void getAskInfo() {
        // Returns at once while getMainDataing is set; the callback clears it on a null reply, an
        // error code or an exception.
        if (getMainDataing)
            return;
        MyCallback.Myback askinfo = new MyCallback.Myback() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.e(TAG, "getAskInfo=" + jsonObject);
                if (jsonObject == null) {
                    getMainDataing = false;
                    return;
                }
                try {
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        String string = jsonObject.get("info").toString();
                        Gson gson = new Gson();
                        jJproblem = gson.fromJson(string, JJproblem.class);
                        // Labels come from resultInfo rather than from the details response, so
                        // the header shows the labels the caller passed.
                        jJproblem.setLabellist(resultInfo.getLabels());

                        intHeadInfo();
                        // Any running timer is cancelled before a new one starts, so only one
                        // timer feeds the handler.
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(totalTime, 1000);
                        timeCount.start();

                    } else {
                        getMainDataing = false;
                        String errmsg = jsonObject.get("errmsg").toString();
                        Toast.makeText(ProblemEditActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    getMainDataing = false;
                    return;
                }
            }
        };
        String auth = SPUtils.get(ProblemEditActivity.this, "auth_key", "").toString();
        String url = IURL.getInstance().getProblemDetail(ProblemEditActivity.this, auth, resultInfo.getAsk_id() + "");
        IURL.getInstance().GetData(ProblemEditActivity.this, url, new MyCallback(ProblemEditActivity.this, askinfo, false));

    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from posting messages after the activity is destroyed.
        if (timeCount != null)
            timeCount.cancel();
        super.onDestroy();
    }

    /**
     * Inner timer whose only job is to post Message_Count to mhandler once per interval.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//总时间，和间隔时间
        }


        @Override
        public void onFinish() {
            // Cancels the timer held in the timeCount field, which is the instance getAskInfo
            // started.
            timeCount.cancel();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks post to mhandler, which runs on the thread that created it, so the count label
            // is updated from handleMessage.
            mhandler.sendEmptyMessage(Message_Count);
        }
    }

    /**
     * Running count shown while counting; it is reset to 0 once it passes tousercount.
     */
    private int mCount = 0;
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Message_Count:
                    // Each tick adds a random 0 to 19 plus tousercount / 20. For tousercount 350
                    // that is 17 to 36 per tick, so the target is passed within about 10 to 21
                    // ticks.
                    mCount += new Random().nextInt(20) + tousercount / 20;
                    // Once the running count passes the target, the timer is cancelled and the
                    // exact target is shown, so the label always ends at tousercount.
                    if (mCount > tousercount) {
                        timeCount.cancel();
                        mCount = 0;
                        people.setText("已推送\n" + tousercount + "位天使");

                    } else {
                        people.setText("已推送\n" + mCount + "位天使");

                    }

                    break;

                default:
                    break;
            }
        }
    };
}
