/*
 * Drives angel profiles, category lists and the paid chat screen through Robolectric while
 * creating users, angels, orders and ratings on the app's server with TestSupport.api. Activities
 * are opened with an intent and set up, then waitUntil polls until the asynchronous replies reach
 * the views. Chat tests switch the logged-in user with StartTest.loggedIn and reopen ChatActivity
 * to see the other side, while chatAs sends messages to the chat server as another phone would.
 * Because server data is shared between tests, each test creates fresh users with unique openids
 * instead of relying on earlier data.
 */
package com.dalrolix.jingjing;

import static com.dalrolix.jingjing.SettingsTest.latestToast;
import static com.dalrolix.jingjing.SettingsTest.text;
import static com.dalrolix.jingjing.TestSupport.api;
import static com.dalrolix.jingjing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.jingjing.activity.AngelCategoryActivity;
import com.dalrolix.jingjing.activity.AngelDetailActivity;
import com.dalrolix.jingjing.activity.AngellShareReportActivity;
import com.dalrolix.jingjing.activity.ImagePagerActivity;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.entity.AngelItem;
import com.dalrolix.jingjing.entity.Category;
import com.dalrolix.jingjing.fragment.AngelsFragment;
import com.dalrolix.jingjing.jjui.LoadListView;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Angel profile, angel lists of a category, the paid chat. */
@RunWith(RobolectricTestRunner.class)
public class AngelChatTest {
    /**
     * The single photo every angel gets; the profile test expects it as the first URL handed to
     * the photo pager.
     */
    static final String PHOTO = "http://cdn.sample-host.example/head/default.jpg";

    /**
     * Chinese texts and JSON arrays are encoded with this before going into the query strings
     * built below.
     */
    static String enc(String value) {
        return IURL.URLEncoderToUTF8(value);
    }

    /** Makes the user of token an angel of sub-category cid with one service (20 for 10 minutes); returns its profile. */
    static JSONObject becomeAngel(String token, String cid) throws Exception {
        // Registers the angel profile with one photo, adds one price of 20 coins for count 10 with
        // unit s, then files the user under sub-category cid; the final myinfo call reads back the
        // profile with its userid and uname.
        api("user", "model=regangel&preview=0&auth_token=" + token + "&intro=" + enc("倾听与陪伴") + "&pro=" + enc("咨询师")
                + "&label=" + enc("倾听,陪伴") + "&detail=" + enc("十年经验") + "&photolist=" + enc("[\"" + PHOTO + "\"]"));
        api("user", "model=managemyprice&auth_token=" + token + "&title=" + enc("情感倾听") + "&detail=" + enc("陪你聊聊")
                + "&coin=20&count=10&unit=s");
        api("user", "model=classedit&cids=" + cid + "&auth_token=" + token);
        return api("user", "model=myinfo&auth_token=" + token);
    }

    /** A user made on the server alone, as another phone would. */
    static String otherUser(String name) throws Exception {
        // The openid carries System.nanoTime, so every call makes a new server user even for a
        // repeated name; the returned auth_token identifies that user in later api calls.
        return api("user", "model=loginapi&apitype=qq&openid=" + enc(name + System.nanoTime()) + "&nickname=" + enc(name)
                + "&sex=" + enc("女") + "&headimage=&birthday=1990-1-1&unionid=").getString("auth_token");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned activity has already sent its first
        // requests when this returns.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static AngelDetailActivity profile(String userid) throws Exception {
        AngelDetailActivity detail = open(AngelDetailActivity.class, new Intent().putExtra("userid", userid));
        // The name view fills only after the profile reply, so waiting on it lets the following
        // asserts see loaded data.
        waitUntil(() -> text(detail, R.id.angel_detail_name_also).length() > 0);
        return detail;
    }

