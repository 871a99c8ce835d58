/*
 * Calls PrePhotoActivity.initMap once both storage permissions are held, using request code 32.
 * The activity must pass its permission results to onRequestPermissionsResult here, which ignores
 * every other code. After that, a grant starts the map, and a denial opens one of two dialogs,
 * depending on whether the platform still offers a rationale. runCallback gets a PermissionRetry
 * whose proceed repeats the request.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void initMapWithCheck(PrePhotoActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.initMap();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.runCallback(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 32);
        }
    }

    /**
     * verifyPermissions requires every result to be a grant. When a permission is refused and no
     * rationale is offered any more, the platform will no longer ask, so the denied dialog is
     * shown; a refusal that still has a rationale shows the storage dialog instead.
     */
    static void onRequestPermissionsResult(PrePhotoActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 32) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.initMap();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.showPermissionDeniedDialog();
        } else {
            activity.showStoragePermissionDialog();
        }
    }

    private static final class PermissionRetry implements PermissionRequest {
        /**
         * A weak reference, so a pending retry does not keep the activity alive. proceed skips the
         * request once the activity is gone.
         */
        private final WeakReference<PrePhotoActivity> activityRef;

        private PermissionRetry(PrePhotoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            PrePhotoActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 32);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
