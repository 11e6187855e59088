/*
 * Lets the user pick a start and an end in an audio file with two seek bars, then saves that span
 * as an mp3 through ffmpeg. The save button opens FileSaveDialog, which calls saveRingtone with
 * the typed name. On success the name is published in FileSaveDialog.savedFileName and the screen
 * closes, while leaving with Back clears VideoMakerActivity.audioPath. The source path must be set
 * in VideoMakerActivity.audioPath before this screen starts.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.RingtoneCutter;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.Locale;

import recorder.videomaker.videosong.videoeditor.R;
import recorder.videomaker.videosong.videoeditor.phototovideo.VideoMakerActivity;
import recorder.videomaker.videosong.videoeditor.utils.TrimVideoUtils;

/**
 * Cuts the part of VideoMakerActivity.audioPath between the start and end bars (the whole file to
 * begin with) into an mp3 in the ringtones folder, under the name that FileSaveDialog asks for.
 */
public class RingEditActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar startBar, endBar;
    private TextView timesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ring_edit);
        ((TextView) findViewById(R.id.ringName)).setText(new File(VideoMakerActivity.audioPath).getName());
        timesView = (TextView) findViewById(R.id.ringTimes);
        startBar = (SeekBar) findViewById(R.id.ringStart);
        endBar = (SeekBar) findViewById(R.id.ringEnd);
        // If the duration can't be read, a toast shows and both bars get a maximum of 0, so only
        // an empty span can be picked.
        int duration = 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(VideoMakerActivity.audioPath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Toast.makeText(this, "File not supported", Toast.LENGTH_SHORT).show();
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end bar starts at the full duration, so the first span is the whole file.
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ringSave).setOnClickListener(this);
        showTimes();
    }

    private void showTimes() {
        timesView.setText(TrimVideoUtils.formatTime(startBar.getProgress()) + " - " + TrimVideoUtils.formatTime(endBar.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start stays at or before the end.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            startBar.setProgress(endBar.getProgress());
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            endBar.setProgress(startBar.getProgress());
        }
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Left without saving: the picked audio is not taken, as nothing was loaded from it.
     */
    @Override
    public void onBackPressed() {
        VideoMakerActivity.audioPath = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The dialog calls back saveRingtone, and nothing is saved until its button is pressed.
        new FileSaveDialog(this).show();
    }

    /**
     * Writes the chosen part as <name>.mp3 where VideoMakerActivity looks for it, then closes.
     */
    void saveRingtone(final String name) {
        // The folder is created if it is absent. A file of the same name is overwritten, since the
        // command passes -y.
        File folder = new File("/sdcard/media/audio/ringtones/");
        folder.mkdirs();
        String output = new File(folder, name + ".mp3").getAbsolutePath();
        // -ss before -i seeks the input to the start, -t gives the length, -vn drops any video
        // stream and libmp3lame encodes mp3. A start of 5000 ms and an end of 12500 ms give -ss
        // 5.000 -t 7.500.
        String[] command = {"-y", "-ss", seconds(startBar.getProgress()), "-t", seconds(endBar.getProgress() - startBar.getProgress()),
                "-i", VideoMakerActivity.audioPath, "-vn", "-acodec", "libmp3lame", output};
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    Toast.makeText(RingEditActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    // Set only after ffmpeg succeeds, so VideoMakerActivity sees a name only for a
                    // file that was written.
                    FileSaveDialog.savedFileName = name;
                    finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    private static String seconds(int millis) {
        // Locale.US keeps the decimal separator a dot for ffmpeg; 1500 ms gives 1.500.
        return String.format(Locale.US, "%.3f", millis / 1000f);
    }
}
