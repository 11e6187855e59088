/*
 * Maps an integer seek bar onto a linear speed scale.
 */
package recorder.videomaker.videosong.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose progress stands for a speed from 0.5 to 2.0, the range of ffmpeg's atempo.
 */
public class FloatSeekBar extends SeekBar {

    private static final float MIN_VALUE = 0.5f;
    private static final float MAX_VALUE = 2.0f;

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getValue() {
        // Linear in progress: progress 50 of max 100 gives 0.5 + 1.5 × 0.5 = 1.25, 0 gives 0.5,
        // and max gives 2.0.
        return MIN_VALUE + (MAX_VALUE - MIN_VALUE) * getProgress() / getMax();
    }
}
