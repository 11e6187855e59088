/*
 * Reports playback progress; ProgressBarView reads percent on a 0 to 100 scale.
 */
package recorder.videomaker.videosong.videoeditor.interfaces;

public interface OnProgressVideoListener {
    void onProgressUpdate(int currentPosition, int duration, float percent);
}
