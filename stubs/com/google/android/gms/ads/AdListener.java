// Stand-in for the ad SDK's AdListener: ads are not rebuilt here (see README).
package com.google.android.gms.ads;

/** Ad events; every callback does nothing unless a subclass overrides it. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
