/*
 * Helpers for the screen width and for turning a picked media Uri into a file path.
 */
package recorder.videomaker.videosong.videoeditor.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The screen's width in pixels.
     */
    public static int getScreenSize() {
        // Read from the system's display metrics, not from a context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The file path of a picked media item, read from the media store's data column.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.MediaColumns.DATA};
        // Calling loadInBackground directly runs the query on the calling thread.
        Cursor cursor = new CursorLoader(context, contentUri, proj, null, null, null).loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // Only the first row is read; the Uri should name one item whose data column holds a path.
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }
}
