/*
 * Shows the saved images in EditorState.creations in a grid, or an empty-state image when that
 * list is empty. On create it checks read-storage permission and rescans the creations folder on
 * external storage when reading is allowed. It then sorts the list, reverses it and passes it to
 * CreationAdapter. If permission is granted later through the code 45 callback, the same rescan,
 * sort and reverse run and the adapter is told to refresh.
 */
package com.tortaren.tik.editorapps.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.adapter.CreationAdapter;

import java.io.File;
import java.util.Collections;

/*
  class for my creations list/grid page
 */
public class Trt_MyCreation extends AppCompatActivity {

	/**
	 * Visible only while creations is empty; updateEmptyState and onCreate keep it and the grid in
	 * opposite states.
	 */
	private ImageView emptyImage;
	private ImageView backButton;
	private GridView creationGrid;
	/**
	 * Built in onCreate; the permission callback calls notifyDataSetChanged on it after the folder
	 * is rescanned.
	 */
	CreationAdapter adapter ;



	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Leaves exactly one of emptyImage and creationGrid visible, and GONE takes the hidden grid
	 * out of the layout. Both views must already have been found, as onCreate does.
	 */
	public void updateEmptyState() {
		if (EditorState.creations.size() <= 0) {
			emptyImage.setVisibility(View.VISIBLE);
			creationGrid.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.GONE);
			creationGrid.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creation);

		// If permission is already granted, or on API levels below 23, this rescans the folder
		// into EditorState.creations before the empty check. After a request with code 45, the
		// list is used as it stands until onRequestPermissionsResult hears the grant.
		checkStoragePermission();

			emptyImage = (ImageView) findViewById(R.id.novideoimg);
			creationGrid = (GridView) findViewById(R.id.lv_my_creation);

			if (EditorState.creations.size() <= 0) {
				emptyImage.setVisibility(View.VISIBLE);
				creationGrid.setVisibility(View.GONE);
			} else {
				emptyImage.setVisibility(View.GONE);
				creationGrid.setVisibility(View.VISIBLE);
			}


		// Sorting by the elements' natural order and then reversing gives descending order, so
		// entries a, b, c show as c, b, a.
		Collections.sort(EditorState.creations);
		Collections.reverse(EditorState.creations);

		// The adapter gets the static list object itself, so the later clear and rescan change the
		// grid's data in place.
		adapter = new CreationAdapter(this,  EditorState.creations);

		creationGrid.setAdapter(adapter);

		
		this.backButton = (ImageView) findViewById(R.id.Iv_back_creation);
		backButton.setOnClickListener(new BackClickListener());


	}


	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Trt_MyCreation.this.finish();
		}
	}

	/**
	 * Clearing first means a repeat load does not add the same files twice. The folder is the
	 * external storage root followed by a slash, folderName and a slash, and scanDirectory refills
	 * the list from it.
	 */
	private void loadCreations() {
		EditorState.creations.clear();
		File folder= new File(Environment.getExternalStorageDirectory().getPath()+"/"+ EditorState.folderName +"/");
		EditorState.scanDirectory(folder);
	}


	@Override
	protected void onDestroy() {

		System.gc();

		super.onDestroy();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because exactly one permission is requested with code
		// 45. A denial leaves the list and empty state as onCreate set them.
		if (requestCode == 45 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadCreations();
			Collections.sort(EditorState.creations);
			Collections.reverse(EditorState.creations);
			// The grid already holds the refilled list, so a refresh is enough. updateEmptyState
			// then shows the grid if any files were found.
			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}

	/**
	 * Below API 23 (M), permissions are granted at install time, so the folder is scanned right
	 * away.
	 */
	private void checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
						45);
			} else {
				loadCreations();
			}
		} else {
			loadCreations();
		}
	}

}
