/*
 * Lets the user edit a company name: the "company" extra, when present, prefills the text field,
 * and leaving the screen returns the current text under the same key.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

public class CompanyChooseActivity extends JJBaseActivity {

    private TextView save, mBack, mTitle;
    private EditText et;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_choose);
        save = (TextView) findViewById(R.id.tab_title_tv2);
        save.setText("确定");
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        mTitle.setText(R.string.company);
        et = (EditText) findViewById(R.id.company_et);

        // A missing extra leaves the layout's text in place; an empty string is still set into the
        // field.
        String company = getIntent().getStringExtra("company");
        if (company != null) {
            et.setText(company);
        }

        // Confirm and back do the same thing: both return RESULT_OK with the field's text.
        // Pressing back therefore also keeps edits, and an emptied field returns an empty string.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("company", et.getText().toString());
                CompanyChooseActivity.this.setResult(RESULT_OK, intent);
                scrollToFinishActivity();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("company", et.getText().toString());
                CompanyChooseActivity.this.setResult(RESULT_OK, intent);
                scrollToFinishActivity();
            }
        });
    }
}
