// Stand-in for Play in-app updates: a progress report of an update's install.
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();
}
