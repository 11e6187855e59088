package defult;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialogs, built with the support library so they follow the screen's theme.
 */
public class DialogBuilder {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
