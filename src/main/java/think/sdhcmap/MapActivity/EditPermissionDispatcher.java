/*
 * Runs DcjSsnydEditActivity.captureImage only when both storage permissions are already granted.
 * Otherwise it hands the activity's storage rationale a retry object, or asks the system directly
 * with request code 24. PermissionRetry.proceed repeats that same request, and the answer is
 * delivered to the activity's permission callback under code 24.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditPermissionDispatcher {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void captureImageWithCheck(DcjSsnydEditActivity activity) {
        // Both read and write storage must be granted; if only one of them is held, the code falls
        // through to the rationale or request branch.
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.captureImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            // The activity chooses when to continue: calling proceed on the retry re-requests the
            // permissions, and calling cancel leaves things as they are.
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 24);
        }
    }

    private static final class PermissionRetry implements PermissionRequest {
        /**
         * A weak reference keeps the pending retry from holding the activity in memory. If the
         * activity has already been collected, proceed skips the request.
         */
        private final WeakReference<DcjSsnydEditActivity> activityRef;

        private PermissionRetry(DcjSsnydEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            DcjSsnydEditActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 24);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
