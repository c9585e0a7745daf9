/*
 * Ad listener whose callbacks all do nothing, so load, failure, open, close and leave-application
 * events pass silently. The activity uses it for the banner and subclasses it for the
 * interstitial, and it keeps the context given at construction.
 */
package com.zenroro.clock.wallpaper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener
{
    private Context mContext;

    public ToastAdListener(Context context)
    {
        this.mContext = context;
    }

    @Override
    public void onAdLoaded()
    {
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // A failed load is ignored, whatever the error code.
    }

    @Override
    public void onAdOpened()
    {
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public void onAdLeftApplication()
    {
    }
}
