/*
 * Drives the wallet, recharge, withdrawal and award screens under Robolectric against the backend
 * reached through api(), checking both what the screens show and what the server records. Payment
 * goes through the static PayTask.payer. By default it answers status 6001, a buyer who cancels.
 * billingPays puts in a payer that first reports the order paid to the backend and then answers
 * 9000. billingUnpaidAgain puts the default back after every test, so no test leaves a paying
 * buyer in place for the next.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalrolix.jingjing.activity.AwardActivity;
import com.dalrolix.jingjing.activity.MoneyBagActivity;
import com.dalrolix.jingjing.activity.RechargeActivity;
import com.dalrolix.jingjing.activity.RegardJingJingActivity;
import com.dalrolix.jingjing.activity.WithdrawalsActivity;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.jjui.LoadListView;
import com.dalrolix.jingjing.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Wallet, recharge, withdraw and award. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Captured when the class loads, before any test has replaced the payer, so it is the
     * cancelling default.
     */
    private static final PayTask.Payer UNPAID = PayTask.payer;

    @After
    public void billingUnpaidAgain() {
        // Runs after each test, so a test that called billingPays cannot make a later test's
        // recharge succeed.
        PayTask.payer = UNPAID;
    }

    /** A buyer who pays: Alipay tells the backend the order is paid, then answers 9000. */
    static void billingPays() {
        // The lambda runs on whatever thread the app calls PayTask.pay from.
        PayTask.payer = payInfo -> {
            try {
                // Tells the backend the order is paid before the app sees 9000, so any balance the
                // app asks for afterwards already includes it; order number and fee come from the
                // signed order string.
                api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + field(payInfo, "out_trade_no")
                        + "&total_fee=" + field(payInfo, "total_fee"));
            } catch (Exception e) {
                // Payer.pay declares no checked exceptions, so a failed request is rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
            return "resultStatus={9000};memo={};result={}";
        };
    }

    private static String field(String payInfo, String name) {
        // Matches name="value" in the order string, e.g. out_trade_no="42" gives 42; only the
        // first match is used.
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(payInfo);
        // Fails the test at once if the app's order string lacks the field.
        assertTrue(m.find());
        return m.group(1);
    }

    /** Recharges coin for the logged-in user through the recharge screen. */
    static RechargeActivity recharge(String coin) throws Exception {
        RechargeActivity recharge = open(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.personalcente_recharge_chongzhi)).setText(coin);
        recharge.findViewById(R.id.activity_personalcenter_play).performClick();
        return recharge;
    }

    static JSONObject myinfo(Activity activity) throws Exception {
        // Reads the user as the server sees it, with the token the app stored under auth_key; with
        // no stored token the query carries an empty one.
        return api("user", "model=myinfo&auth_token=" + SPUtils.get(activity, "auth_key", ""));
    }

    @Test
    public void walletListsTenRecordsAPageAndLinksOn() throws Exception {
        String token = StartTest.loggedIn("wallet-user");
        // Orders for 1 to 12 coins: savecoinlog with act=3 returns an orderid, and paynotify marks
        // it paid. The balance becomes 1+2+…+12 = 78 and the newest record is the 12.
        for (int i = 1; i <= 12; i++) {   // twelve paid orders, as the payment provider reports them
            String order = api("user", "model=savecoinlog&act=3&coin=" + i + "&auth_token=" + token).getString("orderid");
            api("pay", "model=paynotify&trade_status=TRADE_SUCCESS&out_trade_no=" + order + "&total_fee=" + i);
        }
        StartTest.loggedIn("wallet-user");
        MoneyBagActivity wallet = open(MoneyBagActivity.class);
        LoadListView list = wallet.findViewById(R.id.activity_money_bag_lsview);
        // 12 rows: the header, the first page of 10 records and the footer.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 10 + 1);   // header, a page, the footer
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("¥78.00", ((TextView) header.findViewById(R.id.money_bag_current_value)).getText().toString());
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("+12元", ((TextView) newest.findViewById(R.id.money_bag_adapter_shijijine)).getText().toString());

        // Twenty scrolls of a full list height are enough to reach the end of 12 rows.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight());
        }
        // The footer, the adapter's last position, must be on screen before the idle scroll state
        // can ask for the next page.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the remaining 2 records: 1 + 12 + 1 = 14 rows.
        waitUntil(() -> list.getAdapter().getCount() == 1 + 12 + 1);
        TestSupport.pullsEndWhileBusyAndOffline(wallet.findViewById(R.id.activity_money_bag_frame), list);

        // Each getNextStartedActivity takes the intent the previous click started, so the three
        // checks below see the help, withdraw and recharge screens in that order.
        header.findViewById(R.id.money_bag_userd_prob).performClick();
        Intent help = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RegardJingJingActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("常见问题", help.getStringExtra("TITLE"));
        header.findViewById(R.id.money_bag_tixian).performClick();
        assertEquals(WithdrawalsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.money_bag_chongzhi).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeIsRefusedWithoutAnAmountAndAddsNothingUnpaid() throws Exception {
        StartTest.loggedIn("unpaid-user");
        // An empty amount is refused on the screen with a toast saying the minimum is 1 yuan.
        RechargeActivity recharge = recharge("");
        assertEquals("充值金额最少为1元", ShadowToast.getTextOfLatestToast());

        // Clears the toast so the next assertion can only see a toast from the click that follows.
        ShadowToast.reset();
        recharge.findViewById(R.id.personalcente_recharge_ershiyuan).performClick();
        assertEquals("20", ((EditText) recharge.findViewById(R.id.personalcente_recharge_chongzhi)).getText().toString());
        // With the default payer, Alipay answers 6001 and the screen reports payment failed.
        recharge.findViewById(R.id.activity_personalcenter_play).performClick();
        assertEquals("支付失败", latestToast());

        ShadowToast.reset();
        recharge.findViewById(R.id.alipay_online_payment_weixin_layout).performClick();
        recharge.findViewById(R.id.activity_personalcenter_play).performClick();
        // The WeChat path starts WXPayEntryActivity through the application, possibly after a
        // reply, so the test waits for the intent to appear.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
        // Setting up the entry screen with that intent makes it show the failure toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
        assertEquals("支付失败", latestToast());
        // No paynotify reached the backend, so the server balance stays 0.
        assertEquals(0, myinfo(recharge).getInt("coin"));
    }

    @Test
    public void paidRechargeGrowsTheBalanceOnServerAndScreen() throws Exception {
        StartTest.loggedIn("paying-user");
        // Must come before the pay click, since the payer is read when the app pays.
        billingPays();
        RechargeActivity recharge = recharge("50");
        TextView total = recharge.findViewById(R.id.personalcente_recharge_total);
        // The total updates only after the paid reply arrives, so the test waits for it.
        waitUntil(() -> total.getText().toString().equals("¥50.00"));
        assertEquals(50, myinfo(recharge).getInt("coin"));
        assertEquals("50", SPUtils.get(recharge, "coin", ""));
    }

    @Test
    public void withdrawTakesOnlyWhatWasEarned() throws Exception {
        String angel = StartTest.loggedIn("earning-angel");
        // The angel's userid is needed to credit the buyer's purchase to the angel.
        String angelId = api("user", "model=myinfo&auth_token=" + angel).getString("userid");
        StartTest.loggedIn("buyer-of-time");
        billingPays();
        recharge("50");
        waitUntil(() -> "50".equals(SPUtils.get(RuntimeEnvironment.getApplication(), "coin", "")));
        String buyer = SPUtils.get(RuntimeEnvironment.getApplication(), "auth_key", "").toString();
        // The buyer spends 30 of the 50 coins on the angel, so the angel has earned 30.
        api("user", "model=savecoinlog&act=2&coin=30&times=1800&buy_uid=" + angelId + "&auth_token=" + buyer);

        // Logs in as the angel again and keeps the token this login returns for the final server
        // check.
        angel = StartTest.loggedIn("earning-angel");
        WithdrawalsActivity withdraw = open(WithdrawalsActivity.class);
        waitUntil(() -> text(withdraw, R.id.activity_personalcente_withdraw_coin).equals("30"));
        assertEquals("¥30.00", text(withdraw, R.id.activity_personalcente_withdraw_ketixian));
        EditText amount = withdraw.findViewById(R.id.activity_personalcente_withdraw_amount);
        View sure = withdraw.findViewById(R.id.activity_personalcente_withdraw_queding);
        amount.setText("5");
        sure.performClick();
        // 5 is below the 10-yuan minimum.
        assertEquals("提现金额最少为10元", ShadowToast.getTextOfLatestToast());
        amount.setText("20");
        sure.performClick();
        // A valid amount still needs an Alipay account.
        assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.activity_personalcente_withdraw_zhifubao)).setText("angel@example.com");
        ((EditText) withdraw.findViewById(R.id.activity_personalcente_withdraw_xingming)).setText("王天使");
        amount.setText("40");
        ShadowToast.reset();
        sure.performClick();
        // 40 exceeds the 30 earned. The toast was reset just before the click, so the toast
        // checked here can only come from it.
        assertEquals("可提现金额不足", latestToast());

        amount.setText("20");
        ShadowToast.reset();
        sure.performClick();
        assertEquals("申请成功", latestToast());
        // 30 − 20 = 10 left, on screen and on the server.
        assertEquals("10", text(withdraw, R.id.activity_personalcente_withdraw_coin));
        assertEquals(10, api("user", "model=getcoin&auth_token=" + angel).getInt("coin"));
    }

    @Test
    public void awardPlaysThenShowsTheAmountAndOpensTheWallet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardActivity.class).putExtra("money", "8.88");
        AwardActivity award = Robolectric.buildActivity(AwardActivity.class, intent).setup().get();
        TextView amount = award.findViewById(R.id.tv_award);
        assertEquals("", amount.getText().toString());
        // Moves the looper clock 2 seconds so the delayed display of the amount runs; before that
        // the text is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("¥8.88", amount.getText().toString());
        award.findViewById(R.id.iv_wallet).performClick();
        assertEquals(MoneyBagActivity.class.getName(), shadowOf(award).getNextStartedActivity().getComponent().getClassName());
        // The award screen closes once it has opened the wallet.
        assertTrue(award.isFinishing());
    }
}
