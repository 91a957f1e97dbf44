/*
 * Robolectric tests cover the launcher's home screen (MainActivity) and the edit-mode picker
 * Trt_MainActivity. home() builds the activity and drains the main looper, so that posted work
 * such as filling the native ad has run before any assertion. Storage permission is answered by
 * answer(), which replays the recorded request intent with a chosen result; one test uses it to
 * walk the grant path, the rationale dialog and the settings toast in turn. The picker test checks
 * that each mode button stores its number in EditorState.editMode and disables the gallery button
 * while a pick is pending. It also checks that any result re-enables it, and that a successful
 * pick is handed on to the retouch screen.
 */
package com.tortaren.tik.editorapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.tortaren.tik.editorapps.Activity.Trt_MainActivity;
import com.tortaren.tik.editorapps.Activity.Trt_MyCreation;
import com.tortaren.tik.editorapps.Activity.Trt_TouchRetouchActivity;
import com.tortaren.tik.editorapps.Subfile.EditorState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's home screen and the picker of the edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * answer() reports its results in this order, and the home screen's request is expected to
     * name exactly these two permissions.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work posted during setup; without it the native ad container
        // may still be empty when checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This consumes the next started intent, so two calls read two different launches.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheHomeScreenFullScreenWithTheNativeAd() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = home();
        // Window flags form a bit mask, so FLAG_FULLSCREEN is tested with & rather than equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.btn_gallery, R.id.btn_mycreation, R.id.btn_rate}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        // Exactly one child: the ad layout whose text views are checked below.
        assertEquals(1, container.getChildCount());
        assertEquals("Sample ad", text(activity, R.id.native_ad_title));
        assertEquals("An ad shows here.", text(activity, R.id.native_ad_body));
        assertEquals("Ad placeholder", text(activity, R.id.native_ad_social_context));
        assertEquals("Sponsored", text(activity, R.id.native_ad_sponsored_label));
        assertEquals("Open", text(activity, R.id.native_ad_call_to_action));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
    }

    @Test
    public void galleryWithStorageGrantedOpensThePicker() {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = home();
        activity.findViewById(R.id.btn_gallery).performClick();
        assertEquals(Trt_MainActivity.class.getName(), startedClass(activity));
    }

    /** Answers the storage request as the system's permission screen does, or returns false when none is pending. */
    private static boolean answer(Activity activity, int result) {
        // The recorded request is popped here, so a second call with no new request returns false.
        Intent request = shadowOf(activity).getNextStartedActivity();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            return false;
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result});
        // Delivering the answer as an activity result makes the activity handle it as a real
        // permission answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        return true;
    }

    @Test
    public void galleryAsksForStorageAndActsOnTheAnswer() {
        MainActivity activity = home();
        activity.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1000 is the home screen's storage request code; the positive dialog button below
        // re-requests with the same code.
        assertEquals(1000, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        assertTrue(answer(activity, PackageManager.PERMISSION_GRANTED));
        assertEquals(Trt_MainActivity.class.getName(), startedClass(activity));

        // With a rationale allowed, a denial shows the explanation dialog instead of the settings
        // toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.btn_gallery).performClick();
        assertTrue(answer(activity, PackageManager.PERMISSION_DENIED));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission required for this app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the dialog without asking again, so no request is pending
        // and answer() returns false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(answer(activity, PackageManager.PERMISSION_DENIED));

        // A new click asks again; this time the positive button re-sends the request.
        activity.findViewById(R.id.btn_gallery).performClick();
        assertTrue(answer(activity, PackageManager.PERMISSION_DENIED));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With the rationale now off, denying the request re-sent by the dialog falls through to
        // the branch that shows the settings toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertTrue(answer(activity, PackageManager.PERMISSION_DENIED));
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCreationsOpensTheCreationsScreen() {
        MainActivity activity = home();
        activity.findViewById(R.id.btn_mycreation).performClick();
        assertEquals(Trt_MyCreation.class.getName(), startedClass(activity));
    }

    @Test
    public void rateOpensTheStorePageOrSaysThereIsNoStore() {
        MainActivity activity = home();
        activity.findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.tortaren.tik.editorapps"), rate.getData());

        // With checkActivities on, the store intent resolves to nothing, so startActivity throws
        // and the screen shows its fallback toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity activity = home();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Once this time has passed, the next press counts as a first press again: it shows a
        // second toast instead of closing.
        Pictures.idle(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A press right after a toast closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerStoresTheModeAndHandsThePickedImageToTheRetouchScreen() {
        Trt_MainActivity picker = Robolectric.buildActivity(Trt_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.native_ad_container)).getChildCount());
        int[] buttons = {R.id.GalleryBtn, R.id.GalleryBtn1, R.id.GalleryBtn2};
        // mode runs from 1 to 3, and buttons[mode - 1] maps GalleryBtn, GalleryBtn1 and
        // GalleryBtn2 to modes 1, 2 and 3.
        for (int mode = 1; mode <= 3; mode++) {
            picker.findViewById(buttons[mode - 1]).performClick();
            assertEquals(mode, EditorState.editMode);
            // GalleryBtn stays disabled after any of the three buttons is clicked, until a result
            // comes back.
            assertFalse(picker.findViewById(R.id.GalleryBtn).isEnabled());

            // The pick is a chooser started with request code 301; the image ACTION_GET_CONTENT
            // intent sits in its EXTRA_INTENT.
            ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
            assertEquals(301, pick.requestCode);
            Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
            assertEquals("image/*", content.getType());

            // A cancelled result re-enables the button, so the next mode can be tried.
            shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
            assertTrue(picker.findViewById(R.id.GalleryBtn).isEnabled());
        }

        picker.findViewById(R.id.GalleryBtn).performClick();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/3");
        // A successful pick passes the returned Uri as the data of the retouch screen's intent,
        // started with code 302; the button stays disabled until that screen returns too.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult retouch = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(302, retouch.requestCode);
        assertEquals(Trt_TouchRetouchActivity.class.getName(), retouch.intent.getComponent().getClassName());
        assertEquals(image, retouch.intent.getData());
        assertFalse(picker.findViewById(R.id.GalleryBtn).isEnabled());

        // Any result from the retouch screen, even a cancel, re-enables the button.
        shadowOf(picker).receiveResult(retouch.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.findViewById(R.id.GalleryBtn).isEnabled());
    }
}
