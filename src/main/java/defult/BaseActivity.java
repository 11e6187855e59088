package defult;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens share the support library's activity, which gives them the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
