/*
 * Draws and drives a two-thumb range selector. Each thumb holds a value from 0 to 100, which is
 * mapped to pixels across the view's width, inset by half a thumb on each side, and the areas
 * outside the selection are shaded. A touch picks the nearer thumb. Moves clamp that thumb between
 * the bar's ends and the other thumb. Each step is reported to the registered listeners in order:
 * start, then changes, then end and release.
 */
package recorder.videomaker.videosong.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import recorder.videomaker.videosong.videoeditor.interfaces.OnRangeSeekBarListener;

/**
 * The selection over the timeline: two thumbs that the user drags, reported to the listeners as
 * percentages of the bar.
 */
public class RangeSeekBarView extends View {

    /**
     * Always two entries, index 0 the start and 1 the end; the methods below read them by
     * position.
     */
    private final List<Thumb> thumbs = new ArrayList<>();
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint();
    /**
     * The thumb held by the current gesture, null between gestures; moves and releases with no
     * thumb held do nothing.
     */
    private Thumb dragged;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thumbs are 16 dp wide, turned into pixels by screen density: at density 2 each is 32 px,
        // so the offset is 16.
        int width = (int) (16 * getResources().getDisplayMetrics().density);
        thumbs.add(new Thumb(0, 0, width));
        thumbs.add(new Thumb(1, 100, width));
    }

    /**
     * Gives the live list, so callers read and change the view's own thumbs.
     */
    public List<Thumb> getThumbs() {
        return thumbs;
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * Sets the value without redrawing or telling listeners; refresh must follow for it to show.
     */
    public void setThumbValue(int index, float value) {
        thumbs.get(index).value = value;
    }

    public void refresh() {
        invalidate();
    }

    private float scale() {
        // Pixels per 100 percent, using the start thumb's offset for both ends: a 216 px view with
        // 16 px thumbs gives 200.
        return getWidth() - 2 * thumbs.get(0).getOffset();
    }

    private float centre(Thumb thumb) {
        // Pixel centre of a thumb: with offset 8 and scale 200, a value of 25 lands at 8 + 50 =
        // 58.
        return thumb.getOffset() + thumb.value * scale() / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = centre(thumbs.get(0));
        float end = centre(thumbs.get(1));
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, start, getHeight(), paint);
        canvas.drawRect(end, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        for (Thumb thumb : thumbs) {
            float x = centre(thumb);
            canvas.drawRect(x - thumb.getOffset(), 0, x + thumb.getOffset(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Thumb start = thumbs.get(0);
                Thumb end = thumbs.get(1);
                // Ties go to the start thumb, so when both sit at the same place the start one is
                // taken.
                dragged = Math.abs(x - centre(start)) <= Math.abs(x - centre(end)) ? start : end;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onRangeStart(this, dragged.index, dragged.value);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null) {
                    break;
                }
                // The start thumb stays left of the end thumb, and both stay on the bar.
                float low = dragged.index == 0 ? 0 : thumbs.get(0).value;
                float high = dragged.index == 0 ? thumbs.get(1).value : 100;
                // Inverse of centre: x = 108 with offset 8 and scale 200 gives 50, before
                // clamping.
                float value = (x - dragged.getOffset()) * 100 / scale();
                dragged.value = Math.max(low, Math.min(high, value));
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onRangeChanged(this, dragged.index, dragged.value);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == null) {
                    break;
                }
                // Each listener gets both end calls before the next listener is told.
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onRangeEnd(this, dragged.index, dragged.value);
                    listener.onRangeReleased(this, dragged.index, dragged.value);
                }
                dragged = null;
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
