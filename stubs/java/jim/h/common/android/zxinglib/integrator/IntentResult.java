// Stand-in for the zxinglib scan result (jim.h.common.android.zxinglib), written for this project;
// it is not that library.
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {

	private final String contents;
	private final String formatName;

	IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}

	/** The scanned text, or null when nothing was scanned. */
	public String getContents() {
		return contents;
	}

	public String getFormatName() {
		return formatName;
	}
}
