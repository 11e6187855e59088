/*
 * Shows filter and frame thumbnails with the background adapter's 64 dp Gallery cells, unchanged.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.adapter;

import android.content.Context;

import java.util.ArrayList;

import recorder.videomaker.videosong.videoeditor.adapter.BackgroundImage_Adapter;

/**
 * The filter or frame choices' thumbnails, one a row item.
 */
public class Theme1_Adapter extends BackgroundImage_Adapter {

    public Theme1_Adapter(Context context, ArrayList<Model> models) {
        super(context, models);
    }
}
