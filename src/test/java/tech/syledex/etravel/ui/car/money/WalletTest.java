/*
 * Drives the car wallet screens under Robolectric against the TestSupport server. Each test seeds
 * a fresh account straight into the server's account map, logs in by token and opens the account
 * screen. From there it walks to the wallet, top-up, deposit, points or coupon screen, tapping a
 * button and adopting the activity the tap started. Payment outcomes come from the PayTask result
 * status set before paying, or from a WeChat PayResp delivered through WXPayEntryActivity.
 * Assertions read visible text, toasts, the LoginUtils session and the server-side udata.
 */
package tech.syledex.etravel.ui.car.money;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.syledex.etravel.TestSupport.screenText;
import static tech.syledex.etravel.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.network.NetworkClient;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.ui.car.money.payOrder.AlipayOrderFragment;
import tech.syledex.etravel.util.Constants;
import tech.syledex.etravel.util.LoginUtils;
import tech.syledex.etravel.wxapi.WXPayEntryActivity;

/** Jobs C52-C57: the car wallet, topping up, the deposit, points and coupons, each on a new account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Static so numbering carries on across tests, since JUnit builds a new WalletTest for each
     * test; every newUser call takes the next value, so phones never repeat within one run.
     */
    private static int fresh;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts from TestSupport.server() with both Constants payment flags cleared,
     * because Constants is one shared object and an earlier test may have left them set.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        Constants.INSTANCE.setPayCashPledgeSuccess(false);
        Constants.INSTANCE.setMeMoneyNeedBack(false);
    }

    @Test
    public void seeBalanceDepositAndPoints() throws Exception {
        // The udata literal becomes the account's udata, so the wallet reads 300 balance, 1000
        // deposit and 200 points from the server; money shows with one decimal (300.0), points as
        // a whole number.
        ContainerActivity wallet = wallet(newUser("{balance:300,cashPle:1000,integral:200}"));
        assertEquals("300.0", text(wallet, R.id.tv_balance));
        assertEquals("1000.0", text(wallet, R.id.tv_cash));
        assertEquals("200", text(wallet, R.id.tv_integral));
        // With a deposit above zero the status label offers 退押金; payTheDeposit shows that a new
        // account with none gets 缴押金 instead.
        assertEquals("退押金", text(wallet, R.id.tv_cash_status));
    }

    @Test
    public void topUpBalance() throws Exception {
        String phone = newUser("{}");
        // btn_alipay on the wallet opens the balance top-up screen, which tap adopts as the next
        // ContainerActivity.
        ContainerActivity pay = tap(wallet(phone), R.id.btn_alipay);
        assertEquals("充值余额", text(pay, R.id.toolbar_title));
        ((EditText) pay.findViewById(R.id.edt_money)).setText("50");
        // With the next result status "9000" the payment ends in the 支付成功 toast and the screen
        // finishes; the next test leaves it unset and sees 支付失败.
        PayTask.setNextResultStatus("9000");
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付成功", toast());
        // A fresh wallet screen is opened so the balance is read from the server again: 0 plus the
        // 50 paid shows as "50.0".
        assertEquals("50.0", text(wallet(phone), R.id.tv_balance));
    }

    @Test
    public void topUpNeedsAnAmountAndAPaidAnswer() throws Exception {
        ContainerActivity pay = tap(wallet(newUser("{}")), R.id.btn_alipay);
        // Pressing pay with an empty amount field is refused with a toast before any payment
        // starts.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入金额", toast());
        ((EditText) pay.findViewById(R.id.edt_money)).setText("20");
        pay.findViewById(R.id.btn_pay).performClick(); // Alipay answers "cancelled"
        // The failed answer leaves the top-up screen open, so the user can try again.
        waitFor(() -> "支付失败".equals(toast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void topUpByWechatClosesOnlyWhenWechatSaysPaid() throws Exception {
        ContainerActivity wallet = wallet(newUser("{}"));
        wallet.findViewById(R.id.btn_alipay).performClick();
        // The top-up screen is built from the started intent by hand rather than through tap, so
        // the test keeps the controller and can pause and resume it after each WeChat answer.
        ActivityController<ContainerActivity> pay = Robolectric.buildActivity(ContainerActivity.class, shadowOf(wallet).getNextStartedActivity()).setup();
        ((EditText) pay.get().findViewById(R.id.edt_money)).setText("50");
        pay.get().findViewById(R.id.radio_wechat).performClick();
        pay.get().findViewById(R.id.btn_pay).performClick();
        // The first fragment of the screen is the AlipayOrderFragment that the WeChat radio choice
        // and the pay button act on.
        AlipayOrderFragment screen = (AlipayOrderFragment) pay.get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> screen.getPayStrBean() != null); // the PayReq has gone to the SDK
        // errCode -2 comes first: after a pause and resume the screen is still open. Only after
        // errCode 0 and another pause and resume does it finish.
        wechatAnswers(-2);
        pay.pause().resume();
        assertFalse(pay.get().isFinishing());
        wechatAnswers(0);
        pay.pause().resume();
        assertTrue(pay.get().isFinishing());
    }

    /** WeChat's pay result, sent as WeChat does through the SDK's channel to the app's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        // The response is written into the bundle with toBundle, and the arguments target
        // WXPayEntryActivity in this app's package, so the SDK's send builds an intent for that
        // activity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // Sending only starts an activity; building WXPayEntryActivity from that started intent is
        // what lets it receive and handle the response.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void payTheDeposit() throws Exception {
        String phone = newUser("{}");
        ContainerActivity wallet = wallet(phone);
        // A new account has no deposit, so the status reads 缴押金 and btn_cash leads to paying it.
        assertEquals("缴押金", text(wallet, R.id.tv_cash_status));
        ContainerActivity pay = tap(wallet, R.id.btn_cash);
        assertEquals("充值押金", text(pay, R.id.toolbar_title));
        // The deposit screen hides the amount input; the amount paid shows up afterwards as 1000.0
        // in the wallet.
        assertEquals(View.GONE, pay.findViewById(R.id.input_layout).getVisibility());
        PayTask.setNextResultStatus("9000");
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付成功", toast());
        // A successful deposit payment also marks the LoginUtils session as holding a cash pledge.
        assertTrue(LoginUtils.Companion.getInstance().isCashPledge());
        wallet = wallet(phone);
        assertEquals("1000.0", text(wallet, R.id.tv_cash));
        assertEquals("退押金", text(wallet, R.id.tv_cash_status));
        // refunded, the deposit paid in this run no longer counts
        wallet.findViewById(R.id.btn_cash).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The refund confirmation starts a result screen. Taking it with TestSupport.next leaves
        // both this wallet's status and a newly opened wallet to be checked.
        TestSupport.next(wallet, ContainerActivity.class);
        assertEquals("缴押金", text(wallet, R.id.tv_cash_status));
        assertEquals("缴押金", text(wallet(phone), R.id.tv_cash_status));
    }

    @Test
    public void getTheDepositBack() throws Exception {
        String phone = newUser("{cashPle:1000}");
        ContainerActivity wallet = wallet(phone);
        wallet.findViewById(R.id.btn_cash).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's NEGATIVE button is the one that goes ahead with the refund, as the started
        // screen and the zeroed deposit below show.
        assertEquals("退押金后，您无法再预购车辆", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The refund answer comes after the click, so the test waits until the wallet has started
        // the next screen before taking it.
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        ContainerActivity done = TestSupport.next(wallet, ContainerActivity.class);
        assertTrue(screenText(done.getWindow().getDecorView()).contains("押金退还申请已受理"));
        // The server's own udata for the account now holds cashPle 0, compared with a delta of 0.
        assertEquals(0, udata(phone).get("cashPle").getAsDouble(), 0);
    }

    @Test
    public void depositStaysWhileAViolationIsOpen() throws Exception {
        // 13800000001 is an account the server already holds rather than one made by newUser, and
        // its open violation blocks the refund.
        ContainerActivity wallet = wallet("13800000001"); // 张三 has an unhandled violation
        wallet.findViewById(R.id.btn_cash).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on a null toast.
        waitFor(() -> String.valueOf(toast()).startsWith("您有未"));
        // The refusal starts no new screen and leaves the server's deposit above zero.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        assertTrue(udata("13800000001").get("cashPle").getAsDouble() > 0);
    }

    @Test
    public void exchangePointsForCoupons() throws Exception {
        // btn_integral on the wallet opens the points exchange list, and discounts waits until it
        // has rows.
        RecyclerView rows = discounts(tap(wallet(newUser("{integral:200}")), R.id.btn_integral));
        String first = screenText(rows.getChildAt(0));
        // The first offer costs 100 points for a fixed-amount 10-yuan coupon; the second is of the
        // 满减 kind.
        assertTrue(first, first.contains("100积分") && first.contains("10.0元") && first.contains("10元代金券") && first.contains("固定金额"));
        assertTrue(screenText(rows.getChildAt(1)).contains("满减"));
        ((EditText) rows.getChildAt(0).findViewById(R.id.edt_number)).setText("2");
        rows.getChildAt(0).findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> "兑换成功，消耗200积分".equals(toast()));
        assertEquals(0, LoginUtils.Companion.getInstance().getUdata().getIntegral());
    }

    @Test
    public void exchangeNeedsQuantityAndEnoughPoints() throws Exception {
        String phone = newUser("{integral:200}");
        RecyclerView rows = discounts(tap(wallet(phone), R.id.btn_integral));
        rows.getChildAt(1).findViewById(R.id.btn_exchange).performClick(); // no quantity: nothing happens
        assertNull(toast());
        ((EditText) rows.getChildAt(1).findViewById(R.id.edt_number)).setText("2");
        rows.getChildAt(1).findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> "积分不足".equals(toast()));
        assertEquals(200, udata(phone).get("integral").getAsInt());
    }

    @Test
    public void seeMyCoupons() throws Exception {
        ContainerActivity info = userInfo(newUser("{integral:200}"));
        // The coupon is exchanged through the API directly while the profile screen is already
        // open, so only the coupon list opened next can show it. Discount 2 with quantity 1 is the
        // 满50减20 coupon.
        NetworkClient.Companion.getInstance().getApi().exchangeDiscountUsingPOST("2", "1", LoginUtils.Companion.getInstance().token()).blockingFirst();
        String row = screenText(discounts(tap(info, R.id.btn_discount)).getChildAt(0));
        // The expiry shown is 30 days from today, in the ISO form LocalDate prints.
        assertTrue(row, row.contains("20.0元") && row.contains("满50减20") && row.contains("满减")
                && row.contains("有效期至：" + LocalDate.now().plusDays(30)));
    }

    @Test
    public void noCouponsSaysSo() throws Exception {
        // An account without coupons gets the error view instead of rows.
        TextView error = tap(userInfo(newUser("{}")), R.id.btn_discount).findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE && "没有优惠券".contentEquals(error.getText()));
    }


    /**
     * Waits for the first child rather than for the adapter count, so callers can read rows with
     * getChildAt as soon as this returns.
     */
    private static RecyclerView discounts(ContainerActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.content);
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /**
     * The udata text is pasted into the JSON source as is, so it must be an object literal; Gson's
     * parseString is lenient, which allows unquoted keys as in {balance:300}. With fresh at 5 the
     * phone is "1390001" + 1005, i.e. "13900011005".
     */
    private String newUser(String udata) throws Exception {
        String phone = "1390001" + (1000 + fresh++);
        JsonObject acct = JsonParser.parseString("{password:'abc12345',name:'新用户',udata:" + udata + "}").getAsJsonObject();
        acct.addProperty("phone", phone);
        // The account goes straight into the server's map with no registration or SMS step;
        // userInfo later obtains a token for it.
        TestSupport.server().accounts.put(phone, acct);
        return phone;
    }

    /**
     * Reads the server's own copy of the account's udata, not the session's, so it shows what the
     * server stored.
     */
    private JsonObject udata(String phone) throws Exception {
        return TestSupport.server().accounts.get(phone).getAsJsonObject("udata");
    }

    private ContainerActivity wallet(String phone) throws Exception {
        return tap(userInfo(phone), R.id.btn_wallet);
    }

    /** The account screen as the app opens it, logged in, once it shows this user's profile. */
    private ContainerActivity userInfo(String phone) throws Exception {
        // The session token comes from the server for this phone, so the account screen loads this
        // account's data.
        LoginUtils.Companion.getInstance().setAppToken(TestSupport.server().newToken(phone));
        ContainerActivity.launchUserInfo(app);
        ContainerActivity info = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the phone field shows this account, so later reads see its data and not a
        // previous test's session.
        waitFor(() -> phone.equals(text(info, R.id.tv_phone)));
        return info;
    }

    /**
     * Clicks the view and returns the ContainerActivity that the click started, via
     * TestSupport.next.
     */
    private static ContainerActivity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return TestSupport.next(screen, ContainerActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
