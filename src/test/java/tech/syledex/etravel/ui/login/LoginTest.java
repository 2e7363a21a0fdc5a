/*
 * Drives the login, forgotten-password and registration screens under Robolectric against the stub
 * server from TestSupport.server(), whose accounts map the tests both seed and inspect. Each test
 * opens ContainerActivity through its static launchers, types into EditTexts and clicks buttons.
 * It then checks screen text, toasts, dialogs, the token kept by Configure.INSTANCE and the
 * registration state in RegisterUtils.INSTANCE. start opens either login or registration. form
 * fills a registration form, using sms to fetch a fresh code from the server, and seeStep waits
 * for the next step's text. New accounts take numbers from freePhone, which skips numbers the
 * server already holds.
 */
package tech.syledex.etravel.ui.login;

import static tech.syledex.etravel.TestSupport.seeToast;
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
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vansuita.pickimage.dialog.PickImageDialog;



import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.api.MobileApiControllerApi;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;
import tech.syledex.etravel.ui.management.ManagementFragment;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.HostUtils;
import tech.syledex.etravel.util.RegisterUtils;

/** Car login, forgotten password and registration (jobs C59-C65), each on a phone number of its own. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced in setUp before every test; tests read its accounts map and lastSmsCode to see what
     * the app actually sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clearing the saved token makes every test begin logged out, so checks that getLoginToken
        // is null cannot pass because of an earlier test's login.
        Configure.INSTANCE.saveLoginToken(null);
    }

    @Test
    public void fleetManagerLogsIn() {
        // 13800000003 with abc12345 is the same manager login that ManagementTest.setUp uses; a
        // successful login finishes this activity.
        Activity login = start(false);
        logIn(login, "13800000003", "abc12345");
        TestSupport.waitFor(login::isFinishing);
        // The intent the login screen started is fed into a newly built ContainerActivity, and
        // executePendingTransactions commits its fragment so findFragmentById can see the
        // ManagementFragment.
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, shadowOf(login).getNextStartedActivity()).create().get();
        next.getSupportFragmentManager().executePendingTransactions();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ManagementFragment);
        assertEquals("13800000003", Configure.INSTANCE.getUdata().getPhone());
    }

    @Test
    public void onlyFleetManagersWithTheRightPasswordGetIn() {
        Activity login = start(false);
        // A phone of a single space and then an empty password are both tried; the test expects no
        // dialog at all afterwards.
        logIn(login, " ", "abc12345");
        logIn(login, "13800000003", "");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        // A one-character-short password and then a non-manager account must each give their own
        // toast while the screen stays open and no token is saved.
        logIn(login, "13800000003", "abc1234");
        seeToast("密码错误");
        logIn(login, "13800000001", "abc12345");
        seeToast("不是管理员账户");
        assertFalse(login.isFinishing());
        assertNull(Configure.INSTANCE.getLoginToken());
    }

    @Test
    public void resetAForgottenPasswordBySms() {
        // account() gives this phone the password abc12345, which the reset below must replace on
        // the server.
        String phone = account();
        Activity login = start(false);
        login.findViewById(R.id.forgot).performClick();
        Activity forgot = TestSupport.next(login, ContainerActivity.class);
        type(forgot, R.id.edt_phone, phone);
        String code = sms(forgot, phone);
        type(forgot, R.id.edt_msg_code, code);
        type(forgot, R.id.edt_password, "new54321");
        // The repeat is one character short, so the first step click must be refused without
        // showing any dialog; the matching repeat then goes through.
        type(forgot, R.id.edt_repassword, "new5432");
        forgot.findViewById(R.id.btn_step).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        type(forgot, R.id.edt_repassword, "new54321");
        forgot.findViewById(R.id.btn_step).performClick();
        seeToast("密码重置成功");
        assertTrue(forgot.isFinishing());
        // Reads the stored password from the stub server, so the toast alone cannot make the test
        // pass.
        assertEquals("new54321", server.accounts.get(phone).get("password").getAsString());
    }

    @Test
    public void registerAsAPerson() {
        Activity register = start(true);
        person(register, null);
        assertTrue(TestSupport.screenText(register.getWindow().getDecorView()).contains("身份证正面"));
        // Client type "0" marks the personal form; registerAsACompany expects "1" for the company
        // form.
        assertEquals("0", RegisterUtils.INSTANCE.getClientype());
    }

    @Test
    public void registerAsACompany() {
        Activity register = start(true);
        company(register);
        assertTrue(TestSupport.screenText(register.getWindow().getDecorView()).contains("营业执照"));
        assertEquals("1", RegisterUtils.INSTANCE.getClientype());
        assertEquals("七七公司", RegisterUtils.INSTANCE.getCompany());
    }

    @Test
    public void addTheBusinessLicence() throws Exception {
        Activity register = start(true);
        company(register);
        pick(register, R.id.btn_company_license);
        register.findViewById(R.id.btn_step).performClick();
        seeStep(register, "身份证正面");
        // The picked licence counts as uploaded once RegisterUtils holds a server path starting
        // with /files/.
        assertTrue(RegisterUtils.INSTANCE.getBlf().startsWith("/files/"));
    }

    @Test
    public void addTheIdCard() throws Exception {
        Activity register = start(true);
        person(register, null);
        pick(register, R.id.btn_id_license_front);
        pick(register, R.id.btn_id_license_back);
        register.findViewById(R.id.btn_step).performClick();
        seeStep(register, "驾驶证正面");
        assertTrue(RegisterUtils.INSTANCE.getIcaf().startsWith("/files/"));
        assertTrue(RegisterUtils.INSTANCE.getIcar().startsWith("/files/"));
    }

    @Test
    public void addTheDrivingLicenceThenSubmitAndLogIn() throws Exception {
        Activity register = start(true);
        company(register); // a company form and licence left for the personal form: none of it is sent
        pick(register, R.id.btn_company_license);
        register.findViewById(R.id.btn_step).performClick();
        seeStep(register, "身份证正面");
        // Switching to the personal tab must replace the company form: waitFor needs edt_name
        // present and edt_company gone.
        register.findViewById(R.id.personal).performClick();
        TestSupport.waitFor(() -> register.findViewById(R.id.edt_name) != null && register.findViewById(R.id.edt_company) == null);
        String phone = person(register, null);
        // The ID-card step is skipped, so only the driving licence front is uploaded for this
        // account.
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "驾驶证正面");
        pick(register, R.id.btn_car_license_front);
        register.findViewById(R.id.btn_step).performClick();
        TestSupport.waitFor(() -> dialog("注册成功") != null);
        dialog("注册成功").getActionButton(DialogAction.POSITIVE).performClick();
        // The token is saved only after the success dialog's positive button is pressed; then
        // HomeMapActivity must be the next screen.
        TestSupport.waitFor(() -> Configure.INSTANCE.getLoginToken() != null);
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeMapActivity.class.getName(), home.getComponent().getClassName());
        JsonObject account = server.accounts.get(phone);
        assertEquals("钱七", account.get("name").getAsString());
        assertEquals("0", account.getAsJsonObject("udata").get("clienType").getAsString());
        assertTrue(account.getAsJsonObject("udata").get("diaf").getAsString().startsWith("/files/"));
        // The company name and business licence entered earlier must reach the server as JSON
        // null, because the personal form was the one submitted.
        assertTrue(account.getAsJsonObject("udata").get("company").isJsonNull() && account.getAsJsonObject("udata").get("blf").isJsonNull());
    }

    @Test
    public void aWrongSmsCodeRegistersNobody() {
        Activity register = start(true);
        // "000000" replaces the code sms() would fetch, so the form advances on the client but the
        // server rejects the code at the final submit.
        String phone = person(register, "000000");
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "驾驶证正面");
        register.findViewById(R.id.btn_skip).performClick();
        seeToast("验证码错误");
        // The rejected code must leave the phone without an account on the stub server.
        assertFalse(server.accounts.containsKey(phone));
    }

    @Test
    public void formsNeedEveryFieldAndMatchingPasswords() {
        Activity register = start(true);
        type(register, R.id.edt_name, "钱七");
        type(register, R.id.edt_phone, account());
        type(register, R.id.edt_msg_code, "123456");
        type(register, R.id.edt_password, "pw123456");
        // The first click has no repeat password and the second a mismatched one; neither may
        // advance to the ID-card step.
        register.findViewById(R.id.btn_step).performClick();
        type(register, R.id.edt_repassword, "pw12345");
        register.findViewById(R.id.btn_step).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(TestSupport.screenText(register.getWindow().getDecorView()).contains("身份证正面"));
    }

    @Test
    public void licenceStepsNeedAPictureButMayBeSkipped() {
        Activity register = start(true);
        company(register);
        // With no picture, the step button must leave the 营业执照 step on screen, while btn_skip
        // moves on.
        register.findViewById(R.id.btn_step).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.screenText(register.getWindow().getDecorView()).contains("营业执照"));
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "身份证正面");
        register.findViewById(R.id.btn_step).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.screenText(register.getWindow().getDecorView()).contains("身份证正面"));
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "驾驶证正面");
    }

    @Test
    public void backPopsOneStepThenLeaves() {
        Activity register = start(true);
        person(register, null);
        // The first back press must return to the filled personal form with its name kept; only
        // the second finishes the activity.
        register.onBackPressed();
        TestSupport.waitFor(() -> register.findViewById(R.id.edt_name) != null);
        assertEquals("钱七", ((EditText) register.findViewById(R.id.edt_name)).getText().toString());
        assertFalse(register.isFinishing());
        register.onBackPressed();
        assertTrue(register.isFinishing());
    }

    /** The login screen as startLogin opens it, or the registration tabs its 注册 link opens. */
    private static Activity start(boolean register) {
        // startLogin only records an intent on the application; Robolectric builds the activity
        // from it, and setup() runs it through create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        ContainerActivity.startLogin(app);
        Activity a = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        if (!register) return a;
        // The register link must be visible before it is clicked, so a hidden link fails here
        // rather than at the next screen.
        assertTrue(a.findViewById(R.id.register).isShown());
        a.findViewById(R.id.register).performClick();
        a = TestSupport.next(a, ContainerActivity.class);
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void logIn(Activity login, String phone, String password) {
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** A phone number no account has yet; account() gives it an account. */
    private String freePhone() {
        int n = 0;
        String phone;
        // n counts up from 1 and is zero-padded to eight digits, so the first try is 13600000001,
        // then 13600000002, and so on until the server has no account for that number.
        do phone = "136" + String.format("%08d", ++n); while (server.accounts.containsKey(phone));
        return phone;
    }

    private String account() {
        String phone = freePhone();
        // The stub account holds only phone, password and name, and every account made here has
        // the password abc12345.
        server.accounts.put(phone, JsonParser.parseString("{\"phone\":\"" + phone + "\",\"password\":\"abc12345\",\"name\":\"孙八\"}").getAsJsonObject());
        return phone;
    }

    /** Fills the personal (or company) form with a new phone and its SMS code (or the code given) and steps on. */
    private String person(Activity register, String code) {
        return form(register, code, "身份证正面");
    }

    private String form(Activity register, String code, String next) {
        String phone = freePhone();
        type(register, R.id.edt_name, "钱七");
        type(register, R.id.edt_phone, phone);
        // A null code means a real code is requested through sms; any other value is typed as
        // given.
        type(register, R.id.edt_msg_code, code != null ? code : sms(register, phone));
        type(register, R.id.edt_password, "pw123456");
        type(register, R.id.edt_repassword, "pw123456");
        register.findViewById(R.id.btn_step).performClick();
        // next is the text of the step the form should lead to: 身份证正面 for the personal form and
        // 营业执照 for the company one.
        seeStep(register, next);
        return phone;
    }

    private void company(Activity register) {
        register.findViewById(R.id.company).performClick();
        // The company tab is tapped first, and the test waits for edt_company to exist before
        // anything is typed into it.
        TestSupport.waitFor(() -> register.findViewById(R.id.edt_company) != null);
        type(register, R.id.edt_company, "七七公司");
        form(register, null, "营业执照");
    }

    private String sms(Activity a, String phone) {
        // The previous code for this phone is remembered so that waitFor accepts only a code sent
        // after this click, not a stale one.
        String old = server.lastSmsCode(phone);
        a.findViewById(R.id.captchaBtn).performClick();
        TestSupport.waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(old));
        return server.lastSmsCode(phone);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void seeStep(Activity register, String text) {
        TestSupport.waitFor(() -> TestSupport.screenText(register.getWindow().getDecorView()).contains(text));
    }

    private static void pick(Activity a, int button) throws Exception {
        // The image is queued with PickImageDialog.setNextImage before the click that opens the
        // picker, and the looper is idled so the picked image is handled before returning.
        PickImageDialog.setNextImage(TestSupport.image());
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog dialog(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a showing MaterialDialog whose content matches
        // exactly, so waitFor can poll it until the dialog appears.
        return d instanceof MaterialDialog && d.isShowing() && content.equals(((MaterialDialog) d).getContentView().getText().toString())
                ? (MaterialDialog) d : null;
    }

    /** The login, password change and reset send the password in the body, never in the URL that logs keep. */
    @Test
    public void passwordsStayOutOfTheUrl() throws Exception {
        List<String> urls = new ArrayList<>();
        // Builds a separate client on the app's host whose interceptor records every request URL;
        // the scalars converter returns replies as raw strings, which JsonParser reads.
        MobileApiControllerApi api = new Retrofit.Builder().baseUrl(HostUtils.INSTANCE.getHost() + "/")
                .client(new OkHttpClient.Builder().addInterceptor(c -> { urls.add(c.request().url().toString()); return c.proceed(c.request()); }).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(MobileApiControllerApi.class);
        String phone = account();
        // The manager token comes from body.token of the login reply and authorises the password
        // change below.
        String token = JsonParser.parseString(api.loginUsingPOST7(phone, "abc12345").blockingFirst()).getAsJsonObject().getAsJsonObject("body").get("token").getAsString();
        api.amendPasswordUsingPOST("abc12345", "new12345", token).blockingFirst();
        assertEquals("new12345", server.accounts.get(phone).get("password").getAsString());
        // The reset uses code "000000" and its reply is not checked; only the URL it produced
        // matters.
        api.forgetPasswordUsingPOST(phone, "pw654321", "000000").blockingFirst();
        // "12345" matches abc12345 and new12345 alike, and "654321" matches pw654321, so any
        // recorded URL holding one of the passwords fails with that URL as the message.
        for (String url : urls) assertFalse(url, url.contains("12345") || url.contains("654321"));
    }

    /** Leaving the login screen while the login is on its way drops the reply: nothing is saved. */
    @Test
    public void leavingDuringTheLoginDropsTheReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContainerActivity.startLogin(app);
        ActivityController<ContainerActivity> login = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        logIn(login.get(), "13800000003", "abc12345");
        // The activity is destroyed right after the login click, before the reply has been
        // handled.
        login.pause().stop().destroy();
        // The sleep gives the stub server's reply time to arrive; idling the looper afterwards
        // delivers anything posted, and no token may be saved.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(Configure.INSTANCE.getLoginToken());
    }

    @Test
    public void failedLicenceUploadsSayWhyAndRegistrationThenGoesThrough() throws Exception {
        Activity register = start(true);
        person(register, null);
        pick(register, R.id.btn_id_license_front);
        // failUpload from TestSupport is given the step button after each pick; every licence step
        // is then reached again by back, step or skip until the final submit succeeds.
        TestSupport.failUpload(register.findViewById(R.id.btn_step));
        register.onBackPressed();
        TestSupport.waitFor(() -> register.findViewById(R.id.edt_name) != null);
        register.findViewById(R.id.btn_step).performClick();
        seeStep(register, "身份证正面");
        pick(register, R.id.btn_id_license_back);
        TestSupport.failUpload(register.findViewById(R.id.btn_step));
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "驾驶证正面");
        pick(register, R.id.btn_car_license_front);
        TestSupport.failUpload(register.findViewById(R.id.btn_step));
        register.onBackPressed();
        TestSupport.waitFor(() -> register.findViewById(R.id.btn_id_license_front) != null);
        register.findViewById(R.id.btn_skip).performClick();
        seeStep(register, "驾驶证正面");
        pick(register, R.id.btn_car_license_back);
        TestSupport.failUpload(register.findViewById(R.id.btn_step));
        register.findViewById(R.id.btn_step).performClick();
        TestSupport.waitFor(() -> dialog("注册成功") != null);
    }

    @Test
    public void registrationShowsOnePageAfterRotation() {
        Application app = RuntimeEnvironment.getApplication();
        ContainerActivity.launchRegister(app);
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Recreating the activity, as a rotation would, must still leave exactly one child
        // fragment in the container's fragment.
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, c.get().getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().size());
    }
}
