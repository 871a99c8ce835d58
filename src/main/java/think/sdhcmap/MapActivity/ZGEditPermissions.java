/*
 * Requests external storage read and write for ZGEditActivity with request code 10, following the
 * PermissionsDispatcher flow. If both are already granted, capturePhoto runs at once. If a
 * rationale should be shown, the activity gets a PermissionRetry to resume the request. Otherwise
 * the system prompt opens directly, and the result goes to the activity's permission callback
 * under code 10.
 */
package think.sdhcmap.MapActivity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ZGEditPermissions {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermissions(ZGEditActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.capturePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 10);
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep a destroyed activity alive;
     * proceed repeats the request with code 10 only if the activity still exists, and cancel does
     * nothing.
     */
    private static final class PermissionRetry implements PermissionRequest {
        private final WeakReference<ZGEditActivity> activityRef;

        private PermissionRetry(ZGEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            ZGEditActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 10);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
