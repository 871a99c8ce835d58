/*
 * Static helpers that drive the legacy android.hardware.Camera and MediaRecorder through one
 * recording cycle. startRecord opens and previews the default camera through startCameraPreview,
 * which applies configureCamera. It then unlocks the camera, hands it to the recorder, applies
 * configureRecorder and starts writing to the given path. The caller keeps the returned Camera and
 * the MediaRecorder and ends the cycle with stopRecord. It then passes the camera to
 * releaseCamera, which relocks it before releasing it. buildFileName supplies a timestamped output
 * name.
 */
package think.sdhcmap.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CameraRecorder {

	/**
	 * The prefix "clip" gives "clip-" followed by year, month, day, hour, minute and second in
	 * local time joined by underscores, then ".mp4". Two calls within the same second yield the
	 * same name.
	 */
	public static String buildFileName(String dirName) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
				Locale.getDefault());
		return dirName + "-" + format.format(new Date(System.currentTimeMillis()))
				+ ".mp4";
	}

	public static void releaseCamera(Camera mCamera) {
		if (mCamera != null) {
			// A camera handed to a MediaRecorder after unlock() must be reclaimed here before
			// stopPreview and release are called on it.
			mCamera.lock(); // lock camera for later use
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
		}
	}

	public static void configureCamera(Camera mCamera, Context context) {
		Camera.Parameters cameraParams = mCamera.getParameters();
		Configuration config = context.getResources().getConfiguration();
		// Any orientation other than landscape, including undefined or square, is treated as
		// portrait, and the preview is rotated 90 degrees.
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			cameraParams.set("orientation", "portrait");
			mCamera.setDisplayOrientation(90);
		} else {
			cameraParams.set("orientation", "landscape");
			mCamera.setDisplayOrientation(0);
		}
		cameraParams
				.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		cameraParams.setRecordingHint(true);
		if (cameraParams
				.isVideoStabilizationSupported()) {
			cameraParams.setVideoStabilization(true);
		}

		// None of the parameter changes above take effect until this single setParameters call.
		mCamera.setParameters(cameraParams);
	}

	public static Camera startCameraPreview(Camera mCamera, Context context,
			SurfaceHolder surfaceHolder) {
		// Any camera passed in is released first, so the caller must not use the old reference
		// afterward. The result is the newly opened camera, or null when Camera.open() finds no
		// back-facing camera.
		if (mCamera != null) {
			releaseCamera(mCamera);
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				Toast.makeText(context, "未能获取到相机！", Toast.LENGTH_SHORT).show();
			} else {
				mCamera.setPreviewDisplay(surfaceHolder);
				configureCamera(mCamera, context);
				mCamera.startPreview();
			}

		} catch (IOException e) {
			Log.d("ContentValues", "Error starting camera preview: " + e.getMessage());
		}
		return mCamera;
	}

	public static void configureRecorder(final MediaRecorder mRecorder,
			String fileName) {
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setMaxDuration(60000);

			CamcorderProfile camProf = CamcorderProfile
					.get(CamcorderProfile.QUALITY_480P);
			mRecorder.setAudioEncodingBitRate(44100);
			// The output size is fixed at 352x288, while the frame rate comes from the 480p
			// profile. The video bit rate is 2097152 when the profile's rate exceeds that, and
			// 1048576 otherwise.
			if (camProf.videoBitRate > 2 * 1024 * 1024) {
				mRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			} else {
				mRecorder.setVideoEncodingBitRate(1024 * 1024);
			}
			mRecorder.setVideoFrameRate(camProf.videoFrameRate);
			mRecorder.setOrientationHint(90);
			mRecorder.setVideoSize(352, 288);
			mRecorder.setOutputFile(fileName);
		} catch (Exception ex) {
		}
	}

	public static Camera startRecord(Camera mCamera, Context context,
			SurfaceHolder surfaceHolder, MediaRecorder mRecorder,
			MediaRecorder.OnErrorListener errListener, final String fileName) {
		// unlock() must come before setCamera so the recorder can take the camera over from this
		// process.
		mCamera = startCameraPreview(mCamera, context, surfaceHolder);
		mCamera.unlock();
		// The recorder takes the previewed camera before its sources are set.
		mRecorder.setCamera(mCamera);
		configureRecorder(mRecorder, fileName);
		// Returns the open camera once recording has started. An IOException from prepare yields
		// null instead.
		try {
			mRecorder.prepare();
			mRecorder.start();
			return mCamera;
		} catch (IOException e) {
			return null;
		}

	}

	public static void stopRecord(MediaRecorder mRecorder) {
		// The error listener and preview display are cleared before stop(). After reset() and
		// release(), this recorder instance cannot be reused, so the next recording needs a new
		// MediaRecorder.
		mRecorder.setOnErrorListener(null);
		mRecorder.setPreviewDisplay(null);
		mRecorder.stop();
		mRecorder.reset();
		mRecorder.release();
	}
}
