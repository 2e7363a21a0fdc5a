/*
 * Robolectric tests of the bike tab on HomeMapActivity, run against a stub server that holds
 * accounts, stations and rides. Most tests log in through login(), which puts a fresh account on
 * the server and writes the same values into LoginUtils as a real login. They then reach the map
 * through openHome() and act through the helpers that find the tab's views, station markers and
 * dialogs. Push messages go through deliver(), which starts BikeIntentService once per test.
 * Replies from the network are awaited with TestSupport.waitFor. tearDown gives late replies time
 * to land, then destroys the activity and service and ends any ride the test's account still has
 * open.
 */
package tech.syledex.etravel.ui.car.launch;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.mylhyl.zxing.scanner.ScannerView;

import java.time.Duration;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import tech.syledex.etravel.ETravelApplication;
import tech.syledex.etravel.MainActivity;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.activity.DepositActivity;
import tech.syledex.etravel.ui.bike.activity.FeedBackActivity;
import tech.syledex.etravel.ui.bike.activity.LoginActivity;
import tech.syledex.etravel.ui.bike.activity.QrcodeActivity;
import tech.syledex.etravel.ui.bike.activity.StartActivity;
import tech.syledex.etravel.ui.bike.activity.TopUpActivity;
import tech.syledex.etravel.ui.bike.adapter.MsgAdapter;
import tech.syledex.etravel.ui.bike.domain.MsgList;
import tech.syledex.etravel.ui.bike.domain.home.CurrentOrderInfo;
import tech.syledex.etravel.ui.bike.domain.home.SiteListBean;
import tech.syledex.etravel.ui.bike.service.BikeIntentService;
import tech.syledex.etravel.ui.utils.BikeConstans;
import tech.syledex.etravel.util.LoginUtils;