    @Test
    public void profileShowsTabsPhotosVisitorsFollowsSharesAndChats() throws Exception {
        // The angel is made by otherUser, so the device's own login is left for the visitor logged
        // in next.
        String angelToken = otherUser("lily");
        JSONObject angel = becomeAngel(angelToken, "101");
        String angelId = angel.getString("userid");
        String token = StartTest.loggedIn("visitor");

        AngelDetailActivity detail = profile(angelId);
        assertEquals("lily", text(detail, R.id.angel_detail_name_also));
        assertEquals("咨询师", text(detail, R.id.angel_detail_work_job));
        ViewPager tabs = detail.findViewById(R.id.angel_detail_vpager);
        // The profile has three tabs, and the services tab lists exactly the one price becomeAngel
        // added.
        waitUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
        ListView services = tabs.findViewById(R.id.activity_personalcente_my_services_list);
        waitUntil(() -> services.getAdapter().getCount() == 1);

        detail.findViewById(R.id.angel_detail_photo_img1).performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(PHOTO, photos.getStringArrayListExtra("image_urls").get(0));

        // this visit shows in the visitors strip when the profile loads again
        AngelDetailActivity again = profile(angelId);
        RecyclerView visitors = again.findViewById(R.id.angel_detail_fangke_recyclerview);
        // A count of 1 relies on the first profile() call having been recorded as a visit by the
        // logged-in visitor.
        waitUntil(() -> visitors.getAdapter() != null && visitors.getAdapter().getItemCount() == 1);

        again.findViewById(R.id.angel_detail_guanzhu).performClick();
        waitUntil(() -> text(again, R.id.angel_detail_guanzhu).equals("已关注"));
        // Following is checked on the server: isfriend for the visitor and friendCount for the
        // angel, which returns to 0 after the second click.
        assertEquals(1, api("user", "model=getuser&userid=" + angelId + "&auth_token=" + token).getInt("isfriend"));
        assertEquals(1, api("user", "model=getuser&userid=" + angelId).getInt("friendCount"));
        again.findViewById(R.id.angel_detail_guanzhu).performClick();
        waitUntil(() -> text(again, R.id.angel_detail_guanzhu).equals("关注"));
        assertEquals(0, api("user", "model=getuser&userid=" + angelId).getInt("friendCount"));

        again.findViewById(R.id.angel_detail_more).performClick();
        View share = TestSupport.latestWindow();
        share.findViewById(R.id.angell_dtetails_share_report_wx).performClick();
        assertEquals("WEIXIN分享成功", latestToast());
        share.findViewById(R.id.angell_dtetails_share_report_text).performClick();
        Intent report = shadowOf(again).getNextStartedActivity();
        assertEquals(AngellShareReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(angelId, report.getStringExtra("Angelid"));

        again.findViewById(R.id.angel_detail_chat).performClick();
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the angel's uname, its chat name, not the numeric userid.
        assertEquals(angel.getString("uname"), chat.getStringExtra("userId"));

        // an angel who takes no orders can't be chatted with
        api("user", "model=isservice&is_service=0&auth_token=" + angelToken);
        AngelDetailActivity closed = profile(angelId);
        assertEquals("天使暂不接单", text(closed, R.id.angel_detail_chat));
        assertFalse(closed.findViewById(R.id.angel_detail_chat).isEnabled());

        // a profile that can't be loaded closes its refresh header
        AngelDetailActivity missing = open(AngelDetailActivity.class, new Intent().putExtra("userid", "999999"));
        PtrFrameLayout header = missing.findViewById(R.id.rotate_header_web_view_frame);
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The header must come to rest even though the profile reply was an error.
        waitUntil(() -> TestSupport.atRest(header));
    }

    static LoadListView reviews(AngelDetailActivity detail, String userid) {
        android.support.v4.app.Fragment reviews = detail.getSupportFragmentManager().findFragmentByTag(
                com.dalrolix.jingjing.fragment.AngelPingjiaFragment.makeFragmentTag(userid));
        // Returns null until the reviews fragment and its view exist, so callers can poll it
        // inside waitUntil.
        return reviews == null || reviews.getView() == null ? null : (LoadListView) reviews.getView().findViewById(R.id.angel_listview);
    }

    @Test
    public void profileTabsRefreshFromTheFirstPageAndLoadAgainAfterAnOfflinePull() throws Exception {
        String angelToken = otherUser("rated");
        String angelId = becomeAngel(angelToken, "101").getString("userid");
        // Six ratings from six new users; the counts below are reviews plus one item, 5 + 1 for
        // the first page and 6 + 1 after one load-more.
        for (int i = 1; i <= 6; i++) {
            api("comments", "model=add&star=5&angel_id=" + angelId + "&desc=" + enc("评价" + i) + "&auth_token=" + otherUser("rater" + i));
        }
        StartTest.loggedIn("tab-visitor");
        AngelDetailActivity detail = profile(angelId);
        PtrFrameLayout header = detail.findViewById(R.id.rotate_header_web_view_frame);
        waitUntil(() -> reviews(detail, angelId) != null && reviews(detail, angelId).getAdapter().getCount() == 5 + 1);
        LoadListView reviews = reviews(detail, angelId);
        TestSupport.loadMore(reviews);
        waitUntil(() -> reviews.getAdapter().getCount() == 6 + 1);

        // a pull shows the first page again
        waitUntil(() -> TestSupport.atRest(header));
        header.autoRefresh(true);
        // The pull replaces the list with the first page again, so the count drops back from 6 + 1
        // to 5 + 1.
        waitUntil(() -> reviews.getAdapter().getCount() == 5 + 1 && TestSupport.atRest(header));

        // a pull while offline asks the tabs for nothing and ends; the next one online loads them
        TestSupport.offline(true);
        header.autoRefresh(true);
        waitUntil(() -> TestSupport.atRest(header));
        TestSupport.offline(false);
        // Once back online, a second price and a late review are added so the next pull can be
        // shown reaching both tabs.
        api("user", "model=managemyprice&auth_token=" + angelToken + "&title=" + enc("深夜陪聊") + "&detail=" + enc("陪你到天亮")
                + "&coin=30&count=10&unit=s");
        api("comments", "model=add&star=5&angel_id=" + angelId + "&desc=" + enc("晚到的评价") + "&auth_token=" + otherUser("late-rater"));
        header.autoRefresh(true);
        ListView services = detail.findViewById(R.id.activity_personalcente_my_services_list);
        // The services tab must show two prices and the reviews tab the late review, both after
        // the same pull.
        waitUntil(() -> services.getAdapter().getCount() == 2 && AskTest.shows(reviews, "晚到的评价"));
    }

    @Test
    public void categoryPagesTheAngelsOfEachSubCategoryAndSorts() throws Exception {
        // Eleven angels plus the helper make twelve in sub-category 201; the first page shows ten
        // (10 + 1), and the load-more brings all twelve (12 + 1).
        for (int i = 0; i < 11; i++) {
            becomeAngel(otherUser("angel" + i), "201");
        }
        String buyer = otherUser("buyer");   // the last angel has helped someone
        // The recharge order is reported paid, then act=2 buys 600 seconds from the helper, which
        // makes the helper the only angel here who has helped someone.
        String orderid = api("user", "model=savecoinlog&act=3&coin=20&auth_token=" + buyer).getString("orderid");
        api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + orderid + "&total_fee=20");
        JSONObject helper = becomeAngel(otherUser("helper"), "201");
        api("user", "model=savecoinlog&act=2&coin=20&times=600&buy_uid=" + helper.getString("userid") + "&auth_token=" + buyer);
        StartTest.loggedIn("browser");

        // The category's pager shows three sub-category tabs, the first titled as asserted, and
        // its list shows the first page of angels.
        AngelCategoryActivity category = open(AngelCategoryActivity.class,
                new Intent().putExtra("CATEGORY", new Category("", "2", "生活休闲")));
        ViewPager pager = category.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("美食烹饪", pager.getAdapter().getPageTitle(0));
        com.dalrolix.jingjing.jjui.LoadListView list = pager.findViewById(R.id.angel_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 1);

        // Twenty scrolls of a full list height reach the end; the idle scroll state reported next
        // is what starts the load-more.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 12 + 1);

        // a pull while a load-more is out ends
        TestSupport.pullsEndWhileBusyAndOffline(pager.findViewById(R.id.angel_fagment_pf), list);

        // sorted by people helped, the helper comes first
        category.findViewById(R.id.tab_title_tv2).performClick();
        ListView orders = TestSupport.latestWindow().findViewById(R.id.paixu_window_listv);
        // Picks the second sort order, by people helped, so the helper's row must come first.
        orders.performItemClick(orders.getChildAt(1), 1, 1);
        waitUntil(() -> ((AngelItem) list.getAdapter().getItem(0)).getUserid() == helper.getInt("userid"));

        // a row opens the profile; what comes back is shown in the row
        list.performItemClick(list.getChildAt(1), 1, 1);
        AngelsFragment page = (AngelsFragment) category.getSupportFragmentManager().getFragments().get(0);
        Intent opened = shadowOf(category).getNextStartedActivity();
        assertEquals(AngelDetailActivity.class.getName(), opened.getComponent().getClassName());
        AngelItem returned = (AngelItem) opened.getSerializableExtra("angel");
        returned.setNickname("改过的名字");
        // Feeds the edited AngelItem back as the profile's result; the row rebuilt at position 1
        // shows the new nickname followed by a slash.
        page.onActivityResult(AngelsFragment.CLOSE_ANGEL_INFO, Activity.RESULT_OK, new Intent().putExtra("angel", returned));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("改过的名字/", ((TextView) row.findViewById(R.id.angel_adapter_item_name)).getText().toString());

        // an order picked when the pages could not be fetched (offline) is kept for later
        TestSupport.offline(true);
        AngelCategoryActivity unfetched = open(AngelCategoryActivity.class,
                new Intent().putExtra("CATEGORY", new Category("", "2", "生活休闲")));
        TestSupport.offline(false);
        unfetched.findViewById(R.id.tab_title_tv2).performClick();
        ListView early = TestSupport.latestWindow().findViewById(R.id.paixu_window_listv);
        // A null view with position 2 picks the third order; default_paixu keeps 2 even though no
        // page was fetched while offline.
        early.performItemClick(null, 2, 2);
        assertEquals(2, unfetched.default_paixu);

        // a page whose screen is gone when the reply to its load-more comes
        org.robolectric.android.controller.ActivityController<AngelCategoryActivity> gone = Robolectric.buildActivity(
                AngelCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), AngelCategoryActivity.class)
                        .putExtra("CATEGORY", new Category("", "2", "生活休闲"))).setup();
        ViewPager pages = gone.get().findViewById(R.id.viewpager);
        // Waits for the first page before loadOutThenGone starts a load-more and destroys the
        // screen before its reply arrives.
        waitUntil(() -> pages.getAdapter() != null && ((ListView) pages.findViewById(R.id.angel_listview)).getAdapter().getCount() == 10 + 1);
        TestSupport.loadOutThenGone(gone, pages.findViewById(R.id.angel_listview));
    }

    /** Opens the chat with peer (a chat name) and waits for the session to load. */
    static org.robolectric.android.controller.ActivityController<ChatActivity> chat(String peer, String nickname) throws Exception {
        // Builds ChatActivity with the peer's chat name and nickname; the title shows the nickname
        // only after the session loads, which the wait covers.
        org.robolectric.android.controller.ActivityController<ChatActivity> controller = Robolectric.buildActivity(
                ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra("userId", peer).putExtra("nickname", nickname)).setup();
        waitUntil(() -> text(controller.get(), R.id.em_activity_chat_title).equals(nickname));
        return controller;
    }

    /** Sends a chat message as user from outside the app, as that user's phone does. */
    static void chatAs(String user, String to, String body, String attributes) throws Exception {
        // Logs in to the chat server as user with the shared chat password from IURL.gethxps, then
        // sends body with the JSON attributes; msgid uses nanoTime so each send is distinct.
        String token = im("login?user=" + enc(user) + "&password=" + enc(IURL.gethxps())).getString("token");
        im("send?token=" + token + "&to=" + enc(to) + "&msgid=" + System.nanoTime() + "&body=" + enc(body) + "&attrs=" + enc(attributes));
    }

    private static JSONObject im(String call) throws Exception {
        // Calls the chat server over HTTP and parses the whole reply body as one JSON object; an
        // HTTP error surfaces as an IOException from getInputStream.
        java.net.URLConnection connection = new java.net.URL("http://im.sample-host.example/" + call).openConnection();
        try (java.io.InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    static ListView messages(ChatActivity chat) {
        return chat.findViewById(R.id.chat_message_list);
    }

    /** The texts of the messages the chat shows. */
    static java.util.List<String> texts(ChatActivity chat) {
        ListView list = messages(chat);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh view per position; rows without a text view, such as the buy-time
            // hint, are skipped, so the list holds message texts only.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.em_row_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void say(ChatActivity chat, String text) {
        ((android.widget.EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // The click goes through the same send path as a user tap, so ChatFragment's empty-text
        // and timeOver checks apply.
        chat.findViewById(R.id.chat_send).performClick();
    }

    /** Opens the buy panel, takes two units of the first price and confirms. */
    static void buyTwoUnits(ChatActivity chat) throws Exception {
        // The first price is 20 coins for 10 minutes, so the panel opens at ¥20.00; one press of
        // add makes two units, ¥40.00 and 20 minutes, before confirming and accepting the dialog.
        chat.findViewById(R.id.chat_buy_time).performClick();
        View panel = chat.findViewById(R.id.chat_but_time_contain);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("¥20.00", text(chat, R.id.chat_buy_time_total_coin));
        chat.findViewById(R.id.chat_buy_time_add).performClick();
        assertEquals("¥40.00", text(chat, R.id.chat_buy_time_total_coin));
        assertEquals("服务时间:20分钟", text(chat, R.id.chat_buy_time_total_time));
        chat.findViewById(R.id.chat_buy_time_sure).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogtool_unwrap_quding).performClick();
    }

    @Test
    public void buyingTimeRechargesTheShortfallThenPaysTheAngel() throws Exception {
        String angelToken = StartTest.loggedIn("time-seller");
        JSONObject angel = becomeAngel(angelToken, "101");
        String buyerToken = StartTest.loggedIn("time-buyer");
        org.robolectric.android.controller.ActivityController<ChatActivity> buying = chat(angel.getString("uname"), "time-seller");
        ChatActivity chat = buying.get();
        // A fresh chat with no paid time shows one row, the hint to buy time.
        waitUntil(() -> messages(chat).getAdapter().getCount() == 1);   // the hint to buy time

        // too few coins: the recharge popup asks for the shortfall, and billing answers unpaid
        buyTwoUnits(chat);
        // The buyer holds 0 coins, so the recharge popup is prefilled with the whole 40; the
        // unpaid billing leaves the server balance at 0.
        assertEquals("当前余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        android.app.Dialog recharge = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("40", ((TextView) recharge.findViewById(R.id.dialogtool_recharge_chongzhi)).getText().toString());
        ShadowToast.reset();
        recharge.findViewById(R.id.dialogtool_recharge_commit).performClick();
        assertEquals("支付失败", latestToast());
        assertEquals(0, api("user", "model=getcoin&auth_token=" + buyerToken).getInt("coin"));
        // an amount cleared away is refused, whichever way of paying is chosen
        for (int way : new int[]{R.id.dialogtool_recharge_layoutweixin, R.id.dialogtool_recharge_layoutzhifubao}) {
            // For each way of paying, an emptied amount field gives the minimum-amount toast
            // instead of a payment.
            buyTwoUnits(chat);
            android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            again.findViewById(way).performClick();
            ((TextView) again.findViewById(R.id.dialogtool_recharge_chongzhi)).setText("");
            again.findViewById(R.id.dialogtool_recharge_commit).performClick();
            assertEquals("充值金额最少为1元", ShadowToast.getTextOfLatestToast());
        }

        // a buyer who pays: the recharge goes through and the panel opens again
        WalletTest.billingPays();
        // The finally sets PayTask.payer back to a fixed result even when a step fails, so the
        // paying billing does not carry over to later tests.
        try {
            buyTwoUnits(chat);
            ShadowToast.reset();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogtool_recharge_commit).performClick();
            // The recharged 40 coins reach the locally stored balance under "coin".
            waitUntil(() -> "40".equals(SPUtils.get(chat, "coin", "")));
        } finally {
            com.alipay.sdk.app.PayTask.payer = payInfo -> "resultStatus={6001};memo={};result={}";
        }
        View panel = chat.findViewById(R.id.chat_but_time_contain);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        // With 40 coins held, two units are bought again; the angel's withdrawable balance
        // (ketixian) then shows the whole 40.
        chat.findViewById(R.id.chat_buy_time_add).performClick();
        chat.findViewById(R.id.chat_buy_time_sure).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogtool_unwrap_quding).performClick();
        waitUntil(() -> texts(chat).contains("我已购买您的服务 情感倾听20分钟"));
        assertEquals(40, api("user", "model=getcoin&auth_token=" + angelToken).getInt("ketixian"));
        waitUntil(() -> texts(chat).contains("您好,感谢您购买我的 情感倾听 服务，现在我们可以开始交流了，请把您此刻的烦恼告诉我吧！"));

        // the session comes with the operator's red envelope
        waitUntil(() -> TestSupport.latestWindow().findViewById(R.id.lucky_money_sure) != null);
        View gift = TestSupport.latestWindow();
        gift.findViewById(R.id.lucky_money_sure).performClick();
        // Opening the red envelope shows 2.0 and adds 2 coins to the buyer's server balance, up
        // from the 0 left after buying.
        waitUntil(() -> "2.0".equals(((TextView) gift.findViewById(R.id.lucky_coin)).getText().toString()));
        assertEquals(2, api("user", "model=getcoin&auth_token=" + buyerToken).getInt("coin"));
        // the recharge popup's payment listener goes with the screen
        buying.pause().stop().destroy();
        // Destroying the chat screen must unregister its payment result receiver, so no receiver
        // matches that action anymore.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("WX_PAY_RESULT")));

        // the angel sees the purchase, answers, and the paid time starts counting
        String buyerName = api("user", "model=myinfo&auth_token=" + buyerToken).getString("uname");
        StartTest.loggedIn("time-seller");
        ChatActivity seller = chat(buyerName, "time-buyer").get();
        waitUntil(() -> texts(seller).contains("我已购买您的服务 情感倾听20分钟"));
        // The angel's screen shows the 20 minutes the buyer paid for.
        waitUntil(() -> text(seller, R.id.em_activity_chat_time).equals("20分钟"));
        say(seller, "你好，请讲");
        // The angel's answer broadcasts START_TIME, and the screen confirms that timing began with
        // a toast.
        waitUntil(() -> "开始计时".equals(ShadowToast.getTextOfLatestToast()));
        // the buyer's purchase notice makes the screen load the session again; the time still
        // goes down one second a second
        chatAs(buyerName, angel.getString("uname"), "我已购买您的服务 情感倾听10分钟",
                "{\"JJTIME\":\"BUY_SUCCESS\",\"CHATID\":\"" + org.robolectric.util.ReflectionHelpers.getField(seller, "chat_id") + "\"}");
        waitUntil(() -> texts(seller).contains("我已购买您的服务 情感倾听10分钟"));
        // Waits at least one real second for the reload to finish before advancing the main
        // looper.
        long reloaded = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > reloaded);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(630));
        // 20 minutes are 1200 seconds; less 630 leaves 570, shown in whole minutes as 9.
        assertEquals("9分钟", text(seller, R.id.em_activity_chat_time));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1300));
        // Another 1300 seconds runs past the remaining 570, so the timer shows zero hours and zero
        // minutes.
        assertEquals("0小时0分", text(seller, R.id.em_activity_chat_time));
        // The three texts are the purchase notice, the answer and the second notice, then the buy
        // hint once time ran out.
        assertEquals(4, messages(seller).getAdapter().getCount());   // three messages, then the hint to buy time
    }

    @Test
    public void chatCarriesTextBothWaysReportsRatesAndOpensTheProfile() throws Exception {
        String angelToken = StartTest.loggedIn("talk-angel");
        JSONObject angel = becomeAngel(angelToken, "101");
        String buyerToken = StartTest.loggedIn("talk-user");
        // Recharges 20 coins and spends them on 600 seconds with the angel, so this chat opens
        // with paid time.
        String orderid = api("user", "model=savecoinlog&act=3&coin=20&auth_token=" + buyerToken).getString("orderid");
        api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + orderid + "&total_fee=20");
        api("user", "model=savecoinlog&act=2&coin=20&times=600&buy_uid=" + angel.getString("userid") + "&auth_token=" + buyerToken);
        String buyerName = api("user", "model=myinfo&auth_token=" + buyerToken).getString("uname");

        org.robolectric.android.controller.ActivityController<ChatActivity> first = chat(angel.getString("uname"), "talk-angel");
        say(first.get(), "最近压力很大");
        waitUntil(() -> texts(first.get()).contains("最近压力很大"));
        // Each screen is destroyed before the login switches, so its message listener and
        // receivers go with it.
        first.pause().stop().destroy();

        StartTest.loggedIn("talk-angel");
        org.robolectric.android.controller.ActivityController<ChatActivity> reply = chat(buyerName, "talk-user");
        waitUntil(() -> texts(reply.get()).contains("最近压力很大"));
        say(reply.get(), "慢慢说，我在听");
        reply.pause().stop().destroy();

        StartTest.loggedIn("talk-user");
        ChatActivity chat = chat(angel.getString("uname"), "talk-angel").get();
        // The buyer sees both messages in sending order, its own first and the angel's reply
        // second.
        waitUntil(() -> texts(chat).equals(java.util.Arrays.asList("最近压力很大", "慢慢说，我在听")));

        chat.findViewById(R.id.em_activity_chat_imgmenu).performClick();
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(AngellShareReportActivity.class.getName(), report.getComponent().getClassName());
        // The report carries Infotype "3" and Msglist built by getLastMessage: one nick,
        // full-width colon and text per line.
        assertEquals("3", report.getStringExtra("Infotype"));
        assertEquals("talk-user：最近压力很大\ntalk-angel：慢慢说，我在听", report.getStringExtra("Msglist"));

        ListView list = messages(chat);
        // Position 1 is the angel's reply, so tapping its avatar opens the angel's profile by
        // numeric userid.
        list.getAdapter().getView(1, null, list).findViewById(R.id.em_row_avatar).performClick();
        waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(AngelDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(angel.getString("userid"), profile.getStringExtra("userid"));

        chat.findViewById(R.id.chat_rate).performClick();
        android.app.Dialog rating = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rating.findViewById(R.id.calibration_record_layout_describe)).setText("很有帮助");
        rating.findViewById(R.id.dialogtool_angel_grade_commit).performClick();
        // The rating text comes back as a chat message with a fixed thank-you suffix appended.
        waitUntil(() -> texts(chat).contains("很有帮助好评奉上！感谢你的耐心陪伴..."));
        AngelDetailActivity detail = profile(angel.getString("userid"));
        waitUntil(() -> {
            android.support.v4.app.Fragment reviews = detail.getSupportFragmentManager().findFragmentByTag(
                    com.dalrolix.jingjing.fragment.AngelPingjiaFragment.makeFragmentTag(angel.getString("userid")));
            // The angel's reviews tab then holds one review plus the extra list item.
            return reviews != null && reviews.getView() != null
                    && ((ListView) reviews.getView().findViewById(R.id.angel_listview)).getAdapter().getCount() == 1 + 1;
        });
    }
}
