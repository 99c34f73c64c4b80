/*
 * Stand-in for the ad service's listener (an ad SDK is not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
