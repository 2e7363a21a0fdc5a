/*
 * Exercises the invoice and traffic-violation screens of the account area against the shared test
 * server. Each test sets the app's login token for a seeded or freshly created account and opens a
 * ContainerActivity through one of its static launch methods. It then drives the views and menu
 * and checks the toasts, the list rows and the account's udata JSON held by the server. Helpers
 * chain screens by clicking a view and building the next started activity, so each test reads as a
 * path through the app. The static counter fresh gives every new account a distinct phone number
 * within the run.
 */
package tech.syledex.etravel.ui.car.me;

import static tech.syledex.etravel.TestSupport.image;
import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.syledex.etravel.TestSupport.screenText;
import static tech.syledex.etravel.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.vansuita.pickimage.dialog.PickImageDialog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.network.NetworkClient;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.util.LoginUtils;

/** Jobs C43-C51: invoice details, invoices for orders and their history, traffic violations. Seeded user 赵六 (company). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceViolationTest {
    /**
     * Phone of the seeded company account whose invoice details, orders and two violations the
     * tests expect.
     */
    private static final String ZHAO = "13800000004";
    /**
     * Static, so it keeps counting across tests and each newUser call gets a new number:
     * 13900001000, then 13900001001, and so on.
     */
    private static int fresh;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept here; the helpers call TestSupport.server() again
        // whenever they need it.
        TestSupport.server();
    }

    @Test
    public void editInvoiceDetails() throws Exception {
        // For the seeded company account, the form opens with its bill head filled in and the
        // taxpayer row visible.
        ContainerActivity form = tap(userInfo(ZHAO), R.id.btn_bill_info);
        assertEquals("青岛六合贸易有限公司", text(form, R.id.edt_billHead));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_taxpayerNum).getVisibility());
        type(form, R.id.edt_recipients, "赵六六");
        // Saving is a toolbar menu action, so the shadow clicks the menu item directly.
        shadowOf(form).clickMenuItem(R.id.action_confirm);
        waitFor(() -> "保存成功".equals(toast()));
        // The saved value is checked in the udata the server stores, not only on screen.
        assertEquals("赵六六", udata(ZHAO).get("recipients").getAsString());
    }

    @Test
    public void invoiceDetailsChecksShowOneMessageAtATime() throws Exception {
        ContainerActivity form = tap(userInfo(ZHAO), R.id.btn_bill_info);
        // A single space counts as blank. Each fix that follows uncovers the next failing field in
        // check order: bill head, taxpayer number, phone, postal code.
        type(form, R.id.edt_billHead, " ");
        assertEquals("请填写发票抬头", confirm(form));
        type(form, R.id.edt_billHead, "六合");
        type(form, R.id.edt_taxpayerNum, "");
        assertEquals("请填写纳税人识别号", confirm(form));
        type(form, R.id.edt_taxpayerNum, "91370202MA3C000001");
        // Seven digits is too short to pass as a mobile number.
        type(form, R.id.edt_rephone, "1380000");
        assertEquals("请填写正确的联系手机", confirm(form));
        type(form, R.id.edt_rephone, "13800000004");
        type(form, R.id.edt_postalCode, "");
        assertEquals("请填写邮政编码", confirm(form));
        // None of the refused confirms saved anything, so the stored bill head is unchanged.
        assertEquals("青岛六合贸易有限公司", udata(ZHAO).get("billhead").getAsString());
        // a private user has no taxpayer row and needs no number
        ContainerActivity own = tap(userInfo(newUser("{clienType:'0'}")), R.id.btn_bill_info);
        assertEquals(View.GONE, own.findViewById(R.id.layout_taxpayerNum).getVisibility());
        type(own, R.id.edt_billHead, "王");
        // With the bill head filled, the next check is the contact name, so the private account
        // skips the taxpayer number check.
        assertEquals("请填写联系人", confirm(own));
    }

    @Test
    public void invoiceMenuOpensHistoryAndOrders() throws Exception {
        // This row opens a menu screen; its two buttons open further screens, told apart by their
        // toolbar titles.
        ContainerActivity menu = tap(userInfo(ZHAO), R.id.btn_bill_order);
        assertTrue(screenText(menu.getWindow().getDecorView()).contains("开票历史"));
        assertEquals("开票历史记录", text(tap(menu, R.id.btn_bill), R.id.toolbar_title));
        assertEquals("根据订单开票", text(tap(menu, R.id.btn_bill_order), R.id.toolbar_title));
    }

    @Test
    public void requestInvoiceForChosenOrder() throws Exception {
        login(ZHAO);
        ContainerActivity list = open(() -> ContainerActivity.launchBillOrderList(app));
        RecyclerView rows = list.findViewById(R.id.content);
        waitFor(() -> rows.getChildCount() > 0);
        // Confirming with nothing ticked is refused before any request is sent.
        assertEquals("未选择订单", confirm(list));
        // The row's second line is kept as the order's time, so its disappearance can be spotted
        // after the reload.
        String row = screenText(rows.getChildAt(0)), time = row.split("\n")[1];
        assertTrue(row, row.contains("历下网点") && row.contains("已结束"));
        // Clicking a row ticks that order for invoicing.
        rows.getChildAt(0).performClick();
        shadowOf(list).clickMenuItem(R.id.action_confirm);
        waitFor(() -> String.valueOf(toast()).startsWith("开票申请已提交"));
        // the list reloads without the billed order
        waitFor(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE && !screenText(list.getWindow().getDecorView()).contains(time));
        assertEquals("未选择订单", confirm(list)); // the billed order is no longer ticked
    }

    @Test
    public void seeInvoiceHistoryAndOneInvoice() throws Exception {
        login(ZHAO);
        // Makes sure at least one invoice exists: if the server's bill list text lacks comMon, one
        // is requested through the API with the current token, blocking until the reply arrives.
        if (!NetworkClient.Companion.getInstance().getApi().findBillUsingPOST(LoginUtils.Companion.getInstance().token()).blockingFirst().contains("comMon")) {
            NetworkClient.Companion.getInstance().getApi().addBillUsingPOST("2", LoginUtils.Companion.getInstance().token()).blockingFirst();
        }
        ContainerActivity history = open(() -> ContainerActivity.launchBill(app));
        RecyclerView rows = history.findViewById(R.id.content);
        waitFor(() -> rows.getChildCount() > 0);
        String row = screenText(rows.getChildAt(0));
        // The row must show an amount with one decimal before 元, such as 12.5元, along with the
        // user's name.
        assertTrue(row, row.matches("(?s).*\\d+\\.\\d元.*") && row.contains("赵六"));
        rows.getChildAt(0).performClick();
        ContainerActivity detail = TestSupport.next(history, ContainerActivity.class);
        String shown = screenText(detail.getWindow().getDecorView());
        // The detail must carry the not-yet-sent state, the taxpayer number and the same second
        // line as the row that was clicked.
        assertTrue(shown, shown.contains("未寄出") && shown.contains("91370202MA3C000001") && shown.contains(row.split("\n")[1]));
    }

    @Test
    public void seeMyViolations() throws Exception {
        ContainerActivity list = tap(userInfo(ZHAO), R.id.btn_delr);
        RecyclerView rows = list.findViewById(R.id.content);
        // The seeded account has exactly two violations, so waiting for two rows also waits for
        // loading to finish.
        waitFor(() -> rows.getChildCount() == 2);
        String shown = screenText(rows);
        assertTrue(shown, shown.contains("2024-02-10 10:15:00") && shown.contains("2024-02-20 14:30:00"));
    }

    @Test
    public void seeOneViolation() throws Exception {
        ContainerActivity detail = violation(1);
        String shown = screenText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("鲁A·E0001") && shown.contains("违反禁令标志指示") && shown.contains("经十路违停"));
        // An unhandled violation shows its control area.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_control).getVisibility());
    }

    @Test
    public void markViolationHandled() throws Exception {
        ContainerActivity detail = violation(0);
        // Asking for the violation to be handled takes the fine from the balance, which the server
        // then holds as 100.
        detail.findViewById(R.id.btn_p).performClick();
        waitFor(() -> "已申请代办，罚款已从余额扣除".equals(toast()));
        assertEquals(100.0, udata(ZHAO).get("balance").getAsDouble(), 0.001);
        // handled now: its detail has no controls
        assertEquals(View.GONE, violation(0).findViewById(R.id.layout_control).getVisibility());
    }

    @Test
    public void uploadProofPhoto() throws Exception {
        // Row 1's detail opens the screen for uploading proof.
        ContainerActivity dispose = tap(violation(1), R.id.btn_dispose);
        dispose.findViewById(R.id.btn_confirm).performClick(); // no photo yet: nothing is sent
        // No toast at all shows that the confirm did nothing.
        assertNull(toast());
        // Queues the image the next pick returns, so the click below needs no real picker.
        PickImageDialog.setNextImage(image());
        dispose.findViewById(R.id.btn_company_license).performClick();
        // Idling the main looper delivers the picked image before confirming.
        shadowOf(Looper.getMainLooper()).idle();
        dispose.findViewById(R.id.btn_confirm).performClick();
        // The screen closes itself once the proof upload succeeds.
        waitFor(dispose::isFinishing);
        assertEquals("凭证已提交，等待审核", toast());
    }

    @Test
    public void emptyListsSayWhy() throws Exception {
        // The new account has empty udata, so all three lists come back empty.
        newUser("{}");
        String[] expected = {"暂无开票历史", "暂无订单", "无违章记录"};
        Runnable[] launch = {() -> ContainerActivity.launchBill(app), () -> ContainerActivity.launchBillOrderList(app),
                () -> ContainerActivity.launchDelr(app)};
        for (int i = 0; i < 3; i++) {
            TextView error = open(launch[i]).findViewById(R.id.error);
            String want = expected[i];
            // want is copied on each loop pass because the lambda needs an effectively final
            // value.
            waitFor(() -> error.getVisibility() == View.VISIBLE && want.contentEquals(error.getText()));
        }
    }

    /** Detail screen of the violation in the given row of 赵六's list. */
    private ContainerActivity violation(int row) throws Exception {
        // Logs in again on each call, so this works even after another account was logged in.
        login(ZHAO);
        ContainerActivity list = open(() -> ContainerActivity.launchDelr(app));
        RecyclerView rows = list.findViewById(R.id.content);
        // The list loads asynchronously; row 0 and row 1 exist only once both rows are shown.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(row).performClick();
        return TestSupport.next(list, ContainerActivity.class);
    }

    private String newUser(String udata) throws Exception {
        // The number is "1390000" followed by 1000 plus the counter, so the first call gives
        // 13900001000.
        String phone = "1390000" + (1000 + fresh++);
        // The udata text is spliced in as raw JSON, so callers pass an object literal; Gson's
        // parseString reads leniently, which allows the unquoted keys and single quotes.
        JsonObject acct = com.google.gson.JsonParser.parseString("{password:'abc12345',name:'新用户',udata:" + udata + "}").getAsJsonObject();
        acct.addProperty("phone", phone);
        // Putting the account into the server map is enough to register it; login then issues a
        // token for it.
        TestSupport.server().accounts.put(phone, acct);
        login(phone);
        return phone;
    }

    private void login(String phone) throws Exception {
        // Only the app token is set, using a token minted directly by the server, so no login
        // screen is involved.
        LoginUtils.Companion.getInstance().setAppToken(TestSupport.server().newToken(phone));
    }

    private JsonObject udata(String phone) throws Exception {
        // Returns the server's own JsonObject, so assertions see the changes that requests made.
        return TestSupport.server().accounts.get(phone).getAsJsonObject("udata");
    }

    /** The account screen as the app opens it, once it shows this user's profile. */
    private ContainerActivity userInfo(String phone) throws Exception {
        login(phone);
        ContainerActivity info = open(() -> ContainerActivity.launchUserInfo(app));
        // The screen fills its fields from a request; the phone text matching shows this user's
        // profile has loaded.
        waitFor(() -> phone.equals(text(info, R.id.tv_phone)));
        return info;
    }

    private ContainerActivity open(Runnable launcher) {
        launcher.run();
        // getNextStartedActivity takes the recorded intent off the queue, so every launch must be
        // followed by exactly one open.
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static ContainerActivity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return TestSupport.next(screen, ContainerActivity.class);
    }

    private static String confirm(Activity screen) {
        // Toasts are reset first, so the result belongs to this confirm, or is null when none was
        // shown.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        return toast();
    }


    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // Reads the current text of a TextView or any subclass, such as an EditText.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
