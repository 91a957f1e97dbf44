/*
 * Shows the image at EditorState.savedImagePath in a square frame as wide as the screen and lets
 * the user apply ImageEffects presets to it, either from a fixed row of thumbnail views or from a
 * horizontal list. onCreate loads the image, then wires the views through initMainViews,
 * initEffectViews and setupEffectList, and onClick dispatches every button by view id. Images move
 * between this screen and the adjust and share screens through static EditorState fields, not
 * intent extras. Before a frame is stored there, captureView draws it and cropToContent trims it
 * to its non-transparent bounds. Pressing save also starts an interstitial ad request.
 */
package com.tortaren.tik.editorapps.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.Subfile.HorizontalListView;
import com.tortaren.tik.editorapps.Subfile.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Trt_Image_Edite extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Every effect, from either the thumbnails or the list, is applied to this view, and the
	 * bitmap returned by the adjust screen replaces its content.
	 */
	ImageView mainImage;
	/**
	 * mainFrame is the view captured for saving, and bitmapFrame is the view captured for the
	 * adjust screen.
	 */
	FrameLayout mainFrame, bitmapFrame;
	LinearLayout mainStickerLayout, effectTab, effectLayout, overlayLayout, adjustLayout;
	HorizontalListView overlayList;
	ImageView stickerBackButton, saveButton;
	/**
	 * Each thumbnail shows the shared sample picture with one preset, and clicking it applies that
	 * same preset to mainImage.
	 */
	private ImageView originalEffectImage, effectImage1, effectImage2,
			effectImage3, effectImage4, effectImage5, effectImage6,
			effectImage7, effectImage8, effectImage9, effectImage10,
			effectImage11, effectImage12, effectImage13, effectImage14, effectImage15,
			effectImage16, effectImage17, effectImage18, effectImage19, effectImage20,
			 effectImage21, effectImage22;

	SeekBar seekBar;
	GridView stickerGrid;
	private RelativeLayout mainControlsBar;
	ImageView frameImage;
	Animation slideDownAnimation;
	Uri imageUri;
	private HorizontalListView effectList;

	/**
	 * This field is reassigned on every call to showInterstitialAd. The load listener reads the
	 * field when the ad arrives, so it shows whichever instance is current at that moment.
	 */
	private InterstitialAd interstitialAd;// ad

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image__edite);
		// backButton is declared further down the class. Java allows this because fields can be
		// used from any method.
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new BackPressListener());

		// Only the display width is used, for both sides of the frame, so the editing area is a
		// square even in landscape.
		Display display = getWindowManager().getDefaultDisplay();
		mainFrame = (FrameLayout) findViewById(R.id.FLmain);

		mainImage = (ImageView) findViewById(R.id.main_image);

		// square editing area as wide as the screen
		mainFrame.setLayoutParams(new FrameLayout.LayoutParams(display
				.getWidth(), display.getWidth(), Gravity.CENTER));

		// Uri.parse on a plain absolute path yields a URI without a scheme, which setImageURI
		// still loads as a file path.
		imageUri = Uri.parse(EditorState.savedImagePath);

		mainImage.setImageURI(imageUri);

		effectList = (HorizontalListView) findViewById(R.id.effectlist);

		// ////////////////////////////////
		// Initialization
		// ////////////////////////////////
		initMainViews();
		initEffectViews();
		// This must run after effectList is looked up above, because it attaches the adapter and
		// the item listener to that view.
		setupEffectList();
	}

	/**
	 * The view must already be laid out. A width or height of 0 makes Bitmap.createBitmap throw,
	 * and a capture with no visible pixel comes back as null from cropToContent.
	 */
	private Bitmap captureView(View view) {

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		bitmap = cropToContent(bitmap);
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 under the external storage folder named by
	 * EditorState.folderName, then asks the media scanner to index it. Any failure, including a
	 * null bitmap, ends in the catch block, which says so and returns false.
	 */
	private boolean saveBitmapToCache(final Bitmap bitmap) {

		Log.v("TAG", "saveImageInCache is called");
		File fileDirectory = Environment.getExternalStorageDirectory();

		File filesPath = new File(fileDirectory.getAbsolutePath() + "/"
				+ EditorState.folderName);

		// The result of mkdirs is ignored. If the folder cannot be created, the FileOutputStream
		// below throws, and the catch block returns false.
		filesPath.mkdirs();

		// Names have one-second resolution, so two saves within the same second produce the same
		// yyyyMMdd_HHmmss.jpeg name, and the second write replaces the first.
		String tstamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		String newFileName = tstamp + ".jpeg";
		File file = new File(filesPath, newFileName);
		String fileUri = "file://" + fileDirectory.getAbsolutePath() + "/"
				+ EditorState.folderName + "/" + newFileName;
		EditorState.savedImagePath = fileDirectory.getAbsolutePath() + "/" + EditorState.folderName + "/"
				+ newFileName;
		Log.d("cache uri=", fileUri);

		try {
			OutputStream stream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
			} finally {
				stream.close();
			}
			// Both the broadcast and scanFile ask the media store to index the same new file. The
			// scan callback below does nothing with its result.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(EditorState.savedImagePath))));
			MediaScannerConnection.scanFile(
					this,
					new String[] { new File(EditorState.savedImagePath).getPath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.text_error_cant_save), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * This must run after onCreate has assigned mainFrame, because it sets that frame's click
	 * listener.
	 */
	private void initMainViews() {

		bitmapFrame = (FrameLayout) findViewById(R.id.uritobitmap);

		effectTab = (LinearLayout) findViewById(R.id.effect);
		effectTab.setOnClickListener(this);
		
		adjustLayout = (LinearLayout) findViewById(R.id.ll_Adjust);
		adjustLayout.setOnClickListener(this);

		mainControlsBar = (RelativeLayout) findViewById(R.id.mc_tb);

		frameImage = (ImageView) findViewById(R.id.frame);

		overlayLayout = (LinearLayout) findViewById(R.id.overlay_lin);
		overlayList = (HorizontalListView) findViewById(R.id.over_hl);
		seekBar = (SeekBar) findViewById(R.id.seek);
		effectLayout = (LinearLayout) findViewById(R.id.effect_lin);

		mainFrame.setOnClickListener(this);

		stickerGrid = (GridView) findViewById(R.id.HLSticker);
		mainStickerLayout = (LinearLayout) findViewById(R.id.llMainSticker);

		saveButton = (ImageView) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		stickerBackButton = (ImageView) findViewById(R.id.HlBack);
		stickerBackButton.setOnClickListener(this);

	}

	/**
	 * Each thumbnail first gets its ImageEffects preset and then the shared sample drawable.
	 * ef_original pairs with applyOriginal and efN pairs with applyEffectN, the same pairing that
	 * onClick uses for mainImage.
	 */
	private void initEffectViews() {
		originalEffectImage = (ImageView) findViewById(R.id.ef_original);
		originalEffectImage.setOnClickListener(this);
		effectImage1 = (ImageView) findViewById(R.id.ef1);
		effectImage1.setOnClickListener(this);
		effectImage2 = (ImageView) findViewById(R.id.ef2);
		effectImage2.setOnClickListener(this);
		effectImage3 = (ImageView) findViewById(R.id.ef3);
		effectImage3.setOnClickListener(this);
		effectImage4 = (ImageView) findViewById(R.id.ef4);
		effectImage4.setOnClickListener(this);
		effectImage5 = (ImageView) findViewById(R.id.ef5);
		effectImage5.setOnClickListener(this);
		effectImage6 = (ImageView) findViewById(R.id.ef6);
		effectImage6.setOnClickListener(this);
		effectImage7 = (ImageView) findViewById(R.id.ef7);
		effectImage7.setOnClickListener(this);
		effectImage8 = (ImageView) findViewById(R.id.ef8);
		effectImage8.setOnClickListener(this);
		effectImage9 = (ImageView) findViewById(R.id.ef9);
		effectImage9.setOnClickListener(this);
		effectImage10 = (ImageView) findViewById(R.id.ef10);
		effectImage10.setOnClickListener(this);
		effectImage11 = (ImageView) findViewById(R.id.ef11);
		effectImage11.setOnClickListener(this);
		effectImage12 = (ImageView) findViewById(R.id.ef12);
		effectImage12.setOnClickListener(this);
		effectImage13 = (ImageView) findViewById(R.id.ef13);
		effectImage13.setOnClickListener(this);
		effectImage14 = (ImageView) findViewById(R.id.ef14);
		effectImage14.setOnClickListener(this);
		effectImage15 = (ImageView) findViewById(R.id.ef15);
		effectImage15.setOnClickListener(this);
		effectImage16 = (ImageView) findViewById(R.id.ef16);
		effectImage16.setOnClickListener(this);
		effectImage17 = (ImageView) findViewById(R.id.ef17);
		effectImage17.setOnClickListener(this);
		effectImage18 = (ImageView) findViewById(R.id.ef18);
		effectImage18.setOnClickListener(this);
		effectImage19 = (ImageView) findViewById(R.id.ef19);
		effectImage19.setOnClickListener(this);
		effectImage20 = (ImageView) findViewById(R.id.ef20);
		effectImage20.setOnClickListener(this);
		effectImage21 = (ImageView) findViewById(R.id.ef21);
		effectImage21.setOnClickListener(this);
		effectImage22 = (ImageView) findViewById(R.id.ef22);
		effectImage22.setOnClickListener(this);

		ImageEffects.applyOriginal(originalEffectImage);
		ImageEffects.applyEffect1(effectImage1);
		ImageEffects.applyEffect2(effectImage2);
		ImageEffects.applyEffect3(effectImage3);
		ImageEffects.applyEffect4(effectImage4);
		ImageEffects.applyEffect5(effectImage5);
		ImageEffects.applyEffect6(effectImage6);
		ImageEffects.applyEffect7(effectImage7);
		ImageEffects.applyEffect8(effectImage8);
		ImageEffects.applyEffect9(effectImage9);
		ImageEffects.applyEffect10(effectImage10);
		ImageEffects.applyEffect11(effectImage11);
		ImageEffects.applyEffect12(effectImage12);
		ImageEffects.applyEffect13(effectImage13);
		ImageEffects.applyEffect14(effectImage14);
		ImageEffects.applyEffect15(effectImage15);
		ImageEffects.applyEffect16(effectImage16);
		ImageEffects.applyEffect17(effectImage17);
		ImageEffects.applyEffect18(effectImage18);
		ImageEffects.applyEffect19(effectImage19);
		ImageEffects.applyEffect20(effectImage20);
		ImageEffects.applyEffect21(effectImage21);
		ImageEffects.applyEffect22(effectImage22);
		originalEffectImage.setImageResource(R.drawable.pic);
		effectImage1.setImageResource(R.drawable.pic);
		effectImage2.setImageResource(R.drawable.pic);
		effectImage3.setImageResource(R.drawable.pic);
		effectImage4.setImageResource(R.drawable.pic);
		effectImage5.setImageResource(R.drawable.pic);
		effectImage6.setImageResource(R.drawable.pic);
		effectImage7.setImageResource(R.drawable.pic);
		effectImage8.setImageResource(R.drawable.pic);
		effectImage9.setImageResource(R.drawable.pic);
		effectImage10.setImageResource(R.drawable.pic);
		effectImage11.setImageResource(R.drawable.pic);
		effectImage12.setImageResource(R.drawable.pic);
		effectImage13.setImageResource(R.drawable.pic);
		effectImage14.setImageResource(R.drawable.pic);
		effectImage15.setImageResource(R.drawable.pic);
		effectImage16.setImageResource(R.drawable.pic);
		effectImage17.setImageResource(R.drawable.pic);
		effectImage18.setImageResource(R.drawable.pic);
		effectImage19.setImageResource(R.drawable.pic);
		effectImage20.setImageResource(R.drawable.pic);
		effectImage21.setImageResource(R.drawable.pic);
		effectImage22.setImageResource(R.drawable.pic);

	}

	ImageView backButton;

	/**
	 * One listener serves every view registered with this. Ids that have no case, the frame itself
	 * for example, fall through to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// /////Sticker Start
		case R.id.HlBack:
			// The animation is loaded again on every press. The view is hidden first and then
			// animated out.
			slideDownAnimation = AnimationUtils.loadAnimation(this,
					R.anim.slide_down);
			mainStickerLayout.setVisibility(View.GONE);
			mainStickerLayout.startAnimation(slideDownAnimation);
			mainControlsBar.setVisibility(View.VISIBLE);

			break;

		// captureView runs before saveBitmapToCache and before the share activity starts, so
		// EditorState.savedBitmap and savedImagePath already hold this capture when
		// Trt_ShareActivity is created. A failed write opens no share screen.
		case R.id.save:
			showInterstitialAd();
			EditorState.savedBitmap = captureView(mainFrame);
			if (saveBitmapToCache(EditorState.savedBitmap)) {
				startActivity(new Intent(this, Trt_ShareActivity.class));
			}
			break;

		// EFFECTS
		case R.id.effect:
			// Opening the effect panel hides the overlay panel, so only one of the two is shown at
			// a time.
			overlayLayout.setVisibility(View.GONE);
			effectLayout.setVisibility(View.VISIBLE);
			effectList.setVisibility(View.VISIBLE);
			break;

		// Presets replace one another on mainImage rather than stacking, to the extent that
		// ImageEffects sets the view's effect instead of adding to it.
		case R.id.ef_original:
			ImageEffects.applyOriginal(mainImage);
			break;
		case R.id.ef1:
			ImageEffects.applyEffect1(mainImage);
			break;
		case R.id.ef2:
			ImageEffects.applyEffect2(mainImage);
			break;
		case R.id.ef3:
			ImageEffects.applyEffect3(mainImage);
			break;
		case R.id.ef4:
			ImageEffects.applyEffect4(mainImage);
			break;
		case R.id.ef5:
			ImageEffects.applyEffect5(mainImage);
			break;
		case R.id.ef6:
			ImageEffects.applyEffect6(mainImage);
			break;
		case R.id.ef7:
			ImageEffects.applyEffect7(mainImage);
			break;
		case R.id.ef8:
			ImageEffects.applyEffect8(mainImage);
			break;
		case R.id.ef9:
			ImageEffects.applyEffect9(mainImage);
			break;
		case R.id.ef10:
			ImageEffects.applyEffect10(mainImage);
			break;
		case R.id.ef11:
			ImageEffects.applyEffect11(mainImage);
			break;
		case R.id.ef12:
			ImageEffects.applyEffect12(mainImage);
			break;
		case R.id.ef13:
			ImageEffects.applyEffect13(mainImage);
			break;
		case R.id.ef14:
			ImageEffects.applyEffect14(mainImage);
			break;
		case R.id.ef15:
			ImageEffects.applyEffect15(mainImage);
			break;
		case R.id.ef16:
			ImageEffects.applyEffect16(mainImage);
			break;
		case R.id.ef17:
			ImageEffects.applyEffect17(mainImage);
			break;
		case R.id.ef18:
			ImageEffects.applyEffect18(mainImage);
			break;
		case R.id.ef19:
			ImageEffects.applyEffect19(mainImage);
			break;
		case R.id.ef20:
			ImageEffects.applyEffect20(mainImage);
			break;
		case R.id.ef21:
			ImageEffects.applyEffect21(mainImage);
			break;
		case R.id.ef22:
			ImageEffects.applyEffect22(mainImage);
			break;
		// The capture is passed through EditorState.currentBitmap and not through the intent.
		// Request code 1 must match the case in onActivityResult.
		case R.id.ll_Adjust:
			// Capturing bitmapFrame rather than mainFrame sends only that frame's drawn content,
			// cropped, to the adjust screen.
			EditorState.currentBitmap = captureView(bitmapFrame);
			Intent intent = new Intent(this, Trt_AdjustActivity.class);
			startActivityForResult(intent,
					1);
			// The edit panels are hidden here, so the main image is unobstructed when the adjust
			// screen returns.
			overlayLayout.setVisibility(View.GONE);
			effectLayout.setVisibility(View.GONE);
			mainStickerLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. Returning from the adjust screen by any route replaces
		// mainImage with whatever EditorState.currentBitmap holds at that point, which is null if
		// the capture was fully transparent.
		switch(requestCode) {
			case (1) :
			{
				mainImage.setImageBitmap(EditorState.currentBitmap);
			}
			break;
		}
	}

	/**
	 * The method scans every pixel and tracks the smallest box holding all pixels with non-zero
	 * alpha. For example, in a 4x3 bitmap whose only opaque pixels are (1,1) and (2,1), the bounds
	 * become left=1, right=2, top=1, bottom=1, and the result is a 2x1 bitmap starting at (1,1).
	 * This takes width*height getPixel calls on the calling thread, which is 1,166,400 calls for a
	 * 1080x1080 frame.
	 */
	Bitmap cropToContent(Bitmap bitmap) {

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		// Starting top and left past the far edge and bottom and right at -1 means the first
		// visible pixel sets all four bounds. If no pixel is visible, the bounds stay crossed.
		int top = height, bottom = -1, left = width, right = -1;

		for (int y = 0; y < bitmap.getHeight(); ++y) {

			for (int x = 0; x < bitmap.getWidth(); ++x) {

				// The shift moves the alpha byte of the ARGB int to the low bits. The 0xff mask
				// removes the sign bits that the arithmetic shift copies in, so only an alpha of 0
				// counts as empty.
				if (((bitmap.getPixel(x, y) >> 24) & 0xff) > 0) {

					if (x < left)

						left = x;

					if (x > right)

						right = x;

					if (y < top)

						top = y;

					if (y > bottom)

						bottom = y;

				}

			}

		}

		// Crossed bounds mean a fully transparent bitmap, and then the method returns null rather
		// than a zero-size bitmap, which createBitmap would reject.
		if (right < left || bottom < top)

			return null;

		else

			return Bitmap.createBitmap(bitmap, left, top, right - left + 1,
					bottom - top + 1);

	}

	/**
	 * The toolbar back icon behaves exactly like the system back key.
	 */
	class BackPressListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			onBackPressed();
		}
	}

	/**
	 * List position 0 applies the original preset and position N applies applyEffectN, matching
	 * the pairing used for thumbnail ids. A position without a matching if leaves mainImage
	 * unchanged.
	 */
	class EffectItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				ImageEffects.applyOriginal(mainImage);
			}
			if (position == 1) {
				ImageEffects.applyEffect1(mainImage);
			}
			if (position == 2) {
				ImageEffects.applyEffect2(mainImage);
			}
			if (position == 3) {
				ImageEffects.applyEffect3(mainImage);
			}
			if (position == 4) {
				ImageEffects.applyEffect4(mainImage);
			}
			if (position == 5) {
				ImageEffects.applyEffect5(mainImage);
			}
			if (position == 6) {
				ImageEffects.applyEffect6(mainImage);
			}
			if (position == 7) {
				ImageEffects.applyEffect7(mainImage);
			}
			if (position == 8) {
				ImageEffects.applyEffect8(mainImage);
			}
			if (position == 9) {
				ImageEffects.applyEffect9(mainImage);
			}
			if (position == 10) {
				ImageEffects.applyEffect10(mainImage);
			}
			if (position == 11) {
				ImageEffects.applyEffect11(mainImage);
			}
			if (position == 12) {
				ImageEffects.applyEffect12(mainImage);
			}
			if (position == 13) {
				ImageEffects.applyEffect13(mainImage);
			}
			if (position == 14) {
				ImageEffects.applyEffect14(mainImage);
			}
			if (position == 15) {
				ImageEffects.applyEffect15(mainImage);
			}
			if (position == 16) {
				ImageEffects.applyEffect16(mainImage);
			}
			if (position == 17) {
				ImageEffects.applyEffect17(mainImage);
			}
			if (position == 18) {
				ImageEffects.applyEffect18(mainImage);
			}
			if (position == 19) {
				ImageEffects.applyEffect19(mainImage);
			}
			if (position == 20) {
				ImageEffects.applyEffect20(mainImage);
			}
		}

	}

	/**
	 * The list holds seventeen identical drawable ids, so it has 17 rows at positions 0 to 16.
	 * EffectItemClickListener turns each position into a preset.
	 */
	public void setupEffectList() {
		ArrayList<Integer> effectIds = new ArrayList<Integer>();

		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);
		effectIds.add(R.drawable.flower);

		EffectAdapter effectAdapter = new EffectAdapter(this, effectIds);

		effectList.setAdapter(effectAdapter);
		effectList.setOnItemClickListener(new EffectItemClickListener());
	}

	/**
	 * Loading runs asynchronously, and the ad is shown only from onAdLoaded. The save in onClick
	 * therefore captures, writes and opens the share screen without waiting for the ad, and the ad
	 * may appear over that next screen.
	 */
	public void showInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd
				.setAdUnitId(getResources().getString(R.string.full));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});
	}


}
