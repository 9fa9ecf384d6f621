/*
 * Shows the status of an angel application as either a pending or a failed review. onCreate sets
 * up the pending view with the resubmit button hidden, then switches to the failed view when the
 * intent extra "state" is "2". The failed view shows the "msg" extra in red, hides the second
 * reason, swaps the image and title, and shows the resubmit button. onrecommit opens
 * PersonalCenterApplyAngle and closes this screen, and the overridden finish plays the reverse
 * slide animation when the user goes back.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

/**
 * 申请审核
 */
public class PersonalCenterApplyAudit extends JJBaseActivity implements View.OnClickListener {
    // 顶部上方  文本
    private TextView mTitle;
    //返回上一级
    private TextView mBack;
    //审核不通过title
    private TextView textResonTitle;
    //原因一
    private TextView txtResone;
    //原因二
    private TextView txtRestwo;
    //审核不通过 图片
    private ImageView imgView;
    //重新提交
    private Button btnComit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcente_apply_audit);
        //绑定控件
        FindControls();

        initData();
        //注册监听器
        RegisterControlsEvent();

        // Any state other than "2" keeps the pending view that initData and the two lines below
        // set up.
        String state = this.getIntent().getStringExtra("state");
        btnComit.setVisibility(View.GONE);
        // Sets the default text colour before the branch, which overrides it with red only for a
        // failed review.
        txtResone.setTextColor(getResources().getColor(R.color.adjust_black_font));
        if (state.equals("2")) {
            textResonTitle.setText(getResources().getString(R.string.audit_reson_faile));
            String msg = this.getIntent().getStringExtra("msg");
            txtRestwo.setVisibility(View.GONE);
            txtResone.setTextColor(getResources().getColor(R.color.red));
            txtResone.setText(msg);
            imgView.setImageResource(R.drawable.personalcente_check_no_pass);
            mTitle.setText(getResources().getString(R.string.audit_no_passed));
            btnComit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void initData() {
        mTitle.setText(getResources().getString(R.string.application_for_review));
    }

    /**
     * Opens the application form with request code 276, then finishes this screen right away, so
     * no result is handled here.
     */
    public void onrecommit(View view) {
        Intent intent = new Intent(PersonalCenterApplyAudit.this, PersonalCenterApplyAngle.class);
        startActivityForResult(intent, 276);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // super.finish keeps the forward slide just set; this class's finish would replace it.
        super.finish();

    }

    /**
     * 绑定控件
     */
    private void FindControls() {
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        imgView = (ImageView) findViewById(R.id.activity_personalcente_apply_audit_shenhe_img);
        txtResone = (TextView) findViewById(R.id.activity_personalcente_apply_audit_reson_one);
        txtRestwo = (TextView) findViewById(R.id.activity_personalcente_apply_audit_reson_two);
        textResonTitle = (TextView) findViewById(R.id.activity_personalcente_apply_audit_reson_title);
        btnComit = (Button) findViewById(R.id.activity_personalcente_apply_audit_recommit);
    }

    /**
     * 注册监听器
     */
    private void RegisterControlsEvent() {
        mBack.setOnClickListener(this);

    }

    /**
     * 处理自己所关联的View的点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the return button is registered with this listener.
        switch (v.getId()) {
            case R.id.activity_common_return:
                this.finish();
                break;
        }
    }

}
