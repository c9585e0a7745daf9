package com.zenroro.clock.wallpaper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Ad callbacks with empty bodies, so subclasses override only the events they handle.
 */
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
        // Every error code returns here, so a failed load is ignored.
        switch (errorCode)
        {
            default:
                return;
        }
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
