/*
 * Robolectric tests for the settings, logout, third-party binding, phone binding and feedback
 * screens, run against a test server. Every test first logs a user in through StartTest.loggedIn,
 * which also starts that server. The helpers open an activity through its full lifecycle, read a
 * TextView's text and wait for the latest toast. A fake SMS provider returns the rows a test
 * inserts, newest first, so the phone screen can read the code the server printed. The tests share
 * static state: toasts, dialogs, the queue of started activities and the provider's rows.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.activity.BindingPhoneActivity;
import com.dalrolix.jingjing.activity.FeedbackActivity;
import com.dalrolix.jingjing.activity.SettingActivity;
import com.dalrolix.jingjing.activity.SplashActivity;
import com.dalrolix.jingjing.activity.ThirdBindingActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.main.HomeMainActivity;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Settings, logout, third-party and phone binding, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the activity with an explicit Intent naming its own class, drives it through setup
     * and returns the live instance, so views can be found and clicked at once.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Assumes the id belongs to a TextView, or a subclass such as a button, and returns its
     * current text as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Some replies arrive asynchronously, so this waits until any toast exists and returns the
     * text of the most recent one. An older toast already satisfies the wait, which is why the
     * tests call ShadowToast.reset before an action whose toast they want to read.
     */
    static String latestToast() throws Exception {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsShowTheVersionStoreTheSwitchesAndCheckForUpdates() throws Exception {
        StartTest.loggedIn("setting-user");
        SettingActivity settings = open(SettingActivity.class);
        assertEquals("V1.0", text(settings, R.id.activity_personalcenter_main_txtversion));
        // A freshly logged-in user starts with the message sound on.
        assertTrue(DemoHelper.getInstance().getModel().getSettingMsgSound());

        // Each click flips one switch: sound, then vibrate. The speaker switch is never touched,
        // so it must still read true below.
        settings.findViewById(R.id.voice_rl).performClick();
        settings.findViewById(R.id.activity_personalcente_setting_zhengdong).performClick();
        PreferenceManager.init(RuntimeEnvironment.getApplication());   // as after a restart
        // After the model is re-initialised, the flipped values must still hold, so the switches
        // were stored and not only held in memory.
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgSound());
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgVibrate());
        assertTrue(DemoHelper.getInstance().getModel().getSettingMsgSpeaker());

        settings.findViewById(R.id.activity_personalcenter_main_layoutupdate).performClick();
        // The update check is expected to report that the app is already up to date.
        assertEquals("当前已是最新版本", latestToast());
    }

    /**
     * Opens home before settings so the test can check that logout finishes home as well. It then
     * taps logout, presses the dialog button given by its id and waits for settings to finish.
     * Both choices must leave the user logged out.
     */
    private static void logoutThrough(int choice) throws Exception {
        HomeMainActivity home = open(HomeMainActivity.class);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.activity_personalcenterset_main_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        waitUntil(settings::isFinishing);
        assertTrue(home.isFinishing());
        assertFalse(DemoHelper.getInstance().isLoggedIn());
    }

    @Test
    public void logoutEndsTheSessionAndStartsOverWhileCloseOnlyCloses() throws Exception {
        String token = StartTest.loggedIn("leaving-user");
        // Empties the queue of started activities left by the login, so the next intent read is
        // the one that logout starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        logoutThrough(R.id.dialogtool_logout_tuichu);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The server must now reject the old token with 401.
        assertEquals(401, api("user", "model=myinfo&auth_token=" + token).getInt("errcode"));

        StartTest.loggedIn("leaving-user");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        logoutThrough(R.id.dialogtool_logout_guanbi);
        // The close choice ends the session but starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Treats the latest dialog as an AlertDialog with an android.R.id.edit field, types the
     * account into it and presses the positive button. This is the sign-in the binding screen
     * shows for a third-party account.
     */
    private static void signIn(String account) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(account);
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thirdPartyAccountsBindOnceAndUnbind() throws Exception {
        StartTest.loggedIn("carol");
        ThirdBindingActivity binding = open(ThirdBindingActivity.class);
        // The login went through QQ, so QQ starts bound and WeChat unbound; each label names the
        // action the button offers.
        assertEquals("解除QQ绑定", text(binding, R.id.activity_personalcente_binding_qq));
        assertEquals("绑定微信", text(binding, R.id.activity_personalcente_binding_weixin));
        binding.findViewById(R.id.activity_personalcente_binding_weixin).performClick();
        signIn("carol-wx");
        assertEquals("绑定成功", latestToast());
        assertEquals("解除微信绑定", text(binding, R.id.activity_personalcente_binding_weixin));

        // the same WeChat account can't be bound to another user
        StartTest.loggedIn("dave");
        // Cleared so latestToast waits for dave's bind result and does not return carol's earlier
        // toast.
        ShadowToast.reset();
        binding = open(ThirdBindingActivity.class);
        binding.findViewById(R.id.activity_personalcente_binding_weixin).performClick();
        signIn("carol-wx");
        assertEquals("该账号已绑定其他用户", latestToast());
        // The rejected bind leaves the stored WeChat flag at "0".
        assertEquals("0", SPUtils.get(binding, "isweixin", ""));

        // dave's own QQ account unbinds after the confirmation
        ShadowToast.reset();
        binding.findViewById(R.id.activity_personalcente_binding_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogtool_unwrap_quding).performClick();
        assertEquals("解绑成功", latestToast());
        assertEquals("绑定QQ", text(binding, R.id.activity_personalcente_binding_qq));
        // The stored token is used to ask the server directly, so the unbinding is checked on the
        // server and not only in the UI.
        String token = SPUtils.get(binding, "auth_key", "").toString();
        assertEquals(0, api("user", "model=myinfo&auth_token=" + token).getInt("isqq"));
    }

    /** The SMS inbox: rows added by the test, newest last. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static, so the rows are shared by every provider instance and every test in the same
         * JVM. Each row holds id, sender, time and body.
         */
        static final MatrixCursor ROWS = new MatrixCursor(new String[]{"_id", "address", "date", "body"});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and order, and copies the rows in reverse as
            // strings. For example, rows inserted as 1, 2, 3 come back as 3, 2, 1, so a reader
            // taking the first row gets the newest message.
            MatrixCursor newestFirst = new MatrixCursor(ROWS.getColumnNames());
            for (int i = ROWS.getCount() - 1; i >= 0; i--) {
                ROWS.moveToPosition(i);
                newestFirst.addRow(new Object[]{ROWS.getString(0), ROWS.getString(1), ROWS.getString(2), ROWS.getString(3)});
            }
            return newestFirst;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the current row count plus one, so the first row gets 1. The date is the
            // current time in milliseconds, stored as a string.
            ROWS.addRow(new Object[]{ROWS.getCount() + 1, values.getAsString("address"),
                    String.valueOf(System.currentTimeMillis()), values.getAsString("body")});
            // Notifies observers on the given uri, so a screen watching the inbox reacts to the
            // new message.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneBindsWithTheTextedCodeWhichTheSmsFillsIn() throws Exception {
        StartTest.loggedIn("erin");
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        BindingPhoneActivity phone = open(BindingPhoneActivity.class);
        assertEquals("绑定手机号", text(phone, R.id.activity_common_title));
        EditText number = phone.findViewById(R.id.personal_center_binding_phone_haoma);
        // Ten digits, so the number is rejected with a toast before any request is sent.
        number.setText("2380013800");
        phone.findViewById(R.id.personal_center_binding_phone_yanzhen).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Builds an 11-digit number from 139 plus eight zero-padded digits taken from the clock.
        // For example, a nanoTime ending in 00012345 gives 13900012345, so runs are unlikely to
        // reuse a number that is already bound.
        String mobile = String.format("139%08d", Math.abs(System.nanoTime()) % 100000000);
        number.setText(mobile);
        phone.findViewById(R.id.personal_center_binding_phone_yanzhen).performClick();
        final String sent = mobile;
        // Waits until the server's gateway has printed the message for this number.
        waitUntil(() -> smsFor(sent) != null);
        ContentValues sms = new ContentValues();
        sms.put("address", "10690000000000");
        sms.put("body", "这是晶晶的短信。" + smsFor(mobile));   // the code follows the phrase's 是, not the first one
        phone.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        EditText code = phone.findViewById(R.id.personal_center_binding_phone_yanzhenma);
        // The screen fills in the code on its own once the inbox changes; the test expects exactly
        // six digits.
        waitUntil(() -> code.getText().length() == 6);
        // The filled code must be the one after 验证码是 in the server's message.
        assertTrue(smsFor(mobile).contains("验证码是" + code.getText()));

        phone.findViewById(R.id.personal_center_binding_phone_yanzhen_queding).performClick();
        waitUntil(phone::isFinishing);
        // The bound number is stored locally as well as sent.
        assertEquals(mobile, SPUtils.get(phone, "phone", ""));
        BindingPhoneActivity again = open(BindingPhoneActivity.class);
        assertEquals("更换手机号", text(again, R.id.activity_common_title));
        assertEquals("当前绑定的手机号：" + mobile, text(again, R.id.personal_center_binding_phone_curr_number));

        // a code asked for twice adds one listener on the inbox
        java.util.function.IntSupplier listeners = () -> shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Uri.parse("content://sms/")).size();
        // Counts the observers on the inbox before the code is asked for twice.
        int before = listeners.getAsInt();
        ((EditText) again.findViewById(R.id.personal_center_binding_phone_haoma)).setText("13900000000");
        again.findViewById(R.id.personal_center_binding_phone_yanzhen).performClick();
        again.findViewById(R.id.personal_center_binding_phone_yanzhen).performClick();
        // Two requests may register only one new observer.
        assertEquals(before + 1, listeners.getAsInt());
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));   // both replies are in
    }

    /** The body of the last SMS that the server's gateway sent to phone. */
    private static String smsFor(String phone) {
        // Scans the server output from the end, so the latest message to the number wins. It
        // returns the text after the "SMS to <phone>: " prefix, or null if no message has been
        // sent yet.
        List<String> output = TestSupport.serverOutput();
        for (int i = output.size() - 1; i >= 0; i--) {
            if (output.get(i).startsWith("SMS to " + phone + ": ")) {
                return output.get(i).substring(("SMS to " + phone + ": ").length());
            }
        }
        return null;
    }

    @Test
    public void feedbackIsSentAndListed() throws Exception {
        StartTest.loggedIn("frank");
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The notice shown when there is no feedback; it becomes visible once the first load
        // returns empty.
        TextView none = feedback.findViewById(R.id.activity_personal_center_feedback_no);
        waitUntil(() -> none.getVisibility() == android.view.View.VISIBLE);

        feedback.findViewById(R.id.activity_personal_center_feedback_fasong).performClick();
        // An empty message is rejected at once with a toast, without waiting for the server.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.activity_personal_center_feedback_edit)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.activity_personal_center_feedback_fasong).performClick();
        ListView list = feedback.findViewById(R.id.activity_personal_center_feedback_listview);
        // Waits until the list has an adapter holding exactly the one message just sent.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(android.view.View.GONE, none.getVisibility());
        assertEquals("希望增加夜间模式", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.personalcenter_feedback_adapter_fankui_neirong)).getText().toString());
    }
}
