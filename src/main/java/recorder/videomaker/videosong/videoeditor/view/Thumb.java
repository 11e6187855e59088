/*
 * Holds one range-bar thumb's position and pixel width, which RangeSeekBarView reads and changes
 * directly.
 */
package recorder.videomaker.videosong.videoeditor.view;

/**
 * One of the range bar's two thumbs: index 0 the start, 1 the end, placed as a percentage of the
 * bar.
 */
public class Thumb {

    final int index;
    float value;
    private final int width;

    Thumb(int index, float value, int width) {
        this.index = index;
        this.value = value;
        this.width = width;
    }

    /**
     * Half the thumb's width in pixels: the bar's scale starts and ends this far inside its edges.
     */
    public int getOffset() {
        // Integer division rounds down, so a 17 px thumb has offset 8.
        return width / 2;
    }
}
