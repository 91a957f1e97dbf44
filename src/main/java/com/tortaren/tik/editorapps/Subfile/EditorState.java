/*
 * Process-wide static fields that screens read and write rather than passing intent extras: the
 * folder names, the mode the retouch screen opens in, the bitmaps passed between the editor and
 * the adjust screen, and the list of saved image paths that scanDirectory fills. Nothing here is
 * synchronized or reset, so each screen sees whatever the previous one left.
 */
package com.tortaren.tik.editorapps.Subfile;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state, handed from one screen to the next.
 */
public class EditorState {

	// Folder under external storage where the effects editor saves and My Creations lists
	public static String folderName = "TikEditor";
	// Folder under external storage where the retouch screen saves; also its log tag
	public static String appFolder = "TikRetouch";

	public static String appName = "Tik Editor";
	public static String creatorName = "Tortaren";

	// 1 object removal, 2 main pane, 3 clone stamp
	public static int editMode;

	// The picture handed to and back from the adjust screen
	public static Bitmap currentBitmap;
	// The picture the effects editor saved, and the file it wrote
	public static Bitmap savedBitmap;
	public static String savedImagePath;

	/**
	 * Only ever appended to; scanDirectory never clears it.
	 */
	public static List<String> creations = new ArrayList<>();
	public static List<RgbTriple> tempColors = new ArrayList<>();

	public static int brightness;
	public static int contrast;

	/**
	 * Adds the path of every image file in the folder to creations. A missing folder adds nothing.
	 */
	public static void scanDirectory(File dir) {
		// listFiles returns null when the folder is missing or is not a directory, hence the early
		// return.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing makes the extension test case-insensitive, so "IMG.JPG" counts.
			// Scanning the same folder twice adds each path twice, and the order is whatever
			// listFiles gives.
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				creations.add(file.getAbsolutePath());
			}
		}
	}
}
