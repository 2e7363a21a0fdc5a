/*
 * Robolectric tests of the car tab on HomeMapActivity: branch markers, city choice, pick-up and
 * return dates and hours, the package option and the start-booking checks. open() logs in a car
 * profile through BookingTest.login when given a phone, builds the home and switches its pager to
 * the car tab. Logged in, it waits for the branch markers to appear. The date and hour helpers
 * open the picker dialog a button shows, set it through the picker's own API and press OK. Most
 * tests then read button texts, the map's info window or values stored in Constants.
 */
package tech.syledex.etravel.ui.car.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.ui.bike.activity.LoginActivity;
import tech.syledex.etravel.ui.car.order.BookingTest;
import tech.syledex.etravel.ui.login.LoginFragment;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.Constants;
import tech.syledex.etravel.util.LoginUtils;

/** The car tab of the map home (jobs C1-C8). */
@RunWith(RobolectricTestRunner.class)
public class CarMapTest {
    private HomeMapActivity home;
    private BaiduMap map;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** The map home with its car tab chosen, once the branch markers are on the map. */
    private void open(String phone) throws Exception {
        // Without a phone nothing is logged in, and only the looper is run instead of waiting for
        // markers.
        if (phone != null) BookingTest.login(phone);
        home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        map = home.<MapView>findViewById(R.id.map_view).getMap();
        // Item 1 of the home pager is the car tab. Switching to it triggers the branch load.
        home.<ViewPager>findViewById(R.id.home_pager).setCurrentItem(1);
        // Waits for at least three overlays, so some branches are drawn. c1 reads the full set
        // afterwards.
        if (phone != null) TestSupport.waitFor(() -> map.getOverlays().size() >= 3);
        else shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void tapMarker(String gcs) {
        // The string is "longitude,latitude". Each part is parsed to a double and compared
        // exactly, so "120.4680" matches a marker at 120.468.
        String[] ll = gcs.split(",");
        for (Overlay o : map.getOverlays()) {
            LatLng p = ((Marker) o).getPosition();
            // Every overlay is cast to Marker, so the map must hold only markers. Each marker at
            // the point is clicked.
            if (p.longitude == Double.parseDouble(ll[0]) && p.latitude == Double.parseDouble(ll[1])) map.performMarkerClick((Marker) o);
        }
    }

    private String infoWindow() {
        // Assumes the info window's view is a plain TextView holding the branch name.
        return ((TextView) map.getInfoWindow().getView()).getText().toString();
    }

    /** Picks a date in the date dialog the button opens and presses OK. */
    private void pickDate(int button, int year, int month, int day) {
        tap(button);
        // The picker is added with an empty tag, so it is fetched by that tag.
        DatePickerDialog dpd = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("");
        // The month passed in runs from 1 to 12, while the picker counts from 0.
        dpd.onDayOfMonthSelected(year, month - 1, day);
        pressOk(dpd);
    }

    /** Turns the hour dial of the time dialog the button opens and presses OK. */
    private void pickHour(int button, int hour) {
        tap(button);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("");
        ((RadialPickerLayout) dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour, 0));
        pressOk(dialog);
    }

    private void pressOk(DialogFragment dialog) {
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the pending fragment transactions so the closed picker is gone before the next
        // lookup by the same empty tag.
        home.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void c1_branchesOfTheCityShowAsMarkers() throws Exception {
        open("13800000001");
        Set<String> shown = new HashSet<>();
        for (Overlay o : map.getOverlays()) {
            LatLng p = ((Marker) o).getPosition();
            shown.add(p.longitude + "," + p.latitude);
        }
        // Double's toString drops trailing zeros, so the set holds 120.468 and not 120.4680. Four
        // branches come back across two cities.
        assertEquals(Set.of("120.3895,36.0671", "120.468,36.107", "120.198,35.96", "117.024,36.668"), shown);
    }

    @Test
    public void c2_tappingAMarkerPicksItsBranch() throws Exception {
        open("13800000001");
        tapMarker("120.4680,36.1070");
        assertEquals("崂山网点", infoWindow());
        // Tapping a marker also stores its branch as the selected one in Constants.
        assertEquals("崂山网点", Constants.INSTANCE.getSelectBranch().getName());
    }

    @Test
    public void c3_switchingCityNamesItAndPointsAtItsFirstBranch() throws Exception {
        open("13800000001");
        for (int i = 0; i < 2; i++) {
            tap(R.id.btn_city);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("[青岛, 济南]", dialog.getItems().toString());
            RecyclerView list = dialog.getRecyclerView();
            // The dialog's list is never laid out in Robolectric, so it is measured and laid out
            // by hand. Without that there would be no view holders to click.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 800);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 0 ? "青岛" : "济南", text(R.id.btn_city));
            // After a city switch the map opens the info window of that city's first branch.
            assertEquals(i == 0 ? "市南网点" : "历下网点", infoWindow());
        }
    }

    @Test
    public void c4_pickupAndReturnDateAndHourArePicked() throws Exception {
        // Picking dates needs no login, so the tab is opened logged out.
        open(null);
        pickDate(R.id.btn_start_date_time, 2031, 3, 5);
        pickHour(R.id.btn_start_time, 9);
        pickDate(R.id.btn_end_date_time, 2031, 11, 20);
        pickHour(R.id.btn_end_time, 18);
        // Both days and hours are formatted with leading zeros, for example 2031-03-05 09:00.
        assertEquals("2031-03-05 09:00 2031-11-20 18:00", text(R.id.btn_start_date_time) + " " + text(R.id.btn_start_time)
                + " " + text(R.id.btn_end_date_time) + " " + text(R.id.btn_end_time));
    }

    @Test
    public void c5_packageReplacesTheReturnTimeAndStandardPriceBringsItBack() throws Exception {
        open("13800000001");
        // The package button shows only once the package has loaded for the logged-in user.
        TestSupport.waitFor(() -> home.findViewById(R.id.btn_set_meal).getVisibility() == View.VISIBLE);
        tap(R.id.btn_set_meal);
        // The package's return time is tomorrow at 10:00 by the device clock, so the expected text
        // is built from the current time plus 86400000 ms.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals("隔夜租车套餐（8折）\n还车时间：" + tomorrow + " 10:00:00", text(R.id.tv_setmeal_info));
        assertEquals(View.GONE, home.findViewById(R.id.btn_end_date_time).getVisibility());
        // Choosing the standard price hides the package panel and brings the return date back.
        tap(R.id.btn_start_car);
        assertEquals(View.GONE, home.findViewById(R.id.layout_setmeal).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_end_date_time).getVisibility());
    }

