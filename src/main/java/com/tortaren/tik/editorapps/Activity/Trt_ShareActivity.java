/*
 * Shows the last saved image from EditorState.savedBitmap and offers ways to share the file at
 * EditorState.savedImagePath. Every button sends its clicks to onClick. That method builds one
 * ACTION_SEND image intent with a caption and a file URI, then aims it at one app's package, opens
 * a chooser with a fresh intent, or leaves for home or back. finalImage must be found in onCreate
 * before setupButtons runs, because setupButtons sets its bitmap.
 */
package com.tortaren.tik.editorapps.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortaren.tik.editorapps.MainActivity;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;

import java.io.File;

/*
    class for share activity
 */
public class Trt_ShareActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView backButton;
	private ImageView homeButton;
	private ImageView shareMoreButton;
	private ImageView instagramButton;
	private ImageView whatsappButton;
	private ImageView facebookButton;
	/**
	 * Assigned in onCreate before setupButtons is called, since setupButtons puts the saved bitmap
	 * into it.
	 */
	private ImageView finalImage;

	/**
	 * Every button registers this activity as its listener, so onClick tells them apart by view
	 * id.
	 */
	private void setupButtons() {

		this.backButton = (ImageView) findViewById(R.id.ic_back);
		backButton.setOnClickListener(this);


		// The preview comes from the bitmap held in EditorState, while the file that gets shared
		// comes from savedImagePath in onClick.
		this.finalImage.setImageBitmap(EditorState.savedBitmap);


		this.homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		this.whatsappButton = (ImageView) findViewById(R.id.iv_whatsapp);
		whatsappButton.setOnClickListener(this);

		this.instagramButton = (ImageView) findViewById(R.id.iv_instagram);
		instagramButton.setOnClickListener(this);

		this.facebookButton = (ImageView) findViewById(R.id.iv_facebook);
		facebookButton.setOnClickListener(this);

		this.shareMoreButton = (ImageView) findViewById(R.id.iv_Share_More);
		shareMoreButton.setOnClickListener(this);


	}

	//on share click
	@Override
	public void onClick(View v) {

		// Used by the WhatsApp, Instagram and Facebook cases; its caption is appName, then "
		// Created By : ", then creatorName.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, EditorState.appName + " Created By : " + EditorState.creatorName);
		// Uri.fromFile turns savedImagePath into a file scheme URI for the receiving app to open.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(EditorState.savedImagePath)));

		switch (v.getId()) {
			case R.id.iv_whatsapp:
				// setPackage limits delivery to that one app. If it is not installed,
				// startActivity throws, and the catch shows a toast instead.
				try {
					intent.setPackage("com.whatsapp");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
				}
			return;
			case R.id.iv_instagram:

				try {
					intent.setPackage("com.instagram.android");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
				}
			return;
			case R.id.iv_facebook:
				try {
					intent.setPackage("com.facebook.katana");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(EditorState.savedImagePath)));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
				}
			return;
			// No package is set here, so the chooser lists every app that accepts an image send.
			case R.id.iv_Share_More: {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, EditorState.appName + " Create By : " + EditorState.creatorName);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(EditorState.savedImagePath)));
				startActivity(Intent.createChooser(shareIntent, "Share Image using"));
			}
			return;
			case R.id.home: {
				Intent homeIntent = new Intent(this, MainActivity.class);
				// MainActivity starts in a fresh task with the earlier screens removed.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.putExtra("ToHome", true);
				startActivity(homeIntent);
				// Ends this screen once the home intent has been started.
				finish();
			}
			return;
			case R.id.ic_back:
				finish();
				return;
			default:
				// Ids not handled above do nothing, and the prepared intent is dropped.
				return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		finalImage = (ImageView) findViewById(R.id.finalimg);
		setupButtons();
	}

}
