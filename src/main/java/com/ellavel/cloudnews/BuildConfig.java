package com.ellavel.cloudnews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
