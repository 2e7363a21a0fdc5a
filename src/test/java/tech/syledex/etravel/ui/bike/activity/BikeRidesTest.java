/*
 * Robolectric tests that drive the bike screens for ride history, messages, the station list and
 * its search, the map-app hand-off, and pile fault and suggestion feedback, all against the shared
 * stub server. Most tests first log in a fresh account through BikeUser.login and create orders
 * with ride(). They then open a screen directly or by clicking its entry and building the next
 * started activity with TestSupport.next. After each step they poll with TestSupport.waitFor until
 * the screen or the server's recorded state matches. The rows helper lays a list out very tall so
 * every row binds, which the paging tests rely on to make the last row ask for the next page.
 */
package tech.syledex.etravel.ui.bike.activity;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.syledex.etravel.ui.bike.activity.BikeUser.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mylhyl.zxing.scanner.ScannerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.fragment.MyBike;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;

/** Bike ride history, messages, stations and feedback (jobs B31-B39). */
@RunWith(RobolectricTestRunner.class)
public class BikeRidesTest {
    /**
     * Stub server shared with the app under test; tests read what it recorded (feedbacks) and set
     * per-path failures on it (emptyReplies, bodiless).
     */
    private StubServer server;
    /**
     * Set only by login(); ride() sends it to the server, so ride() must follow login().
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The expected station distances in stationsByDistance are measured from this fixed point;
        // tearDown clears both properties so they do not leak into later test classes.
        System.setProperty("etravel.lat", "36.0890"); // near 台东, Qingdao (BD-09)
        System.setProperty("etravel.lng", "120.3600");
    }

    @After
    public void tearDown() {
        System.clearProperty("etravel.lat");
        System.clearProperty("etravel.lng");
    }

    private void login() throws Exception {
        // Balance 50, no points and a paid deposit, so the account is allowed to unlock a bike;
        // only the phone is kept, as the key for the server's per-user data.
        phone = BikeUser.login(50, 0, true).get("phone").getAsString();
    }

    /** Rides bike B10011 from 青岛火车站 and locks it back there, as often as asked. */
    private void ride(int times) throws Exception {
        // Each pass unlocks and then ends a ride, so n passes leave n finished orders; for
        // example, 12 passes give one full page of 10 and a short second page of 2.
        for (int i = 0; i < times; i++) {
            TestSupport.unlockBike("B10011");
            server.bike.endRide(phone);
        }
    }

