// Stand-in for the ffmpeg wrapper library's exception for a command it cannot take (not served).
package defult;

public class FFmpegCommandException extends Exception {
}
