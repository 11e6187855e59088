/*
 * Callback telling a listener that the video is ready.
 */
package recorder.videomaker.videosong.videoeditor.interfaces;

public interface OnK4LVideoListener {
    void onVideoReady();
}
