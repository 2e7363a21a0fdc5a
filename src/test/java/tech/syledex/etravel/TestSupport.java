package tech.syledex.etravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tech.syledex.etravel.util.LoginUtils;

/** What the tests share: the stubs/ server the app is pointed at, waiting and reading a screen. */
public final class TestSupport {
    /**
     * One server per test JVM. It starts on first use and is shared by every test after that.
     */
    private static StubServer server;

    /** The server on the port of the etravel.server setting (the pom sets it for the tests). */
    public static StubServer server() throws Exception {
        if (server == null) {
            String url = System.getProperty("etravel.server");
            try {
                server = StubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            } catch (BindException e) {
                // A BindException means the port is in use. The message names the url so the
                // setting can be changed.
                throw new IllegalStateException("port of " + url + " is taken", e);
            }
        }
        return server;
    }

    /** One call to the car API, the query made of name/value pairs; returns the reply's text. */
    public static String carApi(String name, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        // kv holds name and value in turn, so its length must be even. ("a","1","b","x y") gives
        // ?a=1&b=x+y; only the values are URL-encoded.
        for (int i = 0; i < kv.length; i += 2) q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/mobileapi/a/MobileApi/" + name + q).openConnection();
        // The parameters ride in the query string, and the POST has no body.
        c.setRequestMethod("POST");
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Unlocks a bike (by its code) for the logged-in bike account, as a scan does. */
    public static void unlockBike(String bike) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/mobilebikeapi/app/user/unlock/open").openConnection();
        c.setDoOutput(true);
        // Uses the token stored at login, so a test must log in before unlocking.
        c.setRequestProperty("accessToken", LoginUtils.Companion.getInstance().getAppToken());
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"param\":\"" + bike + "\"}").getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the success text counts. Any other reply fails with the reply as the message.
        if (!reply.contains("开锁成功")) throw new AssertionError(reply);
    }

    /** Runs the main looper until the condition holds, so network replies can arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of wall-clock time. The 20 ms sleeps give replies on other
        // threads time to land.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Runs what is queued on the main looper, so callbacks posted from other threads get
            // executed.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one starts next, waiting for it while a reply is on its way. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand back the intent it saw.
        Intent[] started = new Intent[1];
        // A timeout is swallowed here and leaves started[0] null, so the check below reports which
        // screen was expected.
        try {
            // getNextStartedActivity removes the intent it returns, so the intent is kept the
            // moment it is seen.
            waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        } catch (AssertionError nothingStarted) {
            // reported below
        }
        Intent intent = started[0];
        // Only the first started activity is checked. A different screen fails the test instead of
        // being skipped.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built with the very intent that was started, so its extras arrive. setup runs create,
        // start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The latest toast's text; the app's ToastUtil puts it in a view of its own. */
    public static String toast() {
        // Idles first, so a toast posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        // A plain toast carries its own text. A toast with a custom view carries none, so that
        // view's TextViews are read instead. Returns null when no toast was shown.
        if (toast == null || (text != null && !text.isEmpty()) || toast.getView() == null) return text;
        // trim drops the newline that screenText puts after each text.
        return screenText(toast.getView()).trim();
    }

    /** Waits for the latest toast to say the text. */
    public static void seeToast(String text) {
        try {
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            // The failure names the last toast seen, or null if none was shown.
            throw new AssertionError("toast " + toast() + ", expected " + text);
        }
    }

    /** A small PNG file, for the camera and gallery stand-in to hand over. */
    public static File image() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // An 8x8 black RGB image written as a real PNG, so image decoding accepts it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The texts of the shown TextViews, one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add no blank line. EditText and Button are TextViews too, so their text
        // is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private TestSupport() {}

    /** Taps the button while a file stands in the place of the app's cache folder, so no picture to upload can be written
     *  there; waits for the message and for the loading dialog to go, then puts the folder back. */
    public static void failUpload(View button) throws IOException {
        File cache = com.blankj.utilcode.util.Utils.getApp().getCacheDir(), aside = new File(cache + ".aside");
        // Moves the folder aside and puts an empty file at its path. If either step fails, the
        // test stops before the click.
        if (!cache.renameTo(aside) || !cache.createNewFile()) throw new AssertionError(cache);
        try {
            // Clears earlier toasts, so the wait only accepts one caused by this click.
            ShadowToast.reset();
            button.performClick();
            // Assumes the click showed a dialog. Waits until there is a toast and that dialog is
            // closed.
            waitFor(() -> toast() != null && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs even when the wait fails, so later tests get their cache folder back.
            if (!cache.delete() || !aside.renameTo(cache)) throw new AssertionError(cache);
        }
    }
}
