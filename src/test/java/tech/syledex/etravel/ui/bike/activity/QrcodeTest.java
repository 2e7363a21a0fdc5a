/*
 * Robolectric tests for QrcodeActivity that work its torch toggle, its help dialog and its back
 * button, and feed it a decoded text. ScannerView.scanText hands text to the scanner as if the
 * camera had read it. A decoded text finishes the activity with result code 1000 and the text in
 * the "qrcode" extra. Back finishes it with code 0. The last test carries FeedBackActivity's start
 * intent into a scanner built by hand and passes the result back, then checks how a code that
 * fails the format check is treated.
 */
package tech.syledex.etravel.ui.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;

/** The scanner (B9): torch, help, back, and the decoded text handed back. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub backend before each test, so any request the screens make gets an
        // answer.
        TestSupport.server();
    }

    @Test
    public void scanWithTorchAndHelp() {
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        assertEquals("扫一扫", ((TextView) qr.findViewById(R.id.title)).getText().toString());
        ScannerView scanner = qr.findViewById(R.id.scanner_view);
        qr.findViewById(R.id.toggleLight).performClick();
        assertTrue(scanner.isLightOn());
        qr.findViewById(R.id.toggleLight).performClick();
        assertFalse(scanner.isLightOn());

        qr.findViewById(R.id.right_imag1).performClick();
        // The help dialog is only reachable once the main looper has run the queued work from the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.screenText(help.getWindow().getDecorView()).contains("二维码"));
        help.findViewById(R.id.close).performClick();
        assertFalse(help.isShowing());

        // The boolean result is asserted, so the test fails if no listener took the scanned text.
        assertTrue(ScannerView.scanText("http://bike.example/q/Q0301"));
        assertTrue(qr.isFinishing());
        // 1000 is the result code the scanner's callers expect for a successful scan.
        assertEquals(1000, shadowOf(qr).getResultCode());
        assertEquals("http://bike.example/q/Q0301", shadowOf(qr).getResultIntent().getStringExtra("qrcode"));
    }

    @Test
    public void backLeavesWithoutACode() {
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        qr.findViewById(R.id.back_bt1).performClick();
        assertTrue(qr.isFinishing());
        assertEquals(0, shadowOf(qr).getResultCode());
    }

    @Test
    public void feedbackKeepsNoCodeThatFailsTheCheck() throws Exception {
        BikeUser.login(5, 0, true);
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        LoginTest.click(fb, "扫码");
        // The feedback screen opens the scanner for a result, and that intent is reused so the
        // result goes to the right request.
        Intent open = shadowOf(fb).getNextStartedActivityForResult().intent;
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, open).setup().get();
        assertTrue(ScannerView.scanText("http:Q0101"));
        // Delivers the scanner's result to the feedback screen the way the framework would after
        // the scanner finishes.
        shadowOf(fb).receiveResult(open, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("二维码格式不正确", TestSupport.toast());
        ((EditText) fb.findViewById(R.id.input_des)).setText("坏了");
        LoginTest.click(fb, "提交");
        // Submitting is still refused because the rejected code was not kept.
        assertEquals("请扫描车桩二维码", TestSupport.toast());
    }
}
