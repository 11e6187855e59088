/*
 * Names the kinds of edit the editor has, one for each tab that Save can apply.
 */
package recorder.videomaker.videosong.videoeditor;

public class Const {

    /**
     * The editor tab whose edit the action bar's Save applies.
     */
    public enum VideoSaveState {
        TRIM, REMOVEMIDDLE, ADDMUSIC, ADDBACKGROUND, CROP, SPEED
    }
}
