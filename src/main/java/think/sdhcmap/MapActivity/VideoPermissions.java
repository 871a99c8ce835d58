package think.sdhcmap.MapActivity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permission.support.ActionCallback;
import permission.support.PermissionChecker;

final class VideoPermissions {
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    static void requestStoragePermissions(VideoActivity activity) {
        if (PermissionChecker.hasPermissions((Context) activity, storagePermissions)) {
            activity.onStoragePermissionGranted();
        } else if (PermissionChecker.shouldShowRationale(activity, storagePermissions)) {
            activity.showStorageRationale(new PermissionRetry(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 9);
        }
    }

    private static final class PermissionRetry implements ActionCallback {
        private final WeakReference<VideoActivity> activityRef;

        private PermissionRetry(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRationale() {
            VideoActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, storagePermissions, 9);
            }
        }
    }
}
