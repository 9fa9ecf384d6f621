/*
 * Edits one education entry (school, major, degree, start and end time, description) held in a
 * WorkAndStudyBean.ListBean. The caller passes a position and an entry to edit, or no position for
 * a new entry. onCreate binds views, fills them and then wires clicks, in that order because
 * initData writes into the views. Degree and both dates are chosen through DialogTool dialogs,
 * whose choice comes back through onClick(String, String). Saving requires every field except the
 * description, then returns the entry and the position as the activity result.
 */
package com.dalrolix.jingjing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chatuidemo.Constant;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.entity.WorkAndStudyBean;
import com.dalrolix.jingjing.utils.EasyToast;

/**
 * 教育经历编辑界面
 */

public class StudyEditorActivity extends JJBaseActivity implements View.OnClickListener,DialogTool.onInputNameEvent {

    private EditText contentet;
    private EditText endTime;
    private EditText startTime;
    private EditText educationet;
    private EditText majoret;
    private EditText schoolet;
    /**
     * Starts as a new empty entry, is replaced by the passed-in entry when editing, and is filled
     * from the fields on save.
     */
    private WorkAndStudyBean.ListBean editor;
    private Dialog mDialog;
    private TextView save;
    private TextView mBack;
    private TextView mTitle;
    /**
     * Index of the edited entry in the caller's list, or -1 for a new entry; it is returned
     * unchanged with the result.
     */
    private int position=-1;
    /**
     * Initial dates shown by the time dialog. When editing, they become the stored times with "-1"
     * appended, so a start time of 2012-9 gives 2012-9-1.
     */
    private String aTime = "2008-6-1";
    private String dTime = "2016-6-1";
    /**
     * Set just before a time dialog opens, so the shared "timesure" callback knows which field to
     * fill.
     */
    private boolean flag = true;//true表示开始时间，false表示结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_editor);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        Intent intent = getIntent();
        editor = new WorkAndStudyBean.ListBean();
        // A missing extra gives -1, which keeps the new empty entry.
        int position = intent.getIntExtra("position",-1);
        if (position>=0){
            this.position=position;
            editor = (WorkAndStudyBean.ListBean) intent.getSerializableExtra("editor");
            String company = editor.title;
            String posi = editor.pro;
            String startTimel = editor.start_time;
            String endTimel = editor.end_time;
            String content = editor.desc;
            String major = editor.education;

            // Fields map as title→school, pro→major, education→degree and desc→description.
            schoolet.setText(company);
            educationet.setText(major);
            majoret.setText(posi);
            startTime.setText(startTimel);
            endTime.setText(endTimel);

            contentet.setText(content);

            aTime = startTimel+"-1";
            dTime = endTimel+"-1";
            // Puts the caret at the end of the free-text fields.
            setCursor(contentet);
            setCursor(schoolet);
            setCursor(majoret);
        }


    }

    private void initListener() {
        mTitle.setText("教育经历");
        save.setText("保存");
        save.setOnClickListener(this);
        mBack.setOnClickListener(this);
        educationet.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        save = (TextView) findViewById(R.id.tab_title_tv2);
        contentet = (EditText) findViewById(R.id.content_et_w);
        endTime = (EditText) findViewById(R.id.done_time_w);
        startTime = (EditText) findViewById(R.id.action_time_w);
        educationet = (EditText) findViewById(R.id.education_et_w);
        majoret = (EditText) findViewById(R.id.major_et_w);
        schoolet = (EditText) findViewById(R.id.school_et_w);
        // Degree and time fields cannot take focus, so a tap opens a picker dialog through onClick
        // instead of the keyboard.
        educationet.setFocusable(false);
        startTime.setFocusable(false);
        endTime.setFocusable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_common_return:
                scrollToFinishActivity();
                break;
            case R.id.tab_title_tv2:
                // The result is set and the screen closed only if validation passes; otherwise the
                // toast from panduan names the empty field.
                boolean panduan = panduan();
                if (panduan){
                    mReturn();
                    scrollToFinishActivity();
                }
                break;
            case R.id.education_et_w:
                DialogTool.getInstance();
                mDialog = DialogTool.setEducationDialog(StudyEditorActivity.this, this, Constant.SCEENWITH);
                HideKeyboard(educationet);
                break;
            case R.id.action_time_w:
                flag=true;
                DialogTool.getInstance();
                mDialog = DialogTool.setMyTimeDialog(StudyEditorActivity.this,this,aTime);
                HideKeyboard(startTime);
                break;
            case R.id.done_time_w:
                flag=false;
                DialogTool.getInstance();
                mDialog = DialogTool.setMyTimeDialog(StudyEditorActivity.this, this,dTime);
                HideKeyboard(endTime);
                break;
        }
    }

    @Override
    public void onClick(String objectKey, String message) {
        switch (objectKey){
            case "timesure":
                // Any date text containing 至今 becomes just 至今.
                if (message.contains("至今")){
                    message = "至今";
                }
                if (flag){
                    startTime.setText(message);
                }else {
                    endTime.setText(message);
                }

                break;
            case "学历":
                if (message!=null){
                    educationet.setText(message);
                }
                break;
        }
        mDialog.dismiss();
    }

    /**
     * Checks the fields in a fixed order and toasts only the first empty one; the description is
     * allowed to be empty.
     */
    private boolean panduan(){
        boolean valid=false;
        String school = schoolet.getText().toString().trim();
        String majoretl = majoret.getText().toString().trim();
        String educationetl = educationet.getText().toString().trim();
        String actiontimel = startTime.getText().toString().trim();
        String donetimel = endTime.getText().toString().trim();
        if (TextUtils.isEmpty(school)){
            EasyToast.show(this,"学校不能为空");
        }else if (TextUtils.isEmpty(majoretl)){
            EasyToast.show(this,"专业不能为空");
        }else if (TextUtils.isEmpty(educationetl)){
            EasyToast.show(this,"学历不能为空");
        }else if (TextUtils.isEmpty(actiontimel)){
            EasyToast.show(this,"开始时间不能为空");
        }else if (TextUtils.isEmpty(donetimel)){
            EasyToast.show(this,"结束时间不能为空");
        }else {
            valid=true;
        }
        return valid;
    }
    /**
     * 返回操作
     */
    private void mReturn(){
        // Copies the trimmed field values into editor and sets RESULT_OK with the entry under
        // "studyeditor" plus the original position; the caller then closes the screen.
        String school = schoolet.getText().toString().trim();
        String majoretl = majoret.getText().toString().trim();
        String educationetl = educationet.getText().toString().trim();
        String actiontimel = startTime.getText().toString().trim();
        String donetimel = endTime.getText().toString().trim();
        String content = contentet.getText().toString().trim();

        editor.title = school;
        editor.pro =majoretl;
        editor.education = educationetl;
        editor.start_time = actiontimel;
        editor.end_time = donetimel;
        editor.desc = content;

        Intent intent = new Intent();
        intent.putExtra("studyeditor", editor);
        intent.putExtra("position",position);

        setResult(Activity.RESULT_OK, intent);

    }

    private void setCursor(EditText et) {
        Editable etext = et.getText();
        Selection.setSelection(etext, etext.length());
    }
    //隐藏键盘
    public static void HideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method reports active, using the view's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
    //显示键盘
    public static void ShowKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v,InputMethodManager.SHOW_FORCED);
    }
}
