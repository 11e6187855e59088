// Stand-in for the ffmpeg wrapper library (com.writingminds:FFmpegAndroid). That library is served,
// but the ffmpeg it carries is built for Android devices and cannot run on this host. This one hands
// every command to the machine's ffmpeg program (system property "ffmpeg.path", default "ffmpeg"), run
// as a process. Commands run one after another in the order they were given; callbacks come on the
// main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpeg {

    private static final FFmpeg instance = new FFmpeg();
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    private static Process start(List<String> args) throws java.io.IOException {
        args.add(0, System.getProperty("ffmpeg.path", "ffmpeg"));
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    /**
     * Never throws FFmpegNotSupportedException, unlike the library's loadBinary, which throws it
     * on a processor it carries no ffmpeg for; here a failed run of -version goes to onFailure
     * instead.
     */
    public void loadBinary(LoadBinaryResponseHandler listener) throws FFmpegNotSupportedException {
        try {
            Process process = start(new ArrayList<>(Arrays.asList("-version")));
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            if (process.waitFor() == 0) {
                listener.onSuccess();
                return;
            }
        } catch (Exception e) {
            // no ffmpeg that can run: reported below
        }
        listener.onFailure();
    }

    /**
     * Never throws FFmpegCommandAlreadyRunningException, which the library's execute throws while
     * an earlier command is still running.
     */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler listener) throws FFmpegCommandAlreadyRunningException {
        final Handler main = new Handler(Looper.getMainLooper());
        queue.execute(() -> {
            main.post(listener::onStart);
            StringBuilder output = new StringBuilder();
            int exit;
            try {
                Process process = start(new ArrayList<>(Arrays.asList(command)));
                Reader reader = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                for (int c = reader.read(); ; c = reader.read()) {
                    if (c == -1 || c == '\r' || c == '\n') {
                        final String text = line.toString();
                        if (!text.isEmpty()) {
                            output.append(text).append('\n');
                            main.post(() -> listener.onProgress(text));
                        }
                        line.setLength(0);
                        if (c == -1) {
                            break;
                        }
                    } else {
                        line.append((char) c);
                    }
                }
                exit = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                exit = -1;
            }
            final boolean success = exit == 0;
            main.post(() -> {
                if (success) {
                    listener.onSuccess(output.toString());
                } else {
                    listener.onFailure(output.toString());
                }
                listener.onFinish();
            });
        });
    }
}
