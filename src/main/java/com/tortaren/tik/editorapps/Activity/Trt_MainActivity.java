package com.tortaren.tik.editorapps.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.AppUtils;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.Subfile.ImageLoadListener;
import com.tortaren.tik.editorapps.Subfile.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/*
  class for home screen
 */
public class Trt_MainActivity extends AppCompatActivity
		implements
		View.OnClickListener,
		ImageLoadListener {

	LinearLayout galleryBtn;
	LinearLayout galleryBtn1;
	LinearLayout galleryBtn2;

	private ImagePicker imagePicker; // ImagePicker object for browsing photos in gallery

	private NativeAd nativeAd; // native ad from the Audience Network
	private LinearLayout nativeAdContainer; // ad container
	private LinearLayout nativeAdView; // native ad view


	/**
	 * Each gallery button stores its own source id in the shared EditorState before picking, so
	 * openImageChooser reads the choice from there and not from the view. Clicks from any other
	 * view return without touching the state or the lock.
	 */
	@Override
	public void onClick( View v ) {
		// store the selected edit mode in EditorState.editMode
		int selectedOptionId;

		switch ( v.getId() ) {
			case R.id.GalleryBtn:
				selectedOptionId = EDIT_MODE_OBJECT_REMOVAL;
			break;

			case R.id.GalleryBtn1:
				selectedOptionId = EDIT_MODE_MAIN_PANE;
			break;
			case R.id.GalleryBtn2:
				selectedOptionId = EDIT_MODE_CLONE_STAMP;
			break;

			default:
				return;
		}
		EditorState.editMode = selectedOptionId;
		pickImage();

	}

	/*-----------------------------------------------------------------------------
	s Selection Data
	-----------------------------------------------------------------------------*/
	private static final int EDIT_MODE_OBJECT_REMOVAL = 1;
	/**
	 * Ids 1 to 3 are the only values openImageChooser accepts; any other editMode launches no
	 * chooser.
	 */
	private static final int EDIT_MODE_MAIN_PANE = 2;
	private static final int EDIT_MODE_CLONE_STAMP = 3;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// setContentView must come before initViews, whose findViewById calls would otherwise
		// return null.
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_mainww );

		initViews();
		loadNativeAd();
	}

	// native ad loader
	private void loadNativeAd() {
		// Instantiate a NativeAd object.
		nativeAd = new NativeAd( this, getResources().getString( R.string.natived ) );
		// Only onAdLoaded has a body; the others, onError included, are empty, so a failed load
		// leaves the container untouched.
		nativeAd.setAdListener( new NativeAdListener() {
			@Override
			public void onMediaDownloaded( Ad ad ) {
			}

			@Override
			public void onAdClicked( Ad ad ) {

			}

			@Override
			public void onError( Ad ad, AdError adError ) {
			}

			@Override
			public void onLoggingImpression( Ad ad ) {
			}

			@Override
			public void onAdLoaded( Ad ad ) {
				// Ignore callbacks for an ad other than the current one
				if ( nativeAd == null || nativeAd != ad ) {
					return;
				}
				// Inflate Native Ad into Container
				showNativeAd( nativeAd );
			}
		} );

		// Request an ad
		nativeAd.loadAd();

	}

	// show ad banner

	private void showNativeAd( NativeAd nativeAd ) {
		nativeAd.unregisterView();

		// Add the Ad view into the ad container.
		nativeAdContainer = (LinearLayout) findViewById( R.id.native_ad_container );
		LayoutInflater inflater = LayoutInflater.from( this );
		// Inflate the Ad view.
		nativeAdView = (LinearLayout) inflater.inflate( R.layout.native_ad_layout_1, nativeAdContainer, false );
		nativeAdContainer.addView( nativeAdView );

		// Add the AdChoicesView
		LinearLayout adChoicesContainer = (LinearLayout) findViewById( R.id.ad_choices_container );
		AdChoicesView adOptionsView = new AdChoicesView( this, nativeAd, true );
		// Index 0 places the AdChoices view before any children the container already holds.
		adChoicesContainer.addView( adOptionsView, 0 );

		// Create native UI using the ad metadata.
		AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById( R.id.native_ad_icon );
		TextView nativeAdTitle = (TextView) nativeAdView.findViewById( R.id.native_ad_title );
		MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById( R.id.native_ad_media );
		TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById( R.id.native_ad_social_context );
		TextView nativeAdBody = (TextView) nativeAdView.findViewById( R.id.native_ad_body );
		TextView sponsoredLabel = (TextView) nativeAdView.findViewById( R.id.native_ad_sponsored_label );
		Button nativeAdCallToAction = (Button) nativeAdView.findViewById( R.id.native_ad_call_to_action );

		// Set the Text.
		nativeAdTitle.setText( nativeAd.getAdvertiserName() );
		nativeAdBody.setText( nativeAd.getAdBodyText() );
		nativeAdSocialContext.setText( nativeAd.getAdSocialContext() );
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// the ad has no call to action.
		nativeAdCallToAction.setVisibility( nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE );
		nativeAdCallToAction.setText( nativeAd.getAdCallToAction() );
		sponsoredLabel.setText( nativeAd.getSponsoredTranslation() );

		// Title and call-to-action are the clickable areas.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add( nativeAdTitle );
		clickableViews.add( nativeAdCallToAction );
		nativeAd.registerViewForInteraction( nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews );
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		// 801 is the only dialog id handled, and every other id yields null.
		switch ( id ) {
			//exception DIALOG
			case 801:
				dialog = createErrorDialog();
			break;

			default:
				dialog = null;
			break;
		}

		return dialog;
	}

	/*-----------------------------------------------------------------------------
	s Gallery access handling --
	-----------------------------------------------------------------------------*/

	private void initViews() {
		galleryBtn = (LinearLayout) findViewById( R.id.GalleryBtn );
		galleryBtn.setOnClickListener( this );
		galleryBtn1 = (LinearLayout) findViewById( R.id.GalleryBtn1 );
		galleryBtn1.setOnClickListener( this );

		galleryBtn2 = (LinearLayout) findViewById( R.id.GalleryBtn2 );
		galleryBtn2.setOnClickListener( this );

		// Initialize ImagePicker obj
		imagePicker = new ImagePicker();
		imagePicker.setListener( this );
	}

	private void setViewEnabled( final int viewId,
			final boolean enabled )
	{
		// viewId must exist in the current layout, since a missing id gives null and this call
		// then throws.
		findViewById( viewId ).setEnabled( enabled );
	}

	private void disableGalleryBtn() {
		setViewEnabled( R.id.GalleryBtn, false );
	}

	private void enableGalleryBtn() {
		setViewEnabled( R.id.GalleryBtn, true );
	}

	/**
	 * Only GalleryBtn is disabled here, so GalleryBtn1 and GalleryBtn2 stay clickable while a pick
	 * is in progress.
	 */
	private void lockGallery() {
		disableGalleryBtn();
	}

	private void unlockGallery() {
		enableGalleryBtn();
	}

	/*-----------------------------------------------------------------------------
	s Perform Image Pick
	-----------------------------------------------------------------------------*/
	private void pickImage() {
		// ui access lock
		lockGallery();

		openImageChooser();
	}

	private void openImageChooser() {
		Intent intent;

		// let user pick the image
		if ( EditorState.editMode == EDIT_MODE_OBJECT_REMOVAL ) {
			intent = new Intent( Intent.ACTION_GET_CONTENT );
		}
		else if ( EditorState.editMode == EDIT_MODE_MAIN_PANE ) {
			intent = new Intent( Intent.ACTION_GET_CONTENT );
		}
		else if ( EditorState.editMode == EDIT_MODE_CLONE_STAMP ) {
			intent = new Intent( Intent.ACTION_GET_CONTENT );
		}
		else {
			return;
		}

		// All three sources build the same ACTION_GET_CONTENT request, and the MIME filter limits
		// the picker to images.
		intent.setType( "image/*" );

		// Request code 301 ties the chooser result to the matching case in onActivityResult.
		startActivityForResult( Intent.createChooser( intent, getString( R.string.select_open_source_title ) ), 301 );

	}

	/*-----------------------------------------------------------------------------
	s Create Error Dialog in Case
	-----------------------------------------------------------------------------*/

	private Dialog createErrorDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder( this )
				.setTitle( getString( R.string.text_error ) ).setMessage( getString( R.string.text_sd_card_error ) )
				.setPositiveButton( getString( R.string.text_btn_ok ), new OkClickListener() );

		return builder.create();
	}

	@Override
	public void onImageError( final String error ) {
		// Re-enables GalleryBtn so the user can try another pick after the error.
		unlockGallery();

		Toast.makeText( this, error, Toast.LENGTH_SHORT ).show();
	}

	public void openEditor( final String imagePath,
			final String exifOrientation,
			final int source )
	{

		lockGallery();
		Intent i = new Intent();
		i.setClass( this, Trt_TouchRetouchActivity.class );
		// The extra keys are plain strings, so renaming one here needs the same change wherever
		// the retouch screen reads it.
		i.putExtra( "picsource", source );
		i.putExtra( "picpath", imagePath );
		i.putExtra( "picorient", exifOrientation );
		startActivity( i );
	}

	/*-----------------------------------------------------------------------------
	s Open Touch Retouche Page in Case
	-----------------------------------------------------------------------------*/
	public void openTouchRetouch( Uri uri ) {
		Intent intent = new Intent();
		intent.setClass( this, Trt_TouchRetouchActivity.class );
		intent.setData( uri );
		// Request code 302 is the one onActivityResult expects back from the retouch screen.
		startActivityForResult( intent, 302 );
	}

	/*-----------------------------------------------------------------------------
	s Handle Activity Result to Perform Selected Over Activities
	-----------------------------------------------------------------------------*/

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		AppUtils.log( Trt_TouchRetouchActivity.logTag, "OnactivityResult firstPage" );
		// RESULT_OK and RESULT_CANCELED results reach the switch; for 301 the picked image's URI goes
		// straight to the retouch screen, and a cancelled pick or retouch screen unlocks GalleryBtn.
		if ( resultCode == RESULT_OK || resultCode == RESULT_CANCELED ) {
			switch ( requestCode ) {
				case 301:
					AppUtils.log( Trt_TouchRetouchActivity.logTag, "PICK_IMAGE_REQUEST" );
					if ( resultCode == RESULT_OK ) {
						openTouchRetouch( data.getData() );
						return;
					} else {
						unlockGallery();
					}
				break;

				case 302: {
					if ( resultCode == RESULT_CANCELED ) {
						AppUtils.log( Trt_TouchRetouchActivity.logTag, "resultCode canceled" );
						unlockGallery();
					}
				}
				return;

				case 303: {
					if ( resultCode == RESULT_OK ) {
						imagePicker.loadImage( data.getData() );
					} else if ( resultCode == RESULT_CANCELED ) {
						unlockGallery();
					}
				}
				return;

				default:
			}
		}
	}

	/*----------------------------------------------------------------------------
	s OK Click Listener
	----------------------------------------------------------------------------*/
	class OkClickListener implements DialogInterface.OnClickListener {
		/**
		 * The empty body is enough, because the positive button dismisses the AlertDialog by
		 * itself.
		 */
		@Override
		public void onClick( DialogInterface dialog,
				int which )
		{
		}
	}

	//region ImageLoadListener interface implementation

	@Override
	public void onImageLoaded( final String imagePath,
			final String exifOrientation,
			final int source )
	{
		// Unlocking and then calling openEditor, which locks again, leaves GalleryBtn disabled
		// while the editor starts.
		unlockGallery();
		openEditor( imagePath, exifOrientation, source );
	}
	//endregion
}
