/*
 * Shows each Model's thumbnail as a square image for a Gallery-based row.
 */
package recorder.videomaker.videosong.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The choices' thumbnails, one a row item.
 */
@SuppressWarnings("deprecation")
public class BackgroundImage_Adapter extends ArrayAdapter<Model> {

    public BackgroundImage_Adapter(Context context, ArrayList<? extends Model> models) {
        // The given list is copied into a new list of Model, which lets lists of Model subclasses
        // be passed in. Later changes to the caller's list are not seen.
        super(context, 0, new ArrayList<Model>(models));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        // The side is 64 density-independent pixels, for example 128 pixels at density 2. The cell
        // uses Gallery layout params, so its parent should be a Gallery.
        int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(getItem(position).getThumbnailId());
        return imageView;
    }
}
