/*
 * Lets the user pick a crop rectangle over an image. onSizeChanged resets the rectangle to the
 * full view, a touch-down chooses which edges a drag moves, and moveEdges shifts them within the
 * view and above a minimum size. onDraw darkens everything outside the rectangle. The rectangle
 * lives in static fields, so every instance shares one rectangle, and the saving code reads
 * whichever view set it last.
 */
package recorder.videomaker.videosong.videoeditor.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image with a crop rectangle over it, the whole image to begin with. Dragging near an edge or
 * a corner moves those edges, dragging inside moves the whole rectangle. The edges, in the view's
 * pixels, are kept in the static fields that the editor reads when it saves.
 */
public class CropImageView extends ImageView {

    /**
     * The edges are in view pixels: left and top are at least 0, and right and bottom are at most
     * the view's width and height. Any resize resets them.
     */
    public static float leftEdge, topEdge, rightEdge, bottomEdge;

    private final float touchReach;
    private final float minSize;
    private final Paint paint = new Paint();
    private boolean fixedAspectRatio;
    /**
     * Height divided by width, taken at each touch-down; it is applied only when fixedAspectRatio
     * is true.
     */
    private float aspectRatio = 1;
    private boolean moveLeft, moveTop, moveRight, moveBottom;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A touch within 24 dp of an edge grabs it, which is 48 pixels at density 2. The rectangle
        // cannot shrink below twice that on a side, 96 pixels.
        touchReach = 24 * getResources().getDisplayMetrics().density;
        minSize = 2 * touchReach;
        paint.setStrokeWidth(2);
    }

    /**
     * With true, the rectangle keeps the proportion it has when a drag starts.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftEdge = 0;
        topEdge = 0;
        rightEdge = w;
        bottomEdge = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Four bands above, below, left and right of the rectangle get a half-transparent black,
        // and then the white outline is drawn on top.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), topEdge, paint);
        canvas.drawRect(0, bottomEdge, getWidth(), getHeight(), paint);
        canvas.drawRect(0, topEdge, leftEdge, bottomEdge, paint);
        canvas.drawRect(rightEdge, topEdge, getWidth(), bottomEdge, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(leftEdge, topEdge, rightEdge, bottomEdge, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Left wins over right, and top over bottom, when both are within reach, as on a
                // rectangle narrower than two reaches. A touch near one vertical and one
                // horizontal edge grabs a corner.
                moveLeft = Math.abs(x - leftEdge) < touchReach;
                moveRight = !moveLeft && Math.abs(x - rightEdge) < touchReach;
                moveTop = Math.abs(y - topEdge) < touchReach;
                moveBottom = !moveTop && Math.abs(y - bottomEdge) < touchReach;
                if (!moveLeft && !moveRight && !moveTop && !moveBottom) {
                    // inside the rectangle: it moves whole
                    moveLeft = moveRight = moveTop = moveBottom = true;
                }
                // For a 200 by 100 rectangle this gives 0.5.
                aspectRatio = (bottomEdge - topEdge) / (rightEdge - leftEdge);
                break;
            case MotionEvent.ACTION_MOVE:
                moveEdges(x - lastX, y - lastY);
                invalidate();
                break;
        }
        // Saved on every event, including the down, so the first move's delta runs from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveEdges(float dx, float dy) {
        if (moveLeft && moveRight) {
            // Whole moves are clamped to the view: with left 30 and right 280 on a 300-wide view,
            // a dx of +50 becomes +20.
            dx = Math.max(-leftEdge, Math.min(getWidth() - rightEdge, dx));
            leftEdge += dx;
            rightEdge += dx;
        } else if (moveLeft) {
            // A single edge stays within the view and at least minSize from the opposite edge.
            // With left 10, right 200, minSize 96 and dx -30, this gives max(0, min(104, -20)) =
            // 0.
            leftEdge = Math.max(0, Math.min(rightEdge - minSize, leftEdge + dx));
        } else if (moveRight) {
            rightEdge = Math.min(getWidth(), Math.max(leftEdge + minSize, rightEdge + dx));
        }
        if (moveTop && moveBottom) {
            dy = Math.max(-topEdge, Math.min(getHeight() - bottomEdge, dy));
            topEdge += dy;
            bottomEdge += dy;
        } else if (moveTop) {
            topEdge = Math.max(0, Math.min(bottomEdge - minSize, topEdge + dy));
        } else if (moveBottom) {
            bottomEdge = Math.min(getHeight(), Math.max(topEdge + minSize, bottomEdge + dy));
        }
        if (fixedAspectRatio) {
            // With a fixed ratio, the bottom is derived from the new width and any vertical drag
            // is overridden. A 150-wide rectangle at ratio 0.5 gets bottom = top + 75, capped at
            // the view's height.
            bottomEdge = Math.min(getHeight(), topEdge + (rightEdge - leftEdge) * aspectRatio);
        }
    }
}
