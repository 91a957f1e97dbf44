/*
 * Robolectric tests drive the share screen, the My Creations grid and the save/send list through
 * view clicks, then check the intents, toasts, view visibility and static EditorState they
 * produce. setUp clears the static creations list and locates the creations folder under external
 * storage, so each test starts from an empty list. shareScreen seeds the saved bitmap and path in
 * EditorState before the share activity is built, because the screen reads them while it is set
 * up. Tests that need the folder scanned grant READ_EXTERNAL_STORAGE before building
 * Trt_MyCreation.
 */
package com.tortaren.tik.editorapps.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortaren.tik.editorapps.MainActivity;
import com.tortaren.tik.editorapps.Pictures;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The share screen, My Creations and the save/send list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndCreationsTest {

    /**
     * Folder that the creations screen scans: EditorState.folderName under the external storage
     * root.
     */
    private File creations;

    @Before
    public void setUp() {
        creations = new File(Environment.getExternalStorageDirectory(), EditorState.folderName);
        // EditorState.creations is static, so entries left by one test would otherwise leak into
        // the next test's list and counts.
        EditorState.creations.clear();
    }

    private static Trt_ShareActivity shareScreen() throws Exception {
        // The bitmap and path must be in place before buildActivity, because setup runs onCreate,
        // which reads them.
        EditorState.savedBitmap = Pictures.solid(30, 20, Color.MAGENTA);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "20261215_101010.jpeg");
        EditorState.savedImagePath = Pictures.write(saved, EditorState.savedBitmap, Bitmap.CompressFormat.JPEG).getAbsolutePath();
        return Robolectric.buildActivity(Trt_ShareActivity.class).setup().get();
    }

    @Test
    public void shareSendsTheSavedPictureToEachApp() throws Exception {
        Trt_ShareActivity share = shareScreen();
        // assertSame, not equals: the image view must hold the very bitmap object kept in
        // EditorState, not a decoded copy.
        assertSame(EditorState.savedBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.finalimg)).getDrawable()).getBitmap());
        // Every send intent below must carry this file Uri, built from the saved path, as its
        // stream.
        Uri stream = Uri.fromFile(new File(EditorState.savedImagePath));

        // buttons and packages are parallel arrays: index i pairs each button with the package its
        // ACTION_SEND intent must target.
        int[] buttons = {R.id.iv_whatsapp, R.id.iv_instagram, R.id.iv_facebook};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // intent started by its own click.
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            assertEquals(EditorState.appName + " Created By : " + EditorState.creatorName, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // The last button wraps the same ACTION_SEND intent in a chooser instead of targeting one
        // package.
        share.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(stream, more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToAMissingAppSaysSo() throws Exception {
        Trt_ShareActivity share = shareScreen();
        // With checkActivities on, startActivity throws when nothing resolves the intent, which is
        // how the screen finds the target app missing and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.iv_instagram).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHomeStartsAClearedTaskAndBackCloses() throws Exception {
        Trt_ShareActivity share = shareScreen();
        share.findViewById(R.id.home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag on the home intent fails this test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(home.getBooleanExtra("ToHome", false));
        assertTrue(share.isFinishing());

        // A fresh screen is built because the first one is already finishing.
        share = shareScreen();
        share.findViewById(R.id.ic_back).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void myCreationsListsTheSavedImagesNewestNameFirst() throws Exception {
        // Two pictures and a text file: the text file must be left out, and the larger 600x400
        // picture checks the thumbnail size.
        Pictures.write(new File(creations, "20260101_090000.jpeg"), Pictures.solid(600, 400, Color.RED), Bitmap.CompressFormat.JPEG);
        Pictures.write(new File(creations, "20261201_090000.jpeg"), Pictures.solid(60, 40, Color.GREEN), Bitmap.CompressFormat.JPEG);
        Files.write(new File(creations, "notes.txt").toPath(), "not a picture".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Trt_MyCreation screen = Robolectric.buildActivity(Trt_MyCreation.class).setup().get();
        // The list is sorted by name, descending, so the later-sorting name comes first even
        // though it was written second.
        assertEquals(Arrays.asList(new File(creations, "20261201_090000.jpeg").getAbsolutePath(),
                new File(creations, "20260101_090000.jpeg").getAbsolutePath()), EditorState.creations);
        GridView grid = screen.findViewById(R.id.lv_my_creation);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 holds the older file, the 600x400 red picture.
        Bitmap older = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.creation_image)).getDrawable()).getBitmap();
        // A width of 300 means the 600x400 picture was loaded at half its width, so (150, 100) is
        // its centre; JPEG loss is allowed by bounding red and green instead of expecting exact
        // values.
        assertEquals(300, older.getWidth());
        int shown = older.getPixel(150, 100);
        assertTrue(Color.red(shown) > 200 && Color.green(shown) < 40);

        screen.findViewById(R.id.Iv_back_creation).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myCreationsWithNoneShowsTheEmptyImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Trt_MyCreation screen = Robolectric.buildActivity(Trt_MyCreation.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lv_my_creation).getVisibility());
        // Hardware back also finishes the screen, like the on-screen back button in the test
        // above.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myCreationsWithoutPermissionAsksAndShowsTheListAsItStands() throws Exception {
        // A stale entry in the static list; without the permission the screen must show the list
        // as it stands instead of rescanning.
        EditorState.creations.add("/somewhere/20250101_000000.jpeg");
        Trt_MyCreation screen = Robolectric.buildActivity(Trt_MyCreation.class).setup().get();
        // 45 is the request code of the screen's storage request; the callback below is answered
        // with the same code.
        assertEquals(45, shadowOf(screen).getLastRequestedPermission().requestCode);
        GridView grid = screen.findViewById(R.id.lv_my_creation);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // This file is written only after the first build, so finding it proves that the list is
        // rebuilt by the permission result, not at creation.
        File saved = Pictures.write(new File(creations, "20261201_090000.jpeg"), Pictures.solid(6, 4, Color.RED), Bitmap.CompressFormat.JPEG);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The callback is called directly instead of going through the system permission screen.
        screen.onRequestPermissionsResult(45, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The stale path is gone: the rescan replaces the list instead of appending to it, and the
        // grid adapter shows the new contents.
        assertEquals(Arrays.asList(saved.getAbsolutePath()), EditorState.creations);
        assertEquals(saved.getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    @Test
    public void saveSendListReturnsThePickedPosition() {
        // Items arrive in the "save_items" string-list extra, and the list shows them in the given
        // order.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Trt_DialogSaveSendActivity.class)
                .putStringArrayListExtra("save_items", new ArrayList<>(Arrays.asList("Save", "Share", "Send")));
        Trt_DialogSaveSendActivity list = Robolectric.buildActivity(Trt_DialogSaveSendActivity.class, start).setup().get();
        ListView items = list.findViewById(R.id.save_list);
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Share", items.getAdapter().getItem(1));

        // The pick is read through the static selectedIndex below, not through a result intent.
        items.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(1, Trt_DialogSaveSendActivity.selectedIndex);
        assertTrue(list.isFinishing());
    }
}
