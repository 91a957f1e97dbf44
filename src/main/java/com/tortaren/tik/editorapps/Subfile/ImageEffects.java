/*
 * Colour effects for an ImageView, each built as an Android ColorMatrix and set as a
 * ColorMatrixColorFilter. Setting one replaces the previous filter, so effects never stack, and
 * the drawable itself is untouched. matrix takes red, green and blue rows of five values each: the
 * red, green, blue and alpha weights, then an offset added on the 0..255 scale. scale builds a
 * diagonal from that, and saturation uses ColorMatrix's own saturation setting; results outside
 * 0..255 are clamped by the filter.
 */
package com.tortaren.tik.editorapps.Subfile;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's effects: each sets a colour filter on the view, and applyOriginal takes it off.
 */
public class ImageEffects {

	public static void applyOriginal(ImageView view) {
		view.clearColorFilter();
	}

	// grey
	public static void applyEffect1(ImageView view) {
		apply(view, saturation(0));
	}

	// sepia
	public static void applyEffect2(ImageView view) {
		// Each output channel mixes all three inputs. For (200, 100, 50), red = 0.393·200 +
		// 0.769·100 + 0.189·50 ≈ 165.
		apply(view, matrix(0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0));
	}

	// negative
	public static void applyEffect3(ImageView view) {
		// Each channel becomes 255 minus itself, so (200, 100, 50) shows as (55, 155, 205).
		apply(view, matrix(-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255));
	}

	// red and blue swapped
	public static void applyEffect4(ImageView view) {
		apply(view, matrix(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0));
	}

	// channels turned: green, blue, red
	public static void applyEffect5(ImageView view) {
		apply(view, matrix(0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0));
	}

	// channels turned: blue, red, green
	public static void applyEffect6(ImageView view) {
		apply(view, matrix(0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0));
	}

	// warm
	public static void applyEffect7(ImageView view) {
		apply(view, scale(1.2f, 1.0f, 0.8f, 0));
	}

	// cool
	public static void applyEffect8(ImageView view) {
		apply(view, scale(0.8f, 1.0f, 1.2f, 0));
	}

	// faded
	public static void applyEffect9(ImageView view) {
		// Squeezes the range towards the middle: 200 becomes 0.7·200 + 50 = 190, and 50 becomes
		// 85.
		apply(view, scale(0.7f, 0.7f, 0.7f, 50));
	}

	// high contrast
	public static void applyEffect10(ImageView view) {
		// Stretches the range: 200 becomes 1.6·200 − 80 = 240, 100 becomes 80, and 50 becomes 0.
		apply(view, scale(1.6f, 1.6f, 1.6f, -80));
	}

	// bright
	public static void applyEffect11(ImageView view) {
		apply(view, scale(1.0f, 1.0f, 1.0f, 50));
	}

	// dark
	public static void applyEffect12(ImageView view) {
		apply(view, scale(0.6f, 0.6f, 0.6f, 0));
	}

	// vivid
	public static void applyEffect13(ImageView view) {
		apply(view, saturation(2));
	}

	// muted
	public static void applyEffect14(ImageView view) {
		apply(view, saturation(0.4f));
	}

	// red tint
	public static void applyEffect15(ImageView view) {
		apply(view, scale(1.0f, 0.6f, 0.6f, 0));
	}

	// green tint
	public static void applyEffect16(ImageView view) {
		apply(view, scale(0.6f, 1.0f, 0.6f, 0));
	}

	// blue tint
	public static void applyEffect17(ImageView view) {
		apply(view, scale(0.6f, 0.6f, 1.0f, 0));
	}

	// purple
	public static void applyEffect18(ImageView view) {
		apply(view, scale(1.1f, 0.7f, 1.2f, 0));
	}

	// green and blue swapped
	public static void applyEffect19(ImageView view) {
		apply(view, matrix(1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0));
	}

	// red and green swapped
	public static void applyEffect20(ImageView view) {
		apply(view, matrix(0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0));
	}

	// night vision
	public static void applyEffect21(ImageView view) {
		// The red and blue rows are all zero, so only green remains, set to 0.3·R + 0.6·G + 0.1·B.
		apply(view, matrix(0, 0, 0, 0, 0, 0.3f, 0.6f, 0.1f, 0, 0, 0, 0, 0, 0, 0));
	}

	// faded sepia
	public static void applyEffect22(ImageView view) {
		apply(view, matrix(0.3f, 0.6f, 0.15f, 0, 30, 0.27f, 0.53f, 0.13f, 0, 30, 0.2f, 0.41f, 0.1f, 0, 30));
	}

	private static void apply(ImageView view, ColorMatrix colorMatrix) {
		view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}

	// the red, green and blue rows; alpha is kept
	private static ColorMatrix matrix(float... rows) {
		float[] values = new float[20];
		// Needs at least 15 values; any beyond that are ignored. The alpha row stays zero except
		// index 18, so output alpha equals input alpha.
		System.arraycopy(rows, 0, values, 0, 15);
		values[18] = 1;
		return new ColorMatrix(values);
	}

	private static ColorMatrix scale(float red, float green, float blue, float offset) {
		// The offsets sit at indices 4, 9 and 14, the last column of each row.
		return matrix(red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset);
	}

	private static ColorMatrix saturation(float saturation) {
		ColorMatrix colorMatrix = new ColorMatrix();
		// 0 gives grey, 1 leaves colours as they are, and values above 1 push them further from
		// grey.
		colorMatrix.setSaturation(saturation);
		return colorMatrix;
	}
}