/** The bike tab of the map home (B1-B8, S1, S8) against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {
    /**
     * Counter that supplies the last digit of each generated phone number, so two logins in one
     * run differ even with the same clock reading.
     */
    private static int accounts;
    private StubServer server;
    /**
     * Kept as a controller so tearDown and the tests can move the activity through pause, resume
     * and destroy.
     */
    private ActivityController<HomeMapActivity> home;
    /**
     * Null until the first deliver() call, so tests that receive no push never create the service.
     */
    private ServiceController<BikeIntentService> push;
    /**
     * The phone of the latest login(), and the key tearDown uses to end that account's ride on the
     * server.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears the stored login state so each test starts logged out unless it calls login().
        LoginUtils.Companion.getInstance().getSp().clear();
    }

    @After
    public void tearDown() {
        // replies still on their way reach the views before they go
        long end = System.currentTimeMillis() + 500;
        // Waiting a fixed half second lets pending callbacks touch live views instead of views
        // already destroyed.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        if (home != null) home.pause().stop().destroy();
        if (push != null) push.destroy();
        // Ending the ride here keeps an open ride from showing in a later test that reuses the
        // stub server.
        if (phone != null) server.bike.endRide(phone);
    }

    /** A new account with the given deposit state and balance, logged in as LoginActivity stores it. */
    private void login(String depositStatus, double amount) {
        // Builds an 11-digit number: for example, nanoTime % 100000 = 12345 and a counter reaching
        // 3 give 13966000000 + 123450 + 3 = 13966123453. The largest value, 13966999999, still has
        // 11 digits.
        phone = String.valueOf(13966000000L + System.nanoTime() % 100000 * 10 + ++accounts % 10);
        JsonObject a = new JsonObject();
        a.addProperty("phone", phone);
        a.addProperty("password", "abc12345");
        a.addProperty("name", "骑手");
        a.addProperty("amount", amount);
        a.addProperty("depositStatus", depositStatus);
        // The server must know the account, because the token and later requests are checked
        // against it.
        server.accounts.put(phone, a);
        LoginUtils u = LoginUtils.Companion.getInstance();
        u.setPhone(phone);
        // The token comes from the stub server, so requests made with it are accepted as this
        // phone's.
        u.setAppToken(server.newToken(phone));
        u.setDepositStatus(depositStatus);
        u.setAmount(String.valueOf(amount));
    }

    /** The app from its start to the map home, with the stations drawn. */
    private HomeMapActivity openHome() {
        // Starts the app at StartActivity and follows it to MainActivity, then builds the home
        // from the intent MainActivity started.
        MainActivity main = TestSupport.next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
        home = Robolectric.buildActivity(HomeMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The stub server serves six stations, so the home is ready only once all six station
        // markers are drawn.
        TestSupport.waitFor(() -> markers().size() == 6);
        return home.get();
    }

    private BikeFragment tab() {
        // The bike tab is a fragment of the home's pager. It is found by type because its position
        // in the fragment list is not fixed.
        for (Object f : home.get().getSupportFragmentManager().getFragments()) if (f instanceof BikeFragment) return (BikeFragment) f;
        throw new AssertionError("no bike tab");
    }

    private View view(int id) {
        // Views are looked up inside the bike fragment, because other tabs may use the same ids.
        return tab().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private BaiduMap map() {
        // The car and bike tabs share this one map, so markers() filters its overlays.
        return ((MapView) home.get().findViewById(R.id.map_view)).getMap();
    }

    /** The station markers (the car tab puts its branches on the same map). */
    private java.util.List<Overlay> markers() {
        java.util.List<Overlay> list = new java.util.ArrayList<>();
        for (Overlay o : map().getOverlays())
            if (o.getExtraInfo() != null && o.getExtraInfo().getSerializable("marker") instanceof SiteListBean) list.add(o);
        return list;
    }

    /** The newest dialog showing that holds the view. */
    private static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Runs from the newest dialog back and skips dismissed ones, so an old dialog with the
        // same view is never returned.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        throw new AssertionError("no dialog shows " + id);
    }

    private Marker marker(String site) {
        for (Overlay o : markers()) {
            SiteListBean b = (SiteListBean) o.getExtraInfo().getSerializable("marker");
            // Compares by site name, so names must be unique among stations. The first match is
            // returned.
            if (site.equals(b.siteName)) return (Marker) o;
        }
        throw new AssertionError("no marker " + site);
    }

    private void click(View v) {
        v.performClick();
        // Runs the work queued by the click, such as showing a dialog or starting an activity,
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextFromApp() {
        // Starts made through the application context are recorded on the application, not on the
        // activity.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void deliver(String type, String code, String message, long expired) {
        if (push == null) {
            // Binding the push client after the service exists lets a delivered message reach
            // BikeIntentService.
            push = Robolectric.buildService(BikeIntentService.class).create();
            ((ETravelApplication) RuntimeEnvironment.getApplication()).bindGetui();
        }
        // The JSON is built by plain concatenation, so the type, code and message passed in must
        // not contain quotes or backslashes.
        PushManager.getInstance().deliverMessage(RuntimeEnvironment.getApplication(), "{\"expired\":" + expired
                + ",\"type\":\"" + type + "\",\"code\":\"" + code + "\",\"message\":\"" + message + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long inAMinute() {
        // The push's "expired" field is in seconds, so the millisecond clock is divided by 1000.
        // inAMinute() - 120 is one minute in the past.
        return System.currentTimeMillis() / 1000 + 60;
    }


    @Test
    public void stationsAreOnTheMap() {
        openHome();
        assertEquals(6, markers().size());
        Marker m = marker("五四广场");
        // The marker's extra info carries the station's own data, so the free-bike count shown
        // comes from the server record.
        assertEquals("5", ((SiteListBean) m.getExtraInfo().getSerializable("marker")).leisureBike);
        // GCJ-02 (36.0617, 120.3843) turned into BD-09, which lies north-east of it
        assertTrue(m.getPosition().latitude > 36.0617 && m.getPosition().longitude > 120.3843);
    }

    @Test
    public void tappingAStationShowsItsDetails() {
        openHome();
        map().performMarkerClick(marker("五四广场"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = dialogWith(R.id.site_text);
        String shown = TestSupport.screenText(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains("五四广场\n") && shown.contains("共5辆车可骑行\n") && shown.contains("空闲车桩3个\n"));
        // The distance must show two decimal places, for example 距离1.23公里.
        assertTrue(shown, shown.matches("(?s).*距离\\d+\\.\\d\\d公里.*"));
        click(d.findViewById(R.id.cancel));
        assertFalse(d.isShowing());
    }

    @Test
    public void navigateToAStationInBaiduOrGaodeMaps() {
        openHome();
        LatLng at = marker("栈桥").getPosition();
        // The marker is tapped again for each app, so each route choice starts from a freshly
        // opened station dialog.
        map().performMarkerClick(marker("栈桥"));
        click(dialogWith(R.id.navai).findViewById(R.id.navai));
        click(dialogWith(R.id.bike_baidu).findViewById(R.id.bike_baidu));
        Intent baidu = nextFromApp();
        assertEquals(Intent.ACTION_VIEW, baidu.getAction());
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu Maps gets the marker's own BD-09 position, unchanged.
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("latlng:" + at.latitude + "," + at.longitude + "|name:"));

        map().performMarkerClick(marker("栈桥"));
        click(dialogWith(R.id.navai).findViewById(R.id.navai));
        click(dialogWith(R.id.bike_gaode).findViewById(R.id.bike_gaode));
        Intent gaode = nextFromApp();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // WGS-84 lies south-west of the BD-09 point, within a few hundredths of a degree
        double lat = Double.parseDouble(gaode.getData().getQueryParameter("dlat"));
        double lng = Double.parseDouble(gaode.getData().getQueryParameter("dlon"));
        assertTrue(lat < at.latitude && lat > at.latitude - 0.02 && lng < at.longitude && lng > at.longitude - 0.02);
        assertEquals("栈桥", gaode.getData().getQueryParameter("dname"));
    }

    @Test
    public void scanABikeToUnlockIt() {
        login("1", 5);
        openHome();
        click(view(R.id.scan_use_bike));
        // The tab opens the scanner for a result, and the request code and intent are needed to
        // send the result back.
        ShadowActivity.IntentForResult scan = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(QrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(QrcodeActivity.class, scan.intent).setup().get();
        assertTrue(ScannerView.scanText("B10052"));
        assertTrue(qr.isFinishing());
        // Hands the scanner's result to the home activity, which forwards it to the bike tab's
        // onActivityResult.
        shadowOf(home.get()).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        // Unlocking is a network call, so the test waits until the tab shows the bike number.
        TestSupport.waitFor(() -> "B10052".equals(text(R.id.bike_num)));
        assertEquals("开锁成功", toast());
        assertEquals(View.VISIBLE, view(R.id.riding).getVisibility());
        assertEquals(View.GONE, view(R.id.scan_use_bike).getVisibility());
        assertEquals("1.00元", text(R.id.ride_money));
    }

    @Test
    public void unlockIsGatedByLoginDepositAndBalance() {
        // No login() is called first, so the user is logged out and the scan button leads to the
        // login screen.
        openHome();
        click(view(R.id.scan_use_bike));
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        // Deposit status "0" counts as unpaid. Status "1" with a zero balance is the next case.
        login("0", 5);
        click(view(R.id.scan_use_bike));
        Dialog d = dialogWith(R.id.dialog_right);
        assertTrue(TestSupport.screenText(d.getWindow().getDecorView()).contains("未交纳押金"));
        click(d.findViewById(R.id.dialog_right));
        assertFalse(d.isShowing());
        assertEquals(DepositActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        login("1", 0);
        click(view(R.id.scan_use_bike));
        d = dialogWith(R.id.dialog_right);
        assertTrue(TestSupport.screenText(d.getWindow().getDecorView()).contains("余额不足"));
        click(d.findViewById(R.id.dialog_right));
        Intent topUp = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(TopUpActivity.class.getName(), topUp.getComponent().getClassName());
        // fromType 1 marks a top-up opened from the unlock gate.
        assertEquals(1, topUp.getIntExtra("fromType", 0));
        // Only the top-up screen was started, and not the scanner as well.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        TopUpActivity pay = Robolectric.buildActivity(TopUpActivity.class, topUp).setup().get();
        // Pops the activity the top-up screen starts on creation, so it is not taken for the
        // payment result.
        shadowOf(pay).getNextStartedActivity(); // its location permission request
        View ali = pay.findViewById(R.id.pay_ali);
        click(ali);
        // Makes the next Alipay PayTask report status 9000, which the top-up screen treats as
        // paid.
        PayTask.setNextResultStatus("9000");
        // The pay button has no id used here, so it is reached as the seventh child of the payment
        // option's parent.
        click(((ViewGroup) ali.getParent()).getChildAt(6)); // 支付
        TestSupport.waitFor(pay::isFinishing);
        click(view(R.id.scan_use_bike));
        // After the top-up the balance check passes and the scanner opens, so the payment updated
        // the stored balance.
        assertEquals(QrcodeActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanThatUnlocksNothingSaysWhy() {
        login("1", 5);
        openHome();
        // Calls the tab's result handler directly with request code 100 and result code 1000,
        // skipping the scanner. Q0599 is a code the stub server does not unlock.
        tab().onActivityResult(100, 1000, new Intent().putExtra("qrcode", "Q0599"));
        TestSupport.waitFor(() -> "无效的二维码".equals(toast()));
        assertEquals(View.VISIBLE, view(R.id.scan_use_bike).getVisibility());
        // The loading dialog shown while unlocking must be dismissed on failure as well.
        assertFalse(tab().getLoadingDialogopenBike().isShowing());
    }

    @Test
    public void theCurrentRideIsShownAndRefreshedEvery30s() throws Exception {
        login("1", 5);
        // The ride is opened on the server before the home starts, so the tab finds it when it
        // first loads.
        TestSupport.unlockBike("B10053");
        openHome();
        TestSupport.waitFor(() -> "B10053".equals(text(R.id.bike_num)));
        assertEquals("1.00元", text(R.id.ride_money));
        assertTrue(text(R.id.ride_time), text(R.id.ride_time).matches("\\d+秒"));
        assertEquals(View.GONE, view(R.id.scan_use_bike).getVisibility());

        server.bike.endRide(phone);
        // Moves the main looper's clock on by 30 seconds so the periodic ride refresh runs and
        // sees that the ride has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> view(R.id.scan_use_bike).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.riding).getVisibility());
    }

    @Test
    public void reportAProblemWithTheRide() throws Exception {
        openHome();
        assertEquals(View.GONE, view(R.id.upload).getVisibility());
        login("1", 5);
        TestSupport.unlockBike("B10054");
        // Login and unlock happen after the home opened, so pause and resume make the tab load the
        // current ride again.
        home.pause().resume();
        TestSupport.waitFor(() -> "B10054".equals(text(R.id.bike_num)));
        click(view(R.id.upload));
        Intent feedback = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("B10054", ((CurrentOrderInfo) feedback.getSerializableExtra("mCurrentOrderInfo")).bikeCode);
    }

    @Test
    public void recentreTheMapAndClearTheRoute() {
        openHome();
        // Remembers the position the home reports for the user, to compare with the map centre
        // later.
        LatLng me = new LatLng(home.get().getCurrentLat(), home.get().getCurrentLng());
        map().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(36.06, 120.38)));
        click(view(R.id.location));
        assertEquals(me.latitude, map().getMapStatus().target.latitude, 1e-9);
        assertEquals(me.longitude, map().getMapStatus().target.longitude, 1e-9);

        map().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(36.06, 120.38)));
        // Shows an info window by hand so the stop button has a route popup to clear.
        map().showInfoWindow(new InfoWindow(new View(home.get()), new LatLng(36.06, 120.38), 0));
        click(view(R.id.stop));
        // Stop clears the info window and recentres the map as well.
        assertNull(map().getInfoWindow());
        assertEquals(me.latitude, map().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void aPushSaysTheRideEnded() throws Exception {
        login("1", 5);
        TestSupport.unlockBike("B10051");
        openHome();
        TestSupport.waitFor(() -> view(R.id.riding).getVisibility() == View.VISIBLE);
        // The server ends the ride first, so a reload triggered by the push agrees that no ride is
        // open.
        server.bike.endRide(phone);
        deliver("1", "", "骑行结束，扣费1.00元", inAMinute());
        assertEquals("骑行结束，扣费1.00元", toast());
        // After a type 1 push the tab swaps the riding panel back for the scan button.
        assertEquals(View.GONE, view(R.id.riding).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.scan_use_bike).getVisibility());
    }

    @Test
    public void pushesOfNewsLoginElsewhereAndExpiredOnes() {
        login("1", 5);
        String token = LoginUtils.Companion.getInstance().getAppToken();
        HomeMapActivity h = openHome();
        TextView msg = h.findViewById(R.id.home_msg);
        // Logging in leaves unread messages on the server, so the home marks the message button as
        // new.
        TestSupport.waitFor(() -> "消息(新)".equals(msg.getText().toString()));
        click(msg);
        assertEquals("消息", msg.getText().toString());
        // This push expired a minute ago and must leave the label as it is.
        deliver("3", "", "新消息", inAMinute() - 120);
        assertEquals("消息", msg.getText().toString());
        deliver("3", "", "新消息", inAMinute());
        assertEquals("消息(新)", msg.getText().toString());

        // the login that sent the push is this one: nothing happens
        deliver("2", token, "您的账号在其他设备登录", inAMinute());
        assertTrue(LoginUtils.Companion.getInstance().isAppLogin());
        deliver("2", "othertoken", "您的账号在其他设备登录", inAMinute());
        assertFalse(LoginUtils.Companion.getInstance().isAppLogin());
        assertEquals("您的账号在其他设备登录", toast());
        Intent i;
        // Other activities may have been started through the application, so the started intents
        // are read until LoginActivity turns up or none are left.
        do i = nextFromApp(); while (i != null && !LoginActivity.class.getName().equals(i.getComponent().getClassName()));
        assertTrue(i != null);
        // After the forced logout the report button is hidden again, as it is when logged out.
        assertEquals(View.GONE, view(R.id.upload).getVisibility());
    }

    @Test
    public void thePushClientIdReachesTheServer() {
        login("1", 5);
        // Delivers an empty, already expired message only so the service starts and the push
        // client gets a client id.
        deliver("3", "", "", 0);
        String cid = LoginUtils.Companion.getInstance().getCid();
        assertFalse(cid.isEmpty());
        // Sending the client id to the server is asynchronous, so the test waits until the account
        // record holds it.
        TestSupport.waitFor(() -> server.accounts.get(phone).has("pushCid"));
        assertEquals(cid, server.accounts.get(phone).get("pushCid").getAsString());
    }

    @Test
    public void openingTheAppLoggedOutStaysOnTheMap() {
        openHome();
        // Both the activity's and the application's recorded starts are checked, so nothing opened
        // the login screen by either route.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        assertNull(nextFromApp());
        assertEquals(View.VISIBLE, view(R.id.scan_use_bike).getVisibility());
    }

    @Test
    public void anUnlockLostOnTheNetworkClosesItsDialog() {
        login("1", 5);
        openHome();
        String url = BikeConstans.INSTANCE.getBaseUrl();
        // Nothing listens on port 1 of localhost, so the unlock request fails fast with a
        // connection error.
        BikeConstans.INSTANCE.setBaseUrl("http://127.0.0.1:1");
        try {
            tab().onActivityResult(100, 1000, new Intent().putExtra("qrcode", "Q0501"));
            TestSupport.waitFor(() -> "网络错误，请稍后重试".equals(toast()));
        } finally {
            // The base URL is a shared singleton, so it is restored even when the wait fails, or
            // later tests would hit the dead address.
            BikeConstans.INSTANCE.setBaseUrl(url);
        }
        assertFalse(tab().getLoadingDialogopenBike().isShowing());
    }

    @Test
    public void aReusedMessageRowShowsItsOwnPicture() throws Exception {
        ArrayList<MsgList> list = new ArrayList<>();
        // A 32×8 picture and an 8×8 one are written as PNGs and stored on the stub server, so the
        // adapter loads them over HTTP.
        for (int w : new int[] {32, 8}) { // a wide picture and a square one
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(w, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            MsgList m = new MsgList();
            m.pic = server.baseUrl() + "/files/" + server.storeFile("m.png", png.toByteArray());
            list.add(m);
        }
        // The third item is the first one again, so binding it loads the wide picture a second
        // time.
        list.add(list.get(0));
        MsgAdapter adapter = new MsgAdapter(R.layout.bike_item_msg, list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Three holders are made. Row is bound first to the square item and then to the wide one.
        BaseViewHolder wide = adapter.onCreateViewHolder(parent, 0), square = adapter.onCreateViewHolder(parent, 0),
                row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(wide, 0);
        TestSupport.waitFor(() -> ((ImageView) wide.getView(R.id.msg_pic)).getDrawable() != null);
        adapter.onBindViewHolder(square, 1);
        adapter.onBindViewHolder(row, 1); // its picture is still on its way when the row is reused
        // Rebinding row at once means the square picture's load is still running when the wide one
        // is asked for.
        adapter.onBindViewHolder(row, 2);
        ImageView pic = row.getView(R.id.msg_pic);
        // Waits until the square load has finished somewhere, so a late square result would
        // already have reached row if loads were not tied to their row.
        TestSupport.waitFor(() -> ((ImageView) square.getView(R.id.msg_pic)).getDrawable() != null && pic.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        // The wide picture is 32×8, so width greater than twice the height holds only for it. A
        // square picture would give 1 to 1.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() > 2 * shown.getHeight());
    }
}
