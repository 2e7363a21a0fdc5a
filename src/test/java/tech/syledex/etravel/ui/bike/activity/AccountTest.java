/*
 * Drives the account screens under Robolectric against the stub server, which keeps accounts as
 * JSON objects keyed by phone. A test logs in by writing a server-issued token and profile fields
 * straight into LoginUtils. It reaches the screen from the map home's account entry, acts through
 * the LoginTest helpers, and then checks toasts, dialogs, started intents and the stored account.
 * Tests that change data make a fresh account first, so the seeded ones keep their values for the
 * other tests.
 */
package tech.syledex.etravel.ui.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.syledex.etravel.ui.bike.activity.LoginTest.click;
import static tech.syledex.etravel.ui.bike.activity.LoginTest.text;
import static tech.syledex.etravel.TestSupport.toast;
import static tech.syledex.etravel.ui.bike.activity.LoginTest.type;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;
import tech.syledex.etravel.util.LoginUtils;

/** Jobs B16-B22: my account, customer service, about, avatar, name, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Tests read and edit this server's accounts map directly, both to set up data and to check
     * what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @Test
    public void showsMyAccountHeader() {
        // The stored name differs from the server's, so the wait below passes only after the
        // header has loaded the name from the server, and LoginUtils must then hold that name as
        // well.
        logIn("13800000001", "旧名字");
        MyinfoActivity me = openMyinfo();
        TestSupport.waitFor(() -> "张三".equals(text(me, R.id.user_name)));
        assertEquals("13800000001", text(me, R.id.user_phone));
        assertEquals("张三", LoginUtils.Companion.getInstance().getUsername());
    }

    @Test
    public void callsCustomerService() {
        logIn("13800000001", "张三");
        MyinfoActivity me = openMyinfo();
        click(me, "联系客服");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && TestSupport.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-600-1234"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.screenText(dialog.getWindow().getDecorView()).startsWith("联系客服"));
        // The right-hand button must start an ACTION_DIAL intent that carries the number as a tel:
        // URI.
        dialog.findViewById(R.id.dialog_right).performClick();
        Intent dial = shadowOf(me).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-600-1234", dial.getDataString());
    }

    @Test
    public void opensAboutHistoryAndWallet() {
        logIn("13800000001", "张三");
        MyinfoActivity me = openMyinfo();
        click(me, "关于我们");
        // next consumes the started intent and builds the activity from it, so the later
        // getNextStartedActivity calls see only the intents from the following clicks.
        AboutActivity about = TestSupport.next(me, AboutActivity.class);
        assertTrue(text(about, R.id.about_text), text(about, R.id.about_text).contains("版本 "));
        click(me, "订单管理");
        assertEquals(OrderManagerActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        click(me, "我的钱包");
        assertEquals(WalletActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesAvatarFromCameraAndGallery() throws Exception {
        String phone = newAccount("13915000001");
        PersonCenterActivity center = openCenter();
        // Granting these up front lets the screen move past its own permission request to the
        // camera and gallery intents.
        shadowOf(center.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult camera = chooseSource(center, R.id.bike_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera uses request code 11 and the gallery uses 12; the recreation test below
        // passes 11 straight to callOnActivityResult.
        assertEquals(11, camera.requestCode);
        // The camera result carries no data, so the screen reads its own photo file; the test
        // writes bytes to that file before it delivers RESULT_OK.
        Files.write(center.getPhotoFileName().toPath(), new byte[] {1, 2, 3});
        shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "头像修改成功".equals(toast()));
        String first = server.accounts.get(phone).get("imgPath").getAsString();

        ShadowActivity.IntentForResult gallery = chooseSource(center, R.id.bike_choose_pic);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(12, gallery.requestCode);
        File picked = new File(center.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[] {4, 5, 6});
        // Clears toasts so that the first upload's identical message cannot satisfy the wait
        // below.
        ShadowToast.reset();
        shadowOf(center).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> "头像修改成功".equals(toast()));
        String second = server.accounts.get(phone).get("imgPath").getAsString();
        // Each upload must produce a new stored path, and LoginUtils must be updated to a path
        // ending in /files/ followed by the server's value.
        assertFalse(first.equals(second));
        assertTrue(LoginUtils.Companion.getInstance().getImgPath().endsWith("/files/" + second));
    }

    @Test
    public void changesMyName() {
        String phone = newAccount("13915000002");
        PersonCenterActivity center = openCenter();
        click(center, "修改名字");
        UpdateinfoActivity update = TestSupport.next(center, UpdateinfoActivity.class);
        assertEquals("测试", text(update, R.id.username));
        // Input of only spaces counts as empty. The toast is read at once without waiting, so this
        // check happens before any request is made.
        type(update, R.id.username, "  ");
        update.findViewById(R.id.tv_right).performClick();
        assertEquals("姓名不能为空", toast());
        type(update, R.id.username, "钱七");
        update.findViewById(R.id.tv_right).performClick();
        TestSupport.waitFor(update::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("钱七", server.accounts.get(phone).get("name").getAsString());
        assertEquals("钱七", LoginUtils.Companion.getInstance().getUsername());
    }

    @Test
    public void changesMyPasswordAfterItsChecks() {
        String phone = newAccount("13915000003");
        PersonCenterActivity center = openCenter();
        click(center, "修改密码");
        UpdateinfoActivity update = TestSupport.next(center, UpdateinfoActivity.class);
        assertEquals("修改密码", text(update, R.id.center_title));
        // Each row gives the old, new and confirm field values and then the expected toast. Each
        // row fills just enough to get past the checks that earlier rows failed. The last row gets
        // past all of those and fails only on an old password that differs from the account's.
        String[][] steps = {{"", "", "", "请输入旧密码"}, {"abc12345", "", "", "请输入新密码"},
                {"abc12345", "new12345", "", "请输入确认密码"}, {"abc12345", "new12345", "new54321", "两次输入新密码不一致"},
                {"abc12345", "abc12345", "abc12345", "新密码与旧密码相同"}, {"abc00000", "new12345", "new12345", "原密码错误"}};
        for (String[] step : steps) {
            setPasswords(update, step);
            // waitFor catches messages that appear only after a request as well as those shown at
            // once.
            TestSupport.waitFor(() -> step[3].equals(toast()));
        }
        setPasswords(update, new String[] {"abc12345", "new12345", "new12345"});
        TestSupport.waitFor(update::isFinishing);
        assertEquals("密码修改成功，请重新登录", toast());
        assertEquals("new12345", server.accounts.get(phone).get("password").getAsString());
        // A password change also logs the user out, and the screen then starts the map home.
        assertFalse(LoginUtils.Companion.getInstance().isAppLogin());
        TestSupport.next(update, HomeMapActivity.class);
    }

    @Test
    public void logsOut() {
        String phone = newAccount("13915000004");
        // A push client id on the account, so the test can see logout blank it on the server and
        // not only locally.
        server.accounts.get(phone).addProperty("pushCid", "cid1");
        PersonCenterActivity center = openCenter();
        click(center, "退出登录");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.screenText(dialog.getWindow().getDecorView()).startsWith("确认退出"));
        dialog.findViewById(R.id.dialog_right).performClick();
        TestSupport.waitFor(center::isFinishing);
        assertFalse(LoginUtils.Companion.getInstance().isAppLogin());
        assertEquals("", server.accounts.get(phone).get("pushCid").getAsString());
        TestSupport.next(center, HomeMapActivity.class);
    }

    /** A fresh account (so the seeded ones stay as they are), logged in the way the login screen stores it. */
    private String newAccount(String phone) {
        JsonObject account = new JsonObject();
        account.addProperty("phone", phone);
        account.addProperty("password", "abc12345");
        account.addProperty("name", "测试");
        // Put straight into the server's map, so no registration runs; abc12345 is the password
        // that the password test treats as the old one.
        server.accounts.put(phone, account);
        logIn(phone, "测试");
        return phone;
    }

    /**
     * Stores what a login would: a token the server issues for the phone, the phone, the name, and
     * an empty avatar path.
     */
    private void logIn(String phone, String name) {
        LoginUtils.Companion.getInstance().setAppToken(server.newToken(phone));
        LoginUtils.Companion.getInstance().setPhone(phone);
        LoginUtils.Companion.getInstance().setUsername(name);
        LoginUtils.Companion.getInstance().setImgPath("");
    }

    /** The account entry of the map home, as a logged-in user. */
    private MyinfoActivity openMyinfo() {
        HomeMapActivity home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        home.findViewById(R.id.home_account).performClick();
        return TestSupport.next(home, MyinfoActivity.class);
    }

    private PersonCenterActivity openCenter() {
        MyinfoActivity me = openMyinfo();
        click(me, "个人中心");
        return TestSupport.next(me, PersonCenterActivity.class);
    }

    private static ShadowActivity.IntentForResult chooseSource(PersonCenterActivity center, int source) {
        click(center, "修改头像");
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity.IntentForResult started;
        do started = shadowOf(center).getNextStartedActivityForResult();
        while (started.intent.getAction().endsWith("REQUEST_PERMISSIONS")); // the screen's own request goes first
        return started;
    }

    private static void setPasswords(UpdateinfoActivity update, String[] texts) {
        type(update, R.id.old_pwd, texts[0]);
        type(update, R.id.new_pwd, texts[1]);
        type(update, R.id.new_pwd_agen, texts[2]);
        update.findViewById(R.id.tv_right).performClick();
    }

    /**
     * A photo result must still be handled after the screen is recreated. The file is set on the
     * first instance, and code 11 is then delivered to the new one. The avatar must upload, and
     * the feedback screen must take the photo into its image list.
     */
    @Test
    public void takesTheAvatarPhotoAfterTheScreenWasRecreated() throws Exception {
        String phone = newAccount("13915000005");
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        c.get().setPhotoFileName(TestSupport.image()); // the file takePhoto has the camera write
        // recreate returns the controller for the new instance, so the result reaches an activity
        // that did not itself pick the file.
        shadowOf(c.recreate().get()).callOnActivityResult(11, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "头像修改成功".equals(toast()));
        assertTrue(server.accounts.get(phone).has("imgPath"));
        ActivityController<FeedBackActivity> f = Robolectric.buildActivity(FeedBackActivity.class).setup();
        f.get().setPhotoFileName(TestSupport.image()); // the same for a feedback photo
        shadowOf(f.recreate().get()).callOnActivityResult(11, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> f.get().getImgs().size() == 2);
    }
}
