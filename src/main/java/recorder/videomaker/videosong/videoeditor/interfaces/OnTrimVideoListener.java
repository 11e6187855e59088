/*
 * Callback for a trim's result: the output Uri, or an error message.
 */
package recorder.videomaker.videosong.videoeditor.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimSuccess(Uri uri);

    void onTrimError(String message);
}
