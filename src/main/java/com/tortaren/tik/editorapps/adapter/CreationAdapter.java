/*
 * Backs a grid of saved images from a list of file paths. The list is stored as given, not copied,
 * so later changes to it show after notifyDataSetChanged. Each getView reuses or inflates the
 * cell, then decodes its file in two passes: bounds only, then at a power-of-two sample size.
 */
package com.tortaren.tik.editorapps.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortaren.tik.editorapps.R;

import java.util.List;

/*
 Adapter for the My Creations grid: each cell shows one saved image
 */
public class CreationAdapter extends BaseAdapter {

	// longest side, in pixels, that a cell's image is decoded down to
	private static final int CELL_SIZE = 256;

	private final Activity activity;
	private final List<String> imagePaths;

	public CreationAdapter(Activity activity, List<String> imagePaths) {
		this.activity = activity;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.creation_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.creation_image);
		String path = imagePaths.get(position);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds no pixels are decoded; only outWidth and outHeight are filled.
		// They are −1 when the file can't be decoded, which leaves the sample size at 1.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles while halving again would still leave the longest side at least 256. A 4000×3000
		// photo stops at 8 and decodes to 500×375. Larger images land between 256 and 511 px, and
		// images under 512 px are decoded whole.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= CELL_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// A file that can't be decoded gives null here, which leaves the cell empty. The file is
		// decoded again on every getView call, on the calling thread.
		image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		return convertView;
	}
}