    /** Lays the list out tall enough to show every row, as scrolling to its end would. */
    private static RecyclerView rows(Activity a, int id) {
        // Width 720 and height 20000, both EXACTLY, force every adapter row to be created and
        // bound rather than only those a real screen would show.
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    private static int count(Activity a, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        // Returns -1 while no adapter is set, so a waitFor on a row count keeps polling until the
        // list has loaded; 0 means loaded but empty.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static MyBike myBike(MyinfoActivity info) {
        // Running the looper first lets the activity commit its fragment transaction; the MyBike
        // page is taken as fragment 0.
        idle();
        return (MyBike) info.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void rideHistoryLoadsTenAtATime() throws Exception {
        login();
        ride(12);
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        click(myBike(info).getView().findViewById(R.id.info_order_m));
        OrderManagerActivity orders = TestSupport.next(info, OrderManagerActivity.class);
        TestSupport.waitFor(() -> count(orders, R.id.recycler_view) == 10);
        // Checked before any row is laid out, so this is the header's total time for the loaded
        // history.
        assertEquals("0分钟", text(orders, R.id.totalTime));
        String first = TestSupport.screenText(rows(orders, R.id.recycler_view).getChildAt(0));
        // A row reads a timestamp, the bike number, the duration in seconds and the fixed fare of
        // 1.00.
        assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n车辆编号：B10011\n骑行时长: \\d+秒\n￥1.00\n"));
        // The rows() call above bound the last of the first 10 rows, which requested page 2; the 2
        // extra orders bring the count to 12.
        TestSupport.waitFor(() -> count(orders, R.id.recycler_view) == 12); // the last row asked for page 2
        rows(orders, R.id.recycler_view);
        idle();
        // Laying out again binds the new last row, yet the count stays 12: a page shorter than 10
        // ends the paging.
        assertEquals(12, count(orders, R.id.recycler_view)); // page 2 was short: no page 3
    }

    @Test
    public void rideHistoryEmpty() throws Exception {
        login();
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        // Waiting on the empty-state text and then finding 0 rows shows an adapter was set (count
        // would be -1 otherwise) but holds nothing.
        TestSupport.waitFor(() -> screen(orders).contains("暂无数据"));
        assertEquals(0, count(orders, R.id.recycler_view));
    }

    @Test
    public void oneRideDetails() throws Exception {
        login();
        ride(1);
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        TestSupport.waitFor(() -> count(orders, R.id.recycler_view) == 1);
        click(rows(orders, R.id.recycler_view).getChildAt(0));
        OrderDetailActivity detail = TestSupport.next(orders, OrderDetailActivity.class);
        // The order number is filled in only once the detail request returns, so it serves as the
        // load signal.
        TestSupport.waitFor(() -> text(detail, R.id.order_num).startsWith("R"));
        String s = screen(detail);
        // (?s) lets the trailing .* run across line breaks; the ride starts and ends at the same
        // station, with pile codes Q02 followed by two digits.
        assertTrue(s, s.matches("(?s)订单详情\n\\d+秒\n车辆编号：B10011\n1.00元\n\\S+ \\S+\n青岛火车站\nQ02\\d\\d\n\\S+ \\S+\n青岛火车站\nQ02.*"));
    }

    @Test
    public void messagesFromTheHomeAndOneMessage() throws Exception {
        login();
        ActivityController<HomeMapActivity> home = Robolectric.buildActivity(HomeMapActivity.class).setup();
        TextView entry = home.get().findViewById(R.id.home_msg);
        // A new account gets three seeded messages, so the home entry is flagged unread; clicking
        // it clears the flag at once.
        TestSupport.waitFor(() -> "消息(新)".contentEquals(entry.getText()));
        click(entry);
        assertEquals("消息", entry.getText().toString());
        MsgActivity msgs = TestSupport.next(home.get(), MsgActivity.class);
        TestSupport.waitFor(() -> count(msgs, R.id.mRecyclerView) == 3);
        RecyclerView list = rows(msgs, R.id.mRecyclerView);
        // Messages are listed newest first, each as title then time.
        assertEquals("积分兑换余额\n2024-04-02 08:00:00\n押金可随时退还\n2024-03-15 10:30:00\n公共自行车系统上线\n2024-03-01 09:00:00\n",
                TestSupport.screenText(list));
        click(list.getChildAt(1));
        MsgDetailActivity one = TestSupport.next(msgs, MsgDetailActivity.class);
        assertEquals("押金可随时退还\n\t\t\t\t未在骑行中的用户可在“钱包-押金”中申请退还押金，退款原路返回。\n2024-03-15 10:30:00\n", screen(one));
        server.bike.addMessage(phone, "新消息", "内容");
        home.pause().resume();
        // A new message plus pause and resume makes the home check again and restore the unread
        // flag.
        TestSupport.waitFor(() -> "消息(新)".contentEquals(entry.getText()));
    }

    /** The station list opened from the home's 站点 entry, after the home got its location. */
    private SiteListActivity sites() {
        // No login is needed; the station list loads for a visitor.
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        click(home.findViewById(R.id.home_sites));
        SiteListActivity sites = TestSupport.next(home, SiteListActivity.class);
        // Waits for all six seeded stations before any test reads the list.
        TestSupport.waitFor(() -> count(sites, R.id.mRecyclerView) == 6);
        return sites;
    }

    @Test
    public void stationsByDistance() {
        String s = TestSupport.screenText(rows(sites(), R.id.mRecyclerView));
        // The first row shows name, address, two counts and then the distance from the setUp
        // point.
        assertTrue(s, s.startsWith("台东步行街\n青岛市市北区台东三路\n4\n0\n0.64公里\n"));
        String[] order = {"台东步行街", "0.64公里", "五四广场", "3.64公里", "栈桥", "3.96公里", "青岛火车站", "4.20公里",
                "奥帆中心", "4.72公里", "青岛大学", "6.39公里"};
        // Each name must come earlier in the screen text than the next, so rows run by rising
        // distance, for example 0.64 km before 3.64 km.
        for (int i = 1; i < order.length; i++) assertTrue(s, s.indexOf(order[i - 1]) < s.indexOf(order[i]));
    }

    @Test
    public void stationSearch() {
        SiteListActivity all = sites();
        click(all.findViewById(R.id.seach_bt));
        // The search button starts a second SiteListActivity; building it from that intent gives
        // the search mode, in which the title bar is hidden.
        Intent intent = shadowOf(all).getNextStartedActivity();
        SiteListActivity search = Robolectric.buildActivity(SiteListActivity.class, intent).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.title_bar).getVisibility());
        EditText field = search.findViewById(R.id.et_seach);
        // Input of only spaces counts as empty and is refused before any request.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals("请输入搜索地址", toast());
        field.setText("市北");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The query matches exactly one station.
        TestSupport.waitFor(() -> count(search, R.id.mRecyclerView) == 1);
        assertTrue(TestSupport.screenText(rows(search, R.id.mRecyclerView)).startsWith("台东步行街\n"));
        field.setText("没有这个地方");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A search with no match shows a toast rather than an empty list.
        TestSupport.waitFor(() -> "没有搜到站点".equals(toast()));
        click(search.findViewById(R.id.cancel_seach));
        assertTrue(search.isFinishing());
    }

