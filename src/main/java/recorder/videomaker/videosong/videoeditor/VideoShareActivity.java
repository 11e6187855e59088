/*
 * Plays the video file named in video_path with standard playback controls as soon as the screen
 * opens. The share button sends that same file to an app the user picks from a chooser.
 */
package recorder.videomaker.videosong.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;


/**
 * Shows a saved video (extra video_path) and shares it with other apps.
 */
public class VideoShareActivity extends AppCompatActivity implements View.OnClickListener {

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        videoPath = getIntent().getStringExtra("video_path");
        VideoView videoView = (VideoView) findViewById(R.id.videoShare);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);
        videoView.start();
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The file is shared through a content Uri from FileProvider, whose authority is the
        // package name plus .fileprovider. A provider with that authority must cover the file's
        // folder.
        Uri video = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
        // The read-permission flag lets the receiving app open the content Uri.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, video)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
