/*
 * Drives the app's list screens end to end under Robolectric against the test server, checking
 * where each tap leads and what the server holds afterwards. Each test first creates users,
 * questions, answers, favourites or notices through `api`, then opens the screen and polls with
 * `waitUntil` until the rows arrive. `next`, `position` and `row` are shared by the tests.
 * `position` and `row` build fresh row views from the adapter rather than reading on-screen
 * children, and clicks are sent to those views. Two tests use separate helpers: `swipeAndDelete`
 * drives real touch events, and `pagesAndRefreshes` checks paging and refresh for the user-page
 * fragments.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.AngelChatTest.enc;
import static com.dalrolix.jingjing.AngelChatTest.open;
import static com.dalrolix.jingjing.AskTest.question;
import static com.dalrolix.jingjing.AskTest.shows;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrolix.jingjing.activity.AskActivity;
import com.dalrolix.jingjing.activity.ChatRoomActivity;
import com.dalrolix.jingjing.activity.GcMessageActivity;
import com.dalrolix.jingjing.activity.ImagePagerActivity;
import com.dalrolix.jingjing.activity.ManagerActivity;
import com.dalrolix.jingjing.activity.ProblemDetailActivity;
import com.dalrolix.jingjing.activity.XListViewActivity;
import com.dalrolix.jingjing.adapter.CollectionAdapter;
import com.dalrolix.jingjing.adapter.GcAdapter;
import com.dalrolix.jingjing.adapter.ProblemAdapter;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.GCMessage;
import com.dalrolix.jingjing.entity.JJproblem;
import com.dalrolix.jingjing.fragment.AngeJJBaseFragment;
import com.dalrolix.jingjing.fragment.UserAsProblemFragment;
import com.dalrolix.jingjing.fragment.UserAskProblemFragment;
import com.dalrolix.jingjing.jjui.LoadListView;
import com.dalrolix.jingjing.jjui.XListView;
import com.dalrolix.jingjing.main.HomeMainActivity;
import com.dalrolix.jingjing.popupwindow.PopuWindoLabel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The question feed, my questions, answers and collection, notices, a user's lists, the label picker. */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {

    /**
     * Robolectric's `getNextStartedActivity` removes the intent it returns from the shadow's
     * queue, so each call consumes one start, and callers must read starts in the order the clicks
     * made them.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Posts a top-level answer: infotype 1 with an empty comm_id. The content passes through `enc`
     * twice, as in every other request in these tests that sends text.
     */
    static void answer(String token, int askId, String content) throws Exception {
        api("ask", "model=addcomment&infotype=1&comm_id=&sound=&ask_id=" + askId + "&auth_token=" + token + "&content=" + enc(enc(content)));
    }

    @Test
    public void feedTabListsQuestionsAndOpensThemAnswersAndCares() throws Exception {
        String other = AngelChatTest.otherUser("feed-asker");
        // The asker attaches one photo and offers 0 coin. The returned ask_id is checked later
        // against the detail intent's `ASK_ID` and against the server's goodcount.
        int withPhoto = api("ask", "model=addask&auth_token=" + other + "&coin=0&is_privacy=0&sound=&photolist=" + enc(enc("head/default.jpg"))
                + "&content=" + enc(enc("带图的问题"))).getInt("ask_id");
        String mine = StartTest.loggedIn("feed-reader");
        question(mine, "我自己的问题", 0);
        HomeMainActivity home = open(HomeMainActivity.class, new Intent());
        // The list is only read once this tab view exists and is visible, so the feed is known to
        // be set up before polling it for rows.
        waitUntil(() -> home.findViewById(R.id.home_tab1_sib_simple_usage) != null
                && home.findViewById(R.id.home_tab1_sib_simple_usage).getVisibility() == View.VISIBLE);
        ListView feed = home.findViewById(R.id.title_listview);
        waitUntil(() -> shows(feed, "带图的问题") && shows(feed, "我自己的问题"));

        // Rows are found by their text because the feed's order comes from the server. The same
        // positions are then passed to `row` for each click.
        int own = position(feed, "我自己的问题");
        int photo = position(feed, "带图的问题");
        // Answering one's own question only shows a toast and starts nothing. Answering someone
        // else's question opens the chat room.
        row(feed, own).findViewById(R.id.problem_item_huida).performClick();
        assertEquals("不能回答自己的烦恼", ShadowToast.getTextOfLatestToast());
        row(feed, photo).findViewById(R.id.problem_item_huida).performClick();
        assertEquals(ChatRoomActivity.class.getName(), next(home));
        row(feed, photo).findViewById(R.id.problem_item_contain).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProblemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(withPhoto, detail.getIntExtra("ASK_ID", 0));
        GridView photos = row(feed, photo).findViewById(R.id.problem_item_grid);
        // The question has exactly one photo, so grid item 0 is that photo and opens the image
        // pager.
        photos.performItemClick(null, 0, 0);
        assertEquals(ImagePagerActivity.class.getName(), next(home));

        // Tapping this button on a fresh question should raise its goodcount from 0 to 1 on the
        // server. The server is polled because the request is sent in the background.
        row(feed, photo).findViewById(R.id.problem_item_anwei).performClick();
        waitUntil(() -> api("ask", "model=view&ask_id=" + withPhoto).getJSONObject("info").getInt("goodcount") == 1);
        home.findViewById(R.id.home_tab1_find_ll).performClick();
        assertEquals(AskActivity.class.getName(), next(home));

        // the feed's screen is gone when the reply to its load-more comes
        org.robolectric.android.controller.ActivityController<HomeMainActivity> gone = Robolectric.buildActivity(HomeMainActivity.class).setup();
        // This home screen is built through its controller so that `loadOutThenGone` can drive the
        // list and end the activity while a load-more reply is still outstanding.
        LoadListView questions = gone.get().findViewById(R.id.title_listview);
        waitUntil(() -> shows(questions, "我自己的问题"));
        TestSupport.loadOutThenGone(gone, questions);
    }

    /**
     * Inflates every row anew (convertView null) and returns the first adapter position whose
     * visible texts contain `part`. If no row matches, it throws `AssertionError`, so the test
     * fails and names the missing text. Positions come from `list.getAdapter()`, the same adapter
     * `performItemClick` goes through, so they can be passed straight to it.
     */
    static int position(ListView list, String part) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String text : TestSupport.visibleTexts(list.getAdapter().getView(i, null, list))) {
                if (text.contains(part)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row shows " + part);
    }

    /**
     * Each call inflates a new view from the adapter instead of returning the on-screen child, so
     * clicks reach the listeners the adapter sets on that view.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Swipes the row at position (a child of the list) to the left and taps its first menu button. */
    static void swipeAndDelete(XListView list, int childIndex) {
        View child = list.getChildAt(childIndex);
        // The gesture runs along the vertical middle of the chosen child.
        float y = child.getTop() + child.getHeight() / 2f;
        // The gesture starts 10 px inside the list's right edge.
        float x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 10 ms apart, carry the finger 400 px to the left over 100 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        // The finger lifts at the last move's x, 20 ms later, so the gesture ends as a swipe
        // rather than a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // The menu button is looked up by its text inside the same child that was swiped.
        AskTest.findText(child, "删除").performClick();
    }

    @Test
    public void myQuestionsAnswersAndCollectionOpenAndSwipeToDelete() throws Exception {
        String other = AngelChatTest.otherUser("list-asker");
        int theirs = question(other, "别人的问题", 0);
        String token = StartTest.loggedIn("list-owner");
        int mine = question(token, "我的问题一", 0);
        answer(token, theirs, "我的回答");
        api("user", "model=addfav&id=" + theirs + "&auth_token=" + token);

        // The `WENDA` extra opens the question-and-answer manager. Its three rows each start an
        // intent, captured in click order and reused below to build the three lists.
        ManagerActivity manager = open(ManagerActivity.class, new Intent().putExtra("MANAGER", "WENDA"));
        manager.findViewById(R.id.activity_manager_rl1).performClick();
        Intent asks = shadowOf(manager).getNextStartedActivity();
        // Only the first intent's `FROM` extra is checked. The other two intents are passed on
        // unchanged.
        assertEquals(34, asks.getIntExtra("FROM", 0));
        manager.findViewById(R.id.activity_manager_rl2).performClick();
        Intent answers = shadowOf(manager).getNextStartedActivity();
        manager.findViewById(R.id.activity_manager_rl3).performClick();
        Intent kept = shadowOf(manager).getNextStartedActivity();

        // Each list activity is built from the manager's own intent, so it receives exactly the
        // extras the manager set.
        XListViewActivity myAsks = Robolectric.buildActivity(XListViewActivity.class, asks).setup().get();
        XListView list = myAsks.findViewById(R.id.activity_xlist_view);
        waitUntil(() -> shows(list, "我的问题一"));
        // The user has one question, and position 1 holds it, as the `ASK_ID` check shows. Child
        // index 1 is swiped next for the same row.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(myAsks).getNextStartedActivity();
        assertEquals(mine, detail.getIntExtra("ASK_ID", 0));
        swipeAndDelete(list, 1);
        waitUntil(() -> !shows(list, "我的问题一"));
        // The swipe deletes the question on the server too: viewing it afterwards returns errcode
        // 404.
        assertEquals(404, api("ask", "model=view&ask_id=" + mine).getInt("errcode"));

        XListViewActivity myAnswers = Robolectric.buildActivity(XListViewActivity.class, answers).setup().get();
        XListView answerList = myAnswers.findViewById(R.id.activity_xlist_view);
        waitUntil(() -> shows(answerList, "我的回答"));
        swipeAndDelete(answerList, 1);
        waitUntil(() -> !shows(answerList, "我的回答"));

        XListViewActivity myKept = Robolectric.buildActivity(XListViewActivity.class, kept).setup().get();
        XListView keptList = myKept.findViewById(R.id.activity_xlist_view);
        waitUntil(() -> shows(keptList, "别人的问题"));
        swipeAndDelete(keptList, 1);
        waitUntil(() -> !shows(keptList, "别人的问题"));
        // Removing the kept question empties the favourites list, and the earlier answer deletion
        // brought the question's replycount back to 0.
        assertEquals(0, api("user", "model=getfav&auth_token=" + token).getJSONArray("list").length());
        assertEquals(0, api("ask", "model=view&ask_id=" + theirs).getJSONObject("info").getInt("replycount"));
    }

    @Test
    public void noticesOpenTheChatRoomForAnswersAndTheDetailOtherwise() throws Exception {
        String answerer = StartTest.loggedIn("notice-answerer");
        String token = StartTest.loggedIn("notice-asker");
        int askId = question(token, "有通知的问题", 0);
        answer(answerer, askId, "这是一条回答");
        // The question has a single answer, so relist entry 0 is the answer that gets adopted.
        int answerId = api("ask", "model=relist&ask_id=" + askId).getJSONArray("list").getJSONObject(0).getInt("id");
        api("ask", "model=adoptall&ids=" + answerId + "&ask_id=" + askId + "&auth_token=" + token);

        GcMessageActivity notices = open(GcMessageActivity.class, new Intent());
        ListView list = notices.findViewById(R.id.wait_help_listview);
        waitUntil(() -> shows(list, "回答了你的问题"));
        TestSupport.pullsEndWhileBusyAndOffline(notices.findViewById(R.id.wait_help_frame), (LoadListView) list);
        // The answer notice opens the chat room and not the question detail.
        list.performItemClick(null, position(list, "回答了你的问题"), 0);
        assertEquals(ChatRoomActivity.class.getName(), next(notices));

        // Logging in again switches the stored session to the answerer. The next notice screen
        // therefore loads the answerer's notices, including the adoption.
        StartTest.loggedIn("notice-answerer");
        GcMessageActivity mine = open(GcMessageActivity.class, new Intent());
        ListView adopted = mine.findViewById(R.id.wait_help_listview);
        waitUntil(() -> shows(adopted, "采纳了你的答案"));
        adopted.performItemClick(null, position(adopted, "采纳了你的答案"), 0);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(ProblemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(askId, detail.getIntExtra("ASK_ID", 0));
    }

    @Test
    public void anAnswererOpensAFollowUpNoticeOnTheirThread() throws Exception {
        String asker = AngelChatTest.otherUser("follow-asker");
        int askId = question(asker, "要追问的问题", 0);
        answer(AngelChatTest.otherUser("other-answerer"), askId, "别人的回答");
        String answerer = StartTest.loggedIn("follow-answerer");
        answer(answerer, askId, "我的第一次回答");
        // Relist entry 1 is expected to be this user's answer, the second one posted. The
        // follow-up below attaches to it through comm_id with infotype 3.
        int thread = api("ask", "model=relist&ask_id=" + askId).getJSONArray("list").getJSONObject(1).getInt("id");
        api("ask", "model=addcomment&infotype=3&sound=&comm_id=" + thread + "&ask_id=" + askId + "&auth_token=" + asker
                + "&content=" + enc(enc("能再说说吗")));

        GcMessageActivity notices = open(GcMessageActivity.class, new Intent());
        ListView list = notices.findViewById(R.id.wait_help_listview);
        waitUntil(() -> shows(list, "追问了你"));
        list.performItemClick(null, position(list, "追问了你"), 0);
        ChatRoomActivity room = AskTest.started(notices, ChatRoomActivity.class);
        ListView messages = room.findViewById(R.id.chat_room_list);
        waitUntil(() -> shows(messages, "能再说说吗"));
        // The chat room shows only the thread the follow-up belongs to: the user's own answer
        // appears, and the other user's answer does not.
        assertTrue(shows(messages, "我的第一次回答"));
        assertTrue(!shows(messages, "别人的回答"));
    }

    @Test
    public void aUsersQuestionsAndAnswersListFiveAPage() throws Exception {
        String token = StartTest.loggedIn("five-a-page");
        // `loggedIn` stores the user id in shared preferences, and it is read back here to open
        // the user's own pages.
        String userid = SPUtils.get(RuntimeEnvironment.getApplication(), "userid", "").toString();
        // Six questions are posted, one more than a page of five, so a load-more has exactly one
        // row left to fetch.
        for (int i = 0; i < 6; i++) {
            question(token, "第" + i + "个问题", 0);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment asks = UserAskProblemFragment.instantiation(userid, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, asks).commitNow();
        ListView list = asks.getView().findViewById(R.id.angel_listview);
        // Five rows plus one extra adapter entry. Every count in this file keeps that +1.
        waitUntil(() -> list.getAdapter().getCount() == 5 + 1);
        // The first page holds the question posted last.
        assertTrue(shows(list, "第5个问题"));
        pagesAndRefreshes((AngeJJBaseFragment) asks, () -> {
            question(token, "第6个问题", 0);
            return "第6个问题";
        });

        Fragment answers = UserAsProblemFragment.instantiation(userid, true);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, answers).commitNow();
        // The user has no answers yet, so the answers page first shows its no-data view.
        View none = answers.getView().findViewById(R.id.angel_no_data);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        String other = AngelChatTest.otherUser("answered-asker");
        for (int i = 0; i < 6; i++) {
            answer(token, question(other, "答过的第" + i + "个", 0), "回答" + i);
        }
        ((AngeJJBaseFragment) answers).startRefresh();
        pagesAndRefreshes((AngeJJBaseFragment) answers, () -> {
            answer(token, question(other, "答过的第6个", 0), "又一个回答");
            return "答过的第6个";
        });
    }

    /**
     * The page's list shows five rows and the next five at its end; a refresh shows the first
     * page again, also after one that came while offline (addNewest puts a new first row).
     */
    private static void pagesAndRefreshes(AngeJJBaseFragment page, java.util.concurrent.Callable<String> addNewest) throws Exception {
        LoadListView list = page.getView().findViewById(R.id.angel_listview);
        waitUntil(() -> list.getAdapter().getCount() == 5 + 1);
        // Loading more adds the single remaining row (6 + 1). A refresh then goes back to the
        // first page alone (5 + 1).
        TestSupport.loadMore(list);
        waitUntil(() -> list.getAdapter().getCount() == 6 + 1);
        page.startRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 5 + 1);

        // This refresh is sent while offline. The check below shows that a later refresh still
        // loads the newest row.
        TestSupport.offline(true);
        page.startRefresh();
        TestSupport.offline(false);
        String newest = addNewest.call();
        page.startRefresh();
        waitUntil(() -> shows(list, newest));
    }

    @Test
    public void reusedQuestionAndNoticeRowsShowTheirOwnHeadImage() throws Exception {
        TestSupport.startServer();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // The template takes headimg (%s) and is_privacy (%d). The three questions are: one with a
        // head image, one private with none, and one public with none.
        String question = "{\"nickname\":\"提问者\",\"headimg\":\"%s\",\"is_privacy\":%d,\"content\":\"问题\","
                + "\"add_time\":\"2016-01-01 10:00:00\"}";
        List<JJproblem> questions = Arrays.asList(gson.fromJson(String.format(question, TestSupport.HEAD, 0), JJproblem.class),
                gson.fromJson(String.format(question, "", 1), JJproblem.class), gson.fromJson(String.format(question, "", 0), JJproblem.class));
        TestSupport.freshHead();   // an anonymous question in the feed
        View row = TestSupport.reusedRow(new ProblemAdapter(questions, context), 0, 1, false);
        // Index 1 is the private entry, and the feed shows it with `jj_unuser`.
        assertEquals(R.drawable.jj_unuser, TestSupport.shownImage(row.findViewById(R.id.problem_item_head_rimg)));
        TestSupport.freshHead();   // a kept question whose asker has no head image
        row = TestSupport.reusedRow(new CollectionAdapter(questions, context), 0, 2, true);
        // Index 2 is public but has no head image, and the collection shows it with
        // `un_login_head`.
        assertEquals(R.drawable.un_login_head, TestSupport.shownImage(row.findViewById(R.id.problem_item_head_rimg)));

        String notice = "{\"form_nickname\":\"回答者\",\"form_headimg\":\"%s\",\"is_privacy\":%d,\"title\":\"回答了你的问题\","
                + "\"content\":\"回答\",\"add_time\":\"2016-01-01 10:00:00\"}";
        List<GCMessage> notices = Arrays.asList(gson.fromJson(String.format(notice, TestSupport.HEAD, 0), GCMessage.class),
                gson.fromJson(String.format(notice, "", 1), GCMessage.class));
        TestSupport.freshHead();   // an anonymous notice
        row = TestSupport.reusedRow(new GcAdapter(notices, context), 0, 1, false);
        // The private notice at index 1 shows `jj_unuser`, just as a private question does.
        assertEquals(R.drawable.jj_unuser, TestSupport.shownImage(row.findViewById(R.id.gc_adapter_head)));
    }

    @Test
    public void labelPickerTakesAtMostThreeLabels() throws Exception {
        // Collects each list the picker hands to its callback. Its size counts how many confirms
        // actually went through.
        List<ArrayList<String>> picked = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new PopuWindoLabel(host, picked::add).showLabelWindow();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        GridView labels = dialog.findViewById(R.id.dialogtool_label_userGridView);
        View[] cells = new View[4];
        // Taps four labels, one more than the picker allows.
        for (int i = 0; i < 4; i++) {
            cells[i] = labels.getAdapter().getView(i, null, labels).findViewById(R.id.text_item);
            cells[i].performClick();
        }
        dialog.findViewById(R.id.dialogtool_label_queding).performClick();
        // Confirming with four labels chosen shows this toast and does not call the callback, so
        // `picked` stays empty until the second confirm.
        assertEquals("最多可选3个标签", ShadowToast.getTextOfLatestToast());
        // Tapping the fourth label again deselects it, leaving three chosen.
        cells[3].performClick();
        dialog.findViewById(R.id.dialogtool_label_queding).performClick();
        assertEquals(1, picked.size());
        assertEquals(3, picked.get(0).size());
        // The labels come back in tap order, so the first entry is the label in cell 0.
        assertEquals("恋爱婚姻", picked.get(0).get(0));

        // a chosen label's view, reused for a label not chosen, shows that one as not chosen
        labels.getAdapter().getView(5, cells[0], labels);
        assertFalse(cells[0].isSelected());
        cells[0].performClick();
        assertTrue(cells[0].isSelected());
    }
}
