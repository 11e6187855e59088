// Stand-in for the ffmpeg wrapper library's run callbacks (not served).
package defult;

public interface FfmpegExecuteListener {
    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
