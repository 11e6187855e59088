/*
 * A sticker whose content is a plain ImageView set from a drawable resource.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.stickerview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A sticker that shows a drawable.
 */
public class StickerImageView extends StickerView {

    private ImageView imageView;

    public StickerImageView(Context context, OnTouchSticker touchListener) {
        super(context, touchListener);
    }

    @Override
    protected View getMainView() {
        // StickerView's constructor calls this before this class's fields are initialized, so the
        // view is made here. Because the field has no initializer, the value set then is kept.
        if (imageView == null) {
            imageView = new ImageView(getContext());
        }
        return imageView;
    }

    public void setImageResource(int resId) {
        // Works only after construction, once getMainView has created the view.
        imageView.setImageResource(resId);
    }
}
