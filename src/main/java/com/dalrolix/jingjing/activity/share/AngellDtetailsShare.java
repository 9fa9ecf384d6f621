/*
 * Builds a bottom popup sheet for sharing one item to QQ Zone, Sina, WeChat or WeChat Moments
 * through the Umeng ShareAction API, with optional Report and Cancel actions. The constructor
 * inflates the sheet, wires every button and shows it at once. Click handlers read the share and
 * report fields only at tap time, so the setters can still be called after construction. Every
 * share uses one listener that toasts the outcome, and the context must be an Activity because
 * each share casts it.
 */
package com.dalrolix.jingjing.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chatuidemo.Constant;
import com.hyphenate.easeui.utils.DataTools;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.activity.AngellShareReportActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class AngellDtetailsShare {

    private Context context;

    private TextView mReport;
    private TextView mCancel;
    private TextView txtSina; // 新浪
    private TextView txtQQ;
    private TextView txtWX; // 微信好友
    private TextView txtWXFriend; // 微信朋友圈
    private View parent;
    private View mLine;

    private ColorDrawable dw;
    private PopupWindow popupWindowFind;
    private LinearLayout mLayout;
    private LinearLayout mShareLayout;
    private String shareTitle;
    private String shareIntro;
    private String shareheadimg;
    private String shareURL;
    private UMImage shareimage = null;

    private String mAngelid;
    private String mInfotype;
    private String mMsglist;
    private String mBarid;

    private boolean isHite;

    /**
     * Constructing the object is enough to show the popup, since initPopWindow ends by calling
     * ShowFindWindow.
     */
    public AngellDtetailsShare(Context context, View parent, boolean isHite) {
        this.context = context;
        this.parent = parent;

        this.isHite = isHite;

        initPopWindow();
    }

    /**
     * Values are only stored here and are sent as Intent extras when Report is tapped.
     */
    public void setreportParameter(String angel_id, String infotype, String msg_list, String bar_id) {

        mAngelid = angel_id;
        mInfotype = infotype;
        mMsglist = msg_list;
        mBarid = bar_id;
    }

    /**
     * headimd must not be null because isEmpty is called on it. When it is empty, shareimage keeps
     * its previous value, which is null on the first call, so the share is sent with that media.
     */
    public void setSahreContent(String url, String title, String intro, String headimd) {

        shareTitle = title;
        shareIntro = intro;
        shareheadimg = headimd;
        shareURL = url;
        if (!headimd.isEmpty())
            shareimage = new UMImage(context, shareheadimg);
    }

    private void initPopWindow() {

        View layout = LayoutInflater.from(context).inflate(R.layout.angell_dtetails_share, null);
        mReport = (TextView) layout.findViewById(R.id.angell_dtetails_share_report_text);
        mLayout = (LinearLayout) layout.findViewById(R.id.angell_dtetails_share_reque);
        mShareLayout = (LinearLayout) layout.findViewById(R.id.angell_dtetails_share_layout);
        ViewGroup.LayoutParams mParams = mLayout.getLayoutParams();
        // The value is applied as a height: the screen height constant less
        // DataTools.dip2px(context, 145). For example, a constant of 1920 and a conversion result
        // of 435 give 1485.
        int width = Constant.SCEENHEIGHT - DataTools.dip2px(context, 145);
        mParams.height = width;
        mLayout.setLayoutParams(mParams);

        mLine = layout.findViewById(R.id.angell_dtetails_share_report_text_view);
        mCancel = (TextView) layout.findViewById(R.id.angell_dtetails_share_quxiao);
        txtQQ = (TextView) layout.findViewById(R.id.angell_dtetails_share_report_qq);
        txtSina = (TextView) layout.findViewById(R.id.angell_dtetails_share_report_sina);
        txtWX = (TextView) layout.findViewById(R.id.angell_dtetails_share_report_wx);
        txtWXFriend = (TextView) layout.findViewById(R.id.angell_dtetails_share_report_wxfriend);

        // A true isHite hides the Report entry and its divider, leaving only the share targets and
        // Cancel.
        if (isHite) {

            mLine.setVisibility(View.GONE);
            mReport.setVisibility(View.GONE);
        }

        txtQQ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Text, title, URL and image are read from the fields when the tap happens, so the
                // latest setSahreContent values are used.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withText(shareIntro).withTitle(shareTitle).withTargetUrl(shareURL).withMedia(shareimage)
                        .share();
            }
        });

        txtSina.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                        .withText(shareIntro).withTitle(shareTitle).withTargetUrl(shareURL).withMedia(shareimage)
                        .share();
            }
        });

        // Taps on the sized top area dismiss the sheet, acting as a tap outside it.
        mLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (popupWindowFind.isShowing()) {
                    popupWindowFind.dismiss();
                }
            }
        });

        txtWX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withText(shareIntro).withTitle(shareTitle).withTargetUrl(shareURL).withMedia(shareimage)
                        .share();
            }
        });

        txtWXFriend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withText(shareIntro).withTitle(shareTitle).withTargetUrl(shareURL).withMedia(shareimage)
                        .share();
            }
        });

        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (popupWindowFind.isShowing()) {
                    popupWindowFind.dismiss();
                }
            }
        });

        mReport.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(context, AngellShareReportActivity.class);
                mIntent.putExtra("Angelid", mAngelid);
                mIntent.putExtra("Infotype", mInfotype);
                mIntent.putExtra("Msglist", mMsglist);
                mIntent.putExtra("Barid", mBarid);
                context.startActivity(mIntent);

                // Dismisses after the report screen has been started, so the sheet is gone when
                // the user returns.
                popupWindowFind.dismiss();
            }
        });

        // The popup is created after the listeners are set, but it is assigned before any tap can
        // reach those listeners.
        popupWindowFind = new PopupWindow(context);
        popupWindowFind.setContentView(layout);
        popupWindowFind.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowFind.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowFind.setFocusable(true);
        popupWindowFind.setClippingEnabled(true);
        // Alpha 0xb0 over black gives a translucent dark backdrop behind the sheet's content.
        dw = new ColorDrawable(0xb0000000);
        popupWindowFind.setBackgroundDrawable(dw);

        ShowFindWindow();
    }

    /**
     * As a field initializer, this runs before the constructor body, so it is already set when
     * initPopWindow passes it to each ShareAction. Each toast is the platform enum name followed
     * by the success, fail or cancel string resource.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context,
                    platform + context.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context,
                    platform + context.getResources().getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + context.getResources().getString(R.string.share_cancle),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Can be called again to reshow the sheet after it was dismissed. It is anchored to the bottom
     * of parent with zero offsets, and update() applies the animation style that was just set.
     */
    public void ShowFindWindow() {

        if (popupWindowFind == null) {
            initPopWindow();
        }
        popupWindowFind.setAnimationStyle(R.style.PopupTakePhotoAnimation);
        popupWindowFind.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindowFind.update();
    }

}
