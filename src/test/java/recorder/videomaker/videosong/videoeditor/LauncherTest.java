/*
 * Checks the launcher's two buttons. Each one opens a picker, the picker is answered with media
 * store Uris, and the test checks the screen that opens with the path or paths the launcher
 * resolved. The edit and photo screens are then built from those intents and checked to stay open
 * with their content shown.
 */
package recorder.videomaker.videosong.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import recorder.videomaker.videosong.videoeditor.phototovideo.VideoMakerActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

    /** Picks through the launcher's button and gives the screen that the answer opens. */
    private Intent pick(int button, Intent answer) {
        // A new MainActivity per call, so each pick starts from an empty list of started screens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        answerPicker(main, answer);
        // Takes the screen that the picker's answer opened.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void editVideoOpensTheEditorOnThePickedVideo() throws Exception {
        File video = makeVideo("clip.mp4", 2, true);
        Intent editor = pick(R.id.btnEditVideo, picked(video));
        // The launcher turns the content Uri back into the file's path through the media provider.
        assertEquals(video.getPath(), editor.getStringExtra("edit_video"));

        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, editor).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.textSize)).getText().toString().endsWith("KB"));
    }

    @Test
    public void photoToVideoOpensTheMakerOnThePickedImages() throws Exception {
        File first = makeImage("a.jpg", "red");
        File second = makeImage("b.jpg", "blue");
        Intent answer = new Intent();
        // A multi-choice answer: two items in ClipData instead of one Uri in the data field.
        answer.setClipData(ClipData.newRawUri(null, picked(first).getData()));
        answer.getClipData().addItem(new ClipData.Item(picked(second).getData()));
        Intent maker = pick(R.id.btnPhotoToVideo, answer);

        ArrayList<Uri> images = maker.getParcelableArrayListExtra("imagelist");
        // The maker receives each image as a Uri whose string is the file's path.
        assertEquals(first.getPath(), images.get(0).toString());
        assertEquals(second.getPath(), images.get(1).toString());
        VideoMakerActivity activity = Robolectric.buildActivity(VideoMakerActivity.class, maker).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.imgPreview).isShown());
    }
}
