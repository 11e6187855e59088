/*
 * Drives VideoMakerActivity under Robolectric through its own controls (duration, filter, frame,
 * order grid, play, stickers and music). It checks both the screen and the MP4 that forward
 * encodes, reading the file back with ffmpeg through AppTestSupport's helpers. Each test opens the
 * maker with openMaker, whose kept controller lets a test pause and resume the same activity to
 * replay a return from another screen. The music tests chain pickAudio, which answers the audio
 * picker, with cut, which drives RingEditActivity, and then resume the maker so it takes the saved
 * cut. Static fields are read and written directly, so two of them are reset before every test.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import recorder.videomaker.videosong.videoeditor.AppTestSupport;
import recorder.videomaker.videosong.videoeditor.GllobalItem;
import recorder.videomaker.videosong.videoeditor.R;
import recorder.videomaker.videosong.videoeditor.phototovideo.RingtoneCutter.RingEditActivity;
import recorder.videomaker.videosong.videoeditor.phototovideo.stickerview.StickerImageView;
import recorder.videomaker.videosong.videoeditor.view.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerActivityTest extends AppTestSupport {

    /**
     * Kept from openMaker so a test can call pause().resume() on the same activity, as happens
     * when the ringtone editor returns to it.
     */
    private ActivityController<VideoMakerActivity> controller;

    @Before
    public void resetSharedState() {
        // Statics outlive one test's activity; without these resets, a preview position or picked
        // audio from an earlier test would reach the next one.
        GllobalItem.previewPosition = 0;
        VideoMakerActivity.audioPath = null;
    }

    /** Starts the maker as the launcher does, on images of the given colours. */
    private VideoMakerActivity openMaker(String... colours) throws Exception {
        // One Uri per colour, parsed from the image file's bare path and kept in the order given;
        // the activity takes them from the imagelist extra.
        ArrayList<Uri> images = new ArrayList<>();
        for (String colour : colours) {
            images.add(Uri.parse(makeImage(colour + ".jpg", colour).getPath()));
        }
        // setup() takes the activity through create, start and resume, so its views exist and are
        // shown when the test clicks them.
        controller = Robolectric.buildActivity(VideoMakerActivity.class,
                new Intent().putParcelableArrayListExtra("imagelist", images)).setup();
        return controller.get();
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due in
        // that time, such as delayed steps or long-press checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The colour, as r, g, b, of one pixel of the video's frame at the given second. */
    private int[] pixel(File video, double second, int x, int y) throws Exception {
        File raw = new File(mediaDir, "pixel.rgb");
        // Seeks to the second, takes one frame, crops a 2x2 block whose top-left corner is (x, y)
        // and writes it as raw rgb24: 12 bytes, three per pixel. The -y flag lets each call
        // overwrite pixel.rgb.
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1",
                "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] rgb = Files.readAllBytes(raw.toPath());
        // Only the top-left pixel is read; & 0xff turns Java's signed bytes into 0 to 255, so a
        // stored -56 reads as 200.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    @Test
    public void createVideoRendersTheImagesWithFilterAndFrame() throws Exception {
        VideoMakerActivity activity = openMaker("white", "gray", "black");
        // button3 is the per-image duration that the comment below counts as three seconds.
        activity.findViewById(R.id.imgTime).performClick();
        activity.findViewById(R.id.button3).performClick();
        activity.findViewById(R.id.imgFilter).performClick();
        ((HorizontalListView) activity.findViewById(R.id.GVFilter)).performItemClick(null, 2, 2);
        activity.findViewById(R.id.imgTheme).performClick();
        ((HorizontalListView) activity.findViewById(R.id.GVFrame)).performItemClick(null, 1, 1);

        activity.findViewById(R.id.forward).performClick();
        File video = sharedVideo(activity);
        // The name is P2V_ followed by eight digits, an underscore and six digits, as in
        // P2V_12345678_123456.mp4.
        assertTrue(video.getName().matches("P2V_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("640,640", probe(video, "v:0", "width,height"));
        // three images, the first of them written twice, three seconds each
        assertEquals(12.0, duration(video), 1.0);
        // At one second the first, white image shows. x 4 at y 320 is on the left edge, halfway
        // down the 640-pixel frame, so a red reading there comes from what was drawn over the
        // image. The array's text is the failure message.
        int[] edge = pixel(video, 1, 4, 320);
        assertTrue(java.util.Arrays.toString(edge), edge[0] > 180 && edge[1] < 110 && edge[2] < 110);
    }

    @Test
    public void draggingInTheOrderGridSwapsTheImages() throws Exception {
        VideoMakerActivity activity = openMaker("red", "green");
        // selectedImageUris is a static list, so the new order is checked on it directly rather
        // than through the views.
        String first = VideoMakerActivity.selectedImageUris.get(0).toString();
        activity.findViewById(R.id.imgEdit).performClick();
        // Runs what the edit click posted before the grid's cells are read.
        idle(100);
        GridView grid = activity.findViewById(R.id.DGVPosition);
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
        // Holds the press for a second, past the platform's 500 ms long-press timeout, before the
        // finger moves onto the second cell.
        idle(1000);
        touch(grid, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5);
        touch(grid, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5);

        // After the swap, the image that was first sits at index 1.
        assertEquals(first, VideoMakerActivity.selectedImageUris.get(1).toString());
        activity.findViewById(R.id.goback).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lllImagePosition).getVisibility());
    }

    @Test
    public void playShowsTheNextImage() throws Exception {
        VideoMakerActivity activity = openMaker("red", "green", "blue", "white");
        activity.findViewById(R.id.imgTime).performClick();
        // button1 is the duration that the comment below counts as one image a second.
        activity.findViewById(R.id.button1).performClick();
        // System.nanoTime measures wall-clock time, which the looper's idleFor does not advance;
        // the check below needs the wait to have really lasted.
        long start = System.nanoTime();
        activity.findViewById(R.id.imgPlay).performClick();
        // paused and played again within the second: one slideshow goes on, an image a second
        activity.findViewById(R.id.imgPlay).performClick();
        activity.findViewById(R.id.imgPlay).performClick();
        // previewPosition counts from 0, so 2 is the third image, reached after two steps.
        waitFor("the third image", () -> GllobalItem.previewPosition == 2);
        // Two one-second steps take at least 2 000 000 000 ns; the bound of 1 900 000 000 leaves
        // 100 ms of slack.
        assertTrue(System.nanoTime() - start >= 1_900_000_000L);
        activity.findViewById(R.id.imgPlay).performClick();
        // The fourth click pauses; frameAnimating is private and is read by reflection.
        assertFalse((boolean) ReflectionHelpers.getField(activity, "frameAnimating"));
    }

    @Test
    public void withoutAnFfmpegThatRunsTheDeviceIsNotSupported() throws Exception {
        // No file exists at this path, so the FFmpeg stub cannot start a process, loadBinary
        // reports failure and the activity shows its dialog while it is being created.
        System.setProperty("ffmpeg.path", new File(mediaDir, "no-ffmpeg").getPath());
        VideoMakerActivity activity = openMaker("red");
        // The latest dialog is the one the activity showed during setup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Device Not Supported", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted without moving the clock, which lets the activity
        // finish.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndAddImageCloseTheScreen() throws Exception {
        VideoMakerActivity activity = openMaker("red");
        // Picking a song sets the static audioPath, which back must clear.
        pickAudio(activity, makeAudio("song.mp3", 1));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertNull(VideoMakerActivity.audioPath);
        // A fresh activity is needed, since the first one is finishing.
        activity = openMaker("red");
        activity.findViewById(R.id.addimage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStickerIsAddedShowsItsControlsOnATapAndIsDeleted() throws Exception {
        VideoMakerActivity activity = openMaker("red");
        activity.findViewById(R.id.imgSticker).performClick();
        // iv_sticker3 picks the sticker set whose grid holds two items.
        activity.findViewById(R.id.iv_sticker3).performClick();
        GridView stickers = activity.findViewById(R.id.GVSticker_1);
        assertEquals(2, stickers.getAdapter().getCount());
        // Item 1 and then item 0 are added, so the sticker from item 1 sits second from last in
        // the frame and the one from item 0 sits last.
        stickers.performItemClick(null, 1, 1);
        stickers.performItemClick(null, 0, 0);

        // the first of two stickers is tapped: its controls show, the newer one's stay hidden
        FrameLayout frame = activity.findViewById(R.id.fram_layout);
        StickerImageView sticker = (StickerImageView) frame.getChildAt(frame.getChildCount() - 2);
        // A sticker's last child is its delete handle, which is hidden whenever its controls are.
        View deleteHandle = sticker.getChildAt(sticker.getChildCount() - 1);
        StickerImageView newer = (StickerImageView) frame.getChildAt(frame.getChildCount() - 1);
        // Tapping the frame outside any sticker hides every sticker's controls, so the handle
        // starts out hidden.
        frame.performClick();
        assertEquals(View.GONE, deleteHandle.getVisibility());
        // A down and an up at the same point, with no time between them, count as a tap on the
        // sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, deleteHandle.getVisibility());
        assertEquals(View.GONE, newer.getChildAt(newer.getChildCount() - 1).getVisibility());

        // Clicking the handle removes the sticker from the frame, so indexOfChild gives -1.
        deleteHandle.performClick();
        assertEquals(-1, frame.indexOfChild(sticker));
    }

    /**
     * Grants storage reading, answers the audio picker that btnAddAudio then opens, and gives the
     * screen that it starts next.
     */
    private Intent pickAudio(Activity activity, File audio) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnAddAudio).performClick();
        answerPicker(activity, picked(audio));
        // getNextStartedActivity also takes the intent off the shadow's queue, so a later call
        // sees only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves seconds 1 to 3 of the picked audio in the ringtone editor, as cut.mp3. */
    private static File cut(Intent ringEdit) throws Exception {
        RingEditActivity editor = Robolectric.buildActivity(RingEditActivity.class, ringEdit).setup().get();
        ((SeekBar) editor.findViewById(R.id.ringStart)).setProgress(1000);
        ((SeekBar) editor.findViewById(R.id.ringEnd)).setProgress(3000);
        editor.findViewById(R.id.ringSave).performClick();
        // Saving first asks for a name in a dialog; the text typed there, cut, becomes the file
        // name.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.fileName)).setText("cut");
        nameDialog.findViewById(R.id.fileSave).performClick();
        // Waits until the editor finishes, which is the sign that the save is done.
        waitFor("the cut", editor::isFinishing);
        // The cut is expected at this fixed path, named after the text typed above.
        return new File("/sdcard/media/audio/ringtones/cut.mp3");
    }

    @Test
    public void musicIsCutInTheRingtoneEditorPlayedRemovedAndEncoded() throws Exception {
        VideoMakerActivity activity = openMaker("red", "blue");
        activity.findViewById(R.id.imgMusic).performClick();
        // A five-second song, so a two-second cut is easy to tell apart from it.
        File song = makeAudio("song.mp3", 5);
        Intent ringEdit = pickAudio(activity, song);
        // Picking alone already sets audioPath to the whole song.
        assertEquals(song.getPath(), VideoMakerActivity.audioPath);

        File cut = cut(ringEdit);
        // Seconds become rounded milliseconds, so 2.0 s gives 2000; the check allows 150 ms of
        // slack.
        int cutMillis = (int) Math.round(duration(cut) * 1000);
        assertEquals(2000, cutMillis, 150);
        // Robolectric's MediaPlayer shadow cannot open a data source it has no media info for.
        // Registering the cut's length lets the activity load it, and the seek bar gets that
        // length as its max.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut.getPath()), new ShadowMediaPlayer.MediaInfo(cutMillis, 0));
        // Pausing and resuming replays the return from the ringtone editor, which is when the
        // activity takes up the saved cut.
        controller.pause().resume();
        assertEquals("cut.mp3", ((TextView) activity.findViewById(R.id.audiopathtitle)).getText().toString());
        assertEquals(cutMillis, ((SeekBar) activity.findViewById(R.id.seekAudio)).getMax());

        activity.findViewById(R.id.imgPlayAudio).performClick();
        // Playing the music also starts the frame animation; the next click toggles playback off
        // again.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "audioPlayerMedia")).isPlaying());
        assertTrue((boolean) ReflectionHelpers.getField(activity, "frameAnimating"));
        activity.findViewById(R.id.imgPlayAudio).performClick();

        // With music already set, btnAddAudio removes it instead of opening the picker.
        activity.findViewById(R.id.btnAddAudio).performClick();
        assertNull(VideoMakerActivity.audioPath);

        // cut again and made into the video: the video has the cut, not the whole song
        cut(pickAudio(activity, song));
        controller.pause().resume();
        activity.findViewById(R.id.forward).performClick();
        // The audio stream lasts about two seconds, not the song's five.
        assertEquals(2.0, Double.parseDouble(probe(sharedVideo(activity), "a:0", "duration")), 0.2);
        cut.delete();
    }

    @Test
    public void musicLeftUnsavedOrUnplayableIsNotTaken() throws Exception {
        VideoMakerActivity activity = openMaker("red");
        File song = makeAudio("song.mp3", 5);
        // Backing out of the editor without saving leaves no cut for the resume to take.
        Robolectric.buildActivity(RingEditActivity.class, pickAudio(activity, song)).setup().get().onBackPressed();
        controller.pause().resume();
        assertNull(VideoMakerActivity.audioPath);
        activity.findViewById(R.id.forward).performClick();
        // An empty codec name means the video has no audio stream.
        assertTrue(probe(sharedVideo(activity), "a:0", "codec_name").isEmpty());

        // a cut that the player cannot open
        File cut = cut(pickAudio(activity, song));
        controller.pause().resume();
        assertEquals("Music load failed...Try Agian !!", ShadowToast.getTextOfLatestToast());
        assertNull(VideoMakerActivity.audioPath);
        cut.delete();
    }
}
