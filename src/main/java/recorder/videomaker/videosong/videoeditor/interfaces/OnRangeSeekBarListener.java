/*
 * Lets views follow the range bar's thumbs. ProgressBarView acts only on onRangeChanged and leaves
 * the other three empty.
 */
package recorder.videomaker.videosong.videoeditor.interfaces;

import recorder.videomaker.videosong.videoeditor.view.RangeSeekBarView;

/**
 * Told of a thumb's moves on the range bar: its index (0 start, 1 end) and its place as a
 * percentage of the bar.
 */
public interface OnRangeSeekBarListener {
    void onRangeStart(RangeSeekBarView view, int index, float value);

    /**
     * Called as a thumb moves; ProgressBarView stores the value as its start or end.
     */
    void onRangeChanged(RangeSeekBarView view, int index, float value);

    void onRangeEnd(RangeSeekBarView view, int index, float value);

    void onRangeReleased(RangeSeekBarView view, int index, float value);
}
