package com.midara.freespins;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
