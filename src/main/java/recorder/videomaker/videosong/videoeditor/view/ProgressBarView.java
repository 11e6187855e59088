/*
 * Draws playback progress between the selected range's start and end. Range-bar moves update the
 * start or end, video progress updates the position, and each change redraws. All values are
 * percentages, 0 to 100, of the view's width.
 */
package recorder.videomaker.videosong.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import recorder.videomaker.videosong.videoeditor.R;
import recorder.videomaker.videosong.videoeditor.interfaces.OnProgressVideoListener;
import recorder.videomaker.videosong.videoeditor.interfaces.OnRangeSeekBarListener;

/**
 * Under the timeline: a bar from the selection's start to the playback position, drawn in
 * percentages of the same scale as the range bar.
 */
public class ProgressBarView extends View implements OnRangeSeekBarListener, OnProgressVideoListener {

    private final Paint paint = new Paint();
    /**
     * Start and end begin at the full range, 0 and 100.
     */
    private float start = 0;
    private float end = 100;
    private float position = 0;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 1000, start 20, end 80 and position 50, this draws from 200 to 500 pixels. A
        // position of 90 stops at 800, and a position at or before the start draws nothing.
        float shown = Math.min(position, end);
        if (shown > start) {
            canvas.drawRect(getWidth() * start / 100, 0, getWidth() * shown / 100, getHeight(), paint);
        }
    }

    @Override
    public void onProgressUpdate(int currentPosition, int duration, float percent) {
        // Only the percent is used; the time values are not read.
        position = percent;
        invalidate();
    }

    @Override
    public void onRangeStart(RangeSeekBarView view, int index, float value) {
    }

    @Override
    public void onRangeChanged(RangeSeekBarView view, int index, float value) {
        // Index 0 is the start thumb, and any other index is taken as the end.
        if (index == 0) {
            start = value;
        } else {
            end = value;
        }
        invalidate();
    }

    @Override
    public void onRangeEnd(RangeSeekBarView view, int index, float value) {
    }

    @Override
    public void onRangeReleased(RangeSeekBarView view, int index, float value) {
    }
}
