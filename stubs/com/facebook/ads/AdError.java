// Stand-in for the Facebook Audience Network's AdError (the ad network is not rebuilt).
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
