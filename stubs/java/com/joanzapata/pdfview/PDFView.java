// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), written for this project from
// the app's callers; it is not that library. PDF rendering is a renderer part.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PDF view that does not render pages. Loading reads the file and counts its page objects; the
 * view then draws a plain placeholder with the current page number.
 */
public class PDFView extends View {

	private static final String TAG = "PDFView";
	/** A page object: "/Type /Page" (whitespace optional) not followed by "s" (the page tree). */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	/** 1-based; 0 while nothing is loaded. */
	public int getCurrentPage() {
		return currentPage;
	}

	private void load(File file, int defaultPage, OnPageChangeListener listener) {
		int count;
		try {
			count = countPages(file);
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + file, e);
			count = 0;
		}
		pageCount = count;
		currentPage = count == 0 ? 0 : Math.max(1, Math.min(defaultPage, count));
		invalidate();
		if (count > 0 && listener != null)
			listener.onPageChanged(currentPage, pageCount);
	}

	private static int countPages(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		Matcher m = PAGE.matcher(out.toString("ISO-8859-1"));
		int count = 0;
		while (m.find())
			count++;
		return count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (pageCount > 0) {
			canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	/**
	 * Collects the load options; load() applies them.
	 */
	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** 1-based. */
		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChangeListener = listener;
			return this;
		}

		public void load() {
			PDFView.this.load(file, defaultPage, onPageChangeListener);
		}
	}
}
