/*
 * Tests the my-order screens, using the car and paying for orders under Robolectric, with most
 * setup done by direct car API calls instead of the UI. newUser registers and logs in a new
 * account and pays its deposit, plus a balance when asked. book creates an order for car 5 at
 * branch 3 and runs the first steps of use through the API, and order fetches the server's current
 * copy. Tests then launch ContainerActivity screens from the app context, adopt each started
 * activity, tap buttons after checking their labels and read visible text, toasts and server
 * state. The phone, token and orderId fields carry state between helpers within one test.
 */
package tech.syledex.etravel.ui.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.data.Order;
import tech.syledex.etravel.dto.DictValue;
import tech.syledex.etravel.data.Udata;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.Constants;
import tech.syledex.etravel.util.LoginUtils;

/** My orders, using the car and paying an order (jobs C19-C33), against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {
    /**
     * Static so the count carries on across tests, each of which gets a new instance; newUser uses
     * it for the phone number and book for the time slot.
     */
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by login and by book, and read by the helpers later in the same test.
     */
    private String phone, token, orderId;

    @Before
    public void setUp() throws Exception {
        // Constants is shared between tests, so the order discount and the open-car flag are
        // cleared before each one.
        TestSupport.server();
        Constants.INSTANCE.setOrderDiscount(null);
        Constants.INSTANCE.setCanOpenCar(false);
    }

    // ---- C19-C29: my orders and using the car ----

    @Test
    public void listsMyOrdersFromUserInfo() throws Exception {
        // 13800000001 is an account the server already holds, with a finished order at 市南网点.
        login("13800000001");
        Activity info = start(() -> ContainerActivity.launchUserInfo(app)).get();
        info.findViewById(R.id.btn_order_list).performClick();
        Activity list = TestSupport.next(info, ContainerActivity.class);
        String screen = TestSupport.screenText(rows(list));
        // A row shows branch, start time, state and cost, here 64.0元.
        assertTrue(screen, screen.contains("市南网点\n2024-03-01 10:00:00\n已结束\n64.0元"));
    }

    @Test
    public void anEmptyOrderListShowsNoOrders() throws Exception {
        // A fresh account has no orders, so the list shows the error view with 暂无订单.
        newUser(0);
        Activity list = start(() -> ContainerActivity.launchOrderList(app)).get();
        TextView error = list.findViewById(R.id.error);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("暂无订单", error.getText().toString());
    }

    @Test
    public void theListIsReloadedWhenShownAgain() throws Exception {
        newUser(0);
        book(0);
        ActivityController<ContainerActivity> list = start(() -> ContainerActivity.launchOrderList(app));
        // A booked order shows 订单未完成 where a cost would go, and its start date is taken from the
        // server's own order.
        assertTrue(TestSupport.screenText(rows(list.get())).contains("黄岛网点\n" + order().get("startDate").getAsString() + "\n已预约\n订单未完成"));
        // The order is cancelled through the API behind the screen. The stop and restart make the
        // list load again, and the row then reads 已取消 with 0.0元.
        call("CancelOrder", "orderID", orderId, "token", token);
        list.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> TestSupport.screenText(rows(list.get())).contains("已取消\n0.0元"));
    }

    @Test
    public void showsAnOrderAndItsFeeBreakdown() throws Exception {
        login("13800000001");
        Activity detail = openDetail("2024-03-01 10:00:00").get();
        String screen = waitText(detail, "订单总额");
        // The detail of the finished order shows the order number, renter, plate and both times.
        assertTrue(screen, screen.contains("已结束\nZC202403011000001\n张三\n鲁B·D1001\n2024-03-01 10:00:00\n2024-03-01 12:00:00\n"));
        // The fee breakdown is 8 units of 15 minutes at 8.0元, 8 × 8.0 = 64.0, plus the 20.0 waiver
        // once, giving the 84.0 total, all of it paid.
        assertTrue(screen, screen.contains("时长费\n8×15分钟×8.0元=64.0元\n千元免赔服务\n1次=20.0元\n订单总额\n84.0元\n已支付\n84.0元"));
        // A finished order hides the car control buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.control).getVisibility());
    }

    @Test
    public void startUsingTheCarOpensThePickupPhotos() throws Exception {
        newUser(0);
        book(0);
        Activity detail = openDetail("黄岛网点").get();
        // book(0) leaves the order just booked, so the main button reads 开始用车 and leads to the
        // pickup photo grid, which lists the outside angles but not 车内前排.
        tap(detail, R.id.btn_start, "开始用车");
        String screen = TestSupport.screenText(rows(TestSupport.next(detail, ContainerActivity.class)));
        assertTrue(screen, screen.contains("主驾侧车身(含轮胎)") && !screen.contains("车内前排"));
    }

    @Test
    public void startingAnOrderCancelledElsewhereShowsTheServerMessage() throws Exception {
        newUser(0);
        book(0);
        Activity detail = openDetail("黄岛网点").get();
        // Cancelling after the detail has loaded keeps the button at 开始用车. The server's refusal
        // message becomes the toast, and no screen starts.
        call("CancelOrder", "orderID", orderId, "token", token);
        tap(detail, R.id.btn_start, "开始用车");
        TestSupport.waitFor(() -> "当前订单状态不能用车".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pickupPhotosOfTheRequiredAnglesAreUploaded() throws Exception {
        newUser(0);
        book(1);
        // book(1) has already started the car. The photo screen reads the order from Constants, so
        // that is set from the server copy first.
        Constants.INSTANCE.setOrderDetailData(new Gson().fromJson(order(), Order.class));
        Activity pics = start(() -> ContainerActivity.launchOrderCarPic(app, true)).get();
        // Stepping on with no photos names the first missing angle.
        tap(pics, R.id.btn_step, null);
        assertEquals("请上传主驾侧车身", ShadowToast.getTextOfLatestToast());
        // Photos are picked for cells 2, 3, 4 and 7, after which the grid counts 9 items.
        for (int position : new int[]{2, 3, 4, 7}) pick(pics, position);
        assertEquals(9, rows(pics).getAdapter().getItemCount());
        tap(pics, R.id.btn_step, null);
        TestSupport.waitFor(pics::isFinishing);
        assertEquals("照片上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload finishes the screen and sets canOpenCar. The OpenCarDoor call then
        // succeeds on the server, since call throws on any failed reply.
        assertTrue(Constants.INSTANCE.isCanOpenCar());
        call("OpenCarDoor", "orderID", orderId, "token", token);
    }

    @Test
    public void returnPhotosAlsoNeedTheInterior() throws Exception {
        newUser(0);
        // No order is booked here. The return grid is launched with false, and photos in cells 4,
        // 5 and 6 alone still leave 车内前排 missing, so the screen stays open.
        Activity pics = start(() -> ContainerActivity.launchOrderCarPic(app, false)).get();
        for (int position : new int[]{4, 5, 6}) pick(pics, position);
        tap(pics, R.id.btn_step, null);
        assertEquals("请上传车内前排", ShadowToast.getTextOfLatestToast());
        assertFalse(pics.isFinishing());
    }

    @Test
    public void unlocksTheDoorsAfterThePhotos() throws Exception {
        newUser(0);
        // book(2) uploads the pickup photos through the API, and openCanOpenCar sets the flag the
        // photo screen would set, so the button offers 打开车门.
        book(2);
        Activity detail = openCanOpenCar();
        tap(detail, R.id.btn_start, "打开车门");
        // Opening the doors moves the state to 已取车 and the button to 还车.
        waitText(detail, "已取车");
        assertEquals("车门已打开，祝您用车愉快", ShadowToast.getTextOfLatestToast());
        assertEquals("还车", ((TextView) detail.findViewById(R.id.btn_start)).getText().toString());
    }

    @Test
    public void findsTheCar() throws Exception {
        newUser(0);
        book(0);
        Activity detail = openDetail("黄岛网点").get();
        tap(detail, R.id.btn_seek_car, "寻车");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The find-car toast names the plate and the car's address as the server reports them.
        assertEquals("车辆鲁B·D3001已鸣笛闪灯，位于青岛市黄岛区长江中路100号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelsTheOrder() throws Exception {
        newUser(0);
        book(0);
        Activity detail = openDetail("黄岛网点").get();
        tap(detail, R.id.btn_cancel, "取消订单");
        // After confirming, the detail finishes and the server order shows state "5".
        confirm("确认取消订单？");
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("5", order().get("orderState").getAsString());
    }

    @Test
    public void startReturningOpensTheReturnPhotos() throws Exception {
        newUser(0);
        // book(3) has opened the door, so 还车 leads to the return photo grid, which includes the
        // interior angle.
        book(3);
        Activity detail = openDetail("黄岛网点").get();
        tap(detail, R.id.btn_start, "还车");
        String screen = TestSupport.screenText(rows(TestSupport.next(detail, ContainerActivity.class)));
        assertTrue(screen, screen.contains("车内前排") && screen.contains("主驾侧车身(含轮胎)"));
    }

    @Test
    public void locksTheCarAndEndsTheRental() throws Exception {
        newUser(0);
        // book(5) reaches the return photos. Closing the door and confirming 确认还车 marks the order
        // 已还车, moves the button to 订单支付 and leaves server state "3".
        book(5);
        Activity detail = openCanOpenCar();
        tap(detail, R.id.btn_start, "关闭车门");
        confirm("确认还车");
        waitText(detail, "已还车");
        assertEquals("车门已关闭，还车成功", ShadowToast.getTextOfLatestToast());
        assertEquals("订单支付", ((TextView) detail.findViewById(R.id.btn_start)).getText().toString());
        assertEquals("3", order().get("orderState").getAsString());
    }

    @Test
    public void callsCustomerServiceOnceAllowed() throws Exception {
        login("13800000001");
        // The appconst dict is fetched through the API and saved in Configure, where the detail
        // reads the hotline from.
        JsonObject dict = call("findDict", "dictType", "appconst", "token", token).getAsJsonObject("body");
        Configure.INSTANCE.saveDict(new Gson().fromJson(dict, DictValue.class));
        Activity detail = openDetail("2024-03-01 10:00:00").get();
        TextView tel = detail.findViewById(R.id.tv_tel);
        assertEquals("客服热线：400-800-1234", tel.getText().toString());
        // The number is a clickable span inside the text. Clicking it first asks for a permission
        // through the REQUEST_PERMISSIONS activity.
        ClickableSpan number = ((Spanned) tel.getText()).getSpans(0, tel.length(), ClickableSpan.class)[0];
        number.onClick(tel);
        shadowOf(getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(detail).getLastRequestedPermission();
        // Denying the request starts nothing; once CALL_PHONE is granted, the same click starts
        // ACTION_CALL with the tel: number.
        detail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        number.onClick(tel);
        shadowOf(getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void goesToPaymentOnceReturned() throws Exception {
        newUser(0);
        // book(6) has shut the door, so the button reads 订单支付 and opens the 核对订单 screen.
        book(6);
        Activity detail = openDetail("黄岛网点").get();
        tap(detail, R.id.btn_start, "订单支付");
        Activity check = TestSupport.next(detail, ContainerActivity.class);
        assertEquals("核对订单", ((TextView) check.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void theButtonFollowsTheStateTheDetailLoads() throws Exception {
        newUser(0);
        book(2);
        Activity list = start(() -> ContainerActivity.launchOrderList(app)).get();
        // The row is tapped while the order is in its book(2) state. The door is then opened on
        // the server before the detail is built, so 还车 shows only if the detail loads the order
        // itself rather than taking the row's state.
        rows(list).getChildAt(0).performClick();
        call("OpenCarDoor", "orderID", orderId, "token", token);
        Activity detail = Robolectric.buildActivity(ContainerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> "还车".equals(text(detail, R.id.btn_start)));
    }

    // ---- C30-C33: paying an order ----

    @Test
    public void reviewsTheAmountDue() throws Exception {
        newUser(0);
        book(6);
        JsonObject o = order();
        // The expected total is cost plus the 20.0 waiver with one decimal; for example, cost 64.0
        // gives "84.0元". The page lists car, plate, times, branches, total, a 0.0 discount and the
        // 20.0 waiver, and ends with the total and 支付.
        String total = String.format("%.1f元", o.get("cost").getAsDouble() + 20);
        String screen = TestSupport.screenText(openCheck().get().getWindow().getDecorView());
        assertTrue(screen, screen.contains("比亚迪秦EV\n鲁B·D3001\n" + o.get("startDate").getAsString() + "\n黄岛网点\n"
                + o.get("endDate").getAsString() + "\n黄岛网点\n" + total + "\n0.0元\n20.0元\n"));
        assertTrue(screen, screen.endsWith(total + "\n支付\n"));
    }

    @Test
    public void appliesACoupon() throws Exception {
        newUser(0);
        // 150 points are written straight into the server-side udata before discount 2, the 满50减20
        // coupon, is exchanged.
        TestSupport.server().accounts.get(phone).getAsJsonObject("udata").addProperty("integral", 150);
        call("ExchangeDiscount", "discountID", "2", "quantity", "1", "token", token);
        book(6);
        double total = order().get("cost").getAsDouble() + 20;
        ActivityController<ContainerActivity> check = openCheck();
        tap(check.get(), R.id.btn_discount, "选择优惠券");
        Activity choose = TestSupport.next(check.get(), ContainerActivity.class);
        // The first coupon is chosen and confirmed, and the pause and resume let the check screen
        // show it. The amount due drops by 20; for example, 84.0 becomes 64.0元.
        rows(choose).getChildAt(0).performClick();
        shadowOf(choose).clickMenuItem(R.id.action_confirm);
        assertTrue(choose.isFinishing());
        check.pause().resume();
        assertEquals("满50减20", text(check.get(), R.id.tv_discount));
        assertEquals(String.format("%.1f元", total - 20), text(check.get(), R.id.tv_need_pay));
    }

    @Test
    public void payingByAlipayFailsUntilAlipayReportsPaid() throws Exception {
        newUser(0);
        book(6);
        Activity check = openCheck().get();
        tap(check, R.id.btn_alipay, "支付宝");
        // With no result status set, the Alipay answer gives 支付失败 and the screen stays. With
        // "9000" the payment goes through, the screen finishes and the stored order has state "4".
        tap(check, R.id.btn_start, "支付");
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        PayTask.setNextResultStatus("9000");
        tap(check, R.id.btn_start, "支付");
        TestSupport.waitFor(check::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", Constants.INSTANCE.getOrderDetailData().getOrderState());
    }

    @Test
    public void aBalanceThatCoversTheOrderPaysItAtOnce() throws Exception {
        // A balance of 100000 covers the order, so the amount due shows 0.0元, and paying finishes
        // with the server order in state "4".
        newUser(100000);
        book(6);
        Activity check = openCheck().get();
        assertEquals("0.0元", text(check, R.id.tv_need_pay));
        tap(check, R.id.btn_start, "支付");
        TestSupport.waitFor(check::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", order().get("orderState").getAsString());
    }

    @Test
    public void payingByWechatWithoutWechatPaysNothing() throws Exception {
        newUser(0);
        book(6);
        Activity check = openCheck().get();
        tap(check, R.id.btn_wechat, "微信支付");
        tap(check, R.id.btn_start, "支付");
        // Choosing WeChat with no WeChat answer only closes the latest dialog: there is no toast,
        // the screen stays open and the order stays in state "3".
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(check.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("3", order().get("orderState").getAsString());
    }

    // ---- helpers ----

    private ActivityController<ContainerActivity> start(Runnable launcher) {
        // Runs the static launcher, which starts an activity from the app context, then builds
        // ContainerActivity from that intent so it goes through setup.
        launcher.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    /** Opens the order list and taps the row that shows the text. */
    private ActivityController<ContainerActivity> openDetail(String rowText) {
        Activity list = start(() -> ContainerActivity.launchOrderList(app)).get();
        RecyclerView rows = rows(list);
        // Only the first row containing the text is tapped; its click starts the detail, whose
        // intent is then built.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.screenText(rows.getChildAt(i)).contains(rowText)) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    /** The detail once the photos allowed opening the car (as the photo screen leaves it). */
    private Activity openCanOpenCar() {
        ActivityController<ContainerActivity> detail = openDetail("黄岛网点");
        // The flag is set after the detail was built, so the pause and resume make the detail pick
        // it up.
        Constants.INSTANCE.setCanOpenCar(true);
        return detail.pause().resume().get();
    }

    private ActivityController<ContainerActivity> openCheck() throws Exception {
        // The check screen reads the order from Constants, so the server's current copy is stored
        // there before launching.
        Constants.INSTANCE.setOrderDetailData(new Gson().fromJson(order(), Order.class));
        return start(() -> ContainerActivity.launchOrderCheck(app));
    }

    /** The list of the screen, laid out once it has rows. */
    private static RecyclerView rows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.content);
        // Measuring and laying out inside the wait lets rows that load after an earlier pass
        // become children; a RecyclerView that is not laid out has no children to count.
        TestSupport.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 5000);
            return rows.getChildCount() > 0;
        });
        return rows;
    }

    /** Taps the grid cell and hands it a photo, then waits for the upload. */
    private void pick(Activity pics, int position) throws Exception {
        // The next image is queued on PickImageDialog before the cell is tapped, so the dialog the
        // tap opens returns it. The wait ends once the latest dialog has closed after the upload.
        PickImageDialog.setNextImage(TestSupport.image());
        rows(pics).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void tap(Activity activity, int id, String label) {
        TextView button = activity.findViewById(id);
        // A null label skips the text check.
        if (label != null) assertEquals(label, button.getText().toString());
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm(String title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String waitText(Activity activity, String text) {
        // A one-element array holds the last text read, since the lambda cannot assign a local; it
        // is returned once it contains the text.
        String[] screen = {""};
        TestSupport.waitFor(() -> (screen[0] = TestSupport.screenText(activity.getWindow().getDecorView())).contains(text));
        return screen[0];
    }

    /** A new account with the deposit paid and the balance topped up, logged in as the app stores it. */
    private void newUser(int balance) throws Exception {
        String phone;
        // Numbers are 1366 plus seven digits taken from users, skipping any the server already
        // has; with users at 0 the first try is "13660000001".
        do phone = String.format("1366%07d", ++users); while (TestSupport.server().accounts.containsKey(phone));
        call("SendMss", "phone", phone);
        // Registration uses the SMS code the server recorded for this phone from the SendMss call
        // just before.
        call("PersonRegister", "phone", phone, "password", "abc12345", "code", TestSupport.server().lastSmsCode(phone), "name", "赵六");
        login(phone);
        // A type "4" pay order is paid first, then a type "3" order for the balance when one is
        // asked for. Each is paid by sending PayNotify with the created pay order's id.
        pay(call("CreatePayOrder", "orderType", "4", "token", token));
        if (balance > 0) pay(call("CreatePayOrder", "orderType", "3", "money", String.valueOf(balance), "token", token));
        // Logging in again reloads the udata, so the session reflects the payments made after the
        // first login.
        login(phone);
    }

    private static void pay(JsonObject payOrder) throws Exception {
        call("PayNotify", "out_trade_no", payOrder.getAsJsonObject("body").getAsJsonObject("order").get("id").getAsString());
    }

    /** Books car 5 at 黄岛网点 (a slot of the user's own) and takes the first steps of using it. */
    private void book(int steps) throws Exception {
        // Each user gets its own slot: two days ahead plus 3 hours per user, two hours long. With
        // users at 2 the order runs from now+2d+6h to now+2d+8h, so slots of different users never
        // overlap.
        LocalDateTime start = LocalDateTime.now().withNano(0).plusDays(2).plusHours(3 * users);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        orderId = call("CreateOrder", "carID", "5", "startTime", start.format(f), "endTime", start.plusHours(2).format(f), "gainBranchID", "3",
                "returnBranchID", "3", "orderType", "0", "area", "false", "isdeduction", "1", "token", token)
                .getAsJsonObject("body").getAsJsonObject("order").get("id").getAsString();
        // The steps in the order the car is used: start, pickup photos, open door, return, return
        // photos, shut door. book(n) runs the first n of them.
        String[][] use = {{"StartCar"}, {"UploadPicture", "pictureType", "1", "picture1", "a|b|c"}, {"OpenCarDoor"}, {"ReturnCar"},
                {"UploadPicture", "pictureType", "2", "picture1", "a|b|c|d|e"}, {"ShutCarDoor"}};
        for (int i = 0; i < steps; i++) {
            // Arguments start with orderID and token, and copyOf lengthens the array to fit the
            // step's own pairs, which are copied in after them. For the 5-element pickup photo
            // entry, kv gets 8 elements: orderID, the id, token, the token, pictureType, 1,
            // picture1, a|b|c.
            String[] kv = java.util.Arrays.copyOf(new String[]{"orderID", orderId, "token", token}, 4 + use[i].length - 1);
            System.arraycopy(use[i], 1, kv, 4, use[i].length - 1);
            call(use[i][0], kv);
        }
    }

    private JsonObject order() throws Exception {
        // The server's current order record, fetched again on every call.
        return call("FindOrder", "orderID", orderId, "token", token).getAsJsonObject("body").getAsJsonObject("order");
    }

    private void login(String phone) throws Exception {
        // Keeps phone and token for later calls, and puts the token and udata into LoginUtils,
        // where the app keeps its session.
        this.phone = phone;
        JsonObject body = call("Login", "phone", phone, "password", "abc12345").getAsJsonObject("body");
        token = body.get("token").getAsString();
        LoginUtils.Companion.getInstance().setAppToken(token);
        LoginUtils.Companion.getInstance().setUdata(new Gson().fromJson(body.get("udata"), Udata.class));
    }

    private static JsonObject call(String name, String... kv) throws Exception {
        // Every helper call goes through here, so any reply with success false fails the test with
        // the API name and the reply.
        JsonObject reply = JsonParser.parseString(TestSupport.carApi(name, kv)).getAsJsonObject();
        if (!reply.get("success").getAsBoolean()) throw new AssertionError(name + ": " + reply);
        return reply;
    }
}
