/*
 * Tests money screens with Robolectric against server.store: recharge, account history, coupons,
 * the account page, withdrawal and the refund screens. Each test starts logged in as MOBILE, or
 * switches to another phone, starts a screen and uses until to poll while advancing main-looper
 * time so delayed posts run. It then checks toasts, dialogs, started intents, result codes and the
 * balances, orders and refunds the server recorded. recharge and withdraw bring their screens to a
 * common starting point for several tests. PaidPayTask replaces the Alipay client only in the test
 * whose Config names it.
 */
package com.smart.campus2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.alipay.sdk.app.PayTask;
import com.smart.campus2.AppPreference;
import com.smart.campus2.AppTest;
import com.smart.campus2.R;
import com.smart.campus2.bean.AccountHistory;
import com.smart.campus2.bean.RefundHistory;
import com.smart.campus2.dialog.ConfirmDialog;
import com.smart.campus2.dialog.ErrorDialog;
import com.smart.campus2.dialog.RefundDialog;
import com.smart.campus2.utils.AppUtils;
import com.smart.campus2.view.LoadMoreListView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money jobs: recharge, account history, coupons, the account page and its refund screens. */
public class MoneyTest extends AppTest {

    /** Test-only Alipay client that answers "paid". */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Echoes the order into the result and reports status 9000, which the screen passes on as
         * its result code.
         */
        @Implementation
        protected String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    /**
     * Store record of the logged-in user, read for balance, coupons and the orders and refunds in
     * server.store.money.
     */
    private Store.User user;

    @Before
    public void login() {
        loggedIn(MOBILE);
        user = server.store.user(MOBILE);
    }

