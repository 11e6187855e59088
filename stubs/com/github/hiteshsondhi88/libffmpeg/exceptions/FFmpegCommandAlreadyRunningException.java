// Stand-in for the ffmpeg wrapper library's exception for a command it cannot take (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
