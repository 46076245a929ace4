/*
 * Launches the splash screen under Robolectric and checks its three effects together: the static
 * ad helper is set, the network info screen is started, and the splash itself is finishing.
 */
package all.router.admin.router.setup.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import all.router.admin.router.setup.NetworkInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startSetsTheAdHelperOpensNetworkInfoAndFinishes() {
        // setup drives the lifecycle through onResume, so everything onCreate does has happened
        // before the asserts run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNotNull(SplashActivity.router_ads_class);
        assertEquals(NetworkInfoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
