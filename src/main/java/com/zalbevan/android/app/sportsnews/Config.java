/*
 * Holds compile-time constants that callers check before writing log output.
 */
package com.zalbevan.android.app.sportsnews;

/** Logging switches; both follow the build type. */
public final class Config {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean INFO = BuildConfig.DEBUG;
}
