package com.quadeto.malproff.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLibrary {

	/**
	 * Decodes the image at a content or file uri, subsampled by a power of two so that its longer
	 * side is about size pixels (never below it). Null if the data is not an image.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int size)
			throws FileNotFoundException, IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, bounds);
		input.close();
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}

		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (longer / (sample * 2) >= size) {
			sample *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		return bitmap;
	}
}
