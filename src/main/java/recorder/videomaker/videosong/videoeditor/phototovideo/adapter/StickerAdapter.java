/*
 * Lists sticker drawable ids for a grid, each shown in a 64 dp square cell.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One sticker set's drawables, one a grid cell.
 */
public class StickerAdapter extends ArrayAdapter<Integer> {

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        // The given list is kept, not copied.
        super(context, 0, stickers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        // 64 dp is 128 pixels at density 2. The default FIT_CENTER scaling applies here, unlike
        // the FIT_XY background thumbnails.
        int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setImageResource(getItem(position));
        return imageView;
    }
}
