// Stand-in for the ffmpeg wrapper library's load callbacks (not served).
package defult;

public interface FfmpegLoadListener {
    void onLoadFailure();

    void onLoadSuccess();
}
