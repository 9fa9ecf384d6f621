/*
 * Binds question entries to ListView rows. Each row shows the asker's avatar and name (or an
 * anonymous placeholder when is_privacy is 1), a relative time, the question text (prefixed by a
 * coin icon and amount when the reward is positive), a " | "-joined label line, reply and care
 * counts, and a nested photo grid. The row views, plus a per-row photo list and its
 * ProblemImagAdapter, are created once and reused through the ViewHolder tag. On each bind the
 * photo list is refilled in place. Most taps go to an optional ProblemAdapterDoListener with the
 * question's ask id or the row position. The care button plays a frame animation and, if the
 * question is not cared for yet, sends a request whose callback updates the entry and redraws the
 * list.
 */
package com.dalrolix.jingjing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.CenteredImageSpan;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.listener.ProblemAdapterDoListener;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.jjui.AnimationImageView;
import com.dalrolix.jingjing.jjui.JJGridView;
import com.dalrolix.jingjing.jjui.RoundedImageView;
import com.dalrolix.jingjing.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProblemAdapter extends BaseAdapter {
    /**
     * Kept by reference. getCount and getView read it directly, and the care callback changes its
     * entries in place.
     */
    private List<JJproblem> mProblems;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Optional. Every forwarding click checks it for null, so while it is unset those taps do
     * nothing; the care button works without it.
     */
    private ProblemAdapterDoListener problemAdapterDoListener;

    public void setProblemAdapterDoListener(ProblemAdapterDoListener problemAdapterDoListener) {
        this.problemAdapterDoListener = problemAdapterDoListener;
    }

    public ProblemAdapter(List<JJproblem> problems, Context context) {
        this.mProblems = problems;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mProblems.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null. Any other position goes straight to List.get.
        return mProblems == null || mProblems.size() == 0 ? null : mProblems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides the views, each holder owns its own photo list and the grid adapter bound to that
     * list. Later binds change the list's contents instead of replacing the adapter.
     */
    public class ViewHolder {
        RoundedImageView headImg;
        JJGridView gridView;
        LinearLayout contain;
        TextView name;
        TextView time;
        TextView coin;
        TextView label;
        FrameLayout renshu;
        FrameLayout huida;
        FrameLayout anwei;
        TextView renshuTv;
        TextView anweiTv;
        FrameLayout anwei_rl_contaner;
        List<String> mPhotos;
        ProblemImagAdapter adapter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Read before the view is prepared and kept final so that every listener below captures
        // this row's entry.
        final JJproblem problem = mProblems.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.problem_item, parent, false);
            mHolder.headImg = (RoundedImageView) convertView.findViewById(R.id.problem_item_head_rimg);
            mHolder.gridView = (JJGridView) convertView.findViewById(R.id.problem_item_grid);
            mHolder.contain = (LinearLayout) convertView.findViewById(R.id.problem_item_contain);
            mHolder.name = (TextView) convertView.findViewById(R.id.problem_item_name);
            mHolder.time = (TextView) convertView.findViewById(R.id.problem_item_time);
            mHolder.coin = (TextView) convertView.findViewById(R.id.promlem_item_coin);
            mHolder.label = (TextView) convertView.findViewById(R.id.problem_item_label);
            mHolder.renshu = (FrameLayout) convertView.findViewById(R.id.problem_item_renshu);
            mHolder.huida = (FrameLayout) convertView.findViewById(R.id.problem_item_huida);
            mHolder.anwei = (FrameLayout) convertView.findViewById(R.id.problem_item_anwei);
            mHolder.renshuTv = (TextView) convertView.findViewById(R.id.problem_item_renshu_tv);
            mHolder.anweiTv = (TextView) convertView.findViewById(R.id.problem_item_anwei_tv);
            mHolder.anwei_rl_contaner = (FrameLayout) convertView.findViewById(R.id.anwei_rl_contaner);
            // The grid adapter is bound once to this holder-owned list. The clear/addAll further
            // down relies on the same instance staying in place.
            mHolder.mPhotos = new ArrayList<>();
            mHolder.adapter = new ProblemImagAdapter(mHolder.mPhotos, mContext);
            mHolder.gridView.setAdapter(mHolder.adapter);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Only is_privacy == 1 hides the asker: it shows a fixed name and placeholder image. Any
        // other value shows the nickname and the loaded avatar.
        if (problem.getIs_privacy() == 1) {
            mHolder.name.setText("匿名用户");
            // A load still running for this recycled row would show the asker after all.
            Picasso.with(mContext).cancelRequest(mHolder.headImg);
            mHolder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jj_unuser));
        } else {
            mHolder.name.setText(problem.getNickname());
            String headimg = problem.getHeadimg();
            // A non-empty URL loads at 150x150 px with the default head as placeholder and error
            // image. Otherwise any pending load is cancelled before the default is set, for the
            // reason noted above.
            if (headimg != null && !headimg.isEmpty()) {
                Picasso.with(mContext)
                        .load(headimg)
                        .resize(150, 150)
                        .placeholder(R.drawable.un_login_head)
                        .error(R.drawable.un_login_head)
                        .into(mHolder.headImg);
            } else {
                Picasso.with(mContext).cancelRequest(mHolder.headImg);
                mHolder.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_login_head));
            }
        }

        mHolder.time.setText(DateUtils.getNewUpdateTime(problem.getAdd_time()));

        int coin = problem.getCoin();
        String mcontent = problem.getContent().trim();
        // For coin 20, Scoin is "20 " (3 chars) and the text is "icon 20 " plus the content. The
        // image span replaces "icon" (0 to 4), index 4 is a space, and the color span runs from 5
        // to 8, covering "20 ".
        if (coin > 0) {
            Drawable drawable = mContext.getResources().getDrawable(
                    R.drawable.wealth_icon);
            // The icon bounds are a 15sp square, so it scales with the user's font size setting.
            drawable.setBounds(0, 0,
                    DataTools.sp2px(mContext, 15),
                    DataTools.sp2px(mContext, 15));
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);

            String Scoin = coin + " ";
            SpannableString span = new SpannableString("icon " + Scoin
                    + mcontent);
            span.setSpan(imageSpan, 0, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.jj_theme_yellow)), 5,
                    Scoin.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mHolder.coin.setText(span, TextView.BufferType.SPANNABLE);
        } else {
            SpannableString span = new SpannableString(mcontent);
            mHolder.coin.setTextColor(mContext.getResources().getColor(
                    R.color.problem_content_color));
            mHolder.coin.setText(span, TextView.BufferType.SPANNABLE);
        }

        List<String> mLabels = problem.getLabellist();
        // Labels ["a","b","c"] become "a | b | c". A single label gets no separator. A null or
        // empty list hides the view.
        if (mLabels != null && mLabels.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mLabels.size(); i++) {
                if (i == mLabels.size() - 1) {
                    sb.append(mLabels.get(i));
                } else {
                    sb.append(mLabels.get(i) + " | ");
                }
            }
            mHolder.label.setVisibility(View.VISIBLE);
            mHolder.label.setText(sb.toString());
        } else {
            mHolder.label.setVisibility(View.GONE);
        }

        // The reply and care counts are shown as numbers followed by fixed suffixes.
        mHolder.renshuTv.setText(problem.getReplycount() + "人回答");
        mHolder.anweiTv.setText(problem.getGoodcount() + "人关心");
        Drawable imganwei = null;
        // is_anwei == 1 picks the selected icon. Bounds must be set because setCompoundDrawables
        // draws a drawable only within bounds already set; here they are its minimum size.
        if (problem.getIs_anwei() == 1) {
            imganwei = mContext.getResources().getDrawable(R.drawable.gc_anwei_select);
        } else {
            imganwei = mContext.getResources().getDrawable(R.drawable.gc_anwei);
        }
        imganwei.setBounds(0, 0, imganwei.getMinimumWidth(), imganwei.getMinimumHeight());
        mHolder.anweiTv.setCompoundDrawables(imganwei, null, null, null);

        List<String> photos = problem.getPhotolist();
        // The holder's list is refilled and the grid adapter notified. With no photos the list is
        // emptied and the grid hidden.
        if (photos != null && photos.size() >= 1) {
            mHolder.mPhotos.clear();
            mHolder.mPhotos.addAll(photos);
            mHolder.adapter.notifyDataSetChanged();
            mHolder.gridView.setVisibility(View.VISIBLE);
        } else {
            mHolder.mPhotos.clear();
            mHolder.gridView.setVisibility(View.GONE);
        }

        // Avatar and name taps go to doChakanClick. Text, container and reply-count taps go to
        // doChaContentClick. All of them pass the ask id.
        mHolder.headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doChakanClick(problem.getAsk_id());
                }
            }
        });
        mHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doChakanClick(problem.getAsk_id());
                }
            }
        });
        mHolder.coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doChaContentClick(problem.getAsk_id());
                }
            }
        });
        mHolder.contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doChaContentClick(problem.getAsk_id());
                }
            }
        });
        mHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doTagClick();
                }
            }
        });
        mHolder.renshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doChaContentClick(problem.getAsk_id());
                }
            }
        });
        mHolder.huida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (problemAdapterDoListener != null) {
                    // Unlike the other handlers, this one passes the row position rather than the
                    // ask id.
                    problemAdapterDoListener.doHuidaClick(position);
                }
            }
        });

        mHolder.anwei.setOnClickListener(new View.OnClickListener() {
            // The callback is built per listener, so it updates this bind's problem entry.
            MyCallback.Myback anwei = new MyCallback.Myback() {
                @Override
                public void execute(JSONObject jsonObject) {
                    Log.e("ProblemAdapter", "Anwei.jsonObject=" + jsonObject);
                    if (jsonObject != null) {
                        try {
                            // errcode is compared as the string "200". On success the entry is
                            // marked cared and its count goes up by one, then notifyDataSetChanged
                            // redraws rows from the new values. Any other code shows errmsg in a
                            // toast, a null response is ignored, and exceptions such as a missing
                            // key are logged.
                            if (jsonObject.get("errcode").toString()
                                    .equals("200")) {
                                problem.setIs_anwei(1);
                                problem.setGoodcount(problem.getGoodcount() + 1);
                                ProblemAdapter.this.notifyDataSetChanged();
                            } else {
                                String errmsg = jsonObject.get("errmsg")
                                        .toString();
                                Toast.makeText(mContext, errmsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e1) {
                            Log.e("PaoblemAdapter", e1.getLocalizedMessage());
                        }
                    }
                }
            };

            @Override
            public void onClick(View view) {
                // The animation plays on every tap, but the request is sent only while is_anwei is
                // not 1, so taps after a success only animate.
                playAnima(mHolder.anwei, mHolder.anwei_rl_contaner);

                if (problem.getIs_anwei() != 1) {
                    // The token stays empty when not logged in. Otherwise it is read from SPUtils
                    // under "auth_key".
                    String auth_token = "";
                    boolean loginIn = DemoHelper.getInstance().isLoggedIn();
                    if (loginIn) {
                        auth_token = SPUtils.get(mContext, "auth_key",
                                "").toString();
                    }
                    // The request URL is built from the token and the ask id, with the remaining
                    // arguments fixed.
                    String url = IURL.getInstance().controlProblem(mContext,
                            auth_token, problem.getAsk_id() + "", "", "2", "", "");
                    Log.e("ProblemAdapter", "Anwei.url=" + url);
                    IURL.getInstance().GetData(mContext, url,
                            new MyCallback(mContext, anwei, false));
                }
            }
        });
        // Here position is the tapped photo's index within the grid, not the row. The entry's
        // current photo list is passed along with it.
        mHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (problemAdapterDoListener != null) {
                    problemAdapterDoListener.doGridItemClick(position,problem.getPhotolist());
                }
            }
        });
        return convertView;
    }

    //播放动画
    private void playAnima(FrameLayout fl, FrameLayout rl) {
        int imgwid = DataTools.dip2px(mContext, 60);
        // The height keeps a 111:153 aspect. At density 3 the width is 180px and the height is 180
        // * 153 / 111 = 248px after integer division.
        int imgHei = imgwid * 153 / 111;
        int screenWidth;
        // Constant.SCEENWITH is used when non-zero; otherwise the display metrics width is used.
        if (Constant.SCEENWITH != 0) {
            screenWidth = Constant.SCEENWITH;
        } else {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        final AnimationImageView animationImageView = new AnimationImageView(mContext);
        // Measured sizes come from the last layout pass, so the image sits just above the button's
        // height. With gravity BOTTOM|RIGHT, both margins are counted from rl's bottom-right
        // corner.
        int marginBottom = fl.getMeasuredHeight();
        // For example, on a 1080px screen at density 3: (1080 - 60) / 6 = 170, minus half the
        // image (90) gives 80, plus half of a 100px first child gives a right margin of 130px.
        int marginRight = (screenWidth - DataTools.dip2px(mContext, 20)) / 6
                - imgwid / 2
                + fl.getChildAt(0).getMeasuredWidth() / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                imgwid, imgHei);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;
        animationImageView.setLayoutParams(params);

        rl.addView(animationImageView);

        animationImageView.loadAnimation(R.drawable.item_animation,
                new AnimationImageView.OnFrameAnimationListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                        rl.removeView(animationImageView);
                    }
                });
    }

}
