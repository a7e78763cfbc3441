package com.tl.tianli100;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
