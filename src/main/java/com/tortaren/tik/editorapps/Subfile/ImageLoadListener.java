/*
 * onImageLoaded gets the path, the orientation in degrees as text, and the length in bytes;
 * onImageError may get null.
 */
package com.tortaren.tik.editorapps.Subfile;

/**
 * Told by ImagePicker when a picked image is ready as a file, or could not be read.
 */
public interface ImageLoadListener {

	void onImageLoaded(String path, String orientation, int size);

	void onImageError(String path);
}
