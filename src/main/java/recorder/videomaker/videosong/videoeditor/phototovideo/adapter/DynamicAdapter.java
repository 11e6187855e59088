/*
 * Backs the reorderable image grid. ArrayAdapter keeps the given list itself, so swaps made on the
 * caller's list show after notifyDataSetChanged, which DynamicGridView calls after each drag step.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The picked images as square thumbnails, the given number to a row, in the order of the list
 * that it shares with its caller.
 */
public class DynamicAdapter extends ArrayAdapter<Uri> {

    private final int columns;

    public DynamicAdapter(Context context, ArrayList<Uri> images, int columns) {
        // The list is kept, not copied, unlike in BackgroundImage_Adapter.
        super(context, 0, images);
        this.columns = columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        // The cell side is the parent's width divided by columns, for example 1080 / 3 = 360
        // pixels. Integer division drops any remainder.
        int size = parent.getWidth() / columns;
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageURI(getItem(position));
        return imageView;
    }
}
