/*
 * Requests external storage read and write for VideoActivity with request code 9, following the
 * PermissionsDispatcher flow. If both are already granted, onStoragePermissionGranted runs at
 * once. If a rationale should be shown, the activity gets a PermissionRetry to resume the request.
 * Otherwise the system prompt opens directly, and the result goes to the activity's permission
 * callback under code 9.
 */
package think.sdhcmap.MapActivity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class VideoPermissions {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermissions(VideoActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 9);
        }
    }

    /**
     * Holds the activity weakly so a pending rationale does not keep a destroyed activity alive;
     * proceed repeats the request with code 9 only if the activity still exists, and cancel does
     * nothing.
     */
    private static final class PermissionRetry implements PermissionRequest {
        private final WeakReference<VideoActivity> activityRef;

        private PermissionRetry(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            VideoActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 9);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
