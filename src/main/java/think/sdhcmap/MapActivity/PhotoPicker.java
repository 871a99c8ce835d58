/*
 * Lets SsnydEditActivity.takePhoto run only when both storage permissions are held. Otherwise it
 * passes a retry object to the activity's rationale, or asks the system directly with request code
 * 23. Calling proceed on the retry repeats that request, so the activity's permission callback
 * receives code 23 either way.
 */
package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoPicker {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void pick(SsnydEditActivity activity) {
        // The photo starts immediately only when both the read and the write permission are
        // granted.
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            // The request is put off until the activity calls proceed on the retry; cancel is a
            // no-op.
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 23);
        }
    }

    private static final class PermissionRetry implements PermissionRequest {
        /**
         * A weak reference, so proceed does nothing once the activity has been collected.
         */
        private final WeakReference<SsnydEditActivity> activityRef;

        private PermissionRetry(SsnydEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SsnydEditActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 23);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
