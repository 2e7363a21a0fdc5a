package tech.syledex.etravel.ui.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.fragment.MyBike;
import tech.syledex.etravel.util.LoginUtils;

/** Bike wallet, balance, deposit, top-up and points (jobs B23-B30). */
@RunWith(RobolectricTestRunner.class)
public class BikeMoneyTest {
    private static int seq;
    private StubServer server;
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** A fresh account, logged in and stored the way LoginActivity stores it. */
    private void login(double amount, int integral, boolean deposit) {
        String phone = String.format("1361%03d%04d", (int) (System.nanoTime() % 1000), seq++);
        account = new JsonObject();
        account.addProperty("phone", phone);
        account.addProperty("password", "abc12345");
        account.addProperty("name", "赵六");
        account.addProperty("amount", amount);
        account.addProperty("integral", integral);
        account.addProperty("depositStatus", deposit ? "1" : "0");
        account.addProperty("cashPledge", deposit ? 199 : 0);
        server.accounts.put(phone, account);
        LoginUtils u = LoginUtils.Companion.getInstance();
        u.setPhone(phone);
        u.setAppToken(server.newToken(phone));
        u.setusername("赵六");
        u.setAmount(String.format("%.2f", amount));
        u.setintegral(String.valueOf(integral));
        u.setDepositStatus(deposit ? "1" : "0");
        u.setCashPledge(deposit ? "199.00" : "0.00");
        u.setcashPledgeAmount("199.00");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String screen(Activity a) {
        return TestSupport.screenText(a.getWindow().getDecorView());
    }

    /** Taps the shown view with this text, as a user taps a labelled row or button. */
    private static void tap(View root, String label) {
        View v = find(root, label);
        if (v == null) throw new AssertionError("no " + label + " in\n" + TestSupport.screenText(root));
        v.performClick();
        idle();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    /** The latest toast's text; ToastUtil's toasts carry it in their own view. */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return TestSupport.screenText(t.getView()).trim();
    }

    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(toast()));
    }

    /** Types key by key, so the field's input filters see each key. */
    private static void type(EditText field, String keys) {
        field.setText("");
        for (char c : keys.toCharArray()) field.getText().append(c);
    }

    /** The payment provider's part: it knows the order number it was handed and tells the server it is paid. */
    private void providerNotifiesPaid() throws Exception {
        Field f = server.bike.getClass().getDeclaredField("payOrders");
        f.setAccessible(true);
        String no = null;
        for (Map.Entry<String, ?> e : ((Map<String, ?>) f.get(server.bike)).entrySet())
            if (e.getValue().toString().contains(account.get("phone").getAsString())) no = e.getKey();
        assertTrue(server.bike.payNotify(no));
    }

    /** Unlocks a bike for the account, as its scan on the home map would. */
    private void unlock(String pile) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                server.baseUrl() + "/mobilebikeapi/app/user/unlock/open").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("accessToken", LoginUtils.Companion.getInstance().getAppToken());
        c.getOutputStream().write(("{\"param\":\"" + pile + "\"}").getBytes("UTF-8"));
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("开锁成功"));
    }

    @Test
    public void walletFromMyBikeShowsBalancePointsAndDeposit() {
        login(8.5, 36, true);
        account.addProperty("amount", 7.25); // changed on the server since the login
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        idle();
        MyBike page = (MyBike) info.getSupportFragmentManager().getFragments().get(0);
        page.getView().findViewById(R.id.info_wallet).performClick();
        WalletActivity wallet = TestSupport.next(info, WalletActivity.class);
        TestSupport.waitFor(() -> "7.25".equals(text(wallet, R.id.balance_num)));
        assertEquals("36", text(wallet, R.id.integral_num));
        assertEquals("已交纳", text(wallet, R.id.deposit_status));
    }

    @Test
    public void balancePageShowsBalanceAndRecords() {
        login(3, 0, true);
        account.add("bikeRecords", com.google.gson.JsonParser.parseString(
                "[{title:'余额充值',amount:'+5.00',time:'2024-05-01 10:00:00'},{title:'骑行扣费',amount:'-1.00',time:'2024-05-02 09:00:00'}]"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        tap(wallet.getWindow().getDecorView(), "余额");
        BalanceActivity balance = TestSupport.next(wallet, BalanceActivity.class);
        TestSupport.waitFor(() -> screen(balance).contains("余额：3.00 元"));
        String s = screen(balance);
        assertTrue(s, s.indexOf("骑行扣费\n2024-05-02 09:00:00\n-1.00") < s.indexOf("余额充值\n2024-05-01 10:00:00\n+5.00"));
    }

    @Test
    public void depositStatePaidAndUnpaid() {
        login(5, 0, true);
        DepositActivity paid = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TestSupport.waitFor(() -> paid.getMWalletInfo() != null);
        assertEquals("199.00\n退押金\n", screen(paid).replaceFirst("(?s).*?押金金额\n", ""));
        login(5, 0, false);
        DepositActivity unpaid = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TestSupport.waitFor(() -> unpaid.getMWalletInfo() != null);
        assertTrue(screen(unpaid), screen(unpaid).endsWith("* 需交纳押金:199.00元\n未交纳押金\n交纳押金\n"));
    }

    @Test
    public void depositRefundAfterConfirming() {
        login(5, 0, true);
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TestSupport.waitFor(() -> deposit.getMWalletInfo() != null);
        tap(deposit.findViewById(R.id.deposit_type), "退押金");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(screen(deposit), TestSupport.screenText(dialog).startsWith("押金退还\n确定退押金？\n"));
        tap(dialog, "确定");
        waitToast("押金已退还");
        assertEquals("交纳押金", text(deposit, R.id.deposit_type));
        assertEquals("0", account.get("depositStatus").getAsString());
    }

    @Test
    public void depositRefundRefusedWhileRidingOrBeforeTheWalletLoads() throws Exception {
        login(5, 0, true);
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class).create();
        tap(c.get().findViewById(R.id.deposit_type), "退押金"); // wallet not asked for yet
        assertEquals("网络错误，请稍后重试", toast());
        DepositActivity deposit = c.start().resume().get();
        TestSupport.waitFor(() -> deposit.getMWalletInfo() != null);
        unlock("B10002"); // now riding bike B10002
        tap(deposit.findViewById(R.id.deposit_type), "退押金");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitToast("骑行中不能退押金");
        assertEquals("退押金", text(deposit, R.id.deposit_type));
        server.bike.endRide(account.get("phone").getAsString());
    }

    @Test
    public void depositPaidByAlipay() throws Exception {
        login(5, 0, false);
        ActivityController<DepositActivity> c = Robolectric.buildActivity(DepositActivity.class).setup();
        TestSupport.waitFor(() -> c.get().getMWalletInfo() != null);
        tap(c.get().findViewById(R.id.deposit_type), "交纳押金");
        TopUpActivity pay = TestSupport.next(c.get(), TopUpActivity.class);
        EditText amount = pay.findViewById(R.id.intput_money);
        assertEquals("199.00", amount.getText().toString());
        assertFalse(amount.isEnabled());
        assertTrue(screen(pay), screen(pay).contains("交纳押金\n押金金额\n199.00\n"));
        tap(pay.getWindow().getDecorView(), "支付宝");
        PayTask.setNextResultStatus("9000");
        tap(pay.getWindow().getDecorView(), "支付");
        waitToast("支付成功");
        assertTrue(pay.isFinishing());
        providerNotifiesPaid();
        c.pause().resume();
        TestSupport.waitFor(() -> "退押金".equals(text(c.get(), R.id.deposit_type)));
        assertEquals("199.00", text(c.get(), R.id.money));
    }

    @Test
    public void depositNotPaidWhenAlipayCancelledOrWechatMissing() {
        login(5, 0, false);
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TestSupport.waitFor(() -> deposit.getMWalletInfo() != null);
        tap(deposit.findViewById(R.id.deposit_type), "交纳押金");
        TopUpActivity pay = TestSupport.next(deposit, TopUpActivity.class);
        tap(pay.getWindow().getDecorView(), "支付"); // WeChat, the default, is not installed
        TestSupport.waitFor(() -> !pay.getLoadingDialog().isShowing());
        assertFalse(pay.isFinishing());
        tap(pay.getWindow().getDecorView(), "支付宝");
        tap(pay.getWindow().getDecorView(), "支付");
        waitToast("取消支付");
        assertFalse(pay.isFinishing());
        assertEquals("0", account.get("depositStatus").getAsString());
    }

    /** TopUpActivity as BikeFragment's low-balance dialog starts it. */
    private TopUpActivity topUp(float balance) {
        return Robolectric.buildActivity(TopUpActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), TopUpActivity.class)
                .putExtra("fromType", 1).putExtra("amount", balance)).setup().get();
    }

    @Test
    public void topUpByAlipayCreditsTheBalance() throws Exception {
        login(3.2, 0, true);
        TopUpActivity pay = topUp(3.2f);
        EditText amount = pay.findViewById(R.id.intput_money);
        assertEquals("6.00", amount.getText().toString());
        assertTrue(screen(pay), screen(pay).contains("充值\n充值余额\n"));
        type(amount, "5");
        tap(pay.getWindow().getDecorView(), "支付宝");
        PayTask.setNextResultStatus("9000");
        tap(pay.getWindow().getDecorView(), "支付");
        waitToast("支付成功");
        providerNotifiesPaid();
        assertEquals(8.2, account.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void topUpAmountChecks() {
        login(3.2, 0, true);
        TopUpActivity pay = topUp(3.2f);
        EditText amount = pay.findViewById(R.id.intput_money);
        type(amount, "12.345");
        assertEquals("12.34", amount.getText().toString());
        type(amount, "05");
        assertEquals("0", amount.getText().toString());
        tap(pay.getWindow().getDecorView(), "支付");
        assertEquals("请输入充值金额", toast());
        type(amount, "6.9");
        tap(pay.getWindow().getDecorView(), "支付");
        assertEquals("充值后的总金额不能大于10元，请重新输入", toast());
        type(amount, "0.00");
        tap(pay.getWindow().getDecorView(), "支付");
        assertEquals("请输入充值金额", toast());
        assertFalse(pay.getLoadingDialog().isShowing());
    }

    @Test
    public void pointsAndTheirRules() {
        login(1, 36, true);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        tap(wallet.getWindow().getDecorView(), "积分");
        IntegralActivity points = TestSupport.next(wallet, IntegralActivity.class);
        TestSupport.waitFor(() -> screen(points).contains("积分规则："));
        assertEquals("36", text(points, R.id.integral_num));
        assertTrue(screen(points), screen(points).endsWith("积分规则：\n每完成一次骑行可获得2积分\n每10积分可兑换1元余额\n"));
    }

    @Test
    public void pointsConvertedToBalance() {
        login(1, 36, true);
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        TestSupport.waitFor(() -> points.getIntegral() == 36);
        View root = points.getWindow().getDecorView();
        tap(root, "加");
        tap(root, "加");
        tap(root, "加");
        assertEquals("30", text(points, R.id.et_integrai));
        tap(root, "兑换");
        waitToast("兑换成功");
        TestSupport.waitFor(() -> "6".equals(text(points, R.id.integral_num)));
        assertEquals(4.0, account.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void pointsConversionChecks() {
        login(1, 15, true);
        ActivityController<IntegralActivity> c = Robolectric.buildActivity(IntegralActivity.class).setup();
        IntegralActivity points = c.get();
        TestSupport.waitFor(() -> points.getIntegral() == 15);
        View root = points.getWindow().getDecorView();
        tap(root, "兑换");
        assertEquals("当前兑换积分为0,请增加兑换积分", toast());
        tap(root, "减");
        assertEquals("亲，不能再减了", toast());
        tap(root, "加");
        tap(root, "加");
        assertEquals("亲，不能再增加了", toast());
        assertEquals("10", text(points, R.id.et_integrai));
        account.addProperty("integral", 5);
        c.pause().resume();
        TestSupport.waitFor(() -> points.getIntegral() == 5);
        tap(root, "兑换");
        assertEquals("账户积分不足", toast());
        assertEquals(1.0, account.get("amount").getAsDouble(), 0.001);
    }
}
