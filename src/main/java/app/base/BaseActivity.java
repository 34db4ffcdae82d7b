package app.base;

import android.app.Activity;

/** Base of the plain (no action bar) screens; adds nothing to Activity. */
public class BaseActivity extends Activity {
}
