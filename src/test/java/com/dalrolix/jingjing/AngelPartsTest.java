/*
 * Drives three screens through Robolectric: the report form, the list of the user's services with
 * its add and edit screen, and the image pager. Each test logs in through StartTest, builds the
 * activity, clicks views, and then checks toasts, whether the screen is finishing, adapter
 * contents and, where it matters, the server through api. In the services test, each add screen's
 * result is handed back to MyServicesActivity with receiveResult, paired with the intent that
 * openFrom stored in the static request field. So openFrom must run before each matching
 * receiveResult.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.SettingsTest.latestToast;
import static com.dalrolix.jingjing.SettingsTest.open;
import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrolix.jingjing.activity.AddServiceActivity;
import com.dalrolix.jingjing.activity.AngellShareReportActivity;
import com.dalrolix.jingjing.activity.ImagePagerActivity;
import com.dalrolix.jingjing.activity.MyServicesActivity;
import com.dalrolix.jingjing.common.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Report, my services, the image pager. */
@RunWith(RobolectricTestRunner.class)
public class AngelPartsTest {

    /**
     * Asks the adapter for a fresh view with no recycled one, so rows that are not laid out on
     * screen can still be checked; position must be below the adapter's count.
     */
    static View row(android.widget.AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void reportNeedsAReasonThenIsSent() throws Exception {
        // A session is needed before the report screen opens; the extras target id 1 with info
        // type 1 and leave the message list and bar id empty.
        StartTest.loggedIn("reporter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AngellShareReportActivity.class)
                .putExtra("Angelid", "1").putExtra("Infotype", "1").putExtra("Msglist", "").putExtra("Barid", "");
        AngellShareReportActivity report = Robolectric.buildActivity(AngellShareReportActivity.class, intent).setup().get();
        ListView reasons = report.findViewById(R.id.activity_angell_share_report_list);
        // The report screen offers six reasons.
        assertEquals(6, reasons.getAdapter().getCount());

        // Submitting before any reason is ticked only shows the prompt toast and leaves the screen
        // open.
        report.findViewById(R.id.tab_title_tv2).performClick();
        assertEquals("请选择举报内容", ShadowToast.getTextOfLatestToast());

        // The reset clears earlier toasts, so the next check sees only what the second submit
        // shows.
        ShadowToast.reset();
        // Ticks the reasons at positions 0 and 2; getChildAt works because setup has already laid
        // out these rows.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        report.findViewById(R.id.tab_title_tv2).performClick();
        assertEquals("提交成功", latestToast());
        assertTrue(report.isFinishing());
    }

    /** Fills the service form and saves it; returns the result the screen sends back. */
    static Intent saveService(AddServiceActivity add, String title, String detail, String coin) throws Exception {
        ((EditText) add.findViewById(R.id.activity_addel_services_title)).setText(title);
        ((EditText) add.findViewById(R.id.activity_addel_services_context)).setText(detail);
        ((EditText) add.findViewById(R.id.activity_addel_services_coin)).setText(coin);
        add.findViewById(R.id.activity_addel_services_baocun).performClick();
        // Saving finishes asynchronously, so the helper polls until the screen finishes before it
        // reads the result code and intent.
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        return shadowOf(add).getResultIntent();
    }

    /**
     * Intent of the last add screen that openFrom opened, so receiveResult can pair a result with
     * its request; each call to openFrom overwrites it.
     */
    private static Intent request;

    private static AddServiceActivity openFrom(MyServicesActivity services) {
        // getNextStartedActivity consumes the intent, so each call takes the next screen that was
        // started; extras such as the row being edited reach the built add screen unchanged.
        Intent next = request = shadowOf(services).getNextStartedActivity();
        assertEquals(AddServiceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddServiceActivity.class, next).setup().get();
    }

    @Test
    public void servicesAreAddedEditedAndDeleted() throws Exception {
        // The token is kept to check the profile and the price list on the server later.
        String token = StartTest.loggedIn("service-angel");
        MyServicesActivity services = open(MyServicesActivity.class);
        ListView list = services.findViewById(R.id.activity_personalcente_my_services_list);
        View none = services.findViewById(R.id.activity_personalcente_my_services_no);
        // A new account has no services, so the empty view must show before anything is added.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);

        // no job title stored yet: the screen first asks for company and job
        services.findViewById(R.id.activity_services_add).performClick();
        AddServiceActivity add = openFrom(services);
        // The company and job dialog that the add screen raised is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.perfect_company_job_company)).setText("晶晶科技");
        ((EditText) dialog.findViewById(R.id.perfect_company_job_pro)).setText("心理咨询师");
        dialog.findViewById(R.id.perfect_company_job_sure).performClick();
        // Waits until the job reaches shared preferences, then checks that the server profile has
        // it too.
        waitUntil(() -> "心理咨询师".equals(SPUtils.get(add, "angel_pro", "")));
        assertEquals("心理咨询师", api("user", "model=myinfo&auth_token=" + token).getString("pro"));

        // the description takes text, on several lines
        int detail = ((EditText) add.findViewById(R.id.activity_addel_services_context)).getInputType();
        // Only the class bits of the input type are compared; flags such as multi-line are masked
        // off by TYPE_MASK_CLASS.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, detail & android.text.InputType.TYPE_MASK_CLASS);
        ((EditText) add.findViewById(R.id.activity_addel_services_title)).setText(" ");
        // A title of only a space is refused at once with a toast, and nothing is saved.
        add.findViewById(R.id.activity_addel_services_baocun).performClick();
        assertEquals("请填写服务标题", ShadowToast.getTextOfLatestToast());
        shadowOf(services).receiveResult(request, Activity.RESULT_OK, saveService(add, "情感倾听", "陪你聊聊心事", "20"));

        services.findViewById(R.id.activity_services_add).performClick();
        AddServiceActivity second = openFrom(services);
        shadowOf(services).receiveResult(request, Activity.RESULT_OK, saveService(second, "职业规划", "帮你理清方向", "30"));
        // After the second save the list reloads; row 1 holds the newer service and row 0 the
        // first, shown as approved.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("职业规划", ((android.widget.TextView) row(list, 1)
                .findViewById(R.id.personal_cente_myservices_adapter_title)).getText().toString());
        assertEquals("审核成功", ((android.widget.TextView) row(list, 0)
                .findViewById(R.id.personal_cente_myservices_adapter_state)).getText().toString());

        // edit the first: its price changes
        row(list, 0).findViewById(R.id.personal_cente_myservices_adapter_revise).performClick();
        // Edit opens the same add screen, filled in with the row's title.
        AddServiceActivity edit = openFrom(services);
        assertEquals("情感倾听", ((EditText) edit.findViewById(R.id.activity_addel_services_title)).getText().toString());
        shadowOf(services).receiveResult(request, Activity.RESULT_OK, saveService(edit, "情感倾听", "陪你聊聊心事", "25"));
        // The price 25 is shown with its unit suffix, as "25元/".
        waitUntil(() -> ((android.widget.TextView) row(list, 0).findViewById(R.id.personal_cente_myservices_adapter_jiage))
                .getText().toString().equals("25元/"));

        // delete the second
        row(list, 1).findViewById(R.id.personal_cente_myservices_adapter_delete).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The list and the server's price list both drop to one entry.
        assertEquals(1, api("user", "model=getmyprice&auth_token=" + token).getJSONArray("list").length());
    }

    @Test
    public void imagePagerShowsTheGivenImagesFromTheTappedOne() {
        // The two URLs are the same; only the count and the start position are checked.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                "http://cdn.sample-host.example/head/default.jpg", "http://cdn.sample-host.example/head/default.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putStringArrayListExtra("image_urls", urls).putExtra("image_index", 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager images = pager.findViewById(R.id.image_pager);
        assertEquals(2, images.getAdapter().getCount());
        // image_index 1 selects the second image, and the indicator counts from one, so it reads
        // "2/2".
        assertEquals(1, images.getCurrentItem());
        assertEquals("2/2", text(pager, R.id.image_pager_indicator));
    }
}
