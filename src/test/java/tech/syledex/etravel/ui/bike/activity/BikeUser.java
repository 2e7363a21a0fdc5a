package tech.syledex.etravel.ui.bike.activity;

import static tech.syledex.etravel.TestSupport.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.util.LoginUtils;

/** What the bike tests share: a fresh logged-in account, and tapping and reading screens. */
final class BikeUser {
    /**
     * Counts accounts made in this run, so two made within the same nanoTime window still get
     * different phones.
     */
    private static int seq;

    /** A fresh account on the server, logged in and stored the way LoginActivity stores it. */
    static JsonObject login(double amount, int integral, boolean deposit) throws Exception {
        StubServer server = TestSupport.server();
        // 136, then the last four digits of nanoTime, then the counter. E.g. nanoTime ending 4567
        // with seq 12 gives 13645670012.
        String phone = String.format("136%04d%04d", (int) (System.nanoTime() % 10000), seq++);
        JsonObject a = new JsonObject();
        a.addProperty("phone", phone);
        a.addProperty("name", "赵六");
        a.addProperty("amount", amount);
        a.addProperty("integral", integral);
        a.addProperty("depositStatus", deposit ? "1" : "0");
        // 199 is recorded as paid only when the deposit is.
        a.addProperty("cashPledge", deposit ? 199 : 0);
        server.accounts.put(phone, a);
        // Mirrors the server account into the app's login store, so screens see a logged-in user
        // without going through the login screen.
        LoginUtils u = LoginUtils.Companion.getInstance();
        u.setPhone(phone);
        u.setAppToken(server.newToken(phone));
        // Two decimals, e.g. 50 gives "50.00".
        u.setAmount(String.format("%.2f", amount));
        u.setIntegral(String.valueOf(integral));
        u.setDepositStatus(deposit ? "1" : "0");
        return a;
    }

    static void idle() {
        // Runs main-looper work due within the next 50 ms. Later delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String screen(Activity a) {
        return TestSupport.screenText(a.getWindow().getDecorView());
    }

    static View find(View v, String label) {
        // Depth-first, in child order. The whole text must equal the label. Returns null when
        // nothing matches.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    static void click(View v) {
        v.performClick();
        // Idles so work posted by the click handler has run before the caller reads the screen.
        idle();
    }

    /** Taps the view showing this text, as a user taps a labelled row or button. */
    static void tap(Activity a, String label) {
        click(find(a.getWindow().getDecorView(), label));
    }

    static View dialog() {
        // The most recently shown dialog, normally the one the last click opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }


    static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(toast()));
    }

    /** Answers the next request for the path with an empty body, runs the step and waits for the network error. */
    static void emptyReply(String path, Runnable step) throws Exception {
        // Clears earlier toasts, so one left over with the same text cannot satisfy the wait.
        ShadowToast.reset();
        // Status 200 with an empty body, so the error must come from reading the reply.
        TestSupport.server().bike.emptyReplies.put(path, 200);
        step.run();
        waitToast("网络错误，请稍后重试");
    }

    private BikeUser() {}
}
