/*
 * Keeps two label lists, each shown in its own grid through an ArrayAdapter that wraps the list
 * itself, so moving a label is a remove from one list, an add to the other and a refresh of both
 * adapters. The lists are copies of the intent's, so the caller's lists stay as sent. Labels in
 * the chosen grid draw as selected.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.T;

import java.util.ArrayList;

/**
 * Picks labels: the chosen ones ("USER_LIST") above, the others ("OTHER_LIST") below. A tap moves a
 * label between them, at most "USER_ADAPTER_COUNT" chosen; 确定 returns the chosen ones as
 * "USER_LIST".
 */
public class TagActivity extends JJBaseActivity {
    private ArrayList<String> chosen;
    private ArrayList<String> others;
    private int max;
    private ArrayAdapter<String> chosenAdapter;
    private ArrayAdapter<String> othersAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        Bundle extras = getIntent().getExtras();
        chosen = new ArrayList<>((ArrayList<String>) extras.getSerializable("USER_LIST"));
        others = new ArrayList<>((ArrayList<String>) extras.getSerializable("OTHER_LIST"));
        // Without the extra the cap is 3.
        max = extras.getInt("USER_ADAPTER_COUNT", 3);
        ((TextView) findViewById(R.id.activity_common_title)).setText(R.string.auth_labels);
        TextView sure = (TextView) findViewById(R.id.tab_title_tv2);
        sure.setText(R.string.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the chosen list as it stands; the return button finishes with
                // no result set.
                setResult(RESULT_OK, new Intent().putExtra("USER_LIST", chosen));
                scrollToFinishActivity();
            }
        });
        findViewById(R.id.activity_common_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        chosenAdapter = labels(R.id.tag_user_grid, chosen);
        othersAdapter = labels(R.id.tag_other_grid, others);
    }

    private ArrayAdapter<String> labels(int gridId, final ArrayList<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.subscribe_category_item, R.id.text_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The check is by list identity, so the chosen grid's items draw selected and the
                // others' do not.
                view.setSelected(list == chosen);
                return view;
            }
        };
        GridView grid = (GridView) findViewById(gridId);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(list, position);
            }
        });
        return adapter;
    }

    private void move(ArrayList<String> from, int position) {
        // Only additions to the chosen list are capped: with max 3 and three chosen, tapping an
        // other label shows the toast and moves nothing, while tapping a chosen one always frees a
        // place.
        if (from == others && chosen.size() >= max) {
            T.showShort(this, getString(R.string.tag_max, max));
            return;
        }
        // The tapped label goes to the end of the other list; the grid position is the list index
        // because the adapter shows the list in order.
        String label = from.remove(position);
        (from == chosen ? others : chosen).add(label);
        chosenAdapter.notifyDataSetChanged();
        othersAdapter.notifyDataSetChanged();
    }
}
