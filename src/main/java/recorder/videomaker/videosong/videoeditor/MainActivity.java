/*
 * Starts the app's two flows. A tap opens the system picker for one video or for several images.
 * The picked result is turned into file paths and handed on: a video path goes to
 * EditVideoActivity under edit_video, and a list of image paths goes to VideoMakerActivity under
 * imagelist. Nothing happens when the picker is cancelled.
 */
package recorder.videomaker.videosong.videoeditor;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

import recorder.videomaker.videosong.videoeditor.phototovideo.VideoMakerActivity;
import recorder.videomaker.videosong.videoeditor.utils.FileUtils;

/**
 * The start: pick a video to edit, or pick images to make a video of.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The request codes let onActivityResult tell which picker answered.
     */
    private static final int PICK_VIDEO = 1;
    private static final int PICK_IMAGES = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnEditVideo).setOnClickListener(this);
        findViewById(R.id.btnPhotoToVideo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditVideo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
                break;
            case R.id.btnPhotoToVideo:
                // Allows several images to be picked; pickers that honor this return them as clip
                // data.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_IMAGES);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here, so data is never read in that case.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_VIDEO) {
            startActivity(new Intent(this, EditVideoActivity.class)
                    .putExtra("edit_video", FileUtils.getRealPathFromUri(this, data.getData())));
        } else if (requestCode == PICK_IMAGES) {
            // The maker reads each image's Uri back as its file path.
            ArrayList<Uri> images = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // One picked image comes back in getData with no clip data. Several come back as clip
            // data items, and each is turned into a path in the clip data's order.
            if (clipData == null) {
                images.add(Uri.parse(FileUtils.getRealPathFromUri(this, data.getData())));
            } else {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    images.add(Uri.parse(FileUtils.getRealPathFromUri(this, clipData.getItemAt(i).getUri())));
                }
            }
            startActivity(new Intent(this, VideoMakerActivity.class).putParcelableArrayListExtra("imagelist", images));
        }
    }
}
