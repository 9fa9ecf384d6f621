/*
 * Edits a single position text: the "pro" extra prefills the field, and confirm or back both
 * finish with RESULT_OK and return the field's current text under "pro".
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

public class CompanyPositionActivity extends JJBaseActivity {
    private TextView save, mBack, mTitle;
    private EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_position);
        save = (TextView) findViewById(R.id.tab_title_tv2);
        save.setText("确定");
        mBack = (TextView) findViewById(R.id.activity_common_return);
        mTitle = (TextView) findViewById(R.id.activity_common_title);
        mTitle.setText(R.string.pro);
        et = (EditText) findViewById(R.id.company_posotion_et);

        // Both handlers build the same result, so backing out still returns whatever was typed;
        // neither button cancels.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pro", et.getText().toString());
                CompanyPositionActivity.this.setResult(RESULT_OK, intent);
                scrollToFinishActivity();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pro", et.getText().toString());
                CompanyPositionActivity.this.setResult(RESULT_OK, intent);
                scrollToFinishActivity();
            }
        });

        // The prefill runs after the listeners are attached. TextUtils.isEmpty skips both null and
        // empty extras, leaving the field as the layout defines it.
        String pro = getIntent().getStringExtra("pro");
        if (!TextUtils.isEmpty(pro)) {
            et.setText(pro);
        }
    }
}
