/*
 * Drives the bike wallet screens under Robolectric against the stub server: wallet, balance
 * records, deposit state and refund, deposit payment, top-up and points exchange. Each test logs
 * in through the BikeUser helpers with a balance, a point count and a deposit flag, and it keeps
 * the returned server-side account. The test can edit that account to change what the app loads
 * next, and can read it to see what the app changed. Alipay results are set with PayTask before
 * each pay tap.
 */
package tech.syledex.etravel.ui.bike.activity;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tech.syledex.etravel.ui.bike.activity.BikeUser.*;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.fragment.MyBike;

/** Bike wallet, balance, deposit, top-up and points (jobs B23-B30). */
@RunWith(RobolectricTestRunner.class)
public class BikeMoneyTest {
    private StubServer server;
    /**
     * Edits to this object are what the app sees on its next request.
     */
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** Types key by key, so the field's input filter sees each key. */
    private static void type(EditText field, String keys) {
        field.setText("");
        // Appending one char at a time runs the input filter on each key; this is how 12.345
        // becomes 12.34 and 05 becomes 0 below.
        for (char c : keys.toCharArray()) field.getText().append(c);
    }


    private ActivityController<DepositActivity> deposit() {
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class).setup();
        // Returns only after the wallet reply is stored, because the refund test shows that taps
        // made earlier are refused.
        TestSupport.waitFor(() -> c.get().getMWalletInfo() != null);
        return c;
    }

    @Test
    public void walletFromMyBikeShowsBalancePointsAndDeposit() throws Exception {
        account = login(8.5, 36, true);
        account.addProperty("amount", 7.25); // changed on the server since the login
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        idle();
        click(((MyBike) info.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.info_wallet));
        WalletActivity wallet = TestSupport.next(info, WalletActivity.class);
        // The balance comes from a fresh wallet request, not from the login, so it must read 7.25
        // and not 8.5.
        TestSupport.waitFor(() -> "7.25".equals(text(wallet, R.id.balance_num)));
        assertEquals("36", text(wallet, R.id.integral_num));
        assertEquals("已交纳", text(wallet, R.id.deposit_status));
    }

    @Test
    public void balancePageShowsBalanceAndRecords() throws Exception {
        account = login(3, 0, true);
        account.add("bikeRecords", com.google.gson.JsonParser.parseString("[{title:'余额充值',amount:'+5.00',"
                + "time:'2024-05-01 10:00:00'},{title:'骑行扣费',amount:'-1.00',time:'2024-05-02 09:00:00'}]"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        tap(wallet, "余额");
        BalanceActivity balance = TestSupport.next(wallet, BalanceActivity.class);
        TestSupport.waitFor(() -> screen(balance).contains("余额：3.00 元"));
        // Records are listed newest first under the balance line, each shown as its title, time
        // and amount.
        assertTrue(screen(balance).endsWith("余额：3.00 元\n骑行扣费\n2024-05-02 09:00:00\n-1.00\n余额充值\n2024-05-01 10:00:00\n+5.00\n"));
    }

    @Test
    public void depositStatePaidAndUnpaid() throws Exception {
        account = login(5, 0, true);
        // When the deposit is paid, the screen ends with the 199.00 amount and a refund button;
        // when unpaid, it shows the 199.00 required and a pay button.
        assertTrue(screen(deposit().get()).endsWith("押金金额\n199.00\n退押金\n"));
        account = login(5, 0, false);
        assertTrue(screen(deposit().get()).endsWith("押金\n* 需交纳押金:199.00元\n未交纳押金\n交纳押金\n"));
    }

    @Test
    public void depositRefundAfterConfirming() throws Exception {
        account = login(5, 0, true);
        DepositActivity deposit = deposit().get();
        tap(deposit, "退押金");
        assertTrue(TestSupport.screenText(dialog()).startsWith("押金退还\n确定退押金？\n"));
        click(find(dialog(), "确定"));
        waitToast("押金已退还");
        assertEquals("交纳押金", text(deposit, R.id.deposit_type));
        // A confirmed refund sets the server's depositStatus to 0, and the button switches back to
        // paying.
        assertEquals("0", account.get("depositStatus").getAsString());
    }

    @Test
    public void depositRefundRefusedWhileRidingOrBeforeTheWalletLoads() throws Exception {
        account = login(5, 0, true);
        // The screen is only created, not started or resumed, so the wallet has not been requested
        // yet and the tap must show the network error.
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class).create();
        click(c.get().findViewById(R.id.deposit_type)); // the wallet is not asked for yet
        assertEquals("网络错误，请稍后重试", toast());
        c.start().resume();
        TestSupport.waitFor(() -> c.get().getMWalletInfo() != null);
        // Unlocking a bike starts a ride on the server; a refund made during the ride is refused,
        // and the button keeps its refund text.
        TestSupport.unlockBike("B10002");
        tap(c.get(), "退押金");
        click(find(dialog(), "确定"));
        waitToast("骑行中不能退押金");
        assertEquals("退押金", text(c.get(), R.id.deposit_type));
        // Ends the ride so the server's bike state does not carry over into other tests.
        server.bike.endRide(account.get("phone").getAsString());
    }

    @Test
    public void depositPaidByAlipay() throws Exception {
        account = login(5, 0, false);
        ActivityController<DepositActivity> c = deposit();
        tap(c.get(), "交纳押金");
        TopUpActivity pay = TestSupport.next(c.get(), TopUpActivity.class);
        assertFalse(pay.findViewById(R.id.intput_money).isEnabled());
        assertTrue(screen(pay).contains("交纳押金\n押金金额\n199.00\n"));
        tap(pay, "支付宝");
        PayTask.setNextResultStatus("9000");
        tap(pay, "支付");
        waitToast("支付成功");
        assertTrue(pay.isFinishing());
        // Pausing and resuming makes the screen fetch the wallet again, and the wallet now reports
        // the deposit as paid.
        c.pause().resume();
        TestSupport.waitFor(() -> "退押金".equals(text(c.get(), R.id.deposit_type)));
        assertEquals("199.00", text(c.get(), R.id.money));
    }

    @Test
    public void depositNotPaidWhenAlipayCancelledOrWechatMissing() throws Exception {
        account = login(5, 0, false);
        DepositActivity deposit = deposit().get();
        tap(deposit, "交纳押金");
        TopUpActivity pay = TestSupport.next(deposit, TopUpActivity.class);
        tap(pay, "支付"); // WeChat, the default, is not installed
        TestSupport.waitFor(() -> !pay.getLoadingDialog().isShowing());
        tap(pay, "支付宝");
        tap(pay, "支付");
        waitToast("取消支付");
        assertFalse(pay.isFinishing());
        assertEquals("0", account.get("depositStatus").getAsString());
    }

    /** TopUpActivity as BikeFragment's low-balance dialog starts it. */
    private static TopUpActivity topUp(float balance) {
        return Robolectric.buildActivity(TopUpActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopUpActivity.class).putExtra("fromType", 1).putExtra("amount", balance)).setup().get();
    }

    @Test
    public void topUpByAlipayCreditsTheBalance() throws Exception {
        account = login(3.2, 0, true);
        TopUpActivity pay = topUp(3.2f);
        assertTrue(screen(pay).contains("充值\n充值余额\n6.00\n"));
        type(pay.findViewById(R.id.intput_money), "5");
        tap(pay, "支付宝");
        PayTask.setNextResultStatus("9000");
        tap(pay, "支付");
        waitToast("支付成功");
        // The 3.2 balance plus the 5 typed gives 8.2 on the server.
        assertEquals(8.2, account.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void topUpAmountChecks() throws Exception {
        account = login(3.2, 0, true);
        TopUpActivity pay = topUp(3.2f);
        EditText amount = pay.findViewById(R.id.intput_money);
        type(amount, "12.345");
        assertEquals("12.34", amount.getText().toString());
        type(amount, "05");
        assertEquals("0", amount.getText().toString());
        tap(pay, "支付");
        assertEquals("请输入充值金额", toast());
        type(amount, "6.9");
        tap(pay, "支付");
        // 6.9 on top of the 3.2 balance makes 10.1, which is over the 10 limit that the message
        // names.
        assertEquals("充值后的总金额不能大于10元，请重新输入", toast());
        // Both 0. and 0.00 count as no amount, the same as an empty field.
        type(amount, "0.");
        tap(pay, "支付");
        assertEquals("请输入充值金额", toast());
        type(amount, "0.00");
        tap(pay, "支付");
        assertEquals("请输入充值金额", toast());
        assertFalse(pay.getLoadingDialog().isShowing());
    }

    @Test
    public void pointsAndTheirRules() throws Exception {
        account = login(1, 36, true);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        tap(wallet, "积分");
        IntegralActivity points = TestSupport.next(wallet, IntegralActivity.class);
        TestSupport.waitFor(() -> screen(points).contains("积分规则："));
        assertEquals("36", text(points, R.id.integral_num));
        assertTrue(screen(points).endsWith("积分规则：\n每完成一次骑行可获得2积分\n每10积分可兑换1元余额\n"));
    }

    @Test
    public void pointsConvertedToBalance() throws Exception {
        account = login(1, 36, true);
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        TestSupport.waitFor(() -> points.getIntegral() == 36);
        // Each tap adds 10, so three taps select 30 of the 36 points.
        for (int i = 0; i < 3; i++) tap(points, "加");
        assertEquals("30", text(points, R.id.et_integrai));
        tap(points, "兑换");
        waitToast("兑换成功");
        // 36 minus 30 leaves 6 points, and the balance goes from 1 to 4, at 10 points for each
        // unit of balance.
        TestSupport.waitFor(() -> "6".equals(text(points, R.id.integral_num)));
        assertEquals(4.0, account.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void pointsConversionChecks() throws Exception {
        account = login(1, 15, true);
        ActivityController<IntegralActivity> c = Robolectric.buildActivity(IntegralActivity.class).setup();
        IntegralActivity points = c.get();
        TestSupport.waitFor(() -> points.getIntegral() == 15);
        tap(points, "兑换");
        assertEquals("当前兑换积分为0,请增加兑换积分", toast());
        // With 15 points the amount can go from 0 to 10 but not to 20, and it cannot go below 0.
        tap(points, "减");
        assertEquals("亲，不能再减了", toast());
        tap(points, "加");
        tap(points, "加");
        assertEquals("亲，不能再增加了", toast());
        assertEquals("10", text(points, R.id.et_integrai));
        // The server's points drop to 5 while 10 are selected. Resuming reloads the points, and
        // the exchange must then be refused with the balance left at 1.
        account.addProperty("integral", 5);
        c.pause().resume();
        TestSupport.waitFor(() -> points.getIntegral() == 5);
        tap(points, "兑换");
        assertEquals("账户积分不足", toast());
        assertEquals(1.0, account.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void emptyRepliesShowTheNetworkError() throws Exception {
        account = login(3.2, 15, true);
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class);
        // Each step runs its action inside emptyReply for one server path. The later checks expect
        // the account's deposit status and balance to be unchanged.
        emptyReply("/app/user/money/getWallet", c::setup);
        // Resumes again after the empty wallet reply, so that a real wallet loads and the refund
        // can be tried.
        c.pause().resume();
        TestSupport.waitFor(() -> c.get().getMWalletInfo() != null);
        tap(c.get(), "退押金");
        emptyReply("/app/user/money/returnDeposit", () -> click(find(dialog(), "确定")));
        assertEquals("1", account.get("depositStatus").getAsString());
        emptyReply("/app/user/money/chargeMoney", () -> tap(topUp(3.2f), "支付"));
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        TestSupport.waitFor(() -> points.getIntegral() == 15);
        tap(points, "加");
        emptyReply("/app/user/money/convertAmount", () -> tap(points, "兑换"));
        assertEquals(3.2, account.get("amount").getAsDouble(), 0.001);
    }
}
