// Stand-in for Google Mobile Ads' AdRequest (the ad network is not rebuilt): carries nothing.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
