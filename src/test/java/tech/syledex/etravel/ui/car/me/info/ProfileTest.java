/*
 * Covers the car profile area for a new account created before each test. setUp picks the first
 * free 137 number and adds the account, with company, email and review state, to the shared
 * server. It then logs in through the car API and stores the token and udata in the app. The tests
 * open the user-info ContainerActivity, edit fields through dialogs, upload licence images picked
 * through PickImageDialog, change the password or log out. They then check toasts, dialogs,
 * on-screen text and the account JSON held by the server.
 */
package tech.syledex.etravel.ui.car.me.info;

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
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vansuita.pickimage.dialog.PickImageDialog;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.data.LoginToken;
import tech.syledex.etravel.dto.LoginTokenResponse;
import tech.syledex.etravel.ui.ContainerActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;
import tech.syledex.etravel.ui.bike.activity.MyinfoActivity;
import tech.syledex.etravel.ui.car.me.billorder.BillOrderFragment;
import tech.syledex.etravel.ui.car.me.delr.DelrListFragment;
import tech.syledex.etravel.ui.car.me.discount.MyDiscountFragment;
import tech.syledex.etravel.ui.car.me.info.billinfo.BillInfoFragment;
import tech.syledex.etravel.ui.car.me.info.carLicense.CarLicenseFragment;
import tech.syledex.etravel.ui.car.me.info.companyLicense.CompanyLicenseFragment;
import tech.syledex.etravel.ui.car.me.info.idLicense.IdLicenseFragment;
import tech.syledex.etravel.ui.car.money.MyMoneyFragment;
import tech.syledex.etravel.ui.car.order.OrderListFragment;
import tech.syledex.etravel.ui.login.LoginFragment;
import tech.syledex.etravel.util.Configure;
import tech.syledex.etravel.util.GsonUtils;
import tech.syledex.etravel.util.LoginUtils;

