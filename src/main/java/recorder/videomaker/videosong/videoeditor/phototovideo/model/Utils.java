/*
 * Manages the slideshow's working files under external storage. saveFrame writes numbered JPEG
 * frames into VideoMaker/frames, and the clean-up methods empty or remove folders afterwards.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.model;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the slideshow's frames are written before ffmpeg encodes them, and their clean-up.
 */
public class Utils {

    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appDirName = "VideoMaker";
    public static final String imageDirName = "frames";
    public static final String subDirName = "temp";

    /**
     * Writes the frame as image_<index>.jpg in the frames folder, the name encodeFrames' image_%d.jpg reads.
     */
    public static void saveFrame(Bitmap bitmap, int index) {
        File folder = new File(rootDir + "/" + appDirName + "/" + imageDirName);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "image_" + index + ".jpg"))) {
            // Saved as JPEG at quality 90. A write failure is only logged, so that frame's file
            // may be absent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files and folders inside the folder, keeping the folder itself.
     */
    public static void cleanUpDirectory(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a plain file or a missing folder, which ends the recursion.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents go first, because a folder must be empty before delete can remove it.
            cleanUpDirectory(file);
            file.delete();
        }
    }

    /**
     * Deletes the folder at this path under rootDir, with what it holds.
     */
    public static void cleanUpPath(String path) {
        // The path is relative to rootDir, for example VideoMaker/frames.
        File folder = new File(rootDir, path);
        cleanUpDirectory(folder);
        folder.delete();
    }
}
