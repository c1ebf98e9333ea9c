package com.ixsano.locationdetector;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
