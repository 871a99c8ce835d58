/*
 * Tests how a spot gets its video. Clicking bt_video on a spot edit screen starts VideoActivity
 * for a result. The test presses start, pause, start and stop, and fills each recorder output path
 * with a classpath mp4 so the stop step has real segments to merge. The result intent is then fed
 * back to the edit screen, which must show one thumbnail. setUp clears storage, grants permissions
 * and registers a camera and profile before any activity is built, so the recorder can be
 * configured. Private fields of VideoActivity are read by reflection, so renaming "recorder" or
 * "camera" breaks these tests.
 */
package think.sdhcmap.MapActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.util.Mp4Merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video of a spot: the edit screen's video button, VideoActivity's start / pause / stop, and the
 * merge of the segments. The camera and recorder are Robolectric's shadows and write no video, so
 * each segment file is filled with a real small mp4 (src/test/resources/video) while it records.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * One application instance serves permission grants, the database helper and every intent
     * built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test. Stand.storage empties the storage folders and FileProvider's cached
     * root, so file paths from an earlier test cannot satisfy the existence checks of a later one.
     */
    @Before
    public void setUp() throws Exception {
        Stand.storage();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's phone: one back camera that records 480p.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric profile arguments in order: duration 30, 480p, an MPEG-4 container with
        // H.264 video at 2000000 bit/s, 30 fps at 720 x 480, then AAC audio at 96000 bit/s, 44100
        // Hz and 1 channel. It is registered for camera id 0, the same id as the back camera
        // above.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** A spot row with the columns MainActivity writes for a downloaded spot. */
    private void insertSpot(String table, String tbbh, int type, String taskName) {
        // TYPE is stored as text through "" + type, and STATE starts at 0. The helper opens "myDB"
        // version 1, the same name and version Stand.column reads, and closes the handle after the
        // insert.
        ContentValues values = new ContentValues();
        values.put("TBBH", tbbh);
        values.put("XZQDM", "370102");
        values.put("SHAPE", "POLYGON((117.059 36.6588,117.0644 36.6588,117.065 36.66298,117.059 36.6588))");
        values.put("showString", "图斑编号:" + tbbh);
        values.put("TYPE", "" + type);
        values.put("STATE", 0);
        values.put("TASKNAME", taskName);
        SQLiteDatabase db = new DatabaseHelper(app, "myDB", 1).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /**
     * Resources come from /video/ on the test classpath. REPLACE_EXISTING is needed because the
     * target already exists, either as the recorder's output file or as a TemporaryFolder file. If
     * the resource is missing, the null stream makes Files.copy throw.
     */
    private static void copy(String resource, String path) throws Exception {
        try (InputStream in = VideoActivityTest.class.getResourceAsStream("/video/" + resource)) {
            Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Reads the activity's current recorder. It is called again after each start, so a new
     * recorder object for the second segment is also picked up.
     */
    private static MediaRecorder recorder(VideoActivity video) throws Exception {
        Field field = VideoActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(video);
    }

    /**
     * Both key down and key up are dispatched, so the back key completes whichever of the two
     * events the activity handles. The return value is false when the activity refused to close.
     */
    private static boolean pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    /** Opens VideoActivity as the edit screen's bt_video does; returns it started. */
    private static VideoActivity openVideo(Activity edit, String tbbh) {
        // The edit screen must start the activity for a result with request code 13 and pass the
        // tbbh extra. The same intent then builds VideoActivity, so its extras arrive unchanged.
        edit.findViewById(R.id.bt_video).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(tbbh, started.intent.getStringExtra("tbbh"));
        return Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
    }

    /** Records, pauses, records again and stops; the result goes back to the edit screen. */
    private static String recordTwoSegments(Activity edit, String tbbh) throws Exception {
        // Segment file names carry their index after the tbbh: _0- for the first and _1- for the
        // second. This shows that the pause ended segment 0 and the next start opened a new file.
        VideoActivity video = openVideo(edit, tbbh);
        video.findViewById(R.id.bt_start).performClick();
        String first = shadowOf(recorder(video)).getOutputPath();
        assertTrue(new File(first).getName().startsWith(tbbh + "_0-"));
        // The copy happens while the segment is recording, because the shadow recorder writes no
        // bytes. Without it the stop step would merge empty files.
        copy("seg1.mp4", first);
        video.findViewById(R.id.bt_pause).performClick();
        video.findViewById(R.id.bt_start).performClick();
        String second = shadowOf(recorder(video)).getOutputPath();
        assertTrue(new File(second).getName().startsWith(tbbh + "_1-"));
        copy("seg2.mp4", second);
        video.findViewById(R.id.bt_stop).performClick();

        // After stop, the activity finishes with RESULT_OK. Its videopath must name a file like
        // <tbbh>-2000_01_02_03_04_05.mp4, four digits then five underscore-separated pairs, that
        // exists. Both segment files must already be deleted.
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        Intent result = shadowOf(video).getResultIntent();
        String path = result.getStringExtra("videopath");
        assertTrue(new File(path).getName().matches(tbbh + "-\\d{4}(_\\d\\d){5}\\.mp4"));
        assertTrue(new File(path).isFile());
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        // The host has no video decoder: its retriever gives the thumbnail frame of the 32 x 32, 3 s file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // video.getIntent() stands as the request the result answers, and the edit screen's result
        // handler then adds the thumbnail.
        shadowOf(edit).receiveResult(video.getIntent(), Activity.RESULT_OK, result);
        return path;
    }

    /**
     * Exactly one child may exist in the videos container. Its drawable must be a BitmapDrawable
     * holding a bitmap; any other drawable type fails the cast with ClassCastException.
     */
    private static void assertThumbnail(Activity edit) {
        ViewGroup videos = (ViewGroup) edit.findViewById(R.id.videos);
        assertEquals(1, videos.getChildCount());
        ImageView thumbnail = (ImageView) videos.getChildAt(0);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void jctbSpotGetsTheJoinedVideoOfTwoSegments() throws Exception {
        // The JCTB row uses type 0, and the intent extras repeat the row's TBBH, TYPE, STATE and
        // XZQDM.
        insertSpot("JCTB", "370102JC0001", 0, "全天候遥感核查");
        Intent intent = new Intent(app, JctbEditActivity.class).putExtra("TBBH", "370102JC0001")
                .putExtra("TYPE", 0).putExtra("STATE", 0).putExtra("XZQDM", "370102");
        JctbEditActivity edit = Robolectric.buildActivity(JctbEditActivity.class, intent).setup().get();
        recordTwoSegments(edit, "370102JC0001");
        assertThumbnail(edit);
    }

    @Test
    public void ssnydSpotGetsTheJoinedVideoOfTwoSegments() throws Exception {
        // Same flow as the JCTB case, but against the ssnyd table with type 10 and
        // SsnydEditActivity.
        insertSpot("ssnyd", "370102SS0001", 10, "设施农用地核查");
        Intent intent = new Intent(app, SsnydEditActivity.class).putExtra("TBBH", "370102SS0001")
                .putExtra("TYPE", 10).putExtra("STATE", 0).putExtra("XZQDM", "370102");
        SsnydEditActivity edit = Robolectric.buildActivity(SsnydEditActivity.class, intent).setup().get();
        recordTwoSegments(edit, "370102SS0001");
        assertThumbnail(edit);
    }

    @Test
    public void mergedVideoTrackLastsAsLongAsBothSegments() throws Exception {
        // newFile creates empty files, which the copies then overwrite.
        String one = folder.newFile("a.mp4").getPath();
        String two = folder.newFile("b.mp4").getPath();
        copy("seg1.mp4", one);
        copy("seg2.mp4", two);
        String joined = new File(folder.getRoot(), "joined.mp4").getPath();
        Mp4Merger.mergeTracks(app, joined, new String[]{one, two});
        // The value -1 stays only if no track has the "vide" handler, and the 3.0 s assertion then
        // fails.
        double seconds = -1;
        for (Track track : MovieCreator.build(joined).getTracks()) {
            if (track.getHandler().equals("vide")) {
                // Duration is counted in timescale units, so seconds are duration / timescale; for
                // example, 90000 units at a timescale of 30000 give 3.0 s. The tolerance of 0.05 s
                // allows for frame rounding at the join.
                seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        assertEquals(3.0, seconds, 0.05);
    }

    @Test
    public void theRecorderRecordsThePreviewedCamera() throws Exception {
        // Opened directly, without an edit screen, since only the camera hand-off is checked here.
        Intent intent = new Intent(app, VideoActivity.class).putExtra("tbbh", "370102JC0003");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        video.findViewById(R.id.bt_start).performClick();
        Field camera = VideoActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertNotNull(camera.get(video));
        // The == check demands the very Camera object the activity previews, not just an equal
        // one.
        assertTrue(camera.get(video) == shadowOf(recorder(video)).getCamera());
    }

    @Test
    public void backIsRefusedWhileRecordingAndStopIsGreyedUntilASegment() throws Exception {
        Intent intent = new Intent(app, VideoActivity.class).putExtra("tbbh", "370102JC0002");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Stop stays unclickable until start has opened a segment. During recording, back must not
        // finish the activity; after pause it must.
        assertFalse(video.findViewById(R.id.bt_stop).isClickable());
        video.findViewById(R.id.bt_start).performClick();
        assertTrue(video.findViewById(R.id.bt_stop).isClickable());
        assertFalse(pressBack(video));
        video.findViewById(R.id.bt_pause).performClick();
        assertTrue(pressBack(video));
    }
}
