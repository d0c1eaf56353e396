// Stand-in for an ad network's interstitial whose real name the code does not give (the ad
// network is not rebuilt). Offline it never loads, so it never shows.
package d.a.c;

import android.content.Context;

public class o {
    public o(Context context) {
    }

    // Releases the interstitial.
    public void c(Context context) {
    }
}
