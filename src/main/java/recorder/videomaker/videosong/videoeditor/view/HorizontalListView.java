/*
 * A Gallery with nothing changed; all of its behavior, taps included, comes from Gallery.
 */
package recorder.videomaker.videosong.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A row of adapter items that scrolls sideways and reports a tap on an item.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
