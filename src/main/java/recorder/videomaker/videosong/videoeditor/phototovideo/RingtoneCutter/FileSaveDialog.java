/*
 * A dialog with a name field. Its save button passes the typed name to the editor's saveRingtone
 * and closes the dialog; the result is published later through savedFileName.
 */
package recorder.videomaker.videosong.videoeditor.phototovideo.RingtoneCutter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import recorder.videomaker.videosong.videoeditor.R;

/**
 * Asks for the name to save the ringtone editor's cut under.
 */
public class FileSaveDialog extends Dialog implements View.OnClickListener {

    /**
     * The name of the last saved cut; VideoMakerActivity takes it once, on resume.
     */
    public static String savedFileName;
    private final RingEditActivity editor;
    private final EditText nameText;

    public FileSaveDialog(RingEditActivity editor) {
        super(editor);
        this.editor = editor;
        setTitle(R.string.file_name);
        setContentView(R.layout.file_save);
        nameText = (EditText) findViewById(R.id.fileName);
        findViewById(R.id.fileSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is passed as typed, and saveRingtone appends .mp3. The dialog closes at once,
        // before ffmpeg finishes.
        editor.saveRingtone(nameText.getText().toString());
        dismiss();
    }
}
