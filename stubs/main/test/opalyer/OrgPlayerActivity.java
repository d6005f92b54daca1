package main.test.opalyer;

import android.app.Activity;

/** Stand-in for the host app's Activity that runs the game engine (XVal.context). */
public class OrgPlayerActivity extends Activity {
}
