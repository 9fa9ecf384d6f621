/*
 * Robolectric tests of the start flow: the splash logo, the welcome pages, third-party login
 * through a dialog, the agreement page and the home screen. The helpers here are also used by
 * SettingsTest. splash idles the main looper past the logo fade, closeWelcomePages taps the last
 * page, and login ticks the agreement, clicks a button found by its text, fills the dialog and
 * waits for a started activity. loggedIn chains these in that order after restarting the server
 * and clearing the "em_client" preferences. Stored preferences persist between splash launches
 * within a test, which the later starts rely on.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.activity.SplashActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.main.HomeMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: splash, welcome pages, third-party login, the agreement page, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before each test, so every test talks to a started server.
     */
    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /** Launches the splash and lets its logo fade in to the end. */
    static SplashActivity splash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 2600 ms, so delayed work posted during start-up runs
        // before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        return activity;
    }

    static Intent nextStarted() {
        // Removes and returns the next queued start intent, or null if nothing was started.
        // Reading it consumes it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Closes the welcome pages, where they show, by a tap on the last one. */
    static void closeWelcomePages(SplashActivity activity) {
        ViewPager pager = activity.findViewById(R.id.splash_view_pager);
        // On later starts the pages are hidden, so this returns at once.
        if (pager.getVisibility() != View.VISIBLE) {
            return;
        }
        // Jumps to the last page and idles so its view is created, then clicks each child of the
        // pager that has a click listener.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /** Ticks the agreement, taps a login button and signs in as account; returns the opened screen. */
    static Intent login(SplashActivity activity, String button, String account) throws Exception {
        ((CheckBox) activity.findViewById(R.id.activity_login_check)).setChecked(true);
        // The buttons are matched by their text inside the login bar, so the same helper serves QQ
        // and 微博.
        clickText(activity.findViewById(R.id.splash_login_sanfang), button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Uses peek so the intent stays queued for nextStarted to return.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals text exactly and returns
     * the click result. If that click returns false, the search goes on through later siblings. It
     * returns false when nothing matches.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs account in through QQ, the way the start does, and returns its auth token. */
    public static String loggedIn(String account) throws Exception {
        TestSupport.startServer();
        // Clears the "em_client" preferences before the splash launches, so an earlier login in
        // the same test does not send the splash straight to home.
        RuntimeEnvironment.getApplication().getSharedPreferences("em_client", 0).edit().clear().commit();
        SplashActivity activity = splash();
        closeWelcomePages(activity);
        login(activity, "QQ", account);
        // Returns the token the login stored under "auth_key".
        return SPUtils.get(activity, "auth_key", "").toString();
    }

    @Test
    public void firstRunShowsWelcomePagesThenLogin() {
        SplashActivity activity = splash();
        ViewPager pager = activity.findViewById(R.id.splash_view_pager);
        View loginBar = activity.findViewById(R.id.splash_login_sanfang);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first start shows three welcome pages and keeps the login bar hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, loginBar.getVisibility());

        closeWelcomePages(activity);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, loginBar.getVisibility());

        // the pages were seen: the next start goes straight to the login bar
        SplashActivity again = splash();
        assertEquals(View.GONE, again.findViewById(R.id.splash_view_pager).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.splash_login_sanfang).getVisibility());
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        SplashActivity activity = splash();
        closeWelcomePages(activity);
        clickText(activity.findViewById(R.id.splash_login_sanfang), "QQ");
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());
        // Without the tick, login shows only a toast: no dialog opens and no screen starts.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    @Test
    public void loginOpensHomeAndAStartAgainSkipsLogin() throws Exception {
        SplashActivity activity = splash();
        closeWelcomePages(activity);
        Intent home = login(activity, "QQ", "Alice");
        assertEquals(HomeMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String token = SPUtils.get(activity, "auth_key", "").toString();
        String userid = SPUtils.get(activity, "userid", "").toString();
        // The server issues a 32-character token and stores the account in lower case as the
        // nickname.
        assertEquals(32, token.length());
        assertEquals("alice", SPUtils.get(activity, "nickname", ""));
        assertEquals("http://cdn.sample-host.example/head/default.jpg", SPUtils.get(activity, "headimage", ""));

        // a logged-in user who starts again goes straight to the home screen
        SplashActivity again = splash();
        assertEquals(HomeMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // the same account is the same user; another account is another user
        assertEquals(userid, loginAgain("Alice", "QQ"));
        assertNotEquals(userid, loginAgain("Bob", "QQ"));
        // The same name through another provider becomes another user.
        assertNotEquals(userid, loginAgain("Alice", "微博"));
    }

    private static String loginAgain(String account, String button) throws Exception {
        // Clears the same preferences as loggedIn so this splash shows the login bar, then returns
        // the userid stored by the new login.
        RuntimeEnvironment.getApplication().getSharedPreferences("em_client", 0).edit().clear().commit();
        login(splash(), button, account);
        return SPUtils.get(RuntimeEnvironment.getApplication(), "userid", "").toString();
    }

    @Test
    public void agreementTextOpensTheAgreementPage() {
        SplashActivity activity = splash();
        activity.findViewById(R.id.activity_login_xieyi).performClick();
        Intent intent = nextStarted();
        assertEquals(RegardJingJingActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the page from the intent actually sent, so any extras it carries reach the page.
        RegardJingJingActivity page = Robolectric.buildActivity(RegardJingJingActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.activity_webview_title)).getText().toString());
    }
}
