package com.daldalin.mycity;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
