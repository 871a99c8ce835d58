package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permission.support.ActionCallback;
import permission.support.PermissionChecker;

final class ZGEditPermissions {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermissions(ZGEditActivity activity) {
        if (PermissionChecker.hasPermissions((Context) activity, storagePermissions)) {
            activity.capturePhoto();
        } else if (PermissionChecker.shouldShowRationale(activity, storagePermissions)) {
            activity.release(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 10);
        }
    }

    private static final class PermissionRetry implements ActionCallback {
        private final WeakReference<ZGEditActivity> activityRef;

        private PermissionRetry(ZGEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRationale() {
            ZGEditActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 10);
            }
        }
    }
}
