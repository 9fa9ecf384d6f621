/*
 * Builds the home screen from three tab views in the layout, each of which calls showTab with its
 * own index. showTab keeps tabs and current in step: it hides the fragment at current, adds the
 * chosen fragment to the container or shows it again, and marks only the chosen tab view as
 * selected. A receiver registered in onCreate and unregistered in onDestroy lets another screen
 * close this one.
 */
package com.dalrolix.jingjing.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.fragment.HomeTab1Fragment;
import com.dalrolix.jingjing.fragment.HomeTab3Fragment;
import com.dalrolix.jingjing.fragment.HomeTab4Fragment;
import com.hyphenate.chatuidemo.Constant;

/**
 * The home screen: a tab bar over one container. Each tab's fragment is added on first use and then
 * shown or hidden, never replaced. The screen finishes on the broadcast Constant.HOME_MAIN_FINISH.
 */
public class HomeMainActivity extends FragmentActivity {
    /**
     * Position i in this array, in tabs and in the index passed to showTab all mean the same tab.
     */
    private static final int[] TAB_IDS = {R.id.home_main_tab1, R.id.home_main_tab3, R.id.home_main_tab4};
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        registerReceiver(finishReceiver, new IntentFilter(Constant.HOME_MAIN_FINISH));
        // Runs after the click listeners are set, adding the first tab's fragment.
        showTab(0);
    }

    /** Coming back to the home screen refreshes the me tab, whose profile other screens change. */
    @Override
    protected void onResume() {
        super.onResume();
        // Slot 2 stays null until the third tab is first opened; createTab fills it with a
        // HomeTab4Fragment, so the cast holds.
        if (tabs[2] != null) {
            ((HomeTab4Fragment) tabs[2]).reSumeFresh();
        }
    }

    /** The fragment of a tab, made when the tab is first shown. */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeTab1Fragment();
            case 1:
                return new HomeTab3Fragment();
            default:
                return new HomeTab4Fragment();
        }
    }

    private void showTab(int index) {
        // A second tap on the open tab does nothing instead of committing an empty transaction.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && tabs[current] != null) {
            transaction.hide(tabs[current]);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            transaction.add(R.id.home_main_content, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        // The layout's tab views must be TextViews; their selected state lets their drawables show
        // which tab is open.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setSelected(i == index);
        }
        current = index;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
