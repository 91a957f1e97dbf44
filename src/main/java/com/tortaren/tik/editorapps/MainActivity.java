/*
 * Runs the home screen: onCreate goes full screen, wires the rate, gallery and my-creation image
 * buttons, and starts loading a native ad that renderNativeAd fills into the layout once it
 * arrives. The gallery button on Android M and later first calls checkStoragePermissions; when
 * that has to ask, the answer comes back through onRequestPermissionsResult under request code
 * 1000, which opens the gallery, offers a retry dialog or points to settings. Back must be pressed
 * twice within two seconds to leave, tracked by the backPressed flag and a delayed reset.
 */
package com.tortaren.tik.editorapps;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tortaren.tik.editorapps.Activity.Trt_MainActivity;
import com.tortaren.tik.editorapps.Activity.Trt_MyCreation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private ImageView myCreationButton;
    private ImageView galleryButton;
    ImageView rateButton;
    /**
     * True only during the two seconds after a first back press; onBackPressed sets it and a
     * posted Runnable clears it.
     */
    boolean backPressed = false;

    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adLayout;


    /**
     * Called from onAdLoaded only, so the ad's text and media are ready when the views are bound.
     */
    private void renderNativeAd(NativeAd ad) {
        // Detaches the ad from any views it was registered with before, so
        // registerViewForInteraction below starts clean.
        ad.unregisterView();
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false and then added by hand, so adLayout holds the inflated
        // root rather than the container.
        adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
        adContainer.addView(adLayout);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adOptionsView = new AdChoicesView(this, ad, true);
        // Index 0 puts the ad-choices view ahead of anything already in its container.
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = (AdIconView) adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title and the call-to-action button react to taps; the media and icon views are
        // passed separately for display.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // The same listener gets both buttons, so it must check which button was pressed.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create().show();
    }

    private void setupButtons() {
        rateButton = (ImageView) findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(new RateClickListener());
        galleryButton = (ImageView) findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(new GalleryClickListener());
        myCreationButton = (ImageView) findViewById(R.id.btn_mycreation);
        myCreationButton.setOnClickListener(new MyCreationClickListener());

    }

    private void openGallery() {
        Intent intent = new Intent(this, Trt_MainActivity.class);
        // Request code 0 marks this launch; Trt_MainActivity is started for a result.
        startActivityForResult(intent, 0);
    }


    private void loadNativeAd() {
        // The placement id comes from the string resource natived.
        nativeAd = new NativeAd(this, getResources().getString(R.string.natived));
        nativeAd.setAdListener(
                new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any ad other than the one currently held in the
                        // field, so only the latest request renders.
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        renderNativeAd(nativeAd);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
        this.nativeAd.loadAd();

    }
    /**
     * Returns true only when both storage permissions are already granted. Otherwise it asks for
     * just the missing ones and returns false; for example, with write granted and read denied the
     * request array holds only READ_EXTERNAL_STORAGE.
     */
    private boolean checkStoragePermissions() {
        int ext_write_perm = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int ext_read_perm = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        List<String> permissionsNeeded = new ArrayList<>();
        // Any value other than PERMISSION_GRANTED means the permission is still needed.
        if (ext_write_perm != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ext_read_perm != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (!permissionsNeeded.isEmpty()) {
            // Request code 1000 is the value onRequestPermissionsResult matches to handle this
            // answer.
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this,"You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }

    }

    private Intent rateIntentForUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url + "?id=%s", getPackageName()) ));
    }
    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
        } else {
            // The first press only arms the flag, so the activity stays open; a second press
            // before the reset reaches super and leaves.
            backPressed = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        setupButtons();
        loadNativeAd();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // Both entries start at PERMISSION_GRANTED, so a permission missing from the
                // results counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is cut off, ends handling with no
                // gallery, dialog or toast.
                if (grantResults.length <= 0) {
                    break;
                }

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Both must be granted to go on; for example write granted and read denied skips
                // this and falls to the rationale check.
                if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                        perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    openGallery();

                    break;
                }

                // A rationale is offered while the system still allows asking again; once it does
                // not, only the settings toast remains.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    showConfirmDialog("Permission required for this app", new PermissionRetryListener());
                    break;
                }
                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Below M, storage permissions are granted at install time, so the gallery opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkStoragePermissions()){
                    openGallery();
                }

            } else {
                openGallery();

            }
        }
    }

    class MyCreationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getApplicationContext(), Trt_MyCreation.class));
        }
    }

    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            rateApp();
        }
    }
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel just closes the dialog; only OK asks for the permissions again, which loops
            // back to onRequestPermissionsResult.
            if(which != DialogInterface.BUTTON_POSITIVE)
                return;
            checkStoragePermissions();
        }
    }
}
