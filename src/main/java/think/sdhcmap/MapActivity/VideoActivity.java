/*
 * The surface callbacks control the camera: the preview opens when the surface is created and the
 * camera is released when the surface is destroyed. A non-null recorder means a segment is being
 * recorded right now. The start button goes through VideoPermissions, and
 * onStoragePermissionGranted then opens a segment; pause ends that segment. The segments list
 * records the files in the order they were made, and that is the order in which stop passes them
 * to the merge.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.cynezo.ssyxmap.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;
import think.sdhcmap.R;
import think.sdhcmap.util.CameraRecorder;
import think.sdhcmap.util.Mp4Merger;

/**
 * Records the spot's video in segments (开始 starts one, 暂停 ends it) and on 停止 joins them into
 * one mp4 in JctbEditActivity.spotsDirectory, returned as "videopath".
 */
public class VideoActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder recorder;
    private Button stopButton;
    private String tbbh;
    /**
     * Holds the file paths of the segments that started successfully, in recording order. Its size
     * also gives the index for the next segment's name.
     */
    private List<String> segments = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ToastUtil.getInstance().init(this);
        tbbh = getIntent().getStringExtra("tbbh");
        holder = ((SurfaceView) findViewById(R.id.sv_video)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.bt_start).setOnClickListener(this);
        findViewById(R.id.bt_pause).setOnClickListener(this);
        stopButton = (Button) findViewById(R.id.bt_stop);
        stopButton.setOnClickListener(this);
        // Nothing recorded yet: stop is greyed out.
        stopButton.setClickable(false);
        stopButton.setTextColor(0xFF666666);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_start:
                // Nothing is started while a segment is already recording, so pressing start twice
                // does not open a second recorder.
                if (recorder == null) {
                    VideoPermissions.requestStoragePermissions(this);
                }
                break;
            case R.id.bt_pause:
                pauseRecord();
                break;
            case R.id.bt_stop:
                // The open segment is ended before merging, so the last file is complete. If no
                // segment was recorded the list is empty, but stop stays unclickable until the
                // first segment starts.
                pauseRecord();
                String videoPath = CameraRecorder.buildFileName(JctbEditActivity.spotsDirectory + File.separator + tbbh);
                try {
                    // The segment files are deleted only after the merge succeeds. If it throws,
                    // they are kept and the activity stays open, so stop can be pressed again.
                    Mp4Merger.mergeTracks(this, videoPath, segments.toArray(new String[segments.size()]));
                    for (String segment : segments) {
                        new File(segment).delete();
                    }
                    setResult(RESULT_OK, new Intent().putExtra("videopath", videoPath));
                    finish();
                } catch (IOException e) {
                    ToastUtil.showError("视频合并失败！");
                }
                break;
        }
    }

    /**
     * Starts a new segment "<tbbh>_<n>-<time>.mp4".
     */
    void onStoragePermissionGranted() {
        // The directory is created before the first segment is written to it.
        new File(JctbEditActivity.spotsDirectory).mkdirs();
        // The index is the number of segments so far, so the third segment gets index 2 after the
        // spot number.
        String fileName = CameraRecorder.buildFileName(JctbEditActivity.spotsDirectory + File.separator + tbbh + "_" + segments.size());
        recorder = new MediaRecorder();
        recorder.setPreviewDisplay(holder.getSurface());
        camera = CameraRecorder.startRecord(camera, this, holder, recorder, null, fileName);
        // A null camera means the recording did not start. The recorder is then released and set
        // back to null, so start can be tried again and no file is added to the list.
        if (camera == null) {
            recorder.release();
            recorder = null;
            ToastUtil.showError("录像启动失败！");
        } else {
            segments.add(fileName);
            // Stop becomes usable only once at least one segment has started.
            stopButton.setClickable(true);
            stopButton.setTextColor(Color.BLACK);
        }
    }

    void showStorageRationale(PermissionRequest request) {
        // No dialog is shown; the permission request is repeated at once.
        request.proceed();
    }

    private void pauseRecord() {
        if (recorder != null) {
            CameraRecorder.stopRecord(recorder);
            // Setting the recorder back to null marks that no segment is recording, which allows
            // start again and lets the back key work.
            recorder = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is refused while recording.
        if (keyCode == KeyEvent.KEYCODE_BACK && recorder != null) {
            ToastUtil.showWarn("请停止录音！");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera returned here is kept in the field, and onStoragePermissionGranted passes it
        // into startRecord.
        camera = CameraRecorder.startCameraPreview(camera, this, surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The field is cleared after release, so a later surfaceCreated opens a fresh camera.
        CameraRecorder.releaseCamera(camera);
        camera = null;
    }
}