    @Test
    public void loggingInOnTheHomeLoadsTheDictionaryAndPackage() throws Exception {
        LoginUtils.Companion.getInstance().logOut();
        ActivityController<HomeMapActivity> c = Robolectric.buildActivity(HomeMapActivity.class).setup();
        home = c.get();
        home.<ViewPager>findViewById(R.id.home_pager).setCurrentItem(1);
        tap(R.id.home_account);
        LoginActivity login = TestSupport.next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.input_pwd)).setText("abc12345");
        // Calls the login button's click handler directly with a view from the screen.
        login.login(login.getWindow().getDecorView()); // its 登录 button
        TestSupport.waitFor(login::isFinishing);
        BookingTest.login("13800000001"); // the car profile, as 我的 -> 我的共享汽车 stores it
        // Going through restart and resume is what makes the home reload the dictionary and
        // package after logging in.
        c.pause().stop().restart().resume();
        // The dictionary phone number and a visible package button show that both loads finished.
        TestSupport.waitFor(() -> Configure.INSTANCE.getDictTel() != null && home.findViewById(R.id.btn_set_meal).getVisibility() == View.VISIBLE);
    }

    @Test
    public void c6_unlimitedAreaIsCarriedIntoTheBooking() throws Exception {
        open("13800000001");
        // Toggling the checkbox switches the limited-area option off before a branch is picked and
        // the booking starts.
        tap(R.id.checkbox_is_limit_area);
        tapMarker("120.3895,36.0671");
        tap(R.id.btn_start_booking);
        assertFalse(Constants.INSTANCE.isLimitArea());
    }

    @Test
    public void c7_positionButtonRecentresOnMe() throws Exception {
        open(null);
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(36.0671, 120.3895)));
        tap(R.id.btn_position);
        // The map must come back to the position the home has for the user, not stay at the branch
        // it was moved to.
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(114.0579, map.getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void c8_startingABookingOpensTheBookingScreen() throws Exception {
        open("13800000001");
        tapMarker("120.3895,36.0671");
        tap(R.id.btn_start_booking);
        ContainerActivity booking = TestSupport.next(home, ContainerActivity.class);
        String screen = TestSupport.screenText(booking.getWindow().getDecorView());
        // The booking screen must show the rental title and the chosen branch's address.
        assertTrue(screen, screen.contains("租车") && screen.contains("青岛市市南区香港中路10号"));
    }

    @Test
    public void startBookingLoggedOutAsksToLogIn() throws Exception {
        LoginUtils.Companion.getInstance().logOut();
        open(null);
        tap(R.id.btn_start_booking);
        ContainerActivity screen = TestSupport.next(home, ContainerActivity.class);
        // Logged out, start booking opens the container with the login fragment instead of the
        // booking form.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    @Test
    public void startBookingChecksBranchAndTimes() throws Exception {
        open("13800000001");
        tap(R.id.btn_start_booking);
        // The checks run in order. The branch comes first, so with none picked the branch message
        // shows even though the times are not valid yet.
        assertEquals("请选择网点", TestSupport.toast());
        tapMarker("120.3895,36.0671");
        String today = text(R.id.btn_start_date_time), hour = text(R.id.btn_start_time);
        // A pick-up date in 2020 is in the past and fails the first time check.
        pickDate(R.id.btn_start_date_time, 2020, 1, 1);
        tap(R.id.btn_start_booking);
        assertEquals("取车时间需要大于当前时间", TestSupport.toast());
        // A date in 2099 passes the past check but fails the check that the start is within 24
        // hours.
        pickDate(R.id.btn_start_date_time, 2099, 1, 1);
        tap(R.id.btn_start_booking);
        assertEquals("行程开始时间需在24小时内", TestSupport.toast());
        // The start date is set back to today from its "yyyy-MM-dd" text. Today's date is also
        // taken as the return date.
        pickDate(R.id.btn_start_date_time, Integer.parseInt(today.substring(0, 4)), Integer.parseInt(today.substring(5, 7)), Integer.parseInt(today.substring(8)));
        pickDate(R.id.btn_end_date_time, Integer.parseInt(today.substring(0, 4)), Integer.parseInt(today.substring(5, 7)), Integer.parseInt(today.substring(8)));
        // Setting the return hour to the start hour makes return equal to pick-up, which the third
        // check rejects because it requires a strictly later time.
        pickHour(R.id.btn_end_time, Integer.parseInt(hour.substring(0, 2)));
        tap(R.id.btn_start_booking);
        assertEquals("还车时间需要大于取车时间", TestSupport.toast());
        // Every rejected attempt left the home without opening the booking screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
