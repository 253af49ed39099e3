// Stand-in for the zxinglib scan integrator (jim.h.common.android.zxinglib), written for this project
// from the app's callers; it is not that library.
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.zxinglib.CaptureActivity;

/**
 * Starts the scanner screen for a result and reads the result it hands back.
 */
public final class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0ba7c0de;

	private IntentIntegrator() {
	}

	public static void initiateScan(Activity activity, int layoutResId, int viewFinderViewResId,
			int previewViewResId, boolean useFrontLight) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra(CaptureActivity.EXTRA_LAYOUT, layoutResId);
		intent.putExtra(CaptureActivity.EXTRA_VIEWFINDER_VIEW, viewFinderViewResId);
		intent.putExtra(CaptureActivity.EXTRA_PREVIEW_VIEW, previewViewResId);
		intent.putExtra(CaptureActivity.EXTRA_FRONT_LIGHT, useFrontLight);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * null for another request code; an empty result (contents null) unless the scan returned OK.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE)
			return null;
		if (resultCode == Activity.RESULT_OK && data != null)
			return new IntentResult(data.getStringExtra("SCAN_RESULT"),
					data.getStringExtra("SCAN_RESULT_FORMAT"));
		return new IntentResult(null, null);
	}
}
