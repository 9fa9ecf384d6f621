/*
 * Edits a free-text self-introduction. The caller's current text arrives in the "content" extra
 * and is placed in the EditText with the cursor at its end. Both the confirm button and the header
 * back button return the field's text under "aboutme" with RESULT_OK, then close through
 * scrollToFinishActivity, so leaving by back also keeps the edits.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

/**
 * 自我介绍
 *
 */
public class SettingAboutMeActivity extends JJBaseActivity {

    private TextView mBack;//返回按钮
    private TextView mTitle;//标题
    private TextView save;//确定按钮
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_showme);
        initView();

        final String content = getIntent().getStringExtra("content");
        // TextUtils.isEmpty already treats null as empty, so a null or "" extra just leaves the
        // field blank.
        if(content!=null&&!TextUtils.isEmpty(content)){
            et.setText(content);
            Editable etext = et.getText();
            // Moves the cursor past the existing text so typing continues at the end; for a
            // 12-character text the cursor lands at 12.
            Selection.setSelection(etext, etext.length());
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("aboutme",et.getText().toString());
                setResult(RESULT_OK,intent);
                scrollToFinishActivity();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands over the same result as confirm, so the caller receives the edited
                // text whichever button was used.
                Intent intent = new Intent();
                intent.putExtra("aboutme",et.getText().toString());
                setResult(RESULT_OK,intent);
                scrollToFinishActivity();
            }
        });
    }

    private void initView() {
        mBack = (TextView)findViewById(R.id.activity_common_return);
        mTitle = (TextView)findViewById(R.id.activity_common_title);
        // The generic header's second tab view is reused as the confirm button and relabelled "确定"
        // below.
        save = (TextView) findViewById(R.id.tab_title_tv2);
        et = (EditText) findViewById(R.id.company_et);

        save.setText("确定");
        mTitle.setText("自我介绍");
    }
}
