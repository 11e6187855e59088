// Stand-in for the ffmpeg wrapper library's exception for a device it cannot run on (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
