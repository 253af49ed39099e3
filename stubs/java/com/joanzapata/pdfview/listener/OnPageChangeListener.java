// Stand-in for android-pdfview's page listener (com.joanzapata.pdfview), written for this project;
// it is not that library.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	/** page is 1-based. */
	void onPageChanged(int page, int pageCount);
}
