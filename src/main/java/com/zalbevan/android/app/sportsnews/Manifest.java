/*
 * Holds the app's own permission name, built on its application package name.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalbevan.android.app.nba.celticsnews.permission.C2D_MESSAGE";
    }
}
