/*
 * Shrinks a picture before upload by decoding it subsampled and re-encoding it as JPEG into a
 * temporary file. Every failure path returns the caller's own path, so the upload can still go
 * ahead with the full picture.
 */
package com.melretia.damei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUploadUtils {

	// Longest side, in pixels, of an uploaded picture.
	private static final int MAX_SIDE = 1280;
	/**
	 * Quality on Bitmap.compress's 0 to 100 scale.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Writes a smaller JPEG copy of the picture at path into the temp folder (the app's cache
	 * folder on a device) and returns the copy's path. The picture is decoded at the smallest
	 * power-of-two reduction that brings its long side to MAX_SIDE or below. A file that can't be
	 * decoded or written gives back path unchanged.
	 */
	public static String compressImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		// A file that isn't a readable picture yields no positive size and is returned as is.
		if (longSide <= 0) {
			return path;
		}
		int inSampleSize = 1;
		// Doubles until the long side fits: a 4000-pixel side gives 4000, then 2000, then 1000,
		// which is at most 1280, so inSampleSize is 4.
		while (longSide / inSampleSize > MAX_SIDE) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File file = null;
		FileOutputStream out = null;
		try {
			file = File.createTempFile("upload", ".jpg");
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			// Falls through: the original is uploaded instead.
		} finally {
			// Recycled in finally whether or not the write worked, since the pixels aren't needed
			// once compress returns.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Nothing more to release.
				}
			}
		}
		// A temp file is left here only if compress failed or an IOException came after it was
		// created; deleting it leaves no partial copy behind.
		if (file != null) {
			file.delete();
		}
		return path;
	}
}
