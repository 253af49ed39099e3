// Stand-in for the zxinglib scanner screen (jim.h.common.android.zxinglib), written for this project;
// it is not that library. The camera scanner is the device's part.
package jim.h.common.android.zxinglib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the layout it is given. With no camera here it never returns a result by itself; the
 * result (SCAN_RESULT, SCAN_RESULT_FORMAT) is handed back as a device would.
 */
public class CaptureActivity extends Activity {

	public static final String EXTRA_LAYOUT = "layoutResId";
	public static final String EXTRA_VIEWFINDER_VIEW = "viewFinderViewResId";
	public static final String EXTRA_PREVIEW_VIEW = "previewViewResId";
	public static final String EXTRA_FRONT_LIGHT = "useFrontLight";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = getIntent().getIntExtra(EXTRA_LAYOUT, 0);
		if (layout != 0)
			setContentView(layout);
	}
}
