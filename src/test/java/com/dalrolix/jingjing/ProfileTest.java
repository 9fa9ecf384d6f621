/*
 * Robolectric tests for the profile card, the head image pick, crop and upload, about me with work
 * and study entries, the photo album, and the angel application with its rejection screen. Child
 * screens opened for a result go through answer, which starts the child, lets a lambda fill and
 * finish it, and returns its result to the parent. pickAndCrop registers a crop handler so that
 * the pick goes on to a crop request, and cropped writes the file that request named. Every change
 * is checked on screen, and where it applies in SPUtils and on the server through me.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.AngelPartsTest.row;
import static com.dalrolix.jingjing.AskTest.started;
import static com.dalrolix.jingjing.SettingsTest.latestToast;
import static com.dalrolix.jingjing.SettingsTest.open;
import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrolix.jingjing.activity.AboutMeAndWorkStudyActivity;
import com.dalrolix.jingjing.activity.AddServiceActivity;
import com.dalrolix.jingjing.activity.CompanyChooseActivity;
import com.dalrolix.jingjing.activity.CompanyPositionActivity;
import com.dalrolix.jingjing.activity.PersonalCenterApplyAngle;
import com.dalrolix.jingjing.activity.PersonalCenterApplyAudit;
import com.dalrolix.jingjing.activity.PersonalCenterChangePhotos;
import com.dalrolix.jingjing.activity.PersonalCenter_test;
import com.dalrolix.jingjing.activity.SettingAboutMeActivity;
import com.dalrolix.jingjing.activity.StudyEditorActivity;
import com.dalrolix.jingjing.activity.TagActivity;
import com.dalrolix.jingjing.activity.WorkEditorActivity;
import com.dalrolix.jingjing.adapter.WASAdapter;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.WorkAndStudyBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The profile card, about me with work and study, the photo album, and applying as an angel. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads the user's current info from the server with the given token.
     */
    private static JSONObject me(String token) throws Exception {
        return api("user", "model=myinfo&auth_token=" + token);
    }

    /** Opens what from started for a result, lets fill finish it, and hands its result back. */
    private static <T extends Activity> T answer(Activity from, Class<T> type, java.util.function.Consumer<T> fill) {
        // Peeks so that the request survives started, which takes the child from the queue. The
        // same intent must go to receiveResult so the parent receives the result for that request.
        Intent request = shadowOf(from).peekNextStartedActivity();
        T child = started(from, type);
        fill.accept(child);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void profileCardChangesNameCompanyAndPositionOnTheServer() throws Exception {
        String token = StartTest.loggedIn("card-user");
        PersonalCenter_test card = open(PersonalCenter_test.class);
        assertEquals(me(token).getString("nickname"), text(card, R.id.act_personal_center_nickname));

        // an empty name only closes the dialog
        assertFalse(rename(card, " ").isShowing());
        assertEquals("card-user", me(token).getString("nickname"));

        rename(card, "晶晶用户");
        waitUntil(() -> "晶晶用户".equals(text(card, R.id.act_personal_center_nickname)));
        assertEquals("晶晶用户", me(token).getString("nickname"));
        assertEquals("晶晶用户", SPUtils.get(card, "nickname", ""));

        // a name the server refuses, or one not sent for want of a network, is not taken up when a
        // later change (the sex) comes back
        SPUtils.put(card, "auth_key", "expired");
        rename(card, "被拒的名字");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("发布出错"));
        SPUtils.put(card, "auth_key", token);
        otherSexKeepsTheName(card, token);
        // Offline only around the rename, so that request never leaves while the following sex
        // change does.
        TestSupport.offline(true);
        rename(card, "没发出的名字");
        TestSupport.offline(false);
        otherSexKeepsTheName(card, token);

        card.findViewById(R.id.act_personal_center_work_rl).performClick();
        // The company screen saves with tab_title_tv2. Its text must then appear on the card and
        // be stored on the server.
        answer(card, CompanyChooseActivity.class, choose -> {
            type(choose, R.id.company_et, "星辰科技");
            choose.findViewById(R.id.tab_title_tv2).performClick();
        });
        waitUntil(() -> "星辰科技".equals(text(card, R.id.personal_company_tv)));
        assertEquals("星辰科技", me(token).getString("company"));

        // the position screen's back button hands the text back too
        card.findViewById(R.id.act_personal_center_position_rl).performClick();
        answer(card, CompanyPositionActivity.class, position -> {
            type(position, R.id.company_posotion_et, "产品经理");
            position.findViewById(R.id.activity_common_return).performClick();
        });
        waitUntil(() -> "产品经理".equals(text(card, R.id.personal_posi_tv)));
        assertEquals("产品经理", me(token).getString("pro"));

        // These two rows only have to open their screens.
        card.findViewById(R.id.act_personal_center_photo_rl).performClick();
        assertEquals(PersonalCenterChangePhotos.class.getName(), FeedListsTest.next(card));
        card.findViewById(R.id.act_personal_center_aboutme_rl).performClick();
        assertEquals(AboutMeAndWorkStudyActivity.class.getName(), FeedListsTest.next(card));
    }

    /**
     * Picks the sex the card is not showing, so the server value always changes and the wait can
     * tell that the reply came back. For example, if the card shows 男, the other is 女 and the nv
     * button is tapped. After the reply the name must still be the last accepted one, 晶晶用户, on the
     * card, in SPUtils and on the server.
     */
    private static void otherSexKeepsTheName(PersonalCenter_test card, String token) throws Exception {
        card.findViewById(R.id.act_personal_center_sex_rl).performClick();
        String other = "男".equals(text(card, R.id.act_personal_center_sex_tv)) ? "女" : "男";
        ShadowDialog.getLatestDialog().findViewById("男".equals(other) ? R.id.dialogtool_setgender_nan : R.id.dialogtool_setgender_nv).performClick();
        waitUntil(() -> other.equals(me(token).getString("sex")) && other.equals(text(card, R.id.act_personal_center_sex_tv)));
        assertEquals("晶晶用户", text(card, R.id.act_personal_center_nickname));
        assertEquals("晶晶用户", SPUtils.get(card, "nickname", ""));
        assertEquals("晶晶用户", me(token).getString("nickname"));
    }

    /** Types name into the name dialog and confirms it; returns the dialog. */
    private static Dialog rename(PersonalCenter_test card, String name) {
        card.findViewById(R.id.act_personal_center_nicheng_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogtool_input_name_nicheng)).setText(name);
        dialog.findViewById(R.id.dialogtool_input_name_quding).performClick();
        return dialog;
    }

    @Test
    public void headImageIsPickedCroppedUploadedAndSaved() throws Exception {
        String token = StartTest.loggedIn("head-user");
        PersonalCenter_test card = open(PersonalCenter_test.class);
        // Opens the photo dialog; it is run once for each attempt below.
        Runnable chooser = () -> card.findViewById(R.id.act_personal_center_head_rl).performClick();
        // a device with no app that crops: the picked picture is no image, and nothing breaks
        chooser.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_photo_photots).performClick();
        Intent pick = shadowOf(card).getNextStartedActivity();
        // With checkActivities on, starting an intent that no app handles fails. The crop the card
        // then tries to start finds no handler, and the card shows 获取图片失败 instead of breaking. It
        // is switched off again in finally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AskTest.picture("picked.png"))));
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on this one.
        ShadowToast.reset();

        Intent crop = pickAndCrop(card, chooser);
        // a crop that wrote nothing is no image
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        // Writes "head" as the cropped file. Once uploaded, it replaces a head image ending in
        // default.jpg.
        cropped(card, pickAndCrop(card, chooser), "head");
        waitUntil(() -> !me(token).getString("headimg").endsWith("default.jpg"));
        String headimg = me(token).getString("headimg");
        // A relative headimg is resolved against the image host before it is fetched, and the
        // fetch must answer 200.
        assertEquals(200, AskTest.status(headimg.startsWith("http") ? headimg : "http://cdn.sample-host.example/" + headimg));
        // SPUtils must end with the same file name as the server's, taken from the last '/'; for
        // example, .../abc.jpg gives /abc.jpg.
        waitUntil(() -> SPUtils.get(card, "headimage", "").toString().endsWith(headimg.substring(headimg.lastIndexOf('/'))));
    }

    /**
     * Opens the photo chooser, picks a picture of the shared gallery and returns the crop request
     * that follows, on a device with an app that crops.
     */
    private static Intent pickAndCrop(Activity screen, Runnable chooser) throws Exception {
        ComponentName cropper = new ComponentName("com.android.gallery3d", "com.android.gallery3d.CropActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(cropper, filter);
        chooser.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_photo_photots).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The pick must ask for the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AskTest.picture("picked.png"))));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    /** Writes content where the crop request asked for its output, then reports the crop done. */
    private static void cropped(Activity screen, Intent crop, String content) throws Exception {
        // The output path comes from the crop request's EXTRA_OUTPUT. Its parent folders are
        // created first, since they may not exist yet.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            file.write(content.getBytes());
        }
        // An empty result intent is enough, since the screen reads the picture from the output
        // path.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aboutMeWorkAndStudyAreAddedEditedAndDeleted() throws Exception {
        String token = StartTest.loggedIn("history-user");
        AboutMeAndWorkStudyActivity about = open(AboutMeAndWorkStudyActivity.class);
        ListView works = about.findViewById(R.id.work_process_lv);
        ListView studies = about.findViewById(R.id.study_process_lv);

        about.findViewById(R.id.aboutme_rl).performClick();
        // The about-me screen reuses the company_et id for its text.
        answer(about, SettingAboutMeActivity.class, setting -> {
            type(setting, R.id.company_et, "喜欢倾听");
            setting.findViewById(R.id.tab_title_tv2).performClick();
        });
        waitUntil(() -> "喜欢倾听".equals(text(about, R.id.aboutme_tv)));
        assertEquals("喜欢倾听", me(token).getString("angel_detail"));

        about.findViewById(R.id.setting_addwork_rl).performClick();
        // The first save, with no company, is refused with a toast and the editor stays open. Only
        // after the company is filled in does the save finish.
        answer(about, WorkEditorActivity.class, work -> {
            type(work, R.id.major_et, "工程师");
            type(work, R.id.action_time, "2015-7");
            type(work, R.id.done_time, "至今");
            work.findViewById(R.id.tab_title_tv2).performClick();
            assertEquals("公司单位不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(work.isFinishing());
            type(work, R.id.school_et, "星辰科技");
            work.findViewById(R.id.tab_title_tv2).performClick();
        });
        waitUntil(() -> works.getAdapter() != null && works.getAdapter().getCount() == 1);

        about.findViewById(R.id.setting_addstudy_rl).performClick();
        // As with work, the study save is refused until the school is filled in.
        answer(about, StudyEditorActivity.class, study -> {
            type(study, R.id.major_et_w, "计算机");
            type(study, R.id.education_et_w, "本科");
            type(study, R.id.action_time_w, "2011-9");
            type(study, R.id.done_time_w, "2015-7");
            study.findViewById(R.id.tab_title_tv2).performClick();
            assertEquals("学校不能为空", ShadowToast.getTextOfLatestToast());
            type(study, R.id.school_et_w, "晶晶大学");
            study.findViewById(R.id.tab_title_tv2).performClick();
        });
        waitUntil(() -> studies.getAdapter() != null && studies.getAdapter().getCount() == 1);

        // setting_item_add on an existing row opens the editor filled with that entry. Saving
        // replaces the entry: the server still holds one work, now titled 月亮科技.
        row(works, 0).findViewById(R.id.setting_item_add).performClick();
        answer(about, WorkEditorActivity.class, work -> {
            assertEquals("星辰科技", text(work, R.id.school_et));
            type(work, R.id.school_et, "月亮科技");
            work.findViewById(R.id.tab_title_tv2).performClick();
        });
        waitUntil(() -> ((android.widget.TextView) row(works, 0).findViewById(R.id.item_company_tv)).getText().toString().contains("月亮科技"));
        JSONArray workList = api("user", "model=explist&infoType=1&auth_token=" + token).getJSONArray("list");
        assertEquals(1, workList.length());
        assertEquals("月亮科技", workList.getJSONObject(0).getString("title"));

        // the lists that the edit refreshes come back before the delete goes out
        java.util.Set<?> inFlight = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers
                .getField(com.dalrolix.jingjing.common.GetJSONData.getInstance(about), "queue"), "mCurrentRequests");
        waitUntil(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
        // The add-study row becomes visible again once the list is empty, and the server then
        // holds no study entries.
        row(studies, 0).findViewById(R.id.setting_item_delete).performClick();
        waitUntil(() -> about.findViewById(R.id.setting_addstudy_rl).getVisibility() == View.VISIBLE);
        assertEquals(0, api("user", "model=explist&infoType=2&auth_token=" + token).getJSONArray("list").length());

        // an entry added to the emptied list shows in it again
        about.findViewById(R.id.setting_addstudy_rl).performClick();
        answer(about, StudyEditorActivity.class, study -> {
            type(study, R.id.school_et_w, "夜校");
            type(study, R.id.major_et_w, "会计");
            type(study, R.id.education_et_w, "大专");
            type(study, R.id.action_time_w, "2016-9");
            type(study, R.id.done_time_w, "2017-7");
            study.findViewById(R.id.tab_title_tv2).performClick();
        });
        // The re-added entry makes the list visible again with one row, and the add-study row is
        // hidden once more.
        waitUntil(() -> studies.getVisibility() == View.VISIBLE && studies.getAdapter().getCount() == 1);
        assertEquals(View.GONE, about.findViewById(R.id.setting_addstudy_rl).getVisibility());

        // a row whose major line was hidden (no education) shows it for the entry it is reused for
        WorkAndStudyBean.ListBean none = new WorkAndStudyBean.ListBean();
        WorkAndStudyBean.ListBean some = new WorkAndStudyBean.ListBean();
        some.education = "硕士";
        View row = TestSupport.reusedRow(new WASAdapter(about, Arrays.asList(none, some), 2), 0, 1, false);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_major_tv).getVisibility());
    }

    @Test
    public void albumAddsAnUploadedPhotoAndDeletesOne() throws Exception {
        String token = StartTest.loggedIn("album-user");
        PersonalCenterChangePhotos album = open(PersonalCenterChangePhotos.class);
        waitUntil(() -> album.findViewById(R.id.fragment_myhead_gridview) != null);
        GridView grid = album.findViewById(R.id.fragment_myhead_gridview);
        // The add cell sits at position 0.
        assertEquals(1, grid.getAdapter().getCount());   // the add cell alone

        // Clicking the add cell opens the photo dialog. After the crop and upload, the grid holds
        // one photo plus the add cell, the server lists one photo, and that photo can be fetched.
        cropped(album, pickAndCrop(album, () -> grid.performItemClick(null, 0, 0)), "cropped");
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        JSONArray photos = me(token).getJSONArray("angel_photolist");
        assertEquals(1, photos.length());
        assertEquals(200, AskTest.status(photos.getString(0)));

        // Deletes the first photo, after which the server list must empty.
        row(grid, 0).findViewById(R.id.image_del).performClick();
        waitUntil(() -> me(token).getJSONArray("angel_photolist").length() == 0);
        // Back sets RESULT_OK and stores the now empty list as "[]" in SPUtils.
        album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals("[]", SPUtils.get(album, "angel_photolist", ""));
    }

    @Test
    public void applyingAsAnAngelNeedsEveryFieldThenIsSubmitted() throws Exception {
        String token = StartTest.loggedIn("applicant");
        PersonalCenterApplyAngle apply = open(PersonalCenterApplyAngle.class);
        // The empty form is refused first for its missing label.
        apply.findViewById(R.id.auth_commite).performClick();
        assertEquals("请给您的服务添加一个标签", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.auth_label_rl).performClick();
        answer(apply, TagActivity.class, tags -> {
            GridView others = tags.findViewById(R.id.tag_other_grid);
            // Two clicks on position 0 of the other-tags grid end with the first two entries of
            // apply_angle chosen. The form joins them with " | " on screen, and the server stores
            // them joined with ",".
            others.performItemClick(null, 0, 0);
            others.performItemClick(null, 0, 0);
            tags.findViewById(R.id.tab_title_tv2).performClick();
        });
        String[] all = apply.getResources().getStringArray(R.array.apply_angle);
        assertEquals(all[0] + " | " + all[1], text(apply, R.id.auth_label_tv1));

        apply.findViewById(R.id.activity_auth_angel_add_server_contain).performClick();
        answer(apply, AddServiceActivity.class, add -> {
            try {
                // with no position stored yet the service screen asks for it first
                Dialog perfect = ShadowDialog.getLatestDialog();
                ((EditText) perfect.findViewById(R.id.perfect_company_job_pro)).setText("咨询师");
                perfect.findViewById(R.id.perfect_company_job_sure).performClick();
                waitUntil(() -> !perfect.isShowing());
                AngelPartsTest.saveService(add, "情感倾听", "陪你聊聊心事", "20");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The service line shows the service title, four spaces, then the price per ten minutes.
        assertEquals("情感倾听    20元/10分钟", text(apply, R.id.auth_label_server_detail_show));

        type(apply, R.id.auth_one_shanchang, "倾听与陪伴");
        type(apply, R.id.auth_about_myjob, "咨询师");
        type(apply, R.id.auth_about_me, "十年经验");
        apply.findViewById(R.id.auth_commite).performClick();
        // With every other field filled in, only the contact is missing, and the submit is refused
        // for it.
        assertEquals("请填写你的联系方式", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.auth_weixin, "12345");
        apply.findViewById(R.id.auth_commite).performClick();
        // The screen finishes once the submission succeeds.
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", latestToast());
        JSONObject angel = me(token);
        assertEquals(1, angel.getInt("is_angel"));
        assertEquals(all[0] + "," + all[1], angel.getString("angel_label"));
        assertEquals("咨询师", angel.getString("pro"));
    }

    @Test
    public void rejectedApplicationShowsTheReasonAndOpensTheFormAgain() throws Exception {
        StartTest.loggedIn("rejected-user");
        // The rejection state "2" and the reason come in as intent extras, and the screen shows
        // the reason under the 审核未通过 title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterApplyAudit.class)
                .putExtra("state", "2").putExtra("msg", "资料不完整");
        PersonalCenterApplyAudit audit = Robolectric.buildActivity(PersonalCenterApplyAudit.class, intent).setup().get();
        assertEquals("资料不完整", text(audit, R.id.activity_personalcente_apply_audit_reson_one));
        assertEquals("审核未通过", text(audit, R.id.activity_common_title));
        // Submitting again opens the application form and finishes the audit screen.
        audit.findViewById(R.id.activity_personalcente_apply_audit_recommit).performClick();
        assertEquals(PersonalCenterApplyAngle.class.getName(), FeedListsTest.next(audit));
        assertTrue(audit.isFinishing());
    }
}
