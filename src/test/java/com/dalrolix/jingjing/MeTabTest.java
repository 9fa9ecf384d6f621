/*
 * Robolectric tests for the home screen's me tab (tab4) and the screen listing followers and
 * followed users, each checked against the server through api. One test takes a new user from the
 * splash through QQ login to the angels tab and the me tab. Another checks the me tab's profile,
 * its offline pull, the reload on resume, the service switch, and the screen each row opens. The
 * last test follows users through api, then unfollows them by a pull, a swipe delete and the
 * profile page, and checks what the lists show. Requests run asynchronously, so every check waits
 * with waitUntil.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.ChooseCategory;
import com.dalrolix.jingjing.activity.ManagerActivity;
import com.dalrolix.jingjing.activity.MoneyBagActivity;
import com.dalrolix.jingjing.activity.MyServicesActivity;
import com.dalrolix.jingjing.activity.PersonalCenteAttention;
import com.dalrolix.jingjing.activity.PersonalCenterChangePhotos;
import com.dalrolix.jingjing.activity.PersonalCenter_test;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.activity.SettingActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.fragment.HomeTab4Fragment;
import com.dalrolix.jingjing.main.HomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The me tab of the home screen, and the lists of followers and followed users. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void aNewUserLogsInAndReachesEveryTabWithWhatTheServerHolds() throws Exception {
        TestSupport.startServer();
        // Another user posts a question and becomes an angel before the newcomer exists. This
        // gives the newcomer's feed and angels tab something to show.
        String other = AngelChatTest.otherUser("先来的人");
        AskTest.question(other, "新人能看到的问题", 0);
        AngelChatTest.becomeAngel(other, "101");
        com.dalrolix.jingjing.activity.SplashActivity splash = StartTest.splash();
        StartTest.closeWelcomePages(splash);
        Intent next = StartTest.login(splash, "QQ", "newcomer");
        // next is the intent the login step returned; building HomeMainActivity from it follows
        // the app past login.
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
        ListView feed = home.findViewById(R.id.title_listview);
        waitUntil(() -> AskTest.shows(feed, "新人能看到的问题"));

        home.findViewById(R.id.home_main_tab3).performClick();
        waitUntil(() -> home.findViewById(R.id.sib_simple_usage) != null
                && home.findViewById(R.id.sib_simple_usage).getVisibility() == View.VISIBLE);
        assertEquals(8, ((android.widget.GridView) home.findViewById(R.id.tab3_grid)).getAdapter().getCount());
        ListView recommended = home.findViewById(R.id.viewpager).findViewById(R.id.angel_listview);
        waitUntil(() -> recommended.getAdapter().getCount() > 1);

        home.findViewById(R.id.home_main_tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.home_tab4_name) != null);
        // The name shown is the account name given to the QQ login.
        assertEquals("newcomer", text(home, R.id.home_tab4_name));
    }

    @Test
    public void meTabShowsTheProfileRefreshesOnReturnSwitchesOrdersAndOpensEveryRow() throws Exception {
        String token = StartTest.loggedIn("me-user");
        // Keeps the controller so that the activity can be paused and resumed later in the test.
        ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HomeMainActivity home = controller.get();
        home.findViewById(R.id.home_main_tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.home_tab4_name) != null);
        assertEquals("me-user", text(home, R.id.home_tab4_name));
        assertEquals("我的", text(home, R.id.tab_title_title));
        // a pull while offline asks for nothing and ends
        android.support.v4.app.Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeTab4Fragment).findFirst().get();
        PtrFrameLayout header = tab.getView().findViewById(R.id.rotate_header_web_view_frame);
        // Waits for any refresh started when the tab opened to finish. The rest check after the
        // offline pull then covers that pull alone.
        waitUntil(() -> TestSupport.atRest(header));
        TestSupport.offline(true);
        try {
            header.autoRefresh(true);
            waitUntil(() -> TestSupport.atRest(header));
        } finally {
            TestSupport.offline(false);
        }

        // another screen changes the profile; coming back shows it
        api("user", "model=edit&nickname=" + AngelChatTest.enc("新的我") + "&auth_token=" + token);
        controller.pause().resume();
        waitUntil(() -> "新的我".equals(text(home, R.id.home_tab4_name)));

        home.findViewById(R.id.home_tab4_jiedan_choose).performClick();
        // The switch's new value shows up first in SPUtils under is_service as the string "0". It
        // then shows up on the server as the int 0.
        waitUntil(() -> "0".equals(SPUtils.get(home, "is_service", "")));
        assertEquals(0, api("user", "model=myinfo&auth_token=" + token).getInt("is_service"));

        // rows and screens are parallel arrays of fourteen entries each: a click on rows[i] must
        // start screens[i]. Adding a row means adding its screen at the same index.
        int[] rows = {R.id.home_tab4_head, R.id.tab_title_tv2, R.id.home_tab4_fensi, R.id.home_tab4_guanzhu,
                R.id.home_tab4_help, R.id.home_tab4_shehuicount, R.id.home_tab4_mypurse, R.id.home_tab4_myserver,
                R.id.home_tab4_wendamanager, R.id.home_tab4_pingjiamanager, R.id.home_tab4_setting,
                R.id.home_tab4_about, R.id.home_tab4_shanchang, R.id.home_tab4_myphoto};
        Class<?>[] screens = {AngelDetailActivity.class, PersonalCenter_test.class, PersonalCenteAttention.class,
                PersonalCenteAttention.class, RegardJingJingActivity.class, RegardJingJingActivity.class,
                MoneyBagActivity.class, MyServicesActivity.class, ManagerActivity.class, ManagerActivity.class,
                SettingActivity.class, RegardJingJingActivity.class, ChooseCategory.class, PersonalCenterChangePhotos.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), FeedListsTest.next(home));
        }
    }

    @Test
    public void followedUsersAreListedUnfollowedBySwipeAndLeaveAfterUnfollowOnTheirPage() throws Exception {
        // Three users are set up so that follower ends with two followed users (first and second)
        // and one fan.
        String first = AngelChatTest.otherUser("第一位");
        String second = AngelChatTest.otherUser("第二位");
        String fan = AngelChatTest.otherUser("粉丝甲");
        String token = StartTest.loggedIn("follower");
        String me = api("user", "model=myinfo&auth_token=" + token).getString("userid");
        String firstId = api("user", "model=myinfo&auth_token=" + first).getString("userid");
        String secondId = api("user", "model=myinfo&auth_token=" + second).getString("userid");
        api("user", "model=addfriend&fid=" + firstId + "&auth_token=" + token);
        api("user", "model=addfriend&fid=" + secondId + "&auth_token=" + token);
        api("user", "model=addfriend&fid=" + me + "&auth_token=" + fan);

        PersonalCenteAttention fans = AngelChatTest.open(PersonalCenteAttention.class, new Intent().putExtra("show", false));
        ListView fanList = fans.findViewById(R.id.fragment_my_fans_list);
        // A count of 3 means header, one fan and footer.
        waitUntil(() -> fanList.getAdapter().getCount() == 3);   // header, one fan, footer
        assertTrue(AskTest.shows(fanList, "粉丝甲"));
        // the fan stops following: a pull leaves no one listed
        api("user", "model=delfriend&fid=" + me + "&auth_token=" + fan);
        // A simulated pull down the middle of the list. The finger goes down at y 5, makes ten
        // moves of a twentieth of the height each, and lifts at half the height. With a height of
        // 600, for example, the moves go 35, 65, and so on up to 305, and the lift is at 305.
        float x = fanList.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        fanList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            fanList.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * fanList.getHeight() / 20f, 0));
        }
        fanList.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, 5 + fanList.getHeight() / 2f, 0));
        // Only the header and footer remain, and the empty-list view is shown.
        waitUntil(() -> fanList.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, fans.findViewById(R.id.fragment_my_fans_no).getVisibility());

        PersonalCenteAttention following = AngelChatTest.open(PersonalCenteAttention.class, new Intent().putExtra("show", true));
        ListView list = following.findViewById(R.id.fragment_my_fans_list);
        // Four rows: header, the two followed users, footer.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("关注", text(following, R.id.activity_common_title));

        // a swipe's delete unfollows the first
        View row = list.getAdapter().getView(1, null, list);
        AskTest.findText(row, "删除").performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertFalse(api("user", "model=getfriends&act=friend&auth_token=" + token).toString().contains("第一位"));

        // the second is unfollowed on their own page, and leaves the list on return
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Peeks so that the intent stays queued for AskTest.started. The same intent is handed
        // back later together with the detail screen's result.
        Intent request = shadowOf(following).peekNextStartedActivity();
        AngelDetailActivity detail = AskTest.started(following, AngelDetailActivity.class);
        // Waits for the profile name to load so that the follow button acts on a loaded profile.
        waitUntil(() -> text(detail, R.id.angel_detail_name_also).length() > 0);
        detail.findViewById(R.id.angel_detail_guanzhu).performClick();
        waitUntil(() -> "已取消关注".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api("user", "model=getfriends&act=friend&auth_token=" + token).getJSONArray("list").length());
        detail.finish();
        // Delivers the detail screen's result code and intent to the list screen. On that result
        // the list screen drops the unfollowed user, leaving header and footer.
        shadowOf(following).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, following.findViewById(R.id.fragment_my_fans_no).getVisibility());
    }
}
