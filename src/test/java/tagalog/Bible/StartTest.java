/*
 * Follows the launcher path: the splash screen starts HomeActivity with a Ref extra of "Splash".
 * Once home is set up, preferences hold a run count of 1 and a book total of 66, the total the
 * reader tests rely on.
 */
package tagalog.Bible;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeFromSplashAndCountsTheRun() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));

        // Home must be set up before the counters are read.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(splash);
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(66, prefs.getInt("bookTotal", 0));
    }
}
