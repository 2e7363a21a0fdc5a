/*
 * Starts the stub server and prints its address, builds the launcher activity, and follows the
 * activity it starts and then the map home. It then prints the visible texts of that home screen.
 * It asserts nothing: the printed server address and screen text are its whole output.
 */
package tech.syledex.etravel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.syledex.etravel.ui.bike.activity.StartActivity;
import tech.syledex.etravel.ui.car.launch.HomeMapActivity;

/** The README's start command: runs the launcher with the stubs/ server and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stub server at " + TestSupport.server().baseUrl());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        HomeMapActivity home = TestSupport.next(TestSupport.next(start, MainActivity.class), HomeMapActivity.class);
        TestSupport.waitFor(() -> true);
        System.out.println("== " + home.getClass().getSimpleName() + " shows:\n"
                + TestSupport.screenText(home.getWindow().getDecorView()));
    }
}
