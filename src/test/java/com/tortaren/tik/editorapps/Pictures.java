/*
 * Test helpers that build a one-colour ARGB bitmap, compress it to a file, stamp an EXIF
 * orientation onto a JPEG and advance Robolectric's main looper by a set time. jpeg chains solid
 * and write, then reopens the file it wrote with ExifInterface, so the orientation tag is added
 * after the pixels are already encoded.
 */
package com.tortaren.tik.editorapps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Pictures that the tests make, and the main looper's time.
 */
public final class Pictures {

    private Pictures() {
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static File write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // getParentFile is null for a bare file name, so the file must have a parent directory;
        // mkdirs does nothing when the directory already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 only matters for lossy formats such as JPEG; PNG ignores it.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** A JPEG of one colour whose EXIF orientation is the given ExifInterface.ORIENTATION_ value. */
    public static File jpeg(File file, int width, int height, int color, int exifOrientation) throws IOException {
        write(file, solid(width, height, color), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        // saveAttributes rewrites the file in place; without it, the tag set above would stay only
        // in memory.
        exif.saveAttributes();
        return file;
    }

    /** Runs what is due on the main looper, then lets the given time pass there. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
