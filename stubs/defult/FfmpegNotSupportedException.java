// Stand-in for the ffmpeg wrapper library's exception for a device it cannot run on (not served).
package defult;

public class FfmpegNotSupportedException extends Exception {
}