    @Test
    public void navigateToAListedStation() {
        SiteListActivity sites = sites();
        click(rows(sites, R.id.mRecyclerView).getChildAt(0));
        // Tapping a row opens a dialog of map apps; the application shadow captures the intent the
        // choice starts.
        click(find(dialog(), "百度地图"));
        Intent baidu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        String to = baidu.getData().getQueryParameter("destination");
        // The destination is latitude,longitude followed by the station name; the station's
        // latitude differs from the device point set in setUp.
        assertTrue(to, to.startsWith("latlng:36.0947") && to.contains(",120.3600") && to.endsWith("|name:台东步行街"));
        // The dialog is opened again because the previous choice closed it.
        click(rows(sites, R.id.mRecyclerView).getChildAt(0));
        click(find(dialog(), "高德地图"));
        Uri gaode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertTrue(gaode.toString(), gaode.toString().startsWith("amapuri://route/plan/?sourceApplication=etravel&dlat=36.08"));
    }

    /** Picks a photo from the album for the add-photo slot. */
    private void pickPhoto(FeedBackActivity fb, int n) throws Exception {
        RecyclerView strip = rows(fb, R.id.mRecyclerView);
        // The last child of the photo strip is the add slot.
        click(strip.getChildAt(strip.getChildCount() - 1));
        click(find(dialog(), "从相册选择"));
        ShadowActivity.IntentForResult pick = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Each photo gets its own cache file, p1.jpg, p2.jpg and so on, which is returned to the
        // screen as a file Uri in the picker's result.
        File photo = new File(fb.getCacheDir(), "p" + n + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        shadowOf(fb).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // getImgs holds "img" for the add slot, so counting the other entries counts real photos;
        // n is both the file suffix and the expected count, so calls must run 1, 2, 3.
        TestSupport.waitFor(() -> fb.getImgs().stream().filter(s -> !"img".equals(s)).count() == n);
    }

    /** Scans a code in the scanner the 扫码 row opens, and hands its answer back. */
    private void scan(FeedBackActivity fb, String code) {
        tap(fb, "扫码");
        ShadowActivity.IntentForResult open = shadowOf(fb).getNextStartedActivityForResult();
        // The scanner is built from the very intent the feedback screen started for a result.
        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class, open.intent).setup().get();
        // scanText feeds the code to the scanner view and must report that it was taken.
        assertTrue(ScannerView.scanText(code));
        // The scanner's own result code and intent are replayed into the feedback screen as its
        // activity result.
        shadowOf(fb).receiveResult(open.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @Test
    public void reportAFaultyPileWithPhotosFromTheHome() throws Exception {
        login();
        ActivityController<HomeMapActivity> home = Robolectric.buildActivity(HomeMapActivity.class).setup();
        idle();
        // The home's first fragment shows the upload entry for a logged-in user.
        View upload = home.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.upload);
        assertEquals(View.VISIBLE, upload.getVisibility());
        click(upload);
        FeedBackActivity fb = TestSupport.next(home.get(), FeedBackActivity.class);
        idle();
        for (int i = 1; i <= 3; i++) pickPhoto(fb, i);
        // After three photos the strip holds three items, as the add slot is no longer offered.
        assertEquals(3, count(fb, R.id.mRecyclerView)); // the add slot is gone after the third
        scan(fb, "Q0101");
        assertEquals("Q0101", text(fb, R.id.qrcode_text));
        // A scanned URL gives its last path segment, Q0203, which replaces the earlier Q0101, as
        // the sent qrCode confirms.
        scan(fb, "http://qr.example.com/pile/Q0203");
        ((EditText) fb.findViewById(R.id.input_des)).setText("车桩锁不上车");
        // The counter shows characters left out of 150: six typed leave 144.
        assertEquals("144/150", text(fb, R.id.word_acount));
        tap(fb, "提交");
        TestSupport.waitFor(() -> "感谢您的反馈".equals(toast()));
        assertTrue(fb.isFinishing());
        JsonObject sent = server.bike.feedbacks.get(server.bike.feedbacks.size() - 1);
        // All four checks are joined into one string; sent.get("type") is a raw JsonElement, so it
        // prints 1 only if the server received a number, as a JSON string would print with quotes.
        assertEquals(phone + "1Q0203" + 3, sent.get("phone").getAsString() + sent.get("type") + sent.get("qrCode").getAsString()
                + sent.get("imgNames").getAsString().split(",").length);
    }

    @Test
    public void feedbackChecks() throws Exception {
        login();
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        idle();
        // Looked up once and reused, since the submit view stays the same while fields change.
        View send = find(fb.getWindow().getDecorView(), "提交");
        ((EditText) fb.findViewById(R.id.input_des)).setText("坏了");
        click(send);
        // With a description but no pile code, the code check comes first.
        assertEquals("请扫描车桩二维码", toast());
        scan(fb, "X0101");
        assertEquals("二维码格式不正确", toast());
        // An unaccepted code shows a toast and leaves the field empty, so the next submit is
        // refused again.
        assertEquals("", text(fb, R.id.qrcode_text));
        click(send);
        assertEquals("请扫描车桩二维码", toast());
        scan(fb, "http://bike.example/pile/Q0203");
        assertEquals("Q0203", text(fb, R.id.qrcode_text));
        ((EditText) fb.findViewById(R.id.input_des)).setText("   ");
        click(send);
        // A description of only spaces is refused after the pile code passes.
        assertEquals("请描述您遇到的问题", toast());
        // The count before submitting tells which record this submission adds.
        int sent = server.bike.feedbacks.size();
        click(fb.findViewById(R.id.checked2)); // a suggestion needs no pile code
        // Choosing the suggestion type hides the scan row, and the submission then goes through
        // without a pile code.
        assertEquals(View.GONE, fb.findViewById(R.id.scan_layou).getVisibility());
        ((EditText) fb.findViewById(R.id.input_des)).setText("希望多建站点");
        click(send);
        TestSupport.waitFor(() -> server.bike.feedbacks.size() == sent + 1);
        // Suggestions reach the server with type "3", while fault reports send 1.
        assertEquals("3", server.bike.feedbacks.get(sent).get("type").getAsString());
    }

    @Test
    public void pileCodeOfTheLastRideIsFilledIn() throws Exception {
        login();
        ride(1);
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // After a ride the form fills in the pile code of that ride's station, which begins with
        // Q02.
        TestSupport.waitFor(() -> text(fb, R.id.qrcode_text).startsWith("Q02"));
    }

    @Test
    public void plainFeedbackAndFaultReportScreensFromMyBike() throws Exception {
        login();
        MyinfoActivity info = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        MyBike page = myBike(info);
        click(page.getView().findViewById(R.id.info_feedback));
        // Each entry opens its own screen, identified by its title.
        assertEquals("意见反馈", text(TestSupport.next(info, FeedBookActivity.class), R.id.center_title));
        click(page.getView().findViewById(R.id.info_hitch));
        assertEquals("故障上报", text(TestSupport.next(info, HitchUploadActivity.class), R.id.center_title));
    }

    @Test
    public void emptyOrBodilessRepliesShowNoCrash() throws Exception {
        login();
        // Each emptyReply gives the named path one 200 reply with no body and expects the network
        // error toast.
        emptyReply("/app/message/messagePage/1", () -> Robolectric.buildActivity(MsgActivity.class).setup());
        emptyReply("/app/order/getAllOrder", () -> Robolectric.buildActivity(OrderManagerActivity.class).setup());
        // A reply with no body at all, unlike an empty one, leaves the history in its empty state.
        server.bike.bodiless.add("/app/order/getAllOrder");
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        TestSupport.waitFor(() -> screen(orders).contains("暂无数据"));
        emptyReply("/app/visitor/getAllSteInfo", () -> Robolectric.buildActivity(SiteListActivity.class).setup());
        server.bike.bodiless.add("/app/visitor/getAllSteInfo");
        SiteListActivity sites = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        // The same for stations leaves zero rows, not a missing adapter.
        TestSupport.waitFor(() -> count(sites, R.id.mRecyclerView) == 0);
        // The "sitelist" extra opens the list in search mode, as the search button does.
        EditText field = Robolectric.buildActivity(SiteListActivity.class, new Intent().putExtra("sitelist", "sitelist"))
                .setup().get().findViewById(R.id.et_seach);
        field.setText("市北");
        emptyReply("/app/visitor/searchSite", () -> field.onEditorAction(EditorInfo.IME_ACTION_SEND));
    }

    @Test
    public void rideHistoryKeepsItsRowsAndRetriesAPageThatFailed() throws Exception {
        login();
        ride(12);
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        TestSupport.waitFor(() -> count(orders, R.id.recycler_view) == 10);
        // From here the order-list path answers with status 500, so the page 2 request fails.
        server.bike.emptyReplies.put("/app/order/getAllOrder", 500);
        rows(orders, R.id.recycler_view); // the last row asks for page 2, which fails
        waitToast("网络错误，请稍后重试");
        // The failure keeps the first 10 rows and the screen showing.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.root).getVisibility());
        // Rebinding row 9, the last loaded row, asks for page 2 again once the list is laid out.
        rows(orders, R.id.recycler_view).getAdapter().notifyItemChanged(9); // as tapping the retry footer does
        rows(orders, R.id.recycler_view);
        TestSupport.waitFor(() -> count(orders, R.id.recycler_view) == 12);
    }
}
