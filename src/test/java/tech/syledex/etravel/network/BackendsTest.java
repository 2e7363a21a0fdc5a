/*
 * Calls the app's two HTTP clients against the stub server. The car API goes through NetworkClient
 * and is read synchronously with RxJava's blockingFirst. The bike stations go through the
 * callback-based HttpUtils, whose reply is delivered while the main looper runs. Both replies are
 * parsed with the app's Gson wrapper before the checks.
 */
package tech.syledex.etravel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.syledex.etravel.TestSupport;
import tech.syledex.etravel.dto.LoginTokenResponse;
import tech.syledex.etravel.ui.bike.domain.home.HomebikeResult;
import tech.syledex.etravel.ui.bike.http.StringHttpCall;
import tech.syledex.etravel.ui.utils.BikeConstans;
import tech.syledex.etravel.ui.utils.HttpUtils;
import tech.syledex.etravel.util.GsonUtils;

/** The app's two clients reach the stubs/ server that the etravel.server setting names. */
@RunWith(RobolectricTestRunner.class)
public class BackendsTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server on the first call; later calls get the same instance.
        TestSupport.server();
    }

    @Test
    public void carLoginThroughNetworkClient() {
        String reply = NetworkClient.Companion.getInstance().getApi().loginUsingPOST7("13800000003", "abc12345").blockingFirst();
        LoginTokenResponse login = GsonUtils.Companion.getInstance().fromJson(reply, LoginTokenResponse.class);
        assertTrue(login.isSuccess());
        assertFalse(login.getBody().getToken().isEmpty());

        // The same phone with a wrong password still gives a reply that parses, but it reports
        // failure, so a bad login shows as a flag in the body and not as an error on the stream.
        reply = NetworkClient.Companion.getInstance().getApi().loginUsingPOST7("13800000003", "wrong").blockingFirst();
        assertFalse(GsonUtils.Companion.getInstance().fromJson(reply, LoginTokenResponse.class).isSuccess());
    }

    @Test
    public void bikeStationsThroughHttpUtils() {
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.INSTANCE.get("test", BikeConstans.INSTANCE.getBaseUrl() + BikeConstans.INSTANCE.getGetAllSteInfo(), new StringHttpCall() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }
        });
        // The callback comes asynchronously, so the test pumps the main looper until the reply is
        // stored, failing after 15 seconds.
        TestSupport.waitFor(() -> reply.get() != null);
        HomebikeResult stations = GsonUtils.Companion.getInstance().fromJson(reply.get(), HomebikeResult.class);
        assertTrue(stations.isSuccess());
        // The count of stations the stub server holds.
        assertEquals(6, stations.getBody().data.size());
    }
}
