// Stand-in for the Facebook Audience Network's AdOptionsView (the ad network is not rebuilt): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int colour) {
    }

    public void setSingleIcon(boolean single) {
    }

    public void setIconSizeDp(int dp) {
    }
}
