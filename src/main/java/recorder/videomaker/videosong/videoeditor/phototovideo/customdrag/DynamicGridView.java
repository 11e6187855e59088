/*
 * Reorders grid items by drag. A caller enters edit mode with startEditMode for the held cell.
 * After that, each move over a different cell reports the old and new positions to the listener
 * and redraws the grid, and lifting the finger leaves edit mode. The listener must reorder the
 * adapter's data itself; the grid only tracks where the dragged item now sits.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.customdrag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A grid whose items can be reordered: in edit mode, dragging the held item over another cell
 * reports both positions to the drag listener and shows the adapter's new order.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private boolean editMode;
    /**
     * Where the dragged item is now; INVALID_POSITION outside edit mode.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode the grid scrolls and takes clicks as usual.
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    int from = dragPosition;
                    // The dragged item is now at the target, so dragging from 2 across 3 and then
                    // 4 reports (2, 3) and then (3, 4).
                    dragPosition = target;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(from, target);
                    }
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopEditMode();
                break;
        }
        // All edit-mode events are consumed, so the grid does not scroll while dragging.
        return true;
    }
}
