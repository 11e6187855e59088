/*
 * Builds a draggable sticker. The subclass supplies the content through getMainView; it is shown
 * inset by half a handle, with a white border on the same bounds and a delete handle in the
 * top-end corner. A touch is reported to the listener and moves the sticker by translation once it
 * passes the touch slop, and a touch that never moved becomes a click. The handle removes the
 * sticker from its parent.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker on the slideshow: its content with a border and a delete handle around it. A touch
 * tells the listener, a drag moves the sticker, and a tap counts as a click.
 */
public abstract class StickerView extends FrameLayout {

    public interface OnTouchSticker {
        void onStickerTouched();
    }

    private final OnTouchSticker touchListener;
    private final View border;
    private final ImageView deleteHandle;
    private float lastX, lastY;
    private boolean moved;

    public StickerView(Context context, OnTouchSticker touchListener) {
        super(context);
        this.touchListener = touchListener;
        // At density 2 the sticker is 240 pixels square and the handle is 48. Content and border
        // therefore sit 24 pixels in from each side, and the handle's corner overlaps the
        // border's.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        int handle = size / 5;
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        LayoutParams content = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        // getMainView runs during this constructor, before subclass fields are set up.
        addView(getMainView(), content);
        border = new View(context);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(2, Color.WHITE);
        border.setBackground(outline);
        addView(border, content);
        deleteHandle = new ImageView(context);
        deleteHandle.setImageResource(android.R.drawable.ic_delete);
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });
        addView(deleteHandle, new LayoutParams(handle, handle, Gravity.TOP | Gravity.END));
    }

    protected abstract View getMainView();

    public void setControlItemsHidden(boolean hidden) {
        // GONE hides the border and the handle and leaves the content shown.
        int visibility = hidden ? View.GONE : View.VISIBLE;
        border.setVisibility(visibility);
        deleteHandle.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchListener.onStickerTouched();
                // Raw screen coordinates are used, since the view's own coordinates shift as it is
                // translated.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // Until the finger passes the touch slop the last point is not updated, so small
                // moves add up. Once the sticker has moved, every move is applied.
                if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop counts as a tap.
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Every touch is consumed, so the sticker keeps getting the rest of its gesture.
        return true;
    }
}
