/*
 * Checks the launch path against the stub server: the launcher finishes at once, MainActivity
 * starts next, and that in turn starts the map home.
 */
package tech.syledex.etravel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.syledex.etravel.ui.bike.activity.StartActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLeadsThroughMainToTheMapHome() throws Exception {
        TestSupport.server();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        MainActivity main = TestSupport.next(start, MainActivity.class);
        HomeMapActivity home = TestSupport.next(main, HomeMapActivity.class);
        String screen = TestSupport.screenText(home.getWindow().getDecorView());
        // The screen text is the failure message, so a failing run shows what was on screen when
        // the bike and car entries were not both found.
        assertTrue(screen, screen.contains("共享单车") && screen.contains("共享汽车"));
    }
}
