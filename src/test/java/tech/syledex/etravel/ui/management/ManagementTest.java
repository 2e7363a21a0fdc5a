/*
 * Exercises the fleet-management screens under Robolectric against the stub server, logged in as
 * the manager whose token setUp saves into Configure.INSTANCE. Car states, maintenance and orders
 * are arranged directly with TestSupport.carApi calls before the screens open. Checks use
 * on-screen text found in RecyclerView rows by row, toasts, and the content of the MaterialDialog
 * confirmations that confirm accepts. list opens the loaded management list, and open follows a
 * tap on car 3's row to the screen it starts. order books a fresh customer's order on car 3,
 * optionally marked picked up.
 */
package tech.syledex.etravel.ui.management;

import static tech.syledex.etravel.TestSupport.seeToast;
import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.data.LoginToken;
import tech.syledex.etravel.dto.LoginTokenResponse;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.Constants;

/** Fleet management (jobs C66-C77) as the manager 王五 of 市南网点 uses it; car 3 (鲁B·D1003) is the one worked on. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    /**
     * Car 3's plate; list() waits for it on screen, so its presence marks a loaded list.
     */
    private static final String CAR = "鲁B·D1003";
    private StubServer server;
    /**
     * The manager's token, passed to carApi calls that set car and order state as the manager.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Logs in through the API rather than the UI; saving both the token and udata lets the
        // screens start as a logged-in manager.
        String json = TestSupport.carApi("Login", "phone", "13800000003", "password", "abc12345");
        LoginToken login = new Gson().fromJson(json, LoginTokenResponse.class).getBody();
        Configure.INSTANCE.saveLoginToken(login);
        Configure.INSTANCE.saveUdata(login.getUdataObject());
        token = login.getToken();
        // Resetting the return branch in Constants.INSTANCE keeps a value left by an earlier test
        // from carrying into this one.
        Constants.INSTANCE.setReturnBranch(null);
    }

    @After
    public void tearDown() {
        // takeCarBackAtItsBranch sets these position properties; clearing them lets other tests,
        // such as the forced-return one, run without that position.
        System.clearProperty("etravel.lat");
        System.clearProperty("etravel.lng");
    }

    @Test
    public void listMyBranchCarsAfterLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // The token saved in setUp is cleared so this test reaches the list through the real login
        // screen.
        Configure.INSTANCE.saveLoginToken(null);
        ContainerActivity.startLogin(app);
        Activity login = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edt_password)).setText("abc12345");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        Activity list = TestSupport.next(login, ContainerActivity.class);
        TestSupport.waitFor(() -> screen(list).contains(CAR));
        String screen = screen(list);
        assertTrue(screen, screen.contains("市南网点") && screen.contains("鲁B·D1001") && screen.contains("鲁B·D1002"));
        // 鲁B·D2001 belongs to 崂山网点, the branch switchBranch chooses, so it must not appear in the
        // manager's own branch list.
        assertFalse(screen, screen.contains("鲁B·D2001"));
    }

    @Test
    public void putCarOnHire() throws Exception {
        // carState "1" shows as 停租 in the row; after the confirmed 起租 tap the row must show 起租.
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "1", "token", token);
        Activity list = list().get();
        assertEquals("停租", text(row(list, CAR), R.id.tv_car_status));
        row(list, CAR).findViewById(R.id.btn_rent).performClick();
        confirm("将对车牌号为鲁B·D1003的汽车进行起租操作");
        seeToast("起租成功");
        TestSupport.waitFor(() -> "起租".equals(text(row(list, CAR), R.id.tv_car_status)));
    }

    @Test
    public void onlyTheActionForTheCarStateTakesTaps() throws Exception {
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "1", "token", token);
        // Car 3 in state 1 and car 2 in state 0 give one row of each kind, so each row has exactly
        // one clickable action button.
        TestSupport.carApi("UpdateCarState", "carID", "2", "carState", "0", "token", token);
        Activity list = list().get();
        View off = row(list, CAR), on = row(list, "鲁B·D1002");
        assertTrue(off.findViewById(R.id.btn_rent).isClickable());
        assertFalse(off.findViewById(R.id.btn_rent_out).isClickable());
        assertFalse(on.findViewById(R.id.btn_rent).isClickable());
        assertTrue(on.findViewById(R.id.btn_rent_out).isClickable());
    }

    @Test
    public void takeCarOffHireWithPhotoAndNote() throws Exception {
        // State "0" puts car 3 on hire, so the off-hire screen can be opened from its row.
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "0", "token", token);
        ActivityController<ContainerActivity> list = list();
        Activity rentOut = open(list.get(), R.id.btn_rent_out);
        assertTrue(screen(rentOut).contains("停租"));
        PickImageDialog.setNextImage(TestSupport.image());
        rentOut.findViewById(R.id.image).performClick();
        seeToast("上传成功");
        ((EditText) rentOut.findViewById(R.id.edt_note)).setText("左前门划痕");
        rentOut.findViewById(R.id.btn_step).performClick();
        seeToast("停租成功");
        assertTrue(rentOut.isFinishing());
        // The list is cycled through pause, stop, restart and resume as when returning to it, and
        // must then show the new 停租 state.
        list.pause().stop().restart().resume();
        TestSupport.waitFor(() -> "停租".equals(text(row(list.get(), CAR), R.id.tv_car_status)));
    }

    @Test
    public void refusedOffHireShowsTheReasonAndStays() throws Exception {
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "0", "token", token);
        Activity rentOut = open(list().get(), R.id.btn_rent_out);
        // The car is switched to state 1 only after the off-hire screen opened, so the server
        // refuses and its reason is shown as a toast.
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "1", "token", token);
        rentOut.findViewById(R.id.btn_step).performClick();
        seeToast("车辆已停租");
        assertFalse(rentOut.isFinishing());
    }

    @Test
    public void searchCarByPlate() {
        Activity list = list().get();
        shadowOf(list).clickMenuItem(R.id.action_search);
        Activity search = TestSupport.next(list, ContainerActivity.class);
        // The search screen hides the profile button that the list shows.
        assertEquals(View.GONE, search.findViewById(R.id.btn_user_info).getVisibility());
        ((EditText) search.findViewById(R.id.edt_search)).setText("d1002");
        search.findViewById(R.id.btn_search).performClick();
        TestSupport.waitFor(() -> screen(search).contains("鲁B·D1002"));
        assertFalse(screen(search).contains(CAR));
    }

    @Test
    public void searchWithoutMatchSaysSo() {
        Activity list = list().get();
        shadowOf(list).clickMenuItem(R.id.action_search);
        Activity search = TestSupport.next(list, ContainerActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText("鲁Z");
        search.findViewById(R.id.btn_search).performClick();
        TestSupport.waitFor(() -> search.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("未查询到符合的车辆", text(search.getWindow().getDecorView(), R.id.error));
    }

    @Test
    public void switchBranch() {
        ActivityController<ContainerActivity> list = list();
        shadowOf(list.get()).clickMenuItem(R.id.action_branch);
        Activity choose = TestSupport.next(list.get(), ContainerActivity.class);
        TestSupport.waitFor(() -> screen(choose).contains("崂山网点"));
        assertTrue(screen(choose).contains("网点选择"));
        // The branch rows sit in R.id.content rather than R.id.recycler, so the two-argument row
        // is used.
        row(choose, R.id.content, "崂山网点").performClick();
        assertTrue(choose.isFinishing());
        list.pause().stop().restart().resume();
        TestSupport.waitFor(() -> screen(list.get()).contains("鲁B·D2001"));
        assertTrue(screen(list.get()).contains("崂山网点"));
        assertFalse(screen(list.get()).contains(CAR));
        // search looks in the chosen branch, and the list keeps it
        shadowOf(list.get()).clickMenuItem(R.id.action_search);
        Activity search = TestSupport.next(list.get(), ContainerActivity.class);
        ((EditText) search.findViewById(R.id.edt_search)).setText("D2001");
        search.findViewById(R.id.btn_search).performClick();
        TestSupport.waitFor(() -> screen(search).contains("鲁B·D2001"));
        list.pause().stop().restart().resume();
        assertTrue(screen(list.get()).contains("崂山网点"));
    }

    @Test
    public void startMaintenance() throws Exception {
        Activity asserts = open(list().get(), R.id.btn_assert);
        assertTrue(screen(asserts).contains("维护管理"));
        // category waits for the four category buttons and taps 充电 before the note and start
        // button.
        category(asserts, "充电");
        ((EditText) asserts.findViewById(R.id.edt_note)).setText("电量低");
        asserts.findViewById(R.id.btn_start).performClick();
        confirm("确定开始维护车辆并且打开车门");
        seeToast("已开始维护，车门已打开");
        TestSupport.carApi("UpdateCarassert", "carID", "3", "token", token);
    }

    @Test
    public void endMaintenance() throws Exception {
        // VindicateCar with category 1 puts car 3 into maintenance first, so ending it from the
        // screen can succeed.
        TestSupport.carApi("VindicateCar", "carID", "3", "assertCategoryID", "1", "token", token);
        Activity asserts = open(list().get(), R.id.btn_assert);
        category(asserts, "清洁");
        asserts.findViewById(R.id.btn_end).performClick();
        confirm("确定结束维护车辆并且关闭车门");
        seeToast("维护已结束，车门已关闭");
    }

    @Test
    public void maintenanceWithoutCategorySendsNothing() {
        Activity asserts = open(list().get(), R.id.btn_assert);
        // With a null name no category is tapped, so confirming both start and end must leave no
        // toast at all.
        category(asserts, null);
        asserts.findViewById(R.id.btn_start).performClick();
        confirm("确定开始维护车辆并且打开车门");
        asserts.findViewById(R.id.btn_end).performClick();
        confirm("确定结束维护车辆并且关闭车门");
        ShadowLooper.idleMainLooper();
        assertNull(toast());
    }

    @Test
    public void seeMaintenanceHistory() throws Exception {
        // A finished maintenance with details 换机油 is created through the API so that the history
        // has one record to show.
        TestSupport.carApi("VindicateCar", "carID", "3", "assertCategoryID", "3", "details", "换机油", "token", token);
        TestSupport.carApi("UpdateCarassert", "carID", "3", "token", token);
        Activity asserts = open(list().get(), R.id.btn_assert);
        asserts.findViewById(R.id.btn_history).performClick();
        Activity history = TestSupport.next(asserts, ContainerActivity.class);
        TestSupport.waitFor(() -> screen(history).contains("换机油"));
        String screen = screen(history);
        assertTrue(screen, screen.contains("维护记录") && screen.contains("保养") && screen.contains("王五"));
    }

    @Test
    public void carWithoutMaintenanceHasNoHistory() {
        Activity list = list().get();
        // Car 1 gets no maintenance in any test here, so its history must show 无维护记录.
        row(list, "鲁B·D1001").findViewById(R.id.btn_assert).performClick();
        Activity asserts = TestSupport.next(list, ContainerActivity.class);
        asserts.findViewById(R.id.btn_history).performClick();
        Activity history = TestSupport.next(asserts, ContainerActivity.class);
        TestSupport.waitFor(() -> screen(history).contains("无维护记录"));
    }

    @Test
    public void seeCarOrders() throws Exception {
        // order returns {id, oid, end}; the rows are found by the oid, and the end date must
        // appear in the row.
        String[] order = order(false);
        Activity orders = open(list().get(), R.id.tv_car_num);
        TestSupport.waitFor(() -> screen(orders).contains(order[1]));
        View row = row(orders, R.id.recycler, order[1]);
        String shown = TestSupport.screenText(row);
        assertTrue(shown, shown.contains("赵六") && shown.contains(order[2]) && shown.contains("已预约"));
        assertTrue(screen(orders).contains("车辆订单"));
    }

    @Test
    public void handCarOver() throws Exception {
        String[] order = order(false);
        Activity orders = open(list().get(), R.id.tv_car_num);
        TestSupport.waitFor(() -> screen(orders).contains(order[1]));
        row(orders, R.id.recycler, order[1]).findViewById(R.id.tv_start_car).performClick();
        // The dialog text has to match exactly, including plate and oid, before the positive
        // button is pressed.
        confirm("将对车牌号为鲁B·D1003，订单号为" + order[1] + "的汽车进行取车操作");
        seeToast("取车成功");
        TestSupport.waitFor(() -> TestSupport.screenText(row(orders, R.id.recycler, order[1])).contains("已取车"));
        // Its reply is not checked.
        TestSupport.carApi("UpdateOrderState", "carID", "3", "orderID", order[0], "orderState", "3", "iscoerce", "true", "token", token);
    }

    @Test
    public void takeCarBackAtItsBranch() throws Exception {
        String[] order = order(true);
        // The position is given through these system properties;
        // awayFromTheBranchOnlyAForcedReturnWorks leaves them unset and gets the
        // not-near-the-branch toast instead.
        System.setProperty("etravel.lat", "36.0671");
        System.setProperty("etravel.lng", "120.3895");
        Activity orders = open(list().get(), R.id.tv_car_num);
        TestSupport.waitFor(() -> screen(orders).contains(order[1]));
        row(orders, R.id.recycler, order[1]).findViewById(R.id.tv_back_car).performClick();
        confirm("将对车牌号为鲁B·D1003，订单号为" + order[1] + "的汽车进行还车操作");
        seeToast("还车成功");
        TestSupport.waitFor(() -> TestSupport.screenText(row(orders, R.id.recycler, order[1])).contains("已还车"));
    }

    @Test
    public void awayFromTheBranchOnlyAForcedReturnWorks() throws Exception {
        String[] order = order(true);
        Activity orders = open(list().get(), R.id.tv_car_num);
        TestSupport.waitFor(() -> screen(orders).contains(order[1]));
        row(orders, R.id.recycler, order[1]).findViewById(R.id.tv_back_car).performClick();
        confirm("将对车牌号为鲁B·D1003，订单号为" + order[1] + "的汽车进行还车操作");
        seeToast("当前位置不在还车网点附近，请使用强制还车");
        // The refused normal return must leave the order at 已取车, and only tv_back_car2 with its
        // own confirmation completes it.
        assertTrue(TestSupport.screenText(row(orders, R.id.recycler, order[1])).contains("已取车"));
        row(orders, R.id.recycler, order[1]).findViewById(R.id.tv_back_car2).performClick();
        confirm("将对车牌号为鲁B·D1003，订单号为" + order[1] + "的汽车进行强制还车操作");
        seeToast("强制还车成功");
        TestSupport.waitFor(() -> TestSupport.screenText(row(orders, R.id.recycler, order[1])).contains("已还车"));
    }

    @Test
    public void openMyProfile() {
        Activity list = list().get();
        // The profile must show the manager name 王五 and the login phone 13800000003.
        list.findViewById(R.id.btn_user_info).performClick();
        Activity me = TestSupport.next(list, ContainerActivity.class);
        TestSupport.waitFor(() -> screen(me).contains("王五"));
        assertTrue(screen(me), screen(me).contains("13800000003"));
    }

    /** The management list as ContainerActivity.launchManagement opens it after the login, loaded. */
    private static ActivityController<ContainerActivity> list() {
        Application app = RuntimeEnvironment.getApplication();
        // launchManagement, like startLogin, only records an intent; the activity is built from it
        // and list() returns once car 3 is on screen.
        ContainerActivity.launchManagement(app);
        ActivityController<ContainerActivity> list =
                Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> screen(list.get()).contains(CAR));
        return list;
    }

    /** Taps the view of car 3's row and opens the screen it starts. */
    private static Activity open(Activity list, int id) {
        // Taps the view with the given id inside car 3's row; next() picks up the
        // ContainerActivity that tap started.
        row(list, CAR).findViewById(id).performClick();
        return TestSupport.next(list, ContainerActivity.class);
    }

    /** Waits for the maintenance categories and taps the named one (none when null). */
    private static void category(Activity asserts, String name) {
        ViewGroup radio = asserts.findViewById(R.id.radio);
        // Waits until exactly four categories are loaded and shown, so a tap cannot happen before
        // the buttons exist.
        TestSupport.waitFor(() -> radio.getChildCount() == 4 && radio.isShown());
        // The null check sits in the loop condition, so a null name taps nothing; a matching label
        // is tapped.
        for (int i = 0; name != null && i < radio.getChildCount(); i++) {
            if (name.equals(((TextView) radio.getChildAt(i)).getText().toString())) radio.getChildAt(i).performClick();
        }
    }

    private static View row(Activity a, String text) {
        return row(a, R.id.recycler, text);
    }

    /**
     * Only rows currently laid out as children of the RecyclerView are searched; the error lists
     * their text when none contains the wanted string.
     */
    private static View row(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + TestSupport.screenText(list));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String screen(Activity a) {
        return TestSupport.screenText(a.getWindow().getDecorView());
    }

    private static void confirm(String content) {
        ShadowLooper.idleMainLooper();
        // The cast fails if the latest dialog is not a MaterialDialog, and the content must match
        // exactly before the positive button is pressed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(content, dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }



    /** A new customer's order on car 3 {id, oid, end}, booked through the server and, when asked, picked up. */
    private String[] order(boolean picked) throws Exception {
        int n = 0;
        // Finds the first free 139 number; n also spreads start dates, so with n = 1 the phone is
        // 13900000001 and the order runs 31 days from today, 10:00 to 12:00.
        while (server.accounts.containsKey("139" + String.format("%08d", ++n))) {}
        String phone = "139" + String.format("%08d", n);
        server.accounts.put(phone, JsonParser.parseString("{\"phone\":\"" + phone
                + "\",\"password\":\"p\",\"name\":\"赵六\",\"udata\":{\"cashPle\":1000}}").getAsJsonObject());
        String customer = body(TestSupport.carApi("Login", "phone", phone, "password", "p")).get("token").getAsString();
        // Car 3 is set to state 0 by the manager before the customer books it.
        TestSupport.carApi("UpdateCarState", "carID", "3", "carState", "0", "token", token);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime start = LocalDate.now().plusDays(30 + n).atTime(10, 0);
        JsonObject o = body(TestSupport.carApi("CreateOrder", "carID", "3", "gainBranchID", "1", "returnBranchID", "1",
                "startTime", start.format(f), "endTime", start.plusHours(2).format(f), "token", customer)).getAsJsonObject("order");
        String id = o.get("id").getAsString();
        // When picked is set, the manager moves the order to state 1, which the screen shows as
        // 已取车 instead of 已预约.
        if (picked) TestSupport.carApi("UpdateOrderState", "carID", "3", "orderID", id, "orderState", "1", "token", token);
        return new String[]{id, o.get("oid").getAsString(), o.get("endDate").getAsString()};
    }

    private static JsonObject body(String json) {
        JsonObject reply = JsonParser.parseString(json).getAsJsonObject();
        // Fails with the whole reply as the message unless success is true, then hands back only
        // its body object.
        assertTrue(json, reply.get("success").getAsBoolean());
        return reply.getAsJsonObject("body");
    }
}
