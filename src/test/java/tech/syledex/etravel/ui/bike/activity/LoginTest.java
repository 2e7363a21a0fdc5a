/*
 * Robolectric tests for password and SMS-code login, registration, picking a usual area, and the
 * riding-rule pages, all run against the stub server. setUp logs out, so every test reaches the
 * login screen from the home's account entry. started() checks which activity was launched next,
 * builds it from that intent and records its controller, so tearDown can destroy every screen
 * opened and stop its countdown. Results from child screens are never delivered on their own;
 * tests replay them with receiveResult. The local click(Activity, String) shadows BikeUser's
 * helpers: it finds a view by exact text and runs the main looper until idle.
 */
package tech.syledex.etravel.ui.bike.activity;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.citypicker.CityActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;
import tech.syledex.etravel.util.LoginUtils;

/** Jobs B10-B15: login, registration, usual area, riding rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    /**
     * Every controller built by started(), in order, for tearDown to close.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Without logging out, an account from an earlier test would already be logged in.
        LoginUtils.Companion.getInstance().logOut();
    }

    /** Destroys the screens, which stops their countdowns. */
    @After
    public void tearDown() {
        // Walks each screen through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void smsCodeIsSentAndCountsDown() {
        LoginActivity login = openLogin();
        click(login, "短信登录");
        type(login, R.id.input_phone, "13800000002");
        click(login, "获取验证码");
        // While counting down, the code button reads the seconds left before a resend.
        TestSupport.waitFor(() -> label(login).endsWith("秒后重新发送"));
        assertEquals("验证码已发送", toast());
        int shown = ShadowToast.shownToastCount();
        // Tapping the button while it shows the countdown must not send again, so no new toast
        // appears.
        click(login, label(login));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void logsInWithTheSmsCode() {
        LoginActivity login = openLogin();
        click(login, "短信登录");
        type(login, R.id.input_phone, "13800000001");
        click(login, "获取验证码");
        TestSupport.waitFor(() -> "验证码已发送".equals(toast()));
        // Uses the code the stub server generated for this phone.
        type(login, R.id.input_verify_code, server.lastSmsCode("13800000001"));
        click(login, "登录");
        TestSupport.waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(LoginUtils.Companion.getInstance().isAppLogin());
        assertEquals("张三", LoginUtils.Companion.getInstance().getUsername());
        // A successful login also starts the bike push service.
        Intent push = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals("tech.syledex.etravel.ui.bike.service.BikeIntentService", push.getComponent().getClassName());
    }

    @Test
    public void loginChecksAndServerRefusals() {
        LoginActivity login = openLogin();
        // The checks run in order: empty phone, then empty password, then the server refusing a
        // wrong password.
        click(login, "登录");
        assertEquals("请输入手机号", toast());
        type(login, R.id.input_phone, "13800000001");
        click(login, "登录");
        assertEquals("请输入密码", toast());
        type(login, R.id.input_pwd, "abc99999");
        click(login, "登录");
        TestSupport.waitFor(() -> "密码错误".equals(toast()));
        click(login, "短信登录");
        // SMS mode hides the password field.
        assertEquals(View.GONE, login.findViewById(R.id.input_pwd).getVisibility());
        type(login, R.id.input_phone, "2380000000");
        click(login, "获取验证码");
        assertEquals("请输入11位有效手机号", toast());
        type(login, R.id.input_phone, "1380000000");
        click(login, "获取验证码");
        // Both numbers have 10 digits and are refused before any request.
        assertEquals("请输入11位有效手机号", toast());
        type(login, R.id.input_phone, "13800000001");
        click(login, "登录");
        assertEquals("请输入验证码", toast());
        type(login, R.id.input_verify_code, "000000");
        click(login, "登录");
        // A wrong code is refused by the server, not locally.
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
        click(login, "密码登录");
        type(login, R.id.input_pwd, "abc12345");
        click(login, "登录");
        // Switching back to password mode keeps the typed phone, so the right password logs in.
        TestSupport.waitFor(login::isFinishing);
        assertTrue(LoginUtils.Companion.getInstance().isAppLogin());
    }

    @Test
    public void registrationCodeIsSent() {
        RegisterActivity register = openRegister();
        type(register, R.id.input_phone, "13800000001");
        click(register, "获取验证码");
        // An already registered number is refused by the server when the code is requested.
        TestSupport.waitFor(() -> "该手机号已注册".equals(toast()));
        type(register, R.id.input_phone, "13914000001");
        click(register, "获取验证码");
        TestSupport.waitFor(() -> label(register).endsWith("秒后重新发送"));
        assertEquals("验证码已发送", toast());
        // The server records a 6-digit code for the new number.
        assertEquals(6, server.lastSmsCode("13914000001").length());
    }

    @Test
    public void picksTheUsualArea() {
        RegisterActivity register = openRegister();
        pickArea(register, "崂山区");
        assertEquals("崂山区", ((TextView) register.findViewById(R.id.input_place)).getText().toString());
    }

    @Test
    public void registersAndCanLogIn() {
        LoginActivity login = openLogin();
        type(login, R.id.input_phone, "13914000002");
        click(login, "注册");
        RegisterActivity register = started(login, RegisterActivity.class);
        type(register, R.id.input_username, "赵六");
        type(register, R.id.input_phone, "13914000002");
        type(register, R.id.input_pwd, "zhao1234");
        pickArea(register, "即墨区");
        click(register, "获取验证码");
        TestSupport.waitFor(() -> "验证码已发送".equals(toast()));
        type(register, R.id.input_verify_code, server.lastSmsCode("13914000002"));
        click(register, "注册");
        TestSupport.waitFor(register::isFinishing);
        assertEquals("注册成功", toast());
        // Replays register's result code with no data; login then clears its phone field.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadowOf(register).getResultCode(), null);
        assertEquals("", text(login, R.id.input_phone));
        JsonObject account = server.accounts.get("13914000002");
        assertEquals("赵六", account.get("name").getAsString());
        // The server stores the area as an object with a name.
        assertEquals("即墨区", account.getAsJsonObject("area").get("name").getAsString());
    }

    @Test
    public void registrationChecksEachField() {
        RegisterActivity register = openRegister();
        // Each click meets the first rule still broken: name, 11-digit phone, password present, 8
        // to 15 letters and digits (the 7-character "abc1234" fails), code, area.
        click(register, "注册");
        assertEquals("请输入姓名", toast());
        type(register, R.id.input_username, "赵六");
        type(register, R.id.input_phone, "1391400000");
        click(register, "注册");
        assertEquals("请输入11位有效手机号", toast());
        type(register, R.id.input_phone, "13914000003");
        click(register, "注册");
        assertEquals("请输入密码", toast());
        type(register, R.id.input_pwd, "abc1234");
        click(register, "注册");
        assertEquals("密码必须是8-15位英文字母与数字的组合", toast());
        type(register, R.id.input_pwd, "abc12345");
        click(register, "注册");
        assertEquals("请输入验证码", toast());
        type(register, R.id.input_verify_code, "123456");
        click(register, "注册");
        assertEquals("请选择常用地点", toast());
        pickArea(register, "城阳区");
        click(register, "注册");
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
        // After the server refuses the code, the screen stays open and no account is created.
        assertTrue(!register.isFinishing() && !server.accounts.containsKey("13914000003"));
    }

    @Test
    public void readsTheRidingTexts() {
        LoginActivity login = openLogin();
        click(login, "骑行须知");
        RideKnowActivity know = TestSupport.next(login, RideKnowActivity.class);
        // Each pair holds a tab label and how its page text must begin; each tab opens its own
        // WebActivity.
        String[][] pages = {{"服务公约", "用户守约协议"}, {"骑行须知", "骑行须知\n1. 扫描"}, {"安全须知", "信息安全保障"}};
        for (String[] page : pages) {
            click(know, page[0]);
            WebActivity web = TestSupport.next(know, WebActivity.class);
            // The page text arrives later, so an empty view means it has not loaded yet.
            TestSupport.waitFor(() -> text(web, R.id.web_content).length() > 0);
            assertEquals(page[0], text(web, R.id.center_title));
            assertTrue(text(web, R.id.web_content), text(web, R.id.web_content).startsWith(page[1]));
        }
    }

    private LoginActivity openLogin() {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        // No looper run is needed here; the launch is already recorded for started() to read.
        home.findViewById(R.id.home_account).performClick();
        return started(home, LoginActivity.class);
    }

    private RegisterActivity openRegister() {
        LoginActivity login = openLogin();
        click(login, "注册");
        return started(login, RegisterActivity.class);
    }

    /** Opens the area list from the register screen, taps the area, confirms and hands the result back. */
    private void pickArea(RegisterActivity register, String area) {
        register.findViewById(R.id.input_place).performClick();
        CityActivity city = started(register, CityActivity.class);
        RecyclerView list = city.findViewById(R.id.mRecyclerView);
        // The area list loads later, so this waits until the wanted name is on screen.
        TestSupport.waitFor(() -> TestSupport.screenText(list).contains(area));
        click(city, area);
        // The confirm button returns the picked area and finishes the list.
        city.findViewById(R.id.right_imag).performClick();
        assertTrue(city.isFinishing());
        shadowOf(register).receiveResult(new Intent(register, CityActivity.class),
                shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // peekNextStartedActivity reads the queued launch without removing it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String label(Activity a) {
        return text(a, R.id.send_code);
    }


    /**
     * Same as BikeUser.text; this static copy takes precedence inside this class.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the shown view that reads the text. */
    static void click(Activity a, String text) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // "登录" also finds "短信登录" and "密码登录".
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Keeps only a shown, clickable view whose whole text equals the label; every match is
            // cast to TextView.
            if (v.isShown() && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                // Runs the main looper until it is idle, unlike BikeUser.click, which advances it
                // only 50 ms.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no visible, clickable view reads exactly this text.
        throw new AssertionError("no view reads " + text);
    }
}
