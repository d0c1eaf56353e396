/*
 * Robolectric tests of the reader's ad footer and the remove-ads purchase. Each test starts the
 * app as the launcher does, from SplashActivity into HomeActivity. It then opens Genesis 1 in the
 * reader and idles the main looper so queued ad callbacks finish. One test reads the "Analytics"
 * log to check the order in which ad sources fail before the web banner loads, and checks that
 * "noBanner" removes the footer. The other drives the ads menu item into RemoveAdsActivity and
 * checks that only a paid result sets "isPurchased" and hides the footer.
 */
package tagalog.Bible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.android.billingclient.api.BillingClientStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final String productId = app.getString(R.string.product_id);

    /**
     * setPurchasedForTest is called on the class, not an instance, so a paid state would carry
     * into the next test unless it is reset here.
     */
    @After
    public void unpay() {
        BillingClientStub.setPurchasedForTest(productId, false);
    }

    /** Launcher start: Splash, then Home. */
    private HomeActivity home() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home is built from the intent Splash started, so it carries the "Ref" extra and
        // bookTotal is already stored.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Opens Genesis 1 from the home as AppHelper.openChapter does; the failed ads' posts are run. */
    private GumagawaNagsisisampalataya reader(HomeActivity home) {
        // Arguments follow openChapter's order: book name, chapter 1, book id 1, verse 1, 50
        // chapters, daily 0.
        AppHelper.INSTANCE.openChapter(home, "Genesis", 1, 1, 1, 50, 0);
        GumagawaNagsisisampalataya reader = Robolectric.buildActivity(GumagawaNagsisisampalataya.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the posted ad callbacks, so the footer reaches its final
        // state before the assertions.
        ShadowLooper.idleMainLooper();
        return reader;
    }

    private String bannerUrl(Activity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.iframe_banner)).getLastLoadedUrl();
    }

    @Test
    public void footerFallsThroughTheChainToTheWebBannerUnlessBannersAreOff() {
        GumagawaNagsisisampalataya reader = reader(home());
        List<String> failures = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Only error entries count. The " / Error..." tail is cut off, so each entry reads
            // like "event Admob / Banner".
            if (item.msg.contains("Error")) failures.add(item.msg.replaceAll(" / Error.*", ""));
        }
        // The chain of Facebook native, Admob native and Admob banner fails in that order, and the
        // whole chain is logged twice before the web banner shows.
        assertEquals(Arrays.asList("event Facebook / Native", "event Admob / Native", "event Admob / Banner",
                "event Facebook / Native", "event Admob / Native", "event Admob / Banner"), failures);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.footer).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.iframe_banner).getVisibility());
        assertEquals("http://127.0.0.1:8080/a/tagalog.Bible.banner.html", bannerUrl(reader));

        // commit writes synchronously, so the reader opened next already sees noBanner.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("noBanner", true).commit();
        GumagawaNagsisisampalataya plain = reader(home());
        assertEquals(View.GONE, plain.findViewById(R.id.footer).getVisibility());
        assertNull(bannerUrl(plain));
    }

    @Test
    public void removeAdsUnpaidKeepsAdsAndPaidDropsTheFooterAndExitStillCloses() {
        GumagawaNagsisisampalataya reader = reader(home());
        // The PopupMenu only supplies an empty Menu for the activity to fill; it is never shown.
        Menu menu = new PopupMenu(reader, reader.findViewById(R.id.footer)).getMenu();
        reader.onCreateOptionsMenu(menu);
        reader.onOptionsItemSelected(menu.findItem(R.id.menu_ads));
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), next.getComponent().getClassName());

        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class, next).setup().get();
        assertEquals(productId, ((TextView) removeAds.findViewById(R.id.remove_ads_product)).getText().toString());
        // With no purchase set, the result is unpaid, so the status text changes and isPurchased
        // stays false.
        removeAds.findViewById(R.id.remove_ads_buy).performClick();
        assertEquals(app.getString(R.string.remove_ads_not_purchased),
                ((TextView) removeAds.findViewById(R.id.remove_ads_status)).getText().toString());
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));

        BillingClientStub.setPurchasedForTest(productId, true);
        removeAds.findViewById(R.id.remove_ads_buy).performClick();
        // The flag is read through AppHelper.getPreferences, so this also requires
        // RemoveAdsActivity's "BiblePreferences" file to be that same store.
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("isPurchased", false));
        // A new Home and reader are built so the purchase flag is read by freshly created screens.
        HomeActivity home = home();
        GumagawaNagsisisampalataya paid = reader(home);
        assertEquals(View.GONE, paid.findViewById(R.id.footer).getVisibility());
        assertNull(bannerUrl(paid));

        // Ads off: yes takes the plain exit (HomeTest covers the interstitial one).
        home.onBackPressed();
        // The exit dialog's yes button still finishes Home when ads are off.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }
}
