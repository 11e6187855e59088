/*
 * Pairs two drawable resource ids, one for the list thumbnail and one for the image that is
 * applied; both are fixed at construction.
 */
package recorder.videomaker.videosong.videoeditor.adapter;

/**
 * A background choice: the thumbnail shown in the list and the image put behind the video.
 */
public class Model {

    private final int thumbnailId;
    private final int drawableId;

    public Model(int thumbnailId, int drawableId) {
        this.thumbnailId = thumbnailId;
        this.drawableId = drawableId;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
