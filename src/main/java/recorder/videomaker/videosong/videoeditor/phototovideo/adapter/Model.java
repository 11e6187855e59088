/*
 * Reuses the background choice's two ids for filters and frames, calling the applied resource
 * resId.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.adapter;

/**
 * A filter or frame choice: the thumbnail shown in the list and the overlay put on the images.
 */
public class Model extends recorder.videomaker.videosong.videoeditor.adapter.Model {

    public Model(int thumbnailId, int resId) {
        super(thumbnailId, resId);
    }

    /**
     * Returns the same value as getDrawableId.
     */
    public int getResId() {
        return getDrawableId();
    }
}