    /** Lets time pass (delayed posts run) until the condition holds. */
    private static void until(BooleanSupplier done) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static boolean toast(String text) {
        // Compares with the latest toast's exact text; false when no toast has been shown, since
        // equals is called on the expected text.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void pick(ListView list, int position) {
        // Passes a freshly built row view with the position also used as the row id, as the list's
        // click listener expects a view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The intent of the first activity of that class the given one started. */
    private static Intent started(Activity from, Class<?> type) {
        // Consumes started intents in order until one matches; earlier intents of other classes
        // are discarded, so a second call looks only after the match.
        for (Intent i = next(from); i != null; i = next(from))
            if (i.getComponent().getClassName().equals(type.getName()))
                return i;
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Recharge screen: items and channels from rcg/cfg, choices required, then the order for 10 on a channel. */
    private RechargeActivity recharge(int channel) {
        RechargeActivity screen = start(RechargeActivity.class);
        GridView grid = screen.findViewById(R.id.mGridView);
        ListView ways = screen.findViewById(R.id.mListView);
        // 3 amounts in the grid and 2 payment channels come from the recharge config before any
        // choice is made.
        until(() -> grid.getAdapter().getCount() == 3 && ways.getAdapter().getCount() == 2);
        click(screen, R.id.id_recharge_confirm);
        assertTrue(toast("请选择充值金额"));
        // Amount item 0 is 10, as the order check below shows.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        click(screen, R.id.id_recharge_confirm);
        assertTrue(toast("请选择付款方式"));
        pick(ways, channel);
        click(screen, R.id.id_recharge_confirm);
        // Confirming with both choices made creates one unpaid order on the server; channel 0 maps
        // to alipay and 1 to tenpay.
        until(() -> server.store.money(user).orders.size() == 1);
        Store.Order o = server.store.money(user).orders.get(0);
        assertEquals(new BigDecimal("10"), o.amt);
        assertEquals(channel == 0 ? "alipay" : "tenpay", o.chan);
        assertEquals("unpaid", o.status);
        return screen;
    }

    @Test
    public void rechargeWithAlipayIsCancelledByTheUser() {
        RechargeActivity screen = recharge(0);
        // Without the paying shadow the payment ends in the cancel toast, the screen stays open
        // and the balance stays 12.5.
        until(() -> toast("取消支付"));
        assertFalse(screen.isFinishing());
        assertEquals(new BigDecimal("12.5"), user.balance);
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void rechargePaidWithAlipayClosesWithResult9000() {
        RechargeActivity screen = recharge(0);
        until(screen::isFinishing);
        // The Alipay status 9000 from PaidPayTask becomes the screen's result code.
        assertEquals(9000, shadowOf(screen).getResultCode());
    }

    @Test
    public void rechargeWithWeChatAsksToInstallWeChat() {
        RechargeActivity screen = recharge(1);
        until(() -> toast("请先安装微信应用"));
        // The WeChat app id from the recharge config is saved under WX_PAY_KEY in the app
        // preferences before the missing-app toast appears.
        assertEquals(server.store.recharge.wx_appid, screen.getSharedPreferences("app_preference",
                Context.MODE_PRIVATE).getString(AppUtils.WX_PAY_KEY, null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void accountHistoryLoadsPageByPage() {
        // 22 bath entries push the history past one page of 20 rows.
        for (int i = 0; i < 22; i++)
            server.store.book(user, new BigDecimal("0.10"), 2, "洗浴");
        AccountHistoryActivity screen = start(AccountHistoryActivity.class);
        LoadMoreListView list = screen.findViewById(R.id.lmlv_ah_list);
        until(() -> rows(list) == 20);
        list.onScroll(list, 0, list.getCount(), list.getCount());
        // The second page brings the total to 25, and the last row is a recharge, not one of the
        // bath entries booked here.
        until(() -> rows(list) == 25);
        assertEquals("充值", ((AccountHistory) list.getAdapter().getItem(24)).getAct_type());
    }

    @Test
    public void couponsAreListedAndClaimed() {
        UserCouponActivity screen = start(UserCouponActivity.class);
        LoadMoreListView list = screen.findViewById(R.id.lmlv_coupon_list);
        until(() -> rows(list) == 4);
        // Row 1's coupon cannot be claimed, so its claim button is hidden; row 0's can.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.id_btn_status_getnew).getVisibility());
        View claim = list.getAdapter().getView(0, null, list).findViewById(R.id.id_btn_status_getnew);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        until(() -> toast("优惠券领取成功"));
        // Claiming sets the first coupon's status to 2 on the server.
        assertEquals(2, user.coupons.get(0).status);
    }

    @Test
    public void claimingAVanishedCouponSaysItDoesNotExist() {
        UserCouponActivity screen = start(UserCouponActivity.class);
        LoadMoreListView list = screen.findViewById(R.id.lmlv_coupon_list);
        until(() -> rows(list) == 4);
        // The claim view is built before the coupon is removed from the store, so the request
        // names a coupon the server no longer has.
        View claim = list.getAdapter().getView(0, null, list).findViewById(R.id.id_btn_status_getnew);
        user.coupons.remove(0);
        claim.performClick();
        until(() -> toast("优惠券不存在"));
    }

    @Test
    public void homeBalanceOpensTheAccountPageAndItsScreens() {
        MainActivity main = start(MainActivity.class);
        // The balance entry may not exist right after start, so the wait checks for the view
        // itself.
        until(() -> main.findViewById(R.id.ll_balance) != null);
        main.findViewById(R.id.ll_balance).performClick();
        UserAccountActivity screen = start(UserAccountActivity.class, started(main, UserAccountActivity.class));
        // The 12.5 balance is shown with two decimals, 12.50, and saved in AppPreference as the
        // same text.
        until(() -> "12.50".equals(((TextView) screen.findViewById(R.id.id_tv_balance)).getText().toString()));
        assertEquals("12.50", AppPreference.I().getBalance());
        int[] ids = {R.id.id_btn_recharge, R.id.ll_comsume_records, R.id.ll_withdraw_deposit, R.id.ll_withholding};
        Class<?>[] to = {RechargeActivity.class, AccountHistoryActivity.class, WithdrawDepositInfoActivity.class,
                WithholdDescActivity.class};
        // Ids and screens line up by index; started fails the test if a click does not open its
        // screen.
        for (int i = 0; i < ids.length; i++) {
            click(screen, ids[i]);
            started(screen, to[i]);
        }
        // The withhold description screen stays open when started on its own.
        assertFalse(start(WithholdDescActivity.class).isFinishing());
    }

    /** Withdraw form after its refundable check answered. */
    private WithdrawDepositInfoActivity withdraw(String balance) {
        // The balance is saved before the form starts because the form checks the amount against
        // it locally: 20 is refused with 12.50 saved, but passes with 50.00 saved.
        AppPreference.I().setBalance(balance);
        WithdrawDepositInfoActivity screen = start(WithdrawDepositInfoActivity.class);
        // Waits until the opening check's dialog is gone, or until the refund dialog is showing
        // for a user with an open refund.
        until(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof RefundDialog);
        return screen;
    }

    /**
     * Name and reason are fixed; the tests vary account, amount, ID number and phone.
     */
    private static void fill(Activity a, String account, String amount, String idNo, String phone) {
        type(a, R.id.withdraw_deposit_account, account);
        type(a, R.id.et_withdraw_deposit_amount, amount);
        type(a, R.id.et_username, "Li Lei");
        type(a, R.id.id_identityNO, idNo);
        type(a, R.id.et_input_moblie, phone);
        type(a, R.id.et_content, "Graduating");
    }

    @Test
    public void withdrawAppliesAndBooksTheRefund() {
        WithdrawDepositInfoActivity screen = withdraw("12.50");
        fill(screen, "li@example.com", "5", "11010119900101123X", MOBILE);
        click(screen, R.id.btn_withdraw_deposit_confirm);
        until(() -> toast("预计七个工作日可收到退款金额"));
        assertTrue(screen.isFinishing());
        Store.Refund r = server.store.money(user).refunds.get(0);
        assertEquals(new BigDecimal("5"), r.amt);
        assertEquals(1, r.process);
        assertEquals("Li Lei", r.real_name);
        assertEquals("li@example.com", r.account);
        // 12.50 minus the 5 withdrawn leaves 7.5, and a history entry with a change of 5 is
        // booked.
        assertEquals(new BigDecimal("7.5"), user.balance);
        assertEquals(new BigDecimal("5"), server.store.money(user).history.get(0).chg);
    }

    @Test
    public void withdrawFormRefusesMissingOrInvalidFields() {
        WithdrawDepositInfoActivity screen = withdraw("12.50");
        String id = "11010119900101123X";
        // Each case leaves one field missing or invalid, in the order the form checks them, and
        // expects that field's toast at once.
        String[][] cases = {{"", "5", id, MOBILE, "请填写提现帐户"}, {"a", "", id, MOBILE, "提现金额不能为空"},
                {"a", "20", id, MOBILE, "提现金额不能大于账户余额"}, {"a", "5", "123", MOBILE, "请填写有效的身份证号"},
                {"a", "5", id, "12345", "请填写有效的手机号"}};
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3]);
            click(screen, R.id.btn_withdraw_deposit_confirm);
            assertTrue(c[4], toast(c[4]));
        }
        // A second of main-looper time lets any request that was sent land before checking that no
        // refund was booked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.store.money(user).refunds.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverRefusesAnAmountOverTheBalance() {
        // With 50.00 saved the local check passes, so the 20 reaches the server, which refuses it
        // against the real 12.5 balance with an error dialog.
        WithdrawDepositInfoActivity screen = withdraw("50.00");
        fill(screen, "li@example.com", "20", "11010119900101123X", MOBILE);
        click(screen, R.id.btn_withdraw_deposit_confirm);
        until(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("提现金额不能大于账户余额", text(ShadowDialog.getLatestDialog(), R.id.id_tv_msg));
        assertTrue(server.store.money(user).refunds.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unsettledWaterOrderAsksBeforeTheRefund() {
        // A water order for this user with a prepaid amount of 5.00, so the withdrawal first asks
        // for confirmation.
        Store.WaterOrder o = new Store.WaterOrder();
        o.mobile = MOBILE;
        o.code = "WO1";
        o.hex = "0a0b0c0d";
        o.did = server.store.machines.get(0).id;
        o.crt_dt = "2024-10-02 12:00";
        o.pre = new BigDecimal("5.00");
        server.store.waterOrders.add(o);
        WithdrawDepositInfoActivity screen = withdraw("12.50");
        fill(screen, "li@example.com", "5", "11010119900101123X", MOBILE);
        click(screen, R.id.btn_withdraw_deposit_confirm);
        until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(server.store.money(user).refunds.isEmpty());
        // Confirming sends the refund, and the screen finishes once it is booked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until(screen::isFinishing);
        assertEquals(1, server.store.money(user).refunds.size());
    }

    @Test
    public void refundNotAllowedWhileOneIsOpen() {
        // This phone already has an open refund, so the refund dialog shows as soon as the form
        // opens.
        loggedIn("13800000002");
        WithdrawDepositInfoActivity screen = withdraw("0.00");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RefundDialog);
        assertTrue(text(d, R.id.mTime).contains("退款申请正在处理中"));
        // Dismissing the dialog closes the form.
        d.findViewById(R.id.mISee).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refundHistoryDetailAndCancel() {
        loggedIn("13800000002");
        Store.User han = server.store.user("13800000002");
        RefundHistoryActivity history = start(RefundHistoryActivity.class);
        LoadMoreListView list = history.findViewById(R.id.lmlv_ah_list);
        until(() -> rows(list) == 1);
        // The only row is the refund W1, whose id goes in the detail intent's "id" extra.
        pick(list, 0);
        Intent open = started(history, RefundDetailActivity.class);
        assertEquals("W1", open.getStringExtra("id"));
        RefundDetailActivity detail = start(RefundDetailActivity.class, open);
        TextView money = detail.findViewById(R.id.tv_refund_money);
        until(() -> "5.00".equals(money.getText().toString()));
        assertEquals("Han Mei", ((TextView) detail.findViewById(R.id.tv_refund_user)).getText().toString());
        Button button = detail.findViewById(R.id.btn_apply_or_doubt);
        assertEquals("取消申请", button.getText().toString());
        button.performClick();
        // btn_cancel in this dialog confirms the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        until(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Cancelling sets the refund's process to 3 and returns the 5.00 to the balance.
        assertEquals(3, server.store.money(han).refunds.get(0).process);
        assertEquals(new BigDecimal("5.00"), han.balance);
        // Handing the detail's result back to the history screen makes it reload, and the row then
        // shows as cancelled.
        shadowOf(history).receiveResult(open, Activity.RESULT_OK, null);
        until(() -> "已取消".equals(((RefundHistory) list.getAdapter().getItem(0)).getProcess_txt()));
    }

    @Test
    public void refundFormLeadsToRefundWay() {
        RefundFormActivity form = start(RefundFormActivity.class);
        // Confirming the form starts the refund-way screen, which stays open when started.
        click(form, R.id.id_refund_confirm);
        assertFalse(start(RefundWayActivity.class, started(form, RefundWayActivity.class)).isFinishing());
    }
}
