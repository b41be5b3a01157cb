package com.telmenix.demonairstrike;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
