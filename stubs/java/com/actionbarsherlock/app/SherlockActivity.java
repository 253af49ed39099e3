// Stand-in for ActionBarSherlock's SherlockActivity, written for this project; it is not that library.
// The app uses no action bar API of it, so it is a plain Activity.
package com.actionbarsherlock.app;

import android.app.Activity;

public class SherlockActivity extends Activity {
}
