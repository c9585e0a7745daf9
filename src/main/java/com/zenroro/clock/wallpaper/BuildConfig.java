package com.zenroro.clock.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
