// Stand-in for the Facebook Audience Network's Ad type (the ad network is not rebuilt).
package com.facebook.ads;

public interface Ad {
}
