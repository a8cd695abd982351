// Stand-in for Play in-app updates: no update is offered unless a test offers one with offerUpdate.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports update offers held in static fields shared by every manager, while each manager keeps
 * its own listeners; nothing is downloaded or installed.
 */
public class AppUpdateManager {
    private static final int UPDATE_NOT_AVAILABLE = 1;
    private static final int INSTALL_STATUS_UNKNOWN = 0;
    private static final int FLEXIBLE_UPDATE_TYPE = 0;

    private static int offeredAvailability = UPDATE_NOT_AVAILABLE;
    private static int offeredInstallStatus = INSTALL_STATUS_UNKNOWN;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    /** For tests: the availability (UpdateAvailability) and install status (InstallStatus, or 0) to report. */
    public static void offerUpdate(int updateAvailability, int installStatus) {
        offeredAvailability = updateAvailability;
        offeredInstallStatus = installStatus;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(new AppUpdateInfo(offeredAvailability, offeredInstallStatus));
    }

    /**
     * Starts the store page for result with [requestCode] when [info] offers an update.
     * A flexible update then reports itself downloaded to the registered listeners.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        int availability = info.updateAvailability();
        if (availability != UpdateAvailability.UPDATE_AVAILABLE
                && availability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        // Opens the Play Store details page rather than the in-app update screen the library
        // shows.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
        if (updateType == FLEXIBLE_UPDATE_TYPE) {
            // Jumps straight to DOWNLOADED, while the library first reports pending and
            // downloading progress.
            offeredInstallStatus = InstallStatus.DOWNLOADED;
            new Handler(Looper.getMainLooper()).post(() -> notifyListeners(InstallStatus.DOWNLOADED));
        }
        return true;
    }

    /** Installs the downloaded update: afterwards none is offered. */
    public Task<Void> completeUpdate() {
        // Only clears the offer; the library installs the update and restarts the app.
        offeredAvailability = UPDATE_NOT_AVAILABLE;
        offeredInstallStatus = INSTALL_STATUS_UNKNOWN;
        return Task.forResult(null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(int status) {
        InstallState state = new InstallState() {
            @Override
            public int installStatus() {
                return status;
            }
        };
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }
}
