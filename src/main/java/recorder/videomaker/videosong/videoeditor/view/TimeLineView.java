/*
 * Fills the view with a strip of square video frames whose side is the view's height. Frames are
 * pulled with MediaMetadataRetriever whenever the video or the view's size changes, kept as scaled
 * bitmaps, and drawn left to right. Nothing is drawn until both a video and a nonzero height are
 * known.
 */
package recorder.videomaker.videosong.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Square frames of the video side by side along the view's width, taken at even steps through
 * the video. A frame that can't be had leaves its place empty.
 */
public class TimeLineView extends View {

    private Uri videoUri;
    private final List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    private void loadFrames() {
        frames.clear();
        int size = getHeight();
        // Before layout the height is 0, so a video set early gets its frames on the following
        // size change.
        if (videoUri == null || size == 0) {
            return;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(getContext(), videoUri);
            // Duration metadata is in milliseconds; getFrameAtTime takes microseconds.
            long micros = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            // Rounds up so the strip reaches the right edge: width 1000 and height 120 give 9
            // frames, the last one clipped.
            int count = (getWidth() + size - 1) / size;
            for (int i = 0; i < count; i++) {
                // Frame i is taken at i/count of the duration, so the first is at 0 and none falls
                // at the very end.
                Bitmap frame = retriever.getFrameAtTime(micros * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                frames.add(frame == null ? null : Bitmap.createScaledBitmap(frame, size, size, false));
            }
        } catch (Exception e) {
            // no frames to show
        }
        // Runs on the failure path too, so frames added before an exception are still drawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i) != null) {
                canvas.drawBitmap(frames.get(i), i * getHeight(), 0, null);
            }
        }
    }
}
