// Stand-in for the ad SDK's AdRequest: ads are not rebuilt here (see README).
package com.google.android.gms.ads;

/** A request for an ad; the stand-in never serves one. */
public class AdRequest {
    /** The code a listener gets when no ad is there to load. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
