package com.zennebex.megadrop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
