// Stand-in for the ZXing Android client's encoder (com.google.zxing.client.android.encode), written
// for this project on top of the zxing core library; it is not the ZXing client.
package com.google.zxing.client.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes the text of an ENCODE intent (ENCODE_TYPE "TEXT_TYPE", ENCODE_DATA, ENCODE_FORMAT a
 * BarcodeFormat name, QR_CODE when absent) into a black and white Bitmap. The result goes to the
 * handler as a Message whose what is the app's id resource "encode_succeeded" (obj the Bitmap) or
 * "encode_failed".
 */
public final class QRCodeEncoder {

	private static final String ACTION_ENCODE = "com.google.zxing.client.android.ENCODE";
	private static final String TEXT_TYPE = "TEXT_TYPE";

	private final Activity activity;
	private String contents;
	private String formatName;

	public QRCodeEncoder(Activity activity, Intent intent) {
		this.activity = activity;
		if (ACTION_ENCODE.equals(intent.getAction())
				&& TEXT_TYPE.equals(intent.getStringExtra("ENCODE_TYPE"))) {
			contents = intent.getStringExtra("ENCODE_DATA");
			formatName = intent.getStringExtra("ENCODE_FORMAT");
		}
	}

	public void requestBarcode(Handler handler, int pixelResolution) {
		Bitmap bitmap = null;
		try {
			if (contents != null && contents.length() > 0) {
				BarcodeFormat format = formatName == null ? BarcodeFormat.QR_CODE
						: BarcodeFormat.valueOf(formatName);
				bitmap = toBitmap(new MultiFormatWriter().encode(contents, format,
						pixelResolution, pixelResolution));
			}
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap != null)
			Message.obtain(handler, idNamed("encode_succeeded"), bitmap).sendToTarget();
		else
			Message.obtain(handler, idNamed("encode_failed")).sendToTarget();
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++)
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private int idNamed(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
