/*
 * Drives EditVideoActivity end to end under Robolectric, on short clips made by ffmpeg. openEditor
 * starts the activity with a video path and plays the prepared callback. select and drag feed
 * touch sequences into the range bar and the cropper. save presses the menu item and waits for the
 * file handed to the share screen. Each test then checks what the editor shows or what ffprobe
 * reads from the saved output: duration, frame size or audio length.
 */
package recorder.videomaker.videosong.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import recorder.videomaker.videosong.videoeditor.view.FloatSeekBar;
import recorder.videomaker.videosong.videoeditor.view.HorizontalListView;
import recorder.videomaker.videosong.videoeditor.view.RangeSeekBarView;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest extends AppTestSupport {

    /** Starts the editor as the launcher does, and plays the device's part in preparing the video. */
    private EditVideoActivity openEditor(File video) throws Exception {
        Intent intent = new Intent().putExtra("edit_video", video.getPath());
        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_loader);
        // The shadow VideoView has no duration of its own, so it is set from ffprobe in
        // milliseconds before the prepared callback fires.
        shadowOf(videoView).setDuration((int) Math.round(duration(video) * 1000));
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        return activity;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Two moves, the midpoint then the target, before lifting at the target.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Drags the range bar's thumbs to the given percentages of the clip. */
    private static void select(EditVideoActivity activity, float startPercent, float endPercent) {
        // Inverts RangeSeekBarView's mapping; here scale is pixels per percent: with width 216 and
        // offset 8 it is 2, so 50 percent lands at x = 108.
        RangeSeekBarView bar = activity.findViewById(R.id.timeLineBar);
        int offset = bar.getThumbs().get(0).getOffset();
        float scale = (bar.getWidth() - 2 * offset) / 100f;
        float y = bar.getHeight() / 2f;
        // Starts on the end thumb's resting centre at 100 percent, so that thumb is the nearer one
        // and is moved first; the start thumb follows from x = offset.
        drag(bar, bar.getWidth() - offset, y, offset + endPercent * scale, y);
        drag(bar, offset, y, offset + startPercent * scale, y);
    }

    private static File save(EditVideoActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.savevideo);
        return sharedVideo(activity);
    }

    @Test
    public void previewShowsTheVideoAndTheThumbsChooseTheSelection() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 6, true));
        // The size is shown in whole kilobytes.
        assertTrue(text(activity, R.id.textSize).matches("\\d+ KB"));
        assertEquals("00:00 sec - 00:06 sec", text(activity, R.id.textTimeSelection));

        select(activity, 25, 50);
        // 25 and 50 percent of 6000 ms give 1500 and 3000, allowing 10 ms for pixel rounding; the
        // label shows them as whole seconds, 00:01 and 00:03.
        assertEquals(1500, (int) ReflectionHelpers.getField(activity, "trimStart"), 10);
        assertEquals(3000, (int) ReflectionHelpers.getField(activity, "trimEnd"), 10);
        assertEquals("00:01 sec - 00:03 sec", text(activity, R.id.textTimeSelection));
    }

    @Test
    public void tappingTheVideoPlaysAndPausesIt() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, false));
        VideoView videoView = activity.findViewById(R.id.video_loader);
        View playIcon = activity.findViewById(R.id.icon_video_play);
        // A tap is a down then an up at the same point; the 400 ms idle lets posted work after the
        // tap run before checking.
        touch(videoView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(videoView, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, playIcon.getVisibility());

        touch(videoView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(videoView, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, playIcon.getVisibility());
    }

    @Test
    public void withoutAVideoTheEditorSaysSoAndCloses() {
        // Built with an intent that has no edit_video extra.
        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, new Intent()).setup().get();
        assertEquals("Video not found. Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnFfmpegThatRunsTheDeviceIsNotSupported() throws Exception {
        // Points ffmpeg.path at a file that does not exist; makeVideo still runs ffmpeg from the
        // path, so only the editor is affected.
        System.setProperty("ffmpeg.path", new File(mediaDir, "no-ffmpeg").getPath());
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Device Not Supported", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The idle after the click lets the dialog's handling finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theThemePreferencePicksTheBlackTheme() throws Exception {
        // commit writes at once, so the activity reads the theme when it is created.
        preferences().edit().putString("preference_theme_key", "black_theme").commit();
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, false));
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.BLACK, background.data);
    }

    @Test
    public void trimKeepsTheSelection() throws Exception {
        File folder = new File(mediaDir, "saved");
        preferences().edit().putString("savelocation_key", folder.getPath()).commit();
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 6, true));
        // Thirds of a 6 s clip select 2 s to 4 s, so the trimmed file should last about 2 s.
        select(activity, 100 / 3f, 200 / 3f);
        File output = save(activity);
        assertEquals(folder, output.getParentFile());
        // Eight digits, an underscore, then six digits between MP4_ and .mp4.
        assertTrue(output.getName().matches("MP4_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(2.0, duration(output), 0.4);

        Intent shown = new Intent().putExtra("video_path", output.getPath());
        // Built with the same path extra that sharedVideo read, to check the share screen on its
        // own.
        VideoShareActivity share = Robolectric.buildActivity(VideoShareActivity.class, shown).setup().get();
        assertEquals(output.getPath(), shadowOf((VideoView) share.findViewById(R.id.videoShare)).getVideoPath());
        share.findViewById(R.id.btnShare).performClick();
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser does.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver checks the shared Uri opens the saved file, byte
        // count for byte count.
        try (InputStream shared = share.getContentResolver().openInputStream(stream)) {
            assertEquals(output.length(), shared.readAllBytes().length);
        }
    }

    @Test
    public void savingTheWholeClipKeepsTheOriginalAndCloses() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, false));
        shadowOf(activity).clickMenuItem(R.id.savevideo);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // After the activity finishes, its result code is expected to be 1005.
        assertEquals(1005, shadowOf(activity).getResultCode());
    }

    @Test
    public void removeMiddleDropsTheSelection() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 6, true));
        // Remove-middle mode is chosen before selecting, so the 2 s to 4 s thirds are cut out of 6
        // s, leaving about 4 s.
        activity.findViewById(R.id.llRemoveMiddle).performClick();
        select(activity, 100 / 3f, 200 / 3f);
        assertEquals(4.0, duration(save(activity)), 0.4);
    }

    @Test
    public void cropSavesTheDraggedRectangle() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, true));
        activity.findViewById(R.id.llCropVideo).performClick();
        // Lets the cropper lay out, so its width and height are known before dragging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cropView = activity.findViewById(R.id.cropperView);
        int width = cropView.getWidth();
        int height = cropView.getHeight();
        // Drags from the bottom-right corner to half the width and three quarters of the height;
        // for a 320 by 240 view that leaves 160 by 180, a ratio of about 0.89.
        drag(cropView, width - 1, height - 1, width / 2f, height * 3 / 4f);

        File output = save(activity);
        int outWidth = Integer.parseInt(probe(output, "v:0", "width"));
        int outHeight = Integer.parseInt(probe(output, "v:0", "height"));
        assertTrue(outWidth < 320 && outHeight < 240);
        assertEquals((width / 2f) / (height * 3 / 4f), outWidth / (float) outHeight, 0.05);

        // a turned video smaller than the screen: its 320x240 frame stands upright, shown 360x480
        RuntimeEnvironment.setQualifiers("w480dp");
        File turned = makeVideo("turned.mp4", 1, false);
        // Added after makeVideo's own "0", so the editor reads the file as turned.
        ShadowMediaMetadataRetriever.addMetadata(turned.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ViewGroup.LayoutParams frame = openEditor(turned).findViewById(R.id.cropperView).getLayoutParams();
        assertEquals(360, frame.width);
        assertEquals(480, frame.height);
    }

    private void assertSpeedHalvesTheLength(boolean withAudio) throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 4, withAudio));
        activity.findViewById(R.id.llSpeedVideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FloatSeekBar speedBar = dialog.findViewById(R.id.dialog_seekbar);
        // The bar's maximum is expected to read 2.0; at that speed a 4 s clip should save at about
        // 2 s.
        speedBar.setProgress(speedBar.getMax());
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.txtprogress)).getText().toString());
        dialog.findViewById(R.id.dialog_button).performClick();

        assertEquals(2.0, duration(save(activity)), 0.3);
    }

    @Test
    public void speedTwoHalvesAVideoWithAudio() throws Exception {
        assertSpeedHalvesTheLength(true);
    }

    @Test
    public void speedTwoHalvesAVideoWithoutAudio() throws Exception {
        assertSpeedHalvesTheLength(false);
    }

    @Test
    public void backgroundPutsTheVideoOnAChosenImage() throws Exception {
        EditVideoActivity activity = openEditor(makeVideo("clip.mp4", 2, true));
        activity.findViewById(R.id.llAddBackground).performClick();
        HorizontalListView list = activity.findViewById(R.id.hlBackgournd);
        // Item position 3 and id 3 stand for the fourth background in the list.
        list.performItemClick(null, 3, 3);
        assertEquals(3, activity.backgroundIndex);

        File output = save(activity);
        // The saved frame is 1280 by 720 regardless of the 320 by 240 source.
        assertEquals("1280,720", probe(output, "v:0", "width,height"));

        // A clip without sound, with no background picked, still saves at 1280 by 720.
        activity = openEditor(makeVideo("silent.mp4", 2, false));
        activity.findViewById(R.id.llAddBackground).performClick();
        assertEquals("1280,720", probe(save(activity), "v:0", "width,height"));
    }

    @Test
    public void addMusicReplacesTheSoundWithThePickedAudio() throws Exception {
        File video = makeVideo("clip.mp4", 6, true);
        EditVideoActivity activity = openEditor(video);
        activity.findViewById(R.id.llAddMusic).performClick();
        answerPicker(activity, picked(makeAudio("song.mp3", 3)));

        File output = save(activity);
        // The source file keeps its 6 s sound, while the output's sound matches the 3 s song.
        assertEquals(6.0, Double.parseDouble(probe(video, "a:0", "duration")), 0.2);
        assertEquals(3.0, Double.parseDouble(probe(output, "a:0", "duration")), 0.2);
    }
}
