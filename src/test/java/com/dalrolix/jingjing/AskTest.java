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
import com.dalrolix.jingjing.common.SPUtils;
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
        String order = api("user", "model=savecoinlog&act=3&coin=" + coin + "&auth_token=" + token).getString("orderid");
        api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + order + "&total_fee=" + coin);
        return StartTest.loggedIn(account);
    }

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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return connection.getResponseCode();
    }

    @Test
    public void askWithPhotosAndBountyThenAnswerInTheChatRoomAndAdopt() throws Exception {
        picture("first.png");
        picture("second.png");
        String askerToken = withCoins("asker", 50);

        // the draft stays when the screen closes and comes back when it opens again
        ActivityController<AskActivity> draft = Robolectric.buildActivity(AskActivity.class).setup();
        ((EditText) draft.get().findViewById(R.id.content)).setText("草稿里的问题");
        draft.pause().stop().destroy();
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        assertEquals("草稿里的问题", ((EditText) ask.findViewById(R.id.content)).getText().toString());

        EditText content = ask.findViewById(R.id.content);
        content.setText(" ");
        ask.findViewById(R.id.tab_title_tv2).performClick();
        assertEquals("输入的内容为空", ShadowToast.getTextOfLatestToast());
        content.setText("工作三年了，职业规划该怎么做？");

        ask.findViewById(R.id.score_panel).performClick();
        waitUntil(() -> ask.findViewById(R.id.fragment_score_grid) != null);
        GridView amounts = ask.findViewById(R.id.fragment_score_grid);
        amounts.getAdapter().getView(2, null, amounts).findViewById(R.id.fragment_score_btn).performClick();
        assertEquals("20", text(ask, R.id.score_view));

        ask.findViewById(R.id.take_photo_button).performClick();
        waitUntil(() -> ask.findViewById(R.id.fragment_photo_attachment_gridview) != null);
        GridView photos = ask.findViewById(R.id.fragment_photo_attachment_gridview);
        photos.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_by_local).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivity();
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        ListView list = findList(selector.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String path = (String) list.getAdapter().getItem(i);
            if (path.endsWith("first.png") || path.endsWith("second.png")) {
                list.performItemClick(null, i, i);
            }
        }
        findText(selector.getWindow().getDecorView(), "完成").performClick();
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        waitUntil(() -> "2".equals(text(ask, R.id.ask_photo_info_icon)));

        ask.findViewById(R.id.ask_niming).performClick();
        ask.findViewById(R.id.tab_title_tv2).performClick();
        waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        ProblemEditActivity posted = started(ask, ProblemEditActivity.class);
        waitUntil(() -> text(posted, R.id.promlem_item_coin).contains("20"));
        assertTrue(ask.isFinishing());

        JSONObject mine = api("ask", "model=userlist&ps=10&pageindex=1&auth_token=" + askerToken
                + "&userid=" + SPUtils.get(ask, "userid", ""));
        int askId = mine.getJSONArray("list").getJSONObject(0).getInt("ask_id");
        JSONObject question = api("ask", "model=view&ask_id=" + askId).getJSONObject("info");
        assertEquals(20, question.getInt("coin"));
        assertEquals(1, question.getInt("is_privacy"));
        assertEquals("职业规划", question.getJSONArray("labellist").getString(0));
        assertEquals(2, question.getJSONArray("photolist").length());
        assertEquals(200, status(question.getJSONArray("photolist").getString(0)));

        // another user answers in the chat room
        StartTest.loggedIn("answerer");
        ProblemDetailActivity detail = Robolectric.buildActivity(ProblemDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProblemDetailActivity.class).putExtra("ASK_ID", askId)).setup().get();
        waitUntil(() -> shows(detail.findViewById(R.id.activity_probdetail_lsview), "职业规划该怎么做"));
        detail.findViewById(R.id.activity_probdetail_answer).performClick();
        ChatRoomActivity room = started(detail, ChatRoomActivity.class);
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
        View row = answers.getAdapter().getView(1, null, answers);
        row.findViewById(R.id.prb_ans_caina).performClick();
        own.findViewById(R.id.activity_probdetail_answer).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_answer_canna_sure).performClick();
        waitUntil(() -> api("ask", "model=view&ask_id=" + askId).getJSONObject("info").getInt("is_end") == 1);
        assertEquals(30, api("user", "model=getcoin&auth_token=" + askerToken).getInt("coin"));
        String answererToken = StartTest.loggedIn("answerer");
        assertEquals(20, api("user", "model=getcoin&auth_token=" + answererToken).getInt("ketixian"));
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(TestSupport.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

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
}
