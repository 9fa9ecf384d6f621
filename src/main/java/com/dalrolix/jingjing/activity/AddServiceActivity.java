/*
 * Lets the user create a service or edit an existing one, each with a title, a multi-line detail
 * and a coin amount, and posts it to the server. An optional title extra sets the screen heading,
 * and a serialized MyServicesData under the "id" extra turns on edit mode. Before any save,
 * checkInfo requires a stored job title. If it is missing, a dialog collects company and job and
 * uploads them one after the other, company first, guarded by the upload flag. Saving checks the
 * three fields, sends one request, and on success returns the saved item to the caller under the
 * same "id" key.
 */
package com.dalrolix.jingjing.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.adapter.SpinerAdapter;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.MyServicesData;
import com.dalrolix.jingjing.utils.EasyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceActivity extends JJBaseActivity implements View.OnClickListener,
        SpinerAdapter.IOnItemSelectListener {
    private TextView mBack;
    private TextView mTitle, mSave;
    private EditText mServerTitle;
    private EditText mDetail;
    private EditText mCoin;
    /**
     * Id sent with the save request; it stays empty for a new service and is filled by initUi from
     * the edited item.
     */
    private String mServerId = "";
    private String mgetTitle = "";
    /**
     * True while a company or job upload is running, so repeated taps on the dialog's confirm
     * button start no second request; each branch that ends the upload chain resets it.
     */
    private boolean upload = false;
    /**
     * Non-null only in edit mode; it switches the labels, enables the unchanged-fields shortcut in
     * onClick and picks the success message.
     */
    private MyServicesData mServicesItem;
    private String myCompany, myJob;
    private EditText companyEdit, jobEdit;
    private TextView dialogCancle, dialogSure;
    public static final String TITLE_NAME = "TITLE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_services);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mgetTitle = bundle.getString(TITLE_NAME, "");
        }
        // FindControls must run after the title extra is read, since it writes that title, and
        // before initUi, which fills the views it looks up.
        FindControls();
        mServicesItem = (MyServicesData) intent.getSerializableExtra("id");
        if (mServicesItem != null) {
            initUi();
        }
        RegisterControlsEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the missing-job dialog comes back each time the screen returns
        // until a job title is stored.
        checkInfo();
    }

    Dialog perfectDialog;

    /**
     * Reloads company and job from SPUtils on each call, so values saved by the dialog count at
     * the next check. Returns false and shows the dialog only when the job is empty; an empty
     * company is allowed.
     */
    private boolean checkInfo() {
        boolean ret = true;
        myCompany = SPUtils.get(AddServiceActivity.this, "company", "").toString().trim();
        myJob = SPUtils.get(AddServiceActivity.this, "angel_pro", "").toString();
        if (myJob.isEmpty()) {
            ret = false;
            showDialog();
        }
        return ret;
    }

    private void showDialog() {
        // The first call builds and shows the dialog through initDialog. Later calls reshow the
        // same instance, whose fields keep what was typed before and are not refilled.
        if (perfectDialog == null) {
            initDialog();
        } else if (!perfectDialog.isShowing()) {
            perfectDialog.show();
        }
    }

    private void initDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_perfect_company_job, null);
        perfectDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window gets the custom layout and width; the window
        // attributes are then changed in place.
        perfectDialog.show();
        perfectDialog.setCancelable(true);
        perfectDialog.setCanceledOnTouchOutside(false);
        Window mWindow = perfectDialog.getWindow();
        mWindow.setContentView(layout);

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Width is 80% of the stored screen width, e.g. 1080 px gives 864.
        lp.width = (int) (Constant.SCEENWITH * 0.8);
        mWindow.setAttributes(lp);
        // AlertDialog sets this flag when it has no input views of its own; clearing it lets the
        // EditTexts in the custom layout bring up the soft keyboard.
        perfectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        companyEdit = (EditText) layout.findViewById(R.id.perfect_company_job_company);
        companyEdit.setText(myCompany);
        jobEdit = (EditText) layout.findViewById(R.id.perfect_company_job_pro);
        jobEdit.setText(myJob);
        dialogCancle = (TextView) layout.findViewById(R.id.perfect_company_job_cancle);
        dialogSure = (TextView) layout.findViewById(R.id.perfect_company_job_sure);
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perfectDialog.dismiss();
            }
        });
        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempCompany = companyEdit.getText().toString().trim();
                String tempJob = jobEdit.getText().toString().trim();
                // The job is required and the company may be empty, which matches what checkInfo
                // tests.
                if (tempJob.isEmpty()) {
                    T.showShort(AddServiceActivity.this, "职位职称不能为空");
                } else {
                    changeCompany(tempCompany, tempJob);
                }
            }
        });

    }

    // Uploads the company first if it changed, then continues with the job title
    private void changeCompany(final String company, final String job) {
        // Ignored while an upload runs. The company is compared with the value read by the last
        // checkInfo, so an unchanged company costs no request and goes straight to changePro.
        if (!upload) {
            upload = true;
            if (myCompany.equals(company)) {
                changePro(job);
            } else {
                String AUTH = SPUtils.get(this, "auth_key", "").toString();
                // The shared change-info URL is built with all its own fields empty, and only the
                // company parameter is appended, URL-encoded as UTF-8.
                String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", "", "", "", "", "", "");
                url = url + "&company=" + IURL.URLEncoderToUTF8(company);
                IURL.getInstance().GetData(this, url, new MyCallback(this, new MyCallback.Myback() {
                    @Override
                    public void execute(JSONObject result) {
                        if (result == null) {
                            upload = false;
                            EasyToast.show(AddServiceActivity.this, "请求失败");
                        } else {
                            try {
                                // Only errcode 200 stores the company locally and moves on to the
                                // job. Any other code clears the flag without a message and leaves
                                // the dialog open for another try.
                                if (result.get("errcode").toString().equals("200")) {
                                    SPUtils.put(AddServiceActivity.this, "company", company);
                                    changePro(job);
                                } else {
                                    upload = false;
                                }
                            } catch (JSONException e) {
                                upload = false;
                                EasyToast.show(AddServiceActivity.this, "请求异常");
                                e.printStackTrace();
                            }
                        }
                    }
                }, false));
            }
        }
    }

    /**
     * Last step of the dialog chain. An unchanged job just closes the dialog; otherwise the job is
     * sent as the pro parameter in the same way as the company.
     */
    private void changePro(final String pro) {
        if (myJob.equals(pro)) {
            upload = false;
            perfectDialog.dismiss();
        } else {
            String AUTH = SPUtils.get(this, "auth_key", "").toString();
            String url = IURL.getInstance().ChangeInfoURL(this, AUTH, "", "", "", "", "", "", "", "");
            url = url + "&pro=" + IURL.URLEncoderToUTF8(pro);
            IURL.getInstance().GetData(this, url, new MyCallback(this, new MyCallback.Myback() {
                @Override
                public void execute(JSONObject result) {
                    // The flag is cleared and the dialog closed whatever the outcome, so a failed
                    // job upload shows only a toast. On success the job is stored under angel_pro,
                    // which lets the next checkInfo pass.
                    upload = false;
                    perfectDialog.dismiss();
                    if (result == null) {
                        EasyToast.show(AddServiceActivity.this, "请求失败");
                    } else {
                        try {
                            if (result.get("errcode").toString().equals("200")) {
                                EasyToast.show(AddServiceActivity.this, "完善资料成功");
                                SPUtils.put(AddServiceActivity.this, "angel_pro", pro);
                            }
                        } catch (JSONException e) {
                            EasyToast.show(AddServiceActivity.this, "请求异常");
                            e.printStackTrace();
                        }
                    }
                }
            }, false));
        }
    }

    /**
     * Handles the save response; a null response is ignored.
     */
    MyCallback.Myback getSerback = new MyCallback.Myback() {
        @Override
        public void execute(JSONObject jsonObject) {
            Log.i("TAG", "" + jsonObject);
            try {
                if (jsonObject != null) {
                    if (jsonObject.get("errcode").toString().equals("200")) {
                        if (mServicesItem != null) {
                            T.showShort(AddServiceActivity.this, getResources().getString(R.string.revamp_ok));
                        } else {
                            T.showShort(AddServiceActivity.this, getResources().getString(R.string.addel_service));
                        }
                        // The server returns the service id. Together with the current trimmed
                        // field values it forms the result item, which goes back under the same
                        // "id" key that onCreate reads for edit mode.
                        String id = jsonObject.get("id").toString();
                        Intent intent = new Intent();
                        MyServicesData myServices = new MyServicesData(mServerTitle.getText().toString()
                                .trim(), mDetail.getText().toString().trim(), mCoin.getText().toString().trim(), id);
                        intent.putExtra("id", myServices);
                        setResult(RESULT_OK, intent);
                        scrollToFinishActivity();
                    } else {
                        String error = jsonObject.get("errmsg").toString();
                        T.showShort(AddServiceActivity.this, error);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void FindControls() {
        mSave = (TextView) findViewById(R.id.activity_addel_services_baocun);
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        mCoin = (EditText) findViewById(R.id.activity_addel_services_coin);
        mServerTitle = (EditText) findViewById(R.id.activity_addel_services_title);
        mDetail = (EditText) findViewById(R.id.activity_addel_services_context);
        // These settings let the detail field wrap over several lines, with text starting at the
        // top.
        mDetail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        mDetail.setGravity(Gravity.TOP);
        mDetail.setSingleLine(false);
        mDetail.setHorizontallyScrolling(false);
        // A title passed by the caller wins; otherwise the add-service heading is used, and initUi
        // may replace it with the edit heading.
        mTitle.setText(mgetTitle.isEmpty() ? getResources().getString(R.string.add_my_services) : mgetTitle);
    }

    private void initUi() {
        // Switches the screen to edit mode: it relabels the save button, uses the edit heading
        // unless a title was passed, and prefills the three fields.
        mSave.setText(getResources().getString(R.string.revise));
        mTitle.setText(mgetTitle.isEmpty() ? "修改服务" : mgetTitle);
        mServerTitle.setText(mServicesItem.getTitle());
        mCoin.setText(mServicesItem.getCoin());
        mDetail.setText(mServicesItem.getDetail());
        mServerId = mServicesItem.getId();
    }

    private void RegisterControlsEvent() {
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_addel_services_baocun:
                // Saving is blocked, and the dialog shown, until a job title is stored.
                if (checkInfo()) {
                    String serverTitle = mServerTitle.getText().toString().trim();
                    String serverDetail = mDetail.getText().toString().trim();
                    String serverCoin = mCoin.getText().toString().trim();
                    // 如果是修改,判断是否有变化，有变化再上传,否则直接返回
                    if (mServicesItem != null) {
                        // In edit mode, when all three trimmed fields equal the item, the screen
                        // finishes with RESULT_OK and no data, and no request is sent; the break
                        // leaves the switch.
                        if (serverTitle.equals(mServicesItem.getTitle()) && serverDetail.equals(mServicesItem.getDetail())
                                && serverCoin.equals(mServicesItem.getCoin())) {
                            setResult(RESULT_OK);
                            scrollToFinishActivity();
                            break;
                        }
                    }
                    addServices();
                }
                break;
            case R.id.activity_common_return:

                scrollToFinishActivity();
                break;

        }
    }

    @Override
    public void onItemClick(int pos) {

    }

    private void addServices() {
        String serverTitle = mServerTitle.getText().toString().trim();
        String serverDetail = mDetail.getText().toString().trim();
        String serverCoin = mCoin.getText().toString().trim();
        // Fields are checked in the order title, detail, coin, and the first empty one shows its
        // own message and stops the save. Values are sent trimmed, and mServerId tells the server
        // which service, if any, is being changed.
        if (serverTitle.isEmpty()) {
            T.showShort(AddServiceActivity.this, getResources().getString(R.string.service_title));
            return;
        }
        if (serverDetail.isEmpty()) {
            T.showShort(AddServiceActivity.this, getResources().getString(R.string.service_jieshao));
            return;
        }
        if (serverCoin.isEmpty()) {
            T.showShort(AddServiceActivity.this, getResources().getString(R.string.jingjing_num));
            return;
        } else {
            String auth_token = SPUtils.get(this, "auth_key", "").toString();
            String addUrl = IURL.getInstance().addServices(this, auth_token, mServerId, serverTitle, serverDetail,
                    serverCoin, "10", "s");
            IURL.getInstance().GetData(this, addUrl, new MyCallback(this, getSerback, true));
        }

    }

}
