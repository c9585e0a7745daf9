// Stand-in for the ad SDK's banner AdView: ads are not rebuilt here (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot that a layout holds; it shows a grey bar and no ad ever loads into it. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, if any, that the load failed. */
    public void loadAd(AdRequest request) {
        // The SDK requests an ad; this stub always reports no fill.
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void destroy() {
        listener = null;
    }
}
