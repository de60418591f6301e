package com.bradenex.xbus;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
