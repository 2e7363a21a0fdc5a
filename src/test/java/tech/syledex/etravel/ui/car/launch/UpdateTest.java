package tech.syledex.etravel.ui.car.launch;

import static tech.syledex.etravel.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tech.syledex.etravel.MainActivity;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.activity.StartActivity;

/** The version check at the app's start and the download of the update (S6). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private HomeMapActivity start() {
        return TestSupport.next(TestSupport.next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class),
                HomeMapActivity.class);
    }

    /** The update offer, if one is showing. */
    private static MaterialDialog shown() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getTitleView().getText().toString().startsWith("发现新版本"))
                return (MaterialDialog) d;
        return null;
    }


    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        HomeMapActivity home = start();
        TestSupport.waitFor(() -> shown() != null);
        assertEquals("发现新版本 1.1.0", shown().getTitleView().getText().toString());
        assertTrue(shown().getContentView().getText().toString().contains("新增站点搜索"));
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "下载完成：etravel-1.1.0.apk".equals(toast()));
        File apk = new File(home.getExternalCacheDir() != null ? home.getExternalCacheDir() : home.getCacheDir(), "etravel-1.1.0.apk");
        assertEquals("placeholder apk of version 1.1.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aVersionNotNewerIsNotOffered() {
        server.bike.setVersion("1.0");
        try {
            HomeMapActivity home = start();
            TextView msg = home.findViewById(R.id.home_msg);
            TestSupport.waitFor(() -> "消息(新)".equals(msg.getText().toString()));
            long end = System.currentTimeMillis() + 1000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > end);
            assertNull(shown());
        } finally {
            server.bike.setVersion("1.1.0");
        }
    }
}
