/*
 * Small static helpers for the screens: a debug log wrapper, a stream copy that readRawResource
 * and ImagePicker build on, and three folder getters that all resolve under external storage
 * through dir. Each getter tries to create its folder on every call, so callers can write into the
 * returned File without making it first.
 */
package com.tortaren.tik.editorapps.Subfile;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * The raw resource's text, or null when it can't be read.
	 */
	public static String readRawResource(int id, Context context) {
		// try-with-resources closes the raw stream on both paths. Any IOException from reading or
		// decoding becomes a null result plus a log line.
		try (InputStream in = context.getResources().openRawResource(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			log(EditorState.appFolder, "can't read raw resource " + id);
			return null;
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads until read reports the end of the stream. Neither stream is closed here, so the
		// caller owns both.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	// The folder in which the retouch screen's save creates its file
	public static File getSaveDir() {
		return dir(EditorState.appFolder);
	}

	public static File getShareDir() {
		return dir(EditorState.appFolder + "/share");
	}

	public static File getUndoDir() {
		return dir(EditorState.appFolder + "/undo");
	}

	private static File dir(String name) {
		// The mkdirs result is not checked. It is false both when the folder already exists and
		// when it can't be made, and the File comes back either way.
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		dir.mkdirs();
		return dir;
	}
}
