/*
 * Lets JctbEditActivity.takePhoto run only once both storage permissions are held. If they are
 * missing, the activity's rationale is shown with a retry object, or the system is asked directly
 * with request code 21. PermissionRetry.proceed issues that same request, so the activity's
 * permission callback must react to code 21.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class JctbEditPermissionHelper {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void takePhotoWithCheck(JctbEditActivity activity) {
        // Both read and write storage are needed before the photo starts straight away.
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            // Only the activity's call to proceed on the retry starts a request; cancel is empty,
            // so nothing more happens after it.
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 21);
        }
    }

    private static final class PermissionRetry implements PermissionRequest {
        /**
         * A weak reference, so a retry that is still pending cannot keep the activity alive.
         * proceed checks it for null before asking.
         */
        private final WeakReference<JctbEditActivity> activityRef;

        private PermissionRetry(JctbEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            JctbEditActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 21);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