/** The car profile (jobs C34-C42, C58) of a new customer 赵六 of 六六公司, logged in through the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Content of the dialog that a successful licence upload shows.
     */
    private static final String UPLOADED = "上传成功，将在24小时内审核成功，请耐心等待";
    private StubServer server;
    /**
     * Chosen anew for each test, so tests never see each other's changes to an account.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        int n = 0;
        // Counts up from 13700000001 until it reaches a number not yet in the server's accounts,
        // which may still hold numbers from earlier tests.
        do phone = "137" + String.format("%08d", ++n); while (server.accounts.containsKey(phone));
        // The account is built as JSON text; audState starts as 2, and one test changes it to 1
        // before opening the profile.
        server.accounts.put(phone, JsonParser.parseString("{\"phone\":\"" + phone + "\",\"password\":\"abc12345\",\"name\":\"赵六\","
                + "\"udata\":{\"company\":\"六六公司\",\"mrail\":\"z6@example.com\",\"audState\":\"2\"}}").getAsJsonObject());
        // Logs in through the car Login endpoint, so the token and udata come from the server's
        // reply.
        LoginToken login = GsonUtils.Companion.getInstance().fromJson(TestSupport.carApi("Login", "password", "abc12345", "phone", phone),
                LoginTokenResponse.class).getBody();
        LoginUtils.Companion.getInstance().setAppToken(login.getToken());
        LoginUtils.Companion.getInstance().setUdata(login.getUdataObject());
        // The login is stored in three places: the app token, the udata object and the saved login
        // token.
        Configure.INSTANCE.saveLoginToken(login);
    }

    @Test
    public void openEachRowOfTheProfile() {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        home.findViewById(R.id.home_account).performClick();
        // Starts on the home map and follows the account button to the profile activity.
        MyinfoActivity profile = TestSupport.next(home, MyinfoActivity.class);
        ((ViewGroup) profile.findViewById(R.id.mCommonTabLayout)).getChildAt(1).performClick();
        // Idling lets the tab click take effect before the pager is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, profile.<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
        // Rows and fragment classes line up by index; each click's started activity is checked for
        // its fragment.
        int[] rows = {R.id.btn_order_list, R.id.btn_bill_order, R.id.btn_delr, R.id.btn_discount, R.id.btn_wallet,
                R.id.btn_id_license, R.id.btn_car_license, R.id.btn_company_license, R.id.btn_bill_info};
        Class<?>[] screens = {OrderListFragment.class, BillOrderFragment.class, DelrListFragment.class, MyDiscountFragment.class,
                MyMoneyFragment.class, IdLicenseFragment.class, CarLicenseFragment.class, CompanyLicenseFragment.class, BillInfoFragment.class};
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            assertEquals(screens[i], screen(profile));
        }
    }

    @Test
    public void seeMyProfileAndReviewState() {
        // The server's udata is changed before the screen opens, so the screen shows this state
        // when it loads.
        udata().addProperty("audState", "1");
        Activity profile = profile();
        // Waiting for the status text means the profile request has returned; audState 1 shows as
        // the passed state.
        TestSupport.waitFor(() -> "已通过".equals(text(profile, R.id.tv_status)));
        assertEquals("赵六", text(profile, R.id.tv_user_name));
        assertEquals("六六公司", text(profile, R.id.tv_company_name));
        assertEquals(phone, text(profile, R.id.tv_phone));
        assertEquals("z6@example.com", text(profile, R.id.tv_email));
    }

    @Test
    public void changeMyName() {
        Activity profile = profile();
        // input taps the row, types into its dialog and confirms it.
        input(profile, R.id.btn_user_name, "赵小六");
        seeToast("修改成功");
        assertEquals("赵小六", text(profile, R.id.tv_user_name));
        // The name is stored at the top level of the account, while the company and email are
        // stored in udata.
        assertEquals("赵小六", server.accounts.get(phone).get("name").getAsString());
    }

    @Test
    public void changeMyCompanyName() {
        Activity profile = profile();
        input(profile, R.id.btn_company_info, "六六出行");
        seeToast("修改成功");
        assertEquals("六六出行", text(profile, R.id.tv_company_name));
        assertEquals("六六出行", udata().get("company").getAsString());
    }

    @Test
    public void blankNameOrCompanyIsIgnored() {
        Activity profile = profile();
        // A blank value, whether spaces or empty, is dropped: nothing changes on screen and no
        // toast appears.
        input(profile, R.id.btn_user_name, " ");
        input(profile, R.id.btn_company_info, "");
        assertEquals("赵六", text(profile, R.id.tv_user_name));
        assertEquals("六六公司", text(profile, R.id.tv_company_name));
        assertNull(toast());
    }

    @Test
    public void addAnEmailWithAnSmsCode() {
        Activity profile = profile();
        MaterialDialog dialog = email(profile);
        // Sending asks the server for an SMS code; the code it last issued for this phone is then
        // read back and typed in.
        dialog.getCustomView().findViewById(R.id.btn_send_msg).performClick();
        TestSupport.waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) dialog.getCustomView().findViewById(R.id.edt_msg_code)).setText(server.lastSmsCode(phone));
        ((EditText) dialog.getCustomView().findViewById(R.id.edt_email)).setText("liu@example.com");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        seeToast("邮箱绑定成功");
        assertEquals("liu@example.com", text(profile, R.id.tv_email));
        assertEquals("liu@example.com", udata().get("mrail").getAsString());
    }

    @Test
    public void emailNeedsTheCodeThenAWellFormedAddressThenTheRightCode() {
        Activity profile = profile();
        // Each try reopens the dialog and expects one toast: a missing code first, then a blank or
        // malformed address, and only then the code itself, checked by the server.
        String[][] tries = {{"", "liu@example.com", "请输入验证码"}, {"123456", " ", "请输入邮箱"},
                {"123456", "liu@example", "请输入正确的邮箱"}, {"123456", "liu@example.com", "验证码错误"}};
        for (String[] t : tries) {
            MaterialDialog dialog = email(profile);
            ((EditText) dialog.getCustomView().findViewById(R.id.edt_msg_code)).setText(t[0]);
            ((EditText) dialog.getCustomView().findViewById(R.id.edt_email)).setText(t[1]);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            seeToast(t[2]);
        }
        // No try changed the email shown on screen.
        assertEquals("z6@example.com", text(profile, R.id.tv_email));
    }

    @Test
    public void logOut() {
        Activity profile = profile();
        profile.findViewById(R.id.btn_logout).performClick();
        // Logging out opens the login fragment and clears the login state.
        assertEquals(LoginFragment.class, screen(profile));
        assertFalse(LoginUtils.Companion.getInstance().isLogin());
    }

    @Test
    public void uploadIdCard() throws Exception {
        Activity id = open(R.id.btn_id_license);
        // Saving with no image picked is refused with a toast.
        id.findViewById(R.id.btn_save).performClick();
        seeToast("请上传图片");
        pick(id, R.id.btn_id_license_front);
        pick(id, R.id.btn_id_license_back);
        id.findViewById(R.id.btn_save).performClick();
        seeDialog(UPLOADED);
        // The server stores each uploaded image as a /files/ path in udata, here under icaf and
        // icar.
        assertTrue(udata().get("icaf").getAsString().startsWith("/files/"));
        assertTrue(udata().get("icar").getAsString().startsWith("/files/"));
    }

    @Test
    public void uploadDrivingLicence() throws Exception {
        Activity car = open(R.id.btn_car_license);
        pick(car, R.id.btn_car_license_front);
        car.findViewById(R.id.btn_save).performClick();
        seeDialog(UPLOADED);
        assertTrue(udata().get("diaf").getAsString().startsWith("/files/"));
        // Only the front was picked, so the diac key is never written.
        assertFalse(udata().has("diac"));
    }

    @Test
    public void uploadBusinessLicence() throws Exception {
        Activity company = open(R.id.btn_company_license);
        // The business licence screen refuses without a message: no dialog appears when no image
        // is picked.
        company.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        pick(company, R.id.btn_company_license);
        company.findViewById(R.id.btn_save).performClick();
        seeDialog(UPLOADED);
        assertTrue(udata().get("blf").getAsString().startsWith("/files/"));
    }

    @Test
    public void changeMyPassword() {
        Activity password = open(R.id.btn_modify_password);
        // The three values are the old password, the new one and its repeat.
        passwords(password, "abc12345", "new12345", "new12345");
        seeToast("密码修改成功");
        assertEquals("new12345", server.accounts.get(phone).get("password").getAsString());
    }

    @Test
    public void passwordChangeChecksEachFieldAndTheOldPassword() {
        Activity password = open(R.id.btn_modify_password);
        // Tries run in check order: a blank old password (a space counts as blank), a blank new
        // password, a blank confirmation, a confirmation with a trailing space that does not
        // match, and last a wrong old password that the server rejects.
        String[][] tries = {{" ", "", "", "请输入旧密码"}, {"abc12345", "", "", "请输入新密码"}, {"abc12345", "new12345", "", "请输入确认新密码"},
                {"abc12345", "new12345", "new12345 ", "新密码确认错误，请重新输入"}, {"abc1234", "new12345", "new12345", "原密码错误"}};
        for (String[] t : tries) {
            passwords(password, t[0], t[1], t[2]);
            seeToast(t[3]);
        }
        // None of the failed tries changed the password the server stores.
        assertEquals("abc12345", server.accounts.get(phone).get("password").getAsString());
    }

    @Test
    public void failedUploadsSayWhyAndASaveThenGoesThrough() throws Exception {
        Activity front = open(R.id.btn_car_license);
        pick(front, R.id.btn_car_license_front);
        // Each failure case runs on its own freshly opened screen; after the company case, a plain
        // second save on that same screen goes through.
        TestSupport.failUpload(front.findViewById(R.id.btn_save));
        Activity back = open(R.id.btn_car_license);
        pick(back, R.id.btn_car_license_back);
        TestSupport.failUpload(back.findViewById(R.id.btn_save));
        Activity company = open(R.id.btn_company_license);
        pick(company, R.id.btn_company_license);
        TestSupport.failUpload(company.findViewById(R.id.btn_save));
        company.findViewById(R.id.btn_save).performClick();
        seeDialog(UPLOADED);
    }

    @Test
    public void aNewFrontOfTheIdCardKeepsTheBackOnFile() throws Exception {
        // A back image already on file must survive saving only a new front.
        udata().addProperty("icar", "/files/back.png");
        Activity id = open(R.id.btn_id_license);
        // The app must have loaded the back path into its udata before the front is picked.
        TestSupport.waitFor(() -> "/files/back.png".equals(LoginUtils.Companion.getInstance().getUdata().getIcar()));
        pick(id, R.id.btn_id_license_front);
        id.findViewById(R.id.btn_save).performClick();
        seeDialog(UPLOADED);
        assertEquals("/files/back.png", LoginUtils.Companion.getInstance().getUdata().getIcar());
    }

    private JsonObject udata() {
        return server.accounts.get(phone).getAsJsonObject("udata");
    }

    private static Activity profile() {
        Application app = RuntimeEnvironment.getApplication();
        // launchUserInfo only starts the activity; it is built from the recorded intent, and the
        // main looper is idled so that queued posts run.
        ContainerActivity.launchUserInfo(app);
        Activity profile = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return profile;
    }

    private static Activity open(int row) {
        Activity profile = profile();
        profile.findViewById(row).performClick();
        return TestSupport.next(profile, ContainerActivity.class);
    }

    /** The screen the activity started last, made only as far as its fragment's creation. */
    private static Class<?> screen(Activity from) {
        ContainerActivity next = Robolectric.buildActivity(ContainerActivity.class, shadowOf(from).getNextStartedActivity()).create().get();
        // The fragment is added by a transaction that would otherwise still be queued, and
        // findFragmentById would then return null.
        next.getSupportFragmentManager().executePendingTransactions();
        return next.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void input(Activity profile, int row, String value) {
        profile.findViewById(row).performClick();
        // Takes the newest dialog, so the row click must open its input dialog at once.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the queued main-thread work from the confirm run before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog email(Activity profile) {
        profile.findViewById(R.id.btn_email).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void passwords(Activity a, String old, String next, String again) {
        ((EditText) a.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.new_pwd)).setText(next);
        ((EditText) a.findViewById(R.id.new_pwd_verify)).setText(again);
        // The confirm button runs the client checks first, and the server request comes after
        // them.
        a.findViewById(R.id.btn_confirm).performClick();
    }

    private static void pick(Activity a, int button) throws Exception {
        // Queues a generated image so the picker returns it without user input; idling then
        // delivers it to the screen.
        PickImageDialog.setNextImage(TestSupport.image());
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void seeDialog(String content) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and only while it is showing with exactly this
            // content.
            return d instanceof MaterialDialog && d.isShowing() && content.equals(((MaterialDialog) d).getContentView().getText().toString());
        });
    }


}
