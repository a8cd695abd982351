// Stand-in for Play in-app updates: install status codes.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
