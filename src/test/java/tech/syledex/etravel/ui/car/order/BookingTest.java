/*
 * Exercises the car booking flow under Robolectric. A test logs in through the car API, opens
 * HomeMapActivity, clicks the branch marker on the map's car tab and adopts the booking
 * ContainerActivity that the start button launches. Child screens such as the car and branch
 * pickers are reached by pausing and stopping the booking screen and adopting the started
 * activity. Afterwards the booking screen is restarted so it shows the pick. A created order is
 * kept in Constants, where the confirmation checks and tearDown read it; tearDown cancels an order
 * still in state "0".
 */
package tech.syledex.etravel.ui.car.order;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.dto.LoginTokenResponse;
import tech.syledex.etravel.network.NetworkClient;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.Constants;
import tech.syledex.etravel.util.GsonUtils;
import tech.syledex.etravel.util.LoginUtils;
import tech.syledex.etravel.widget.GainProtocolDialog;

/** Booking from the car tab: the booking screen, its pickers and the booking made (jobs C9-C18). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Controller of the booking screen, kept so helpers can drive its lifecycle around child
     * screens; openBooking sets it.
     */
    private ActivityController<ContainerActivity> booking;

    @Before
    public void setUp() throws Exception {
        // Gets the TestSupport server before each test and clears the paid-deposit flag in the
        // shared Constants.
        TestSupport.server();
        Constants.INSTANCE.setPayCashPledgeSuccess(false);
    }

    /** Leaves no booked order behind for the next test. */
    @After
    public void tearDown() {
        // Only an order still in state "0" is cancelled through the API with the session token. In
        // every case the stored order is cleared, so the next test starts without one.
        if (Constants.INSTANCE.getOrderDetailData() != null && "0".equals(Constants.INSTANCE.getOrderDetailData().getOrderState())) {
            NetworkClient.Companion.getInstance().getApi().cancelOrderUsingPOST(Constants.INSTANCE.getOrderDetailData().getId(), LoginUtils.Companion.getInstance().token()).blockingFirst();
        }
        Constants.INSTANCE.setOrderDetailData(null);
    }

    /** Logs in through the car API and keeps the session as the app does: the token in APP_data, the user in Configure. */
    public static void login(String phone) {
        // Static and public, so it can be used without a BookingTest instance. The reply string is
        // parsed with the app's GsonUtils into LoginTokenResponse, and the token and udata object
        // are both stored through LoginUtils, where the screens read the session.
        String reply = NetworkClient.Companion.getInstance().getApi().loginUsingPOST7(phone, "abc12345").blockingFirst();
        LoginTokenResponse login = GsonUtils.Companion.getInstance().fromJson(reply, LoginTokenResponse.class);
        LoginUtils.Companion.getInstance().setAppToken(login.getBody().getToken());
        LoginUtils.Companion.getInstance().setUdata(login.getBody().getUdataObject());
    }


    /** From the map's car tab: picks 市南网点 and starts a booking with the default times. */
    private void openBooking(String phone) throws Exception {
        login(phone);
        // The real map activity is built, and page 1 of its pager is the car tab.
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        BaiduMap map = home.<MapView>findViewById(R.id.map_view).getMap();
        home.<ViewPager>findViewById(R.id.home_pager).setCurrentItem(1);
        // Waits for at least three overlays and for the cost note in Configure before clicking, so
        // the markers exist to be clicked.
        TestSupport.waitFor(() -> map.getOverlays().size() >= 3 && Configure.INSTANCE.getDictCostNote() != null);
        // Every overlay whose position has latitude 36.0671 is clicked, which selects the branch
        // the booking then shows as pickup and return.
        for (Overlay o : map.getOverlays()) if (((Marker) o).getPosition().latitude == 36.0671) map.performMarkerClick((Marker) o);
        home.findViewById(R.id.btn_start_booking).performClick();
        // The booking screen is built from the intent the start button sent.
        booking = Robolectric.buildActivity(ContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The screen counts as ready once the waiver price, shown as "千元免赔服务 (20.0元)" and so
        // ending in "元)", appears.
        TestSupport.waitFor(() -> screen().contains("元)"));
    }

    private String screen() {
        // All visible text of the booking window as one string, entries separated by newlines,
        // which the assertions match in order.
        return TestSupport.screenText(booking.get().getWindow().getDecorView());
    }

    private void tap(int id) {
        // Idling the main looper runs what the click posted, so dialogs and toasts exist when the
        // next line reads them.
        booking.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the booking screen started; the booking screen stops meanwhile. */
    private ContainerActivity child() {
        // The booking screen is paused and stopped first, as when the child covers it, so
        // backToBooking can later restart it.
        booking.pause().stop();
        return TestSupport.next(booking.get(), ContainerActivity.class);
    }

    private void backToBooking() {
        // Restarting runs the booking screen's start and resume again, which is where the pick
        // made on the child screen shows up, as c10 and c11 check.
        booking.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.content);
        // Waits for adapter items, then measures and lays out the list at 800 by 2000 so view
        // holders exist; without a layout findViewHolderForAdapterPosition has nothing to return.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Chooses the first car offered and confirms. */
    private String chooseFirstCar() {
        tap(R.id.btn_choose_car);
        ContainerActivity cars = child();
        clickRow(cars, 0);
        // The picker's text is captured before confirming, since confirming finishes the screen.
        String shown = TestSupport.screenText(cars.getWindow().getDecorView());
        // Confirming is the action_confirm menu item, and it must finish the picker.
        shadowOf(cars).clickMenuItem(R.id.action_confirm);
        assertTrue(cars.isFinishing());
        backToBooking();
        return shown;
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Books with the first car and confirms the estimate; returns the confirmation screen. */
    private ContainerActivity book() throws Exception {
        // Uses the 13800000001 account, whose deposit is paid (c9 shows 已支付), so creating the
        // order goes to the estimate dialog rather than to the deposit screen.
        openBooking("13800000001");
        chooseFirstCar();
        tap(R.id.btn_create_order);
        // POSITIVE accepts the estimate; the order then appears in Constants, which the wait
        // checks.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> Constants.INSTANCE.getOrderDetailData() != null);
        // The booking screen is stopped before the confirmation screen it started is adopted.
        booking.pause().stop();
        return TestSupport.next(booking.get(), ContainerActivity.class);
    }

    @Test
    public void c9_bookingShowsBranchesCarDepositAndWaiver() throws Exception {
        openBooking("13800000001");
        String s = screen();
        // Pickup and return branch both show the 市南网点 address by default, no car is chosen yet and
        // the deposit reads as paid.
        assertTrue(s, s.contains("租车\n青岛市市南区香港中路10号\n还车网点\n青岛市市南区香港中路10号\n请选择车型\n已支付\n租车需缴纳押金1000元"));
        assertTrue(s, s.contains("千元免赔服务 (20.0元)") && s.contains("预订"));
    }

    @Test
    public void c10_chosenCarModelShowsOnTheBooking() throws Exception {
        openBooking("13800000001");
        String offered = chooseFirstCar();
        // The picker row shows the model with its details and plate; the booking afterwards shows
        // just the model and its second detail line.
        assertTrue(offered, offered.contains("车型选择") && offered.contains("北汽EU5\n5座 三厢 纯电动\n自动挡 倒车影像\n剩余电量92% 380公里\n鲁B·D1001"));
        assertTrue(screen(), screen().contains("北汽EU5\n自动挡 倒车影像"));
    }

    @Test
    public void c11_chosenReturnBranchShowsOnTheBooking() throws Exception {
        openBooking("13800000001");
        tap(R.id.btn_end_branch);
        ContainerActivity branches = child();
        // Row 1 of the branch list is another branch. Picking it finishes the picker at once, with
        // no confirm step, and the booking shows its address as the return branch.
        clickRow(branches, 1);
        assertTrue(branches.isFinishing());
        backToBooking();
        assertTrue(screen(), screen().contains("还车网点\n青岛市崂山区海尔路1号"));
    }

    @Test
    public void c12_waiverProtocolOpensAndCloses() throws Exception {
        openBooking("13800000001");
        tap(R.id.btn_protocol);
        // The waiver dialog is a child fragment tagged "gain" of the fragment held in
        // R.id.container.
        GainProtocolDialog shown = (GainProtocolDialog) booking.get().getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("gain");
        assertEquals("千元免赔服务\n我已阅读", TestSupport.screenText(shown.getView()).trim());
        // The dialog's web view has loaded a page ending in protocol.html.
        assertTrue(shadowOf((WebView) shown.getView().findViewById(R.id.protocol_web)).getLastLoadedUrl().endsWith("protocol.html"));
        shown.getView().findViewById(R.id.protocol_ok).performClick();
        // Idling lets the dismissal finish, after which the fragment is no longer added.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isAdded());
    }

    @Test
    public void c13_decliningTheWaiverAsksAndKeepsTheChoice() throws Exception {
        openBooking("13800000001");
        CheckBox waiver = booking.get().findViewById(R.id.checkbox_protocol);
        // Unticking the waiver asks first: NEGATIVE keeps it ticked, and POSITIVE unticks it.
        tap(R.id.checkbox_protocol);
        assertEquals("确定不购买此服务？", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(waiver.isChecked());
        tap(R.id.checkbox_protocol);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(waiver.isChecked());
    }

    @Test
    public void c14_depositIsPaidFirstThenTheBookingIsConfirmed() throws Exception {
        openBooking("13800000002");
        // 13800000002 has no deposit paid, so the screen reads 未支付 and the create button's label
        // includes paying the deposit.
        assertTrue(screen(), screen().contains("未支付") && screen().contains("预订并支付押金"));
        chooseFirstCar();
        tap(R.id.btn_create_order);
        // Creating the order starts the deposit payment screen first, which is built from that
        // intent while the booking screen is stopped.
        ActivityController<ContainerActivity> pay = Robolectric.buildActivity(ContainerActivity.class, shadowOf(booking.get()).getNextStartedActivity()).setup();
        booking.pause().stop();
        assertTrue(TestSupport.screenText(pay.get().getWindow().getDecorView()).contains("充值押金"));
        // After a successful deposit payment the payment screen finishes. Back on the booking
        // screen the 温馨提示 dialog shows, so the booking goes on once the deposit is paid.
        PayTask.setNextResultStatus("9000");
        pay.get().findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> pay.get().isFinishing());
        assertEquals("支付成功", toast());
        backToBooking();
        assertEquals("温馨提示", dialog().getTitleView().getText().toString());
    }

    @Test
    public void c15_confirmingTheEstimateCreatesTheOrder() throws Exception {
        openBooking("13800000001");
        chooseFirstCar();
        tap(R.id.btn_create_order);
        String tips = dialog().getContentView().getText().toString();
        // The estimate dialog lists pickup and return branch, the model and an estimated price of
        // 1556.0 for the default times.
        assertTrue(tips, tips.contains("取车地点：市南网点\n还车地点：市南网点\n车型：北汽EU5\n预估价格：1556.0"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> Constants.INSTANCE.getOrderDetailData() != null);
        assertEquals("预订成功", toast());
        TestSupport.next(booking.get(), ContainerActivity.class);
    }

    @Test
    public void c16_confirmationShowsTheOrder() throws Exception {
        String s = TestSupport.screenText(book().getWindow().getDecorView());
        assertTrue(s, s.contains("预约成功\n已预约\nZC"));
        // The expected times are read from Constants rather than written out, so the test follows
        // whatever default times the booking used.
        assertTrue(s, s.contains("张三\n鲁B·D1001\n" + Constants.INSTANCE.getStartTime() + "\n" + Constants.INSTANCE.getEndTime()
                + "\n青岛市市南区香港中路10号\n青岛市市南区香港中路10号"));
    }

    @Test
    public void c17_cancellingTheBookingLeadsHome() throws Exception {
        ContainerActivity done = book();
        // The id is read before cancelling so the order can be fetched from the server afterwards.
        String id = Constants.INSTANCE.getOrderDetailData().getId();
        done.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确认取消订单？", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The home screen starts only after the cancel has gone through, hence the wait for a
        // started activity.
        TestSupport.waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
        TestSupport.next(done, HomeMapActivity.class);
        String order = NetworkClient.Companion.getInstance().getApi().findOrderUsingPOST(id, LoginUtils.Companion.getInstance().token()).blockingFirst();
        // The server now reports orderState "5" for the cancelled order.
        assertEquals("5", new JSONObject(order).getJSONObject("body").getJSONObject("order").getString("orderState"));
    }

    @Test
    public void c18_backHomeOpensTheMapHome() throws Exception {
        ContainerActivity done = book();
        done.findViewById(R.id.btn_back_home).performClick();
        HomeMapActivity home = TestSupport.next(done, HomeMapActivity.class);
        // Back home opens HomeMapActivity, whose screen text includes 共享汽车.
        assertTrue(TestSupport.screenText(home.getWindow().getDecorView()).contains("共享汽车"));
    }

    @Test
    public void bookingWithoutACarAsksForOne() throws Exception {
        openBooking("13800000001");
        tap(R.id.btn_create_order);
        // Creating without a car is refused with a toast, both before the picker is opened and
        // after it is confirmed with no row selected.
        assertEquals("请选择车型", toast());
        tap(R.id.btn_choose_car);
        ContainerActivity cars = child();
        TestSupport.waitFor(() -> ((RecyclerView) cars.findViewById(R.id.content)).getAdapter().getItemCount() > 0);
        shadowOf(cars).clickMenuItem(R.id.action_confirm);
        backToBooking();
        tap(R.id.btn_create_order);
        assertEquals("请选择车型", toast());
    }

    /** With no return branch picked, the start branch shown as the return branch is the one booked. */
    @Test
    public void theDefaultReturnBranchIsTheStartBranch() throws Exception {
        openBooking("13800000001");
        chooseFirstCar();
        // The stored return branch is cleared after the car is chosen, so the order has to fall
        // back to the start branch.
        Constants.INSTANCE.setReturnBranch(null);
        tap(R.id.btn_create_order);
        String tips = dialog().getContentView().getText().toString();
        assertTrue(tips, tips.contains("取车地点：市南网点\n还车地点：市南网点"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> Constants.INSTANCE.getOrderDetailData() != null);
        // The created order's return branch is the start branch, 市南网点.
        assertEquals("市南网点", Constants.INSTANCE.getOrderDetailData().getReturnbranch().getName());
        TestSupport.next(booking.get(), ContainerActivity.class);
    }
}
