/*
 * Covers asking: keeping a draft, choosing a bounty, picking photos through PhotoSelectorActivity,
 * posting, retrying failed uploads and posts, answering in the chat room, adopting an answer, the
 * posted question's menu, and image reuse in the chat and angel adapters. Helpers set up server
 * state through api and switch the active user with StartTest.loggedIn. Tests therefore log in
 * again as the right user before opening each screen. Screens opened by another screen are taken
 * with started, and results go back through receiveResult. Asynchronous work is awaited by polling
 * with waitUntil.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.activity.AskActivity;
import com.dalrolix.jingjing.activity.ChatRoomActivity;
import com.dalrolix.jingjing.activity.ProblemDetailActivity;
import com.dalrolix.jingjing.activity.ProblemEditActivity;
import com.dalrolix.jingjing.adapter.ChatRoomAdapter;
import com.dalrolix.jingjing.adapter.PrbEditAdapter;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.ChatMessage;
import com.dalrolix.jingjing.entity.SimpleAngel;
import com.photoselector.ui.PhotoSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asking with photos and a bounty, the question after posting, answering in the chat room, adopting. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /** Gives the logged-in user coin through a paid order and logs in again so the profile has it. */
    static String withCoins(String account, int coin) throws Exception {
        String token = StartTest.loggedIn(account);
        // Creates a coin order for the amount, then sends a paid notification with the same order
        // id and total. For example, coin 50 makes one order that is reported as paid with
        // total_fee 50.
        String order = api("user", "model=savecoinlog&act=3&coin=" + coin + "&auth_token=" + token).getString("orderid");
        api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + order + "&total_fee=" + coin);
        return StartTest.loggedIn(account);
    }

    /**
     * Writes a small text file into external storage's DCIM folder so the photo selector can list
     * it; the bytes are not a real image, and an existing file of the same name is overwritten.
     */
    static File picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("picture " + name).getBytes());
        }
        return file;
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row give two
        // different screens; if nothing was started, the intent is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The item of the newest shown menu dialog; a loading dialog may come after the menu. */
    static View menuItem(int id) {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so the menu is found even when a loading
        // dialog was shown after it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View item = shown.get(i).findViewById(id);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no menu shows " + id);
    }

    /**
     * Only the status code is read; the body is never consumed.
     */
    static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return connection.getResponseCode();
    }

    @Test
    public void askWithPhotosAndBountyThenAnswerInTheChatRoomAndAdopt() throws Exception {
        picture("first.png");
        picture("second.png");
        // The asker starts with 50 coins; after the 20 bounty goes to the answerer, 30 are left,
        // as the check near the end expects.
        String askerToken = withCoins("asker", 50);

        // the draft stays when the screen closes and comes back when it opens again
        ActivityController<AskActivity> draft = Robolectric.buildActivity(AskActivity.class).setup();
        ((EditText) draft.get().findViewById(R.id.content)).setText("草稿里的问题");
        // The full teardown runs the close path where the draft is kept, so the next AskActivity
        // can restore it.
        draft.pause().stop().destroy();
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        assertEquals("草稿里的问题", ((EditText) ask.findViewById(R.id.content)).getText().toString());

        EditText content = ask.findViewById(R.id.content);
        // Content of only a space is refused with a toast.
        content.setText(" ");
        ask.findViewById(R.id.tab_title_tv2).performClick();
        assertEquals("输入的内容为空", ShadowToast.getTextOfLatestToast());
        content.setText("工作三年了，职业规划该怎么做？");

        ask.findViewById(R.id.score_panel).performClick();
        // The score panel adds its grid asynchronously, so the test waits for the view to exist.
        waitUntil(() -> ask.findViewById(R.id.fragment_score_grid) != null);
        GridView amounts = ask.findViewById(R.id.fragment_score_grid);
        // The tile at position 2 sets the bounty shown as 20.
        amounts.getAdapter().getView(2, null, amounts).findViewById(R.id.fragment_score_btn).performClick();
        assertEquals("20", text(ask, R.id.score_view));
        // an amount too long for a number is refused
        amounts.getAdapter().getView(5, null, amounts).findViewById(R.id.fragment_score_btn).performClick();
        tooLongAnAmount();

        choosePhotos(ask, "first.png", "second.png");

        // The ask_niming toggle is what makes the server record is_privacy as 1 below.
        ask.findViewById(R.id.ask_niming).performClick();
        ask.findViewById(R.id.tab_title_tv2).performClick();
        // Posting is asynchronous, and it ends by starting the posted question screen.
        waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        ProblemEditActivity posted = started(ask, ProblemEditActivity.class);
        // The posted question's header shows the 20 bounty.
        waitUntil(() -> text(posted, R.id.promlem_item_coin).contains("20"));
        assertTrue(ask.isFinishing());

        JSONObject mine = api("ask", "model=userlist&ps=10&pageindex=1&auth_token=" + askerToken
                + "&userid=" + SPUtils.get(ask, "userid", ""));
        // Index 0 of the asker's list is taken as the question just posted.
        int askId = mine.getJSONArray("list").getJSONObject(0).getInt("ask_id");
        JSONObject question = api("ask", "model=view&ask_id=" + askId).getJSONObject("info");
        assertEquals(20, question.getInt("coin"));
        assertEquals(1, question.getInt("is_privacy"));
        // The first server label is expected to be 职业规划, a term that appears in the question text.
        assertEquals("职业规划", question.getJSONArray("labellist").getString(0));
        assertEquals(2, question.getJSONArray("photolist").length());
        // The first photo URL must be served with HTTP 200, which proves the upload reached the
        // server.
        assertEquals(200, status(question.getJSONArray("photolist").getString(0)));

        // another user answers in the chat room
        StartTest.loggedIn("answerer");
        ProblemDetailActivity detail = Robolectric.buildActivity(ProblemDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProblemDetailActivity.class).putExtra("ASK_ID", askId)).setup().get();
        waitUntil(() -> shows(detail.findViewById(R.id.activity_probdetail_lsview), "职业规划该怎么做"));
        detail.findViewById(R.id.activity_probdetail_answer).performClick();
        ChatRoomActivity room = started(detail, ChatRoomActivity.class);
        // The input menu becomes visible once the room has loaded, and only then can a message be
        // sent.
        waitUntil(() -> room.findViewById(R.id.input_menu).getVisibility() == View.VISIBLE);
        ((EditText) room.findViewById(R.id.et_sendmessage)).setText("先想清楚想成为什么样的人");
        room.findViewById(R.id.btn_send).performClick();
        ListView thread = room.findViewById(R.id.chat_room_list);
        waitUntil(() -> shows(thread, "先想清楚想成为什么样的人"));

        // the asker sees the answer and adopts it: the bounty goes to the answerer
        askerToken = StartTest.loggedIn("asker");
        ProblemDetailActivity own = Robolectric.buildActivity(ProblemDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProblemDetailActivity.class).putExtra("ASK_ID", askId)).setup().get();
        ListView answers = own.findViewById(R.id.activity_probdetail_lsview);
        waitUntil(() -> answers.getAdapter().getCount() > 1 && shows(answers, "先想清楚想成为什么样的人"));
        // Position 1 is the first answer row; the wait above ensures it exists.
        View row = answers.getAdapter().getView(1, null, answers);
        row.findViewById(R.id.prb_ans_caina).performClick();
        own.findViewById(R.id.activity_probdetail_answer).performClick();
        // Marking the answer and pressing the answer button opens the confirm dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_answer_canna_sure).performClick();
        waitUntil(() -> api("ask", "model=view&ask_id=" + askId).getJSONObject("info").getInt("is_end") == 1);
        // 50 − 20 leaves the asker 30 coins, and the answerer's ketixian balance is 20.
        assertEquals(30, api("user", "model=getcoin&auth_token=" + askerToken).getInt("coin"));
        String answererToken = StartTest.loggedIn("answerer");
        assertEquals(20, api("user", "model=getcoin&auth_token=" + answererToken).getInt("ketixian"));
    }

    /** Types an amount too long for a number into the custom amount dialog: it is refused. */
    private static void tooLongAnAmount() {
        // 99999999999 is above the Java int maximum of 2147483647, and the dialog must refuse it
        // with a toast; it is dismissed afterwards so later getLatestDialog calls do not find it.
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.dialogtool_input_name_nicheng)).setText("99999999999");
        custom.findViewById(R.id.dialogtool_input_name_quding).performClick();
        assertEquals("输入有效金额", ShadowToast.getTextOfLatestToast());
        custom.dismiss();
    }

    /** Picks the pictures named from the gallery through the ask screen's add tile. */
    static void choosePhotos(AskActivity ask, String... names) throws Exception {
        ask.findViewById(R.id.take_photo_button).performClick();
        // The photo fragment is added asynchronously.
        waitUntil(() -> ask.findViewById(R.id.fragment_photo_attachment_gridview) != null);
        GridView photos = ask.findViewById(R.id.fragment_photo_attachment_gridview);
        android.widget.ImageView add = AngelPartsTest.row(photos, 0).findViewById(R.id.image);
        // Position 0 is the add tile; the wait lets its image load before the tile is clicked.
        waitUntil(() -> add.getDrawable() != null);   // the add tile, "drawable://2130838257"
        photos.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_by_local).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivity();
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        // The selector's list is found by walking the view tree; its adapter items are file path
        // strings.
        ListView list = findList(selector.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String path = (String) list.getAdapter().getItem(i);
            for (String name : names) {
                // Matching on "/" + name stops a name from matching a longer file name;
                // "first.png" does not select ".../notfirst.png".
                if (path.endsWith("/" + name)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        findText(selector.getWindow().getDecorView(), "完成").performClick();
        // The selector's result goes back to the ask screen paired with the pick intent; the photo
        // counter must then equal the number of names, for example "2".
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        waitUntil(() -> String.valueOf(names.length).equals(text(ask, R.id.ask_photo_info_icon)));
    }

    @Test
    public void aFailedUploadOrPostCanBeSentAgainAndAFailedPostKeepsTheDraft() throws Exception {
        File photo = picture("again.png");
        String token = StartTest.loggedIn("retrying-asker");
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        ((EditText) ask.findViewById(R.id.content)).setText("上传失败后再发一次");
        choosePhotos(ask, "again.png");

        // the picture is gone when it is to be uploaded: nothing is posted
        assertTrue(photo.delete());
        ask.findViewById(R.id.tab_title_tv2).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        waitUntil(() -> !sending.isShowing());
        // it is back, but the server refuses the post
        picture("again.png");
        // An invalid auth key makes the server refuse the post, which shows a toast starting with
        // 发布失败.
        SPUtils.put(ask, "auth_key", "expired");
        ShadowToast.reset();
        ask.findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("发布失败"));
        // the third time it goes through, with the one photo once
        SPUtils.put(ask, "auth_key", token);
        ask.findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        JSONObject mine = api("ask", "model=userlist&ps=1&pageindex=1&auth_token=" + token + "&userid=" + SPUtils.get(ask, "userid", ""));
        int askId = mine.getJSONArray("list").getJSONObject(0).getInt("ask_id");
        // Exactly one photo in photolist shows the retries did not upload it twice.
        assertEquals(1, api("ask", "model=view&ask_id=" + askId).getJSONObject("info").getJSONArray("photolist").length());

        // a post the server refuses keeps its draft for the next time
        ActivityController<AskActivity> refused = Robolectric.buildActivity(AskActivity.class).setup();
        ((EditText) refused.get().findViewById(R.id.content)).setText("没发出去的问题");
        // The test relies on the stored key being shared, so setting it through the first screen's
        // context affects the refused screen too.
        SPUtils.put(ask, "auth_key", "expired");
        ShadowToast.reset();
        refused.get().findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("发布失败"));
        SPUtils.put(ask, "auth_key", token);
        // The key is restored before teardown; destroying the refused screen must keep its draft
        // for the next AskActivity.
        refused.pause().stop().destroy();
        AskActivity next = Robolectric.buildActivity(AskActivity.class).setup().get();
        assertEquals("没发出去的问题", ((EditText) next.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void reusedChatAndAngelRowsShowTheirOwnImages() throws Exception {
        // Starts the test server for the adapters' image loads.
        TestSupport.startServer();
        android.content.Context context = RuntimeEnvironment.getApplication();
        java.util.List<ChatMessage> messages = new java.util.ArrayList<>();
        // Four messages: the first two are left image messages and the last two right text
        // messages, and the URLs alternate between a head image and empty.
        for (String url : new String[]{TestSupport.HEAD, "", TestSupport.HEAD, ""}) {
            ChatMessage message = new ChatMessage();
            message.setType(messages.size() < 2 ? ChatRoomAdapter.VALUE_LEFT_IMAGE : ChatRoomAdapter.VALUE_RIGHT_TEXT);
            message.setValue("消息");
            message.setHeadurl(url);
            message.setImgurl(url);
            messages.add(message);
        }
        ChatRoomAdapter chat = new ChatRoomAdapter(context, messages, null);
        TestSupport.freshHead();   // a picture message, then one with no picture
        // Row 0's view is reused for row 1, which has an empty URL; shownImage must give 0 rather
        // than row 0's picture.
        View row = TestSupport.reusedRow(chat, 0, 1, true);
        assertEquals(0, TestSupport.shownImage(row.findViewById(R.id.iv_left_img_chat_image)));
        TestSupport.freshHead();   // the user's own message with a head image, then one without
        row = TestSupport.reusedRow(chat, 2, 3, true);
        // A reused right text row whose head URL is empty must show the un_login_head placeholder.
        assertEquals(R.drawable.un_login_head, TestSupport.shownImage(row.findViewById(R.id.iv_right_txt_chat_head)));

        // the angels a posted question went to
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The first angel has a fresh head URL, and the second an empty one.
        PrbEditAdapter angels = new PrbEditAdapter(new java.util.ArrayList<>(java.util.Arrays.asList(
                gson.fromJson("{\"userid\":\"1\",\"headimg\":\"" + TestSupport.freshHead() + "\"}", SimpleAngel.class),
                gson.fromJson("{\"userid\":\"2\",\"headimg\":\"\"}", SimpleAngel.class))), context);
        // A RecyclerView with a layout manager serves as the parent for onCreateViewHolder.
        android.support.v7.widget.RecyclerView parent = new android.support.v7.widget.RecyclerView(context);
        parent.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(context));
        PrbEditAdapter.ViewHolder cell = angels.onCreateViewHolder(parent, 0);
        // Binding one holder to both angels in turn must leave the empty-head placeholder, not the
        // first angel's picture.
        angels.onBindViewHolder(cell, 0);
        angels.onBindViewHolder(cell, 1);
        assertEquals(R.drawable.un_login_head, TestSupport.shownImage(cell.imgview));
    }

    /** Whether a row of list shows text containing part. */
    static boolean shows(ListView list, String part) {
        for (String text : texts(list)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static java.util.List<String> texts(ListView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // The adapter is checked on each pass, so a list with no adapter yet gives no texts and
        // shows returns false, which lets waitUntil keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(TestSupport.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A question posted on the server alone, as another phone would (content encoded as the app does); its ask_id. */
    static int question(String token, String content, int coin) throws Exception {
        // The content is encoded twice with AngelChatTest.enc; the question has no privacy flag
        // and no sound or photos.
        return api("ask", "model=addask&auth_token=" + token + "&coin=" + coin + "&is_privacy=0&sound=&photolist=&content="
                + AngelChatTest.enc(AngelChatTest.enc(content))).getInt("ask_id");
    }

    static ProblemDetailActivity detail(int askId, String content) throws Exception {
        // Opens the question's detail and returns only once its list shows the given content.
        ProblemDetailActivity detail = Robolectric.buildActivity(ProblemDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProblemDetailActivity.class).putExtra("ASK_ID", askId)).setup().get();
        waitUntil(() -> shows(detail.findViewById(R.id.activity_probdetail_lsview), content));
        return detail;
    }

    /**
     * Native graphics mode gives real text widths, which the header width and line checks need.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // real text widths
    public void postedQuestionShowsItsAngelsAndItsMenuRaisesTheBountySharesAndDeletes() throws Exception {
        // Making another user an angel first lets the posted question show at least one angel.
        AngelChatTest.becomeAngel(AngelChatTest.otherUser("有空的天使"), "401");
        // The poster has 100 coins, enough to raise the bounty to 50 later.
        String token = withCoins("poster", 100);
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        String content = "我下个月要去参加第一次工作面试，面试总是紧张怎么办";
        ((EditText) ask.findViewById(R.id.content)).setText(content);
        ask.findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        ProblemEditActivity posted = started(ask, ProblemEditActivity.class);
        android.support.v7.widget.RecyclerView angels = posted.findViewById(R.id.psb_edit_recyclerview);
        assertTrue(angels.getAdapter().getItemCount() >= 1);
        assertEquals("poster", text(posted, R.id.problem_item_name));
        // The menu needs the header content, so the test waits until it shows.
        waitUntil(() -> text(posted, R.id.promlem_item_coin).equals(content));   // the menu waits for it
        // the header keeps the name beside the head image and the whole question below
        TextView question = posted.findViewById(R.id.promlem_item_coin);
        // Waits for a finished layout pass so widths, lines and heights are measured.
        waitUntil(() -> question.getLayout() != null && !question.isLayoutRequested());
        TextView name = posted.findViewById(R.id.problem_item_name);
        // The name is not clipped: its view is at least as wide as the measured text.
        assertTrue(name.getWidth() >= name.getPaint().measureText("poster"));
        // The last line ends at the content's length, so the whole question is shown, not cut
        // short.
        assertEquals(content.length(), question.getLayout().getLineEnd(question.getLineCount() - 1));
        assertTrue(question.getHeight() >= question.getLayout().getHeight());
        int askId = api("ask", "model=userlist&ps=1&pageindex=1&auth_token=" + token + "&userid="
                + SPUtils.get(posted, "userid", "")).getJSONArray("list").getJSONObject(0).getInt("ask_id");

        posted.findViewById(R.id.tab_title_tv2).performClick();
        // Menu item 3 opens the bounty window with its amount grid.
        menuItem(R.id.dialog_pbdetail_3).performClick();
        GridView tiles = TestSupport.latestWindow().findViewById(R.id.add_county_grid_view);
        // an amount too long for a number is refused
        tiles.getAdapter().getView(5, null, tiles).findViewById(R.id.fragment_score_btn).performClick();
        tooLongAnAmount();
        // The refused dialog was dismissed, so the menu is opened again.
        posted.findViewById(R.id.tab_title_tv2).performClick();
        menuItem(R.id.dialog_pbdetail_3).performClick();
        View bounty = TestSupport.latestWindow();
        GridView amounts = bounty.findViewById(R.id.add_county_grid_view);
        amounts.getAdapter().getView(3, null, amounts).findViewById(R.id.fragment_score_btn).performClick();
        bounty.findViewById(R.id.btn_bounty_submit).performClick();
        // After submit, the question's coin on the server becomes 50.
        waitUntil(() -> api("ask", "model=view&ask_id=" + askId).getJSONObject("info").getInt("coin") == 50);

        posted.findViewById(R.id.tab_title_tv2).performClick();
        menuItem(R.id.dialog_pbdetail_4).performClick();
        ShadowToast.reset();
        TestSupport.latestWindow().findViewById(R.id.angell_dtetails_share_report_sina).performClick();
        // The share button must report success with a toast.
        waitUntil(() -> "SINA分享成功".equals(ShadowToast.getTextOfLatestToast()));

        posted.findViewById(R.id.tab_title_tv2).performClick();
        menuItem(R.id.dialog_pbdetail_2).performClick();
        waitUntil(posted::isFinishing);
        // On the poster's own question, menu item 2 deletes it; the server then answers with
        // errcode 404.
        assertEquals(404, api("ask", "model=view&ask_id=" + askId).getInt("errcode"));
    }

    @Test
    public void othersKeepOrReportAQuestionAndTheChatRoomGoesBothWaysKeepingADraft() throws Exception {
        String askerToken = StartTest.loggedIn("room-asker");
        // A question with no bounty; the asker's id is read from preferences before the answerer
        // logs in.
        int askId = question(askerToken, "孩子不爱读书怎么办", 0);
        String askerId = SPUtils.get(RuntimeEnvironment.getApplication(), "userid", "").toString();
        String answererToken = StartTest.loggedIn("room-answerer");
        ProblemDetailActivity detail = detail(askId, "孩子不爱读书");

        detail.findViewById(R.id.tab_title_tv2).performClick();
        // For someone else's question, the same menu item 2 saves it, so the answerer's saved list
        // holds one item.
        menuItem(R.id.dialog_pbdetail_2).performClick();
        waitUntil(() -> api("user", "model=getfav&auth_token=" + answererToken).getJSONArray("list").length() == 1);
        detail.findViewById(R.id.tab_title_tv2).performClick();
        menuItem(R.id.dialog_pbdetail_3).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(askerId, report.getStringExtra("Angelid"));
        // Menu item 3 opens the report screen with the asker's id and info type "2".
        assertEquals("2", report.getStringExtra("Infotype"));

        detail.findViewById(R.id.activity_probdetail_answer).performClick();
        // The room intent is kept so the same room can be reopened later.
        Intent roomIntent = shadowOf(detail).getNextStartedActivity();
        ActivityController<ChatRoomActivity> first = Robolectric.buildActivity(ChatRoomActivity.class, roomIntent).setup();
        waitUntil(() -> first.get().findViewById(R.id.input_menu).getVisibility() == View.VISIBLE);
        ((EditText) first.get().findViewById(R.id.et_sendmessage)).setText("先陪孩子一起读");
        first.get().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> shows(first.get().findViewById(R.id.chat_room_list), "先陪孩子一起读"));
        ((EditText) first.get().findViewById(R.id.et_sendmessage)).setText("还没写完的话");
        first.pause().stop().destroy();
        ChatRoomActivity again = Robolectric.buildActivity(ChatRoomActivity.class, roomIntent).setup().get();
        waitUntil(() -> again.findViewById(R.id.input_menu).getVisibility() == View.VISIBLE);
        assertEquals("还没写完的话", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());

        // the asker opens the answer's thread and replies; the answerer then sees it
        StartTest.loggedIn("room-asker");
        ProblemDetailActivity own = detail(askId, "孩子不爱读书");
        ListView answers = own.findViewById(R.id.activity_probdetail_lsview);
        waitUntil(() -> shows(answers, "先陪孩子一起读"));
        // Clicking an answer's content opens that answer's chat thread for the asker.
        answers.getAdapter().getView(1, null, answers).findViewById(R.id.prb_ans_content).performClick();
        ChatRoomActivity askerRoom = started(own, ChatRoomActivity.class);
        waitUntil(() -> askerRoom.findViewById(R.id.input_menu).getVisibility() == View.VISIBLE
                && shows(askerRoom.findViewById(R.id.chat_room_list), "先陪孩子一起读"));
        ((EditText) askerRoom.findViewById(R.id.et_sendmessage)).setText("谢谢，我试试");
        askerRoom.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> shows(askerRoom.findViewById(R.id.chat_room_list), "谢谢，我试试"));

        StartTest.loggedIn("room-answerer");
        // The answerer reopens the same room and must see the asker's reply.
        ChatRoomActivity answererRoom = Robolectric.buildActivity(ChatRoomActivity.class, roomIntent).setup().get();
        waitUntil(() -> shows(answererRoom.findViewById(R.id.chat_room_list), "谢谢，我试试"));
    }
}
