/*
 * Base for the Robolectric app tests. Every test gets a media folder on the emulated external
 * storage, a content provider under the media authority and a shadowed media scanner. Media is
 * produced by running the real ffmpeg and ffprobe, whose readings are copied into
 * ShadowMediaMetadataRetriever so that the app's metadata reads see true values. Helpers then let
 * a test answer pickers, send touches and pump the main looper until background work finishes and
 * the share screen opens.
 */
package recorder.videomaker.videosong.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Real media made with ffmpeg at test time, read back with ffprobe, and the device's part played
 * through Robolectric: the media store that pickers answer from, the metadata that the platform
 * would read, and a media scan that completes.
 */
@Config(shadows = AppTestSupport.CompletingMediaScanner.class)
public abstract class AppTestSupport {

    protected File mediaDir;

    @Before
    public void setUpDevice() {
        // Cleared before and after each test, so a test that points ffmpeg.path elsewhere leaves
        // the next test with the default.
        System.clearProperty("ffmpeg.path");
        mediaDir = new File(Environment.getExternalStorageDirectory(), "test-media");
        mediaDir.mkdirs();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void tearDownDevice() {
        System.clearProperty("ffmpeg.path");
    }

    /** Runs a program to its end and gives what it printed; fails the test if it fails. */
    protected static String run(String... command) throws Exception {
        // Error output is merged into the same stream, so a failing run's message carries ffmpeg's
        // own errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads everything before waiting, so the process never stalls on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(String.join(" ", command) + "\n" + output, process.waitFor() == 0);
        // Trimmed so a single ffprobe value comes back without its trailing newline, and an absent
        // stream gives an empty string.
        return output.trim();
    }

    /** A 320x240 H.264 video of the given length, with a tone as its sound when asked. */
    protected File makeVideo(String name, int seconds, boolean withAudio) throws Exception {
        File file = new File(mediaDir, name);
        // -y overwrites, so tests may reuse names such as clip.mp4; the picture is a generated
        // test pattern at 25 frames a second.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25"));
        if (withAudio) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440", "-c:a", "aac"));
        }
        // -g 5 puts a keyframe every 5 frames, every 0.2 s at this rate; -t cuts both inputs to
        // the given seconds.
        command.addAll(Arrays.asList("-t", String.valueOf(seconds), "-c:v", "libx264", "-g", "5",
                "-pix_fmt", "yuv420p", file.getPath()));
        run(command.toArray(new String[0]));
        // Makes the shadow retriever answer for this path, as the app reads metadata through
        // MediaMetadataRetriever.
        registerMetadata(file);
        return file;
    }

    protected File makeAudio(String name, int seconds) throws Exception {
        File file = new File(mediaDir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660", "-t",
                String.valueOf(seconds), "-c:a", "libmp3lame", file.getPath());
        registerMetadata(file);
        return file;
    }

    protected File makeImage(String name, String colour) throws Exception {
        File file = new File(mediaDir, name);
        // Images get no metadata registered; only the picker path and the maker read them.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=320x240",
                "-frames:v", "1", file.getPath());
        return file;
    }

    /** One value that ffprobe reads for a stream, such as "duration" or "width". */
    protected static String probe(File file, String stream, String entry) throws Exception {
        // csv=p=0 prints bare values joined by commas, such as "320,240" for width,height.
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                "stream=" + entry, "-of", "csv=p=0", file.getPath());
    }

    protected static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()));
    }

    /** What the platform's metadata reader would give for the file, read with ffprobe. */
    private static void registerMetadata(File file) throws Exception {
        String path = file.getPath();
        // Seconds become rounded milliseconds: 6.0 s gives "6000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(duration(file) * 1000)));
        String size = probe(file, "v:0", "width,height");
        // An audio-only file has no v:0 stream, so probe returns empty and no size or rotation is
        // set.
        if (!size.isEmpty()) {
            String[] wh = size.split(",");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
            // Rotation is always registered as "0"; a test that needs another rotation adds it
            // afterwards.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        // The has-audio key is set only when an audio stream exists.
        if (!probe(file, "a:0", "codec_name").isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
    }

    /** The picker's answer for a file: its media store Uri, as a device gives it. */
    protected static Intent picked(File file) {
        return new Intent().setData(MediaStoreProvider.publish(file));
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Goes through dispatchTouchEvent, so touch listeners on the view see the event as well as
        // onTouchEvent.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Answers the picker that the activity has just started, as the user's choice does, and takes
     * the picker off the list of started screens so that the next one is what the answer opens.
     */
    protected static void answerPicker(Activity activity, Intent answer) {
        // Reads the picker intent from the for-result list; the next line takes the same start off
        // the plain list.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    /** Lets the main thread run until the condition holds, while ffmpeg works in the background. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1200 rounds of 50 ms, about a minute; each round runs what has been posted to the
        // main thread, such as scan callbacks.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so the last state decides pass or fail.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for the activity to open the share screen, and gives the video it was handed. */
    protected static File sharedVideo(Activity activity) throws InterruptedException {
        // peek leaves the start in place; the following get takes it off the list.
        waitFor("the share screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), intent.getComponent().getClassName());
        return new File(intent.getStringExtra("video_path"));
    }

    /** The media store as far as pickers need it: each published Uri gives its file's path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the static publish and the instance that answers queries share one map.
         */
        private static final Map<String, String> paths = new HashMap<>();

        static Uri publish(File file) {
            // Numbers follow the map's size: the first file published is .../file/1, the next
            // .../file/2; publishing a file again gives it a new Uri.
            Uri uri = Uri.parse("content://media/external/file/" + (paths.size() + 1));
            paths.put(uri.toString(), file.getPath());
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row in the _data column; a Uri never published gives a
            // null path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{paths.get(uri.toString())});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media scan that completes soon after it is asked for, as a device's scanner calls back. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // Posted rather than called, so completion only arrives when the main looper runs,
                // one callback per path.
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
            }
        }
    }
}
