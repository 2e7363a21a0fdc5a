/*
 * Runs the app from its launch activity to the home map screen under Robolectric and checks the
 * update offer against the version the shared test server reports. A newer version shows an offer
 * dialog, and its positive button downloads the package into the cache directory. A version that
 * is not newer shows no offer. A third test calls DownloadUtil directly to check its callbacks for
 * a missing file and for a download replaced by a second one to the same URL. The server object is
 * shared, so the test that changes its version restores it in a finally block.
 */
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solvefen.service.DownloadCallback;
import com.solvefen.utils.DownloadUtil;

import stubserver.StubServer;
import tech.syledex.etravel.MainActivity;
import tech.syledex.etravel.R;
import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.ui.bike.activity.StartActivity;

/** The version check at the app's start and the download of the update (S6). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Set before each test; one test changes its bike version and must put it back for the tests
     * that follow.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    private HomeMapActivity start() {
        // Follows two hops of started activities, from StartActivity to MainActivity and then to
        // HomeMapActivity, and returns the last one.
        return TestSupport.next(TestSupport.next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class),
                HomeMapActivity.class);
    }

    /** The update offer, if one is showing. */
    private static MaterialDialog shown() {
        // Only a MaterialDialog that is still showing and whose title has the update prefix
        // counts, so any other dialog Robolectric recorded is ignored.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getTitleView().getText().toString().startsWith("发现新版本"))
                return (MaterialDialog) d;
        // Null means no offer is on screen, which the not-newer test asserts.
        return null;
    }


    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        HomeMapActivity home = start();
        // The version check is asynchronous, so the test polls for the dialog instead of asserting
        // at once.
        TestSupport.waitFor(() -> shown() != null);
        assertEquals("发现新版本 1.1.0", shown().getTitleView().getText().toString());
        assertTrue(shown().getContentView().getText().toString().contains("新增站点搜索"));
        // Accepting the offer starts the download; its completion is seen only through the toast
        // that names the file.
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "下载完成：etravel-1.1.0.apk".equals(toast()));
        // The file is looked up in the external cache directory when it exists, otherwise in the
        // internal one.
        File apk = new File(home.getExternalCacheDir() != null ? home.getExternalCacheDir() : home.getCacheDir(), "etravel-1.1.0.apk");
        // The content must equal the body the server serves for that version, which shows the
        // whole file was written.
        assertEquals("placeholder apk of version 1.1.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aVersionNotNewerIsNotOffered() {
        // Lowers the advertised version so the check finds nothing newer; the finally block
        // restores 1.1.0 because the server is shared.
        server.bike.setVersion("1.0");
        try {
            HomeMapActivity home = start();
            TextView msg = home.findViewById(R.id.home_msg);
            // The message label changing gives the startup requests time to return before the
            // check.
            TestSupport.waitFor(() -> "消息(新)".equals(msg.getText().toString()));
            // A further second of waiting, on time alone, lets a late offer dialog still be caught
            // by the assertion below.
            long end = System.currentTimeMillis() + 1000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > end);
            assertNull(shown());
        } finally {
            server.bike.setVersion("1.1.0");
        }
    }

    /** A file the server doesn't have fails; a download replaced by a newer one tells the newer one nothing. */
    @Test
    public void aMissingFileFailsAndAReplacedDownloadStaysQuiet() {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        List<String> got = new ArrayList<>();
        // The server stores no file of this name, so the recorder must get exactly one error and
        // nothing else.
        DownloadUtil.get().download(server.baseUrl() + "/files/none.apk", dir, "a.apk", recorder(got, "a"));
        TestSupport.waitFor(() -> !got.isEmpty());
        assertEquals(List.of("a error"), got);
        got.clear();
        // storeFile returns the name the three bytes are served under; b and c then fetch that
        // same URL one right after the other.
        String url = server.baseUrl() + "/files/" + server.storeFile("b.apk", "apk".getBytes(StandardCharsets.UTF_8));
        DownloadUtil.get().download(url, dir, "b.apk", recorder(got, "b"));
        DownloadUtil.get().download(url, dir, "c.apk", recorder(got, "c"));
        // Starting c before b finishes replaces b, so the only expected entry is c's finish with
        // the file length 3.
        TestSupport.waitFor(() -> got.contains("c finish 3"));
        // Half a second of extra waiting lets any late callback from the replaced b download
        // arrive before the list is checked.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("c finish 3"), got);
    }

    /**
     * Records only the end events, as "name error" or "name finish length"; start, max and
     * progress calls are ignored.
     */
    private static DownloadCallback recorder(List<String> got, String name) {
        return new DownloadCallback() {
            public void onStart() {}
            public void setMax(long max) {}
            public void onProgress(float progress, long max) {}
            public void onError() { got.add(name + " error"); }
            public void onFinish(File file) { got.add(name + " finish " + file.length()); }
        };
    }
}
