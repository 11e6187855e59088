package recorder.videomaker.videosong.videoeditor.phototovideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The picked images as square thumbnails, the given number to a row, in the list's order.
 */
public class DynamicAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Uri> images;
    private final int columns;

    public DynamicAdapter(Context context, ArrayList<Uri> images, int columns) {
        this.context = context;
        this.images = images;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        int size = parent.getWidth() / columns;
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageURI(images.get(position));
        return imageView;
    }
}
