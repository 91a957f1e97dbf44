/*
 * loadImage runs on the caller's thread. It resolves the URI to a file, copying content URIs
 * first, checks that the file can be read, reads its EXIF orientation, and reports exactly one of
 * onImageLoaded or onImageError. The listener must be set first and, for content URIs, must itself
 * be a Context.
 */
package com.tortaren.tik.editorapps.Subfile;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the URI that the system picker returns into a readable file path and its EXIF orientation
 * in degrees, and hands them to the listener. A content:// image is first copied into the listener
 * activity's cache folder.
 */
public class ImagePicker {

	private ImageLoadListener listener;

	public void setListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	public void loadImage(Uri uri) {
		String path = null;
		try {
			// Other schemes use the URI's path as a file path. A URI with no path makes new File
			// throw, and the catch then reports path still null.
			path = "content".equals(uri.getScheme()) ? copyToCache(uri) : uri.getPath();
			File file = new File(path);
			if (!file.isFile() || !file.canRead()) {
				throw new IOException("can't read " + path);
			}
			// file.length is cast to int for the size argument.
			listener.onImageLoaded(path, readOrientation(path), (int) file.length());
		} catch (Exception e) {
			// Every failure ends up here, including a listener that is not a Context.
			AppUtils.log(EditorState.appFolder, "can't load image " + uri + ": " + e);
			listener.onImageError(path);
		}
	}

	private String copyToCache(Uri uri) throws IOException {
		// This cast is why content URIs need the listener to be a Context, such as an Activity.
		Context context = (Context) listener;
		// Every pick writes the same cache file, so a new content pick replaces the earlier copy.
		File file = new File(context.getCacheDir(), "picked_image");
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			AppUtils.copy(in, out);
		}
		return file.getAbsolutePath();
	}

	private static String readOrientation(String path) throws IOException {
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return "90";
			case ExifInterface.ORIENTATION_ROTATE_180:
				return "180";
			case ExifInterface.ORIENTATION_ROTATE_270:
				return "270";
			// Flipped and transposed EXIF orientations, and files without the tag, all report "0".
			default:
				return "0";
		}
	}
}
