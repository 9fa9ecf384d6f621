/*
 * Lets the user enter or edit one work-experience entry and hands it back to the screen that
 * launched it. onCreate binds the views, then fills them from the "position" and "editor" intent
 * extras when an existing entry is passed, then wires the click handlers. Tapping a date field
 * opens a picker from DialogTool, and the picker reports back through onClick(String, String),
 * which uses flag to know which field to fill. Saving runs panduan to validate, mReturn to copy
 * the fields into editor and set the result, and then closes the screen.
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

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.dalrolix.jingjing.entity.WorkAndStudyBean;
import com.dalrolix.jingjing.utils.EasyToast;

public class WorkEditorActivity extends JJBaseActivity implements View.OnClickListener, DialogTool.onInputNameEvent {

    private TextView mBack;
    private TextView mTitle;
    private TextView save;
    /**
     * The picker opened most recently; the picker callback dismisses it, so it must be set before
     * that callback can arrive.
     */
    private Dialog mDialog;

    private EditText contentet;
    private EditText endTime;
    private EditText startTime;
    private EditText majoret;
    private EditText company;

    /**
     * -1 marks a new entry. Any value of 0 or more comes from the launching intent and is returned
     * unchanged, so the caller can tell which row to replace.
     */
    private int position = -1;
    /**
     * Dates preloaded into the start and end pickers; these defaults apply to a new entry, and
     * initData replaces them when an entry is being edited.
     */
    private String aTime = "2008-6-1";
    private String dTime = "2016-6-1";
    /**
     * True when the start-time field opened the picker, false for the end-time field; the picker
     * callback reads it to choose which field to fill.
     */
    private boolean flag = true;//点击了哪个条目

    /**
     * The entry being edited; mReturn writes the field values into it, so any bean fields not
     * shown on screen keep their incoming values.
     */
    private WorkAndStudyBean.ListBean editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_editor);

        // initView must run first, because initData writes into the views it looks up.
        initView();

        initData();

        initListener();
    }

    private void initData() {
        Intent intent =getIntent();

        // A fresh bean means mReturn always has an object to fill, even when no entry was passed
        // in.
        editor = new WorkAndStudyBean.ListBean();

        int pos = intent.getIntExtra("position",-1);

        // A missing "position" extra gives -1 and skips this block, leaving empty fields and the
        // default picker dates.
        if(pos>=0){
            position = pos;
            editor = (WorkAndStudyBean.ListBean)intent.getSerializableExtra("editor");

            String school = editor.title;
            String majoretl= editor.pro;
            String actiontimel= editor.start_time;
            String donetimel= editor.end_time;
            String contentetl = editor.desc;
            String feild = editor.education;
            company.setText(school);
            majoret.setText(majoretl);
            startTime.setText(actiontimel);
            endTime.setText(donetimel);
            contentet.setText(contentetl);
            // The stored times lack a day, so "-1" is appended for the picker; for example a
            // start_time of "2015-3" becomes "2015-3-1".
            aTime=actiontimel+"-1";
            dTime=donetimel+"-1";
            // Moves the cursor to the end of the prefilled text.
            setCursor(company);
            setCursor(majoret);
        }

    }

    private void initListener() {
        mTitle.setText("工作经历");
        save.setText("保存");
        save.setOnClickListener(this);
        mBack.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
    }

    private void initView() {
        mBack = (TextView)findViewById(R.id.activity_common_return);
        mTitle = (TextView)findViewById(R.id.activity_common_title);
        save = (TextView)findViewById(R.id.tab_title_tv2);
        contentet = (EditText)findViewById(R.id.content_et);
        endTime = (EditText)findViewById(R.id.done_time);
        startTime = (EditText)findViewById(R.id.action_time);
        majoret = (EditText)findViewById(R.id.major_et);
        company = (EditText)findViewById(R.id.school_et);

        // Without focus these fields can't be typed into, so a tap only fires onClick and opens
        // the picker.
        startTime.setFocusable(false);
        endTime.setFocusable(false);
    }




    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.activity_common_return:
                scrollToFinishActivity();
                break;
            case R.id.tab_title_tv2:
                    // 执行保存操作
                    boolean panduan = panduan();
                    if (panduan) {
                        // The result must be set before the activity finishes, or the caller would
                        // not receive it.
                        mReturn();
                        scrollToFinishActivity();
                    }
                break;
            case R.id.action_time:
                // flag is set before the picker opens, so the callback fills the field that was
                // tapped.
                flag = true;
                DialogTool dialogTool = DialogTool.getInstance();
                mDialog = dialogTool.setMyTimeDialog(this, this, aTime);
                HideKeyboard(startTime);
                break;
            case R.id.done_time:
                flag = false;
                DialogTool dialogTool1 = DialogTool.getInstance();
                mDialog = dialogTool1.setMyTimeDialog(this, this, dTime);
                HideKeyboard(endTime);
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(String objectKey, String message) {
        switch (objectKey) {
            case "timesure":
                // Any message that contains this marker is reduced to the marker alone and stored
                // as the end text instead of a date.
                if (message.contains("至今")) {
                    message = "至今";
                }
                if(flag){
                    startTime.setText(message);
                }else{
                    endTime.setText(message);
                }
                break;
            default:
                break;
        }
        // The dialog is dismissed for every key, including ones this switch ignores.
        mDialog.dismiss();
    }

    /**
     * Checks the required fields in order: company, job title, start time, end time. It toasts
     * only the first empty one and returns true only when all four hold text.
     */
    private boolean panduan() {
        boolean valid = false;
        String school = company.getText().toString().trim();
        String majoretl = majoret.getText().toString().trim();
        String actiontimel = startTime.getText().toString().trim();
        String donetimel = endTime.getText().toString().trim();
        if (TextUtils.isEmpty(school)) {
            EasyToast.show(WorkEditorActivity.this, "公司单位不能为空");
        } else if (TextUtils.isEmpty(majoretl)) {
            EasyToast.show(WorkEditorActivity.this, "职位职称不能为空");
        } else if (TextUtils.isEmpty(actiontimel)) {
            EasyToast.show(WorkEditorActivity.this, "开始时间不能为空");
        } else if (TextUtils.isEmpty(donetimel)) {
            EasyToast.show(WorkEditorActivity.this, "结束时间不能为空");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Trims each field into editor and sets RESULT_OK with the bean under "workeditor" and the
     * unchanged position; it does not finish the activity.
     */
    private void mReturn() {
        String school = company.getText().toString().trim();
        String majoretl = majoret.getText().toString().trim();
        String actiontimel = startTime.getText().toString().trim();
        String donetimel = endTime.getText().toString().trim();
        String content = contentet.getText().toString().trim();
       editor.title = school;
       editor.pro = majoretl;
       editor.start_time = actiontimel;
       editor.end_time = donetimel;
       editor.desc = content;

        Intent intent = new Intent();
        intent.putExtra("workeditor",editor);
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
    }


    /**
     * Puts the cursor at the end of the field's current text.
     */
    private void setCursor(final EditText et) {
        Editable etext = et.getText();
        Selection.setSelection(etext, etext.length());
    }

    /**
     * Hides the soft keyboard using the view's application window token, and only when the input
     * method manager reports itself active.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Asks the input method manager to show the keyboard for v with SHOW_FORCED.
     */
    public static void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

}
