/*
 * Robolectric tests for Trt_TouchRetouchActivity opened with a picture URI. TouchRetouchLib is
 * mocked statically, so every engine call is recorded for verify while the real methods still run.
 * The screen queues work in pendingActions and runs it when the GL renderer draws a frame. The
 * tests therefore take the renderer, call onSurfaceCreated once and drive frames by hand through
 * frame(); an engine call made by a click or touch only shows up after that frame.
 * EditorState.editMode picks the panes, and the screen's choices are stored in the WIPE_OUT
 * preferences.
 */
package com.tortaren.tik.editorapps.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.tortaren.tik.editorapps.Pictures;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The retouch screen as the picker opens it. No GPU draws frames here: the tests take the renderer
 * from the GLSurfaceView and draw each frame themselves, with a mock of GL10 as the GPU.
 */
@RunWith(RobolectricTestRunner.class)
public class RetouchScreenTest {

    /**
     * A strong red, so the saved picture's middle pixel can be checked with wide bounds after
     * JPEG.
     */
    private static final int RED = Color.rgb(220, 30, 30);

    private MockedStatic<TouchRetouchLib> engine;
    private final GL10 gl = mock(GL10.class);
    private final List<Trt_TouchRetouchActivity> opened = new ArrayList<>();
    private ActivityController<Trt_TouchRetouchActivity> controller;
    private Trt_TouchRetouchActivity activity;
    private GLSurfaceView.Renderer renderer;
    private File pictures;

    @Before
    public void setUp() {
        // CALLS_REAL_METHODS keeps the engine's real behaviour, such as the zoom value, while
        // Mockito records the calls.
        engine = Mockito.mockStatic(TouchRetouchLib.class, Mockito.CALLS_REAL_METHODS);
        pictures = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
    }

    @After
    public void tearDown() {
        // Every screen opened in the test is stopped, not only the last, since some tests open
        // several.
        for (Trt_TouchRetouchActivity each : opened) {
            each.stopUiTimer();
        }
        // A static mock must be closed before the next test registers another one on the same
        // thread.
        engine.close();
    }

    private Trt_TouchRetouchActivity open(int mode, Uri picture) throws Exception {
        // Set before building, because the screen picks its panes from the mode when it is
        // created.
        EditorState.editMode = mode;
        controller = Robolectric.buildActivity(Trt_TouchRetouchActivity.class, new Intent().setData(picture)).setup();
        activity = controller.get();
        opened.add(activity);
        // GLSurfaceView keeps its renderer in the private field mRenderer. Reading it lets the
        // test draw frames without a GL thread.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(activity.findViewById(R.id.glSurfaceView));
        // Called once per screen, as a real surface would be, before any onDrawFrame.
        renderer.onSurfaceCreated(gl, null);
        return activity;
    }

    private Trt_TouchRetouchActivity openLoaded(int mode) throws Exception {
        // A 40×30 red JPEG tagged as turned 90°, plus one frame to load it, so later checks see a
        // 30×40 picture.
        open(mode, Uri.fromFile(Pictures.jpeg(new File(pictures, "red.jpg"), 40, 30, RED, ExifInterface.ORIENTATION_ROTATE_90)));
        frame();
        return activity;
    }

    /** The GL thread draws a frame, and the UI timer ticks. */
    private void frame() throws InterruptedException {
        renderer.onDrawFrame(gl);
        tick();
    }

    /** From now on the GL thread draws a frame as soon as an action is queued, before the UI thread goes on. */
    private void framesAsSoonAsQueued() throws Exception {
        Field queue = Trt_TouchRetouchActivity.class.getDeclaredField("pendingActions");
        queue.setAccessible(true);
        // The replacement list draws a frame inside add, so a queued action has already run when
        // the click returns. Actions still in the old list are not carried over.
        queue.set(activity, new LinkedList<Object>() {
            @Override
            public boolean add(Object action) {
                super.add(action);
                renderer.onDrawFrame(gl);
                return true;
            }
        });
    }

    private void tick() throws InterruptedException {
        // The sleep gives wall-clock timers time to fire; idle then runs everything they and the
        // frame posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick runs the listener even on a disabled view, so this check keeps tests from
        // pressing a button a user couldn't.
        assertTrue(view(id).isEnabled());
        view(id).performClick();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view(R.id.glSurfaceView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // 22 events in all: a down, 20 one-pixel moves to the right, and an up.
        for (int i = 1; i <= 20; i++) {
            touch(MotionEvent.ACTION_MOVE, 100 + i, 100);
        }
        touch(MotionEvent.ACTION_UP, 120, 100);
    }

    /** The dialog hands a button's click to its listener through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        // Without the idle, the listener would not have run when the test goes on.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button as drawn: the middle of its icon, and its background left of the icon. */
    private int[] drawn(int id) {
        // Idle first, so pending state changes are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup button = (ViewGroup) view(id);
        View icon = button.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        int y = (icon.getTop() + icon.getBottom()) / 2;
        // The second pixel is halfway between the button's left edge and the icon, so it shows the
        // background.
        return new int[] {bitmap.getPixel((icon.getLeft() + icon.getRight()) / 2, y), bitmap.getPixel(icon.getLeft() / 2, y)};
    }

    private String selectedTool() {
        // The tool name the screen last stored under OBJECT_SELECT.
        return activity.getSharedPreferences("WIPE_OUT", 0).getString("OBJECT_SELECT", null);
    }

    private static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), EditorState.appFolder);
    }

    @Test
    public void jpegGoesToTheEngineAsAPathAtItsExifOrientation() throws Exception {
        File jpeg = Pictures.jpeg(new File(pictures, "turned.jpg"), 40, 30, RED, ExifInterface.ORIENTATION_ROTATE_90);
        open(2, Uri.fromFile(jpeg));
        // Right after opening, the progress overlay shows, save is disabled and the engine has not
        // been given the file, since loading waits for a frame.
        assertEquals(View.VISIBLE, view(R.id.progressbarlay).getVisibility());
        assertFalse(view(R.id.BtnSave).isEnabled());
        engine.verify(() -> TouchRetouchLib.splitImage3(anyString(), anyInt(), anyInt()), never());

        frame();

        // The path reaches the engine unchanged. The last two arguments follow the EXIF
        // orientation: 1, 1 here and 1, 2 for the 180° picture in the next test.
        engine.verify(() -> TouchRetouchLib.splitImage3(jpeg.getAbsolutePath(), 1, 1));
        assertEquals(View.INVISIBLE, view(R.id.progressbarlay).getVisibility());
        assertTrue(view(R.id.BtnSave).isEnabled());
    }

    @Test
    public void contentImageIsCopiedToAFileAndLoaded() throws Exception {
        File jpeg = Pictures.jpeg(new File(pictures, "upside.jpg"), 40, 30, RED, ExifInterface.ORIENTATION_ROTATE_180);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver answers the content URI with the JPEG's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(jpeg.toPath())));
        open(2, uri);
        frame();

        // The engine gets the cache copy made by ImagePicker, not the URI.
        File copy = new File(activity.getCacheDir(), "picked_image");
        engine.verify(() -> TouchRetouchLib.splitImage3(copy.getAbsolutePath(), 1, 2));
    }

    @Test
    public void pngGoesToTheEngineAsTilesOf512() throws Exception {
        File png = Pictures.write(new File(pictures, "wide.png"), Pictures.solid(600, 300, Color.BLUE), Bitmap.CompressFormat.PNG);
        open(2, Uri.fromFile(png));
        frame();

        // A PNG goes to the engine as pixels: 600 px across needs two 512 px tiles, and 300 px
        // down needs one.
        engine.verify(() -> TouchRetouchLib.splitImage2(any(int[].class), eq(600), eq(300), eq(2), eq(1), eq(512)));
        assertEquals(View.INVISIBLE, view(R.id.progressbarlay).getVisibility());
    }

    @Test
    public void fileThatIsNotAnImageEndsTheScreenCancelled() throws Exception {
        File text = new File(pictures, "note.txt");
        text.getParentFile().mkdirs();
        Files.write(text.toPath(), "not a picture".getBytes());
        open(2, Uri.fromFile(text));

        // A file that can't be decoded ends in the error toast and a cancelled finish.
        assertEquals(activity.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The timer outlives finish and is cleared only by destroy.
        assertNotNull(activity.uiTimer);
        controller.pause().stop().destroy();
        assertNull(activity.uiTimer);
    }

    @Test
    public void unreadableUriEndsInTheErrorToast() throws Exception {
        // The file does not exist, so ImagePicker reports an error before any engine call.
        open(2, Uri.fromFile(new File(pictures, "missing.jpg")));

        assertEquals(activity.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
        engine.verify(() -> TouchRetouchLib.splitImage3(anyString(), anyInt(), anyInt()), never());
    }

    @Test
    public void editModesShowTheirPanes() throws Exception {
        openLoaded(1);
        assertEquals(View.VISIBLE, view(R.id.toolsPane).getVisibility());
        assertEquals(View.GONE, view(R.id.mainPane).getVisibility());
        for (int id : new int[] {R.id.BtnGo, R.id.BtnBrush, R.id.BtnLasso, R.id.BtnErase, R.id.BtnSettings}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        for (int id : new int[] {R.id.BtnClone, R.id.BtnQuickBrush, R.id.BtnCloneTarget}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // Mode 1 records OBJECT_REMOVAL in the WIPE_OUT preferences.
        assertEquals("OBJECT_REMOVAL", activity.getSharedPreferences("WIPE_OUT", 0).getString("PANEL_VISIBLE", null));

        openLoaded(2);
        assertEquals(View.VISIBLE, view(R.id.mainPane).getVisibility());
        assertEquals(View.GONE, view(R.id.toolsPane).getVisibility());
        assertEquals(View.GONE, view(R.id.BtnGo).getVisibility());

        // Calls from the first two screens are still recorded, so they are cleared before mode 3's
        // SetEditTool(5, 30) is checked.
        engine.clearInvocations();
        openLoaded(3);
        engine.verify(() -> TouchRetouchLib.SetEditTool(5, 30));
        for (int id : new int[] {R.id.BtnCloneTarget, R.id.BtnCloneMode, R.id.BtnCloneFlip, R.id.BtnSettings}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        for (int id : new int[] {R.id.BtnGo, R.id.BtnBrush, R.id.BtnLasso, R.id.BtnErase, R.id.mainPane}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals("CLONE_STAMP", activity.getSharedPreferences("WIPE_OUT", 0).getString("PANEL_VISIBLE", null));
    }

    @Test
    public void toolsHighlightStoreAndSendTheirCode() throws Exception {
        openLoaded(1);
        int accent = activity.getResources().getColor(R.color.colorAccent);
        // Each row holds a button, the tool code SetEditTool must get, the name stored under
        // OBJECT_SELECT, and the label that turns the accent colour.
        Object[][] tools = {
                {R.id.BtnLasso, 0, "OBJECT_REMOVAL_LASSO", R.id.txtLasso},
                {R.id.BtnBrush, 1, "OBJECT_REMOVAL_BRUSH", R.id.txtBrush},
                {R.id.BtnErase, 2, "OBJECT_REMOVAL_ERASER", R.id.txtEraser},
                {R.id.BtnClone, 5, "OBJECT_CLONE_BRUSH", R.id.txtClone},
                {R.id.BtnMove, 3, "MOVE", R.id.txtMove},
        };
        for (Object[] tool : tools) {
            engine.clearInvocations();
            click((Integer) tool[0]);
            engine.verify(() -> TouchRetouchLib.SetEditTool((Integer) tool[1], 30));
            assertEquals(tool[2], selectedTool());
            assertEquals(accent, ((TextView) view((Integer) tool[3])).getCurrentTextColor());
            if (view((Integer) tool[0]).isShown()) { // the clone stamp puts its own buttons in place of its button
                // As drawn, the icon's centre takes the accent colour while the background beside
                // it does not.
                int[] drawn = drawn((Integer) tool[0]);
                assertEquals(accent, drawn[0]);
                assertNotEquals(accent, drawn[1]);
            }
        }

        engine.clearInvocations();
        // QuickRepair sends tool 1, like the brush, but stores OBJECT_QUICK_BRUSH and keeps the
        // tools pane open.
        activity.QuickRepair(null);
        engine.verify(() -> TouchRetouchLib.SetEditTool(1, 30));
        assertEquals("OBJECT_QUICK_BRUSH", selectedTool());
        assertEquals(accent, ((TextView) view(R.id.txtQuickBrush)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.toolsPane).getVisibility());

        engine.clearInvocations();
        // OnBack returns to the move tool and swaps the tools pane for the main pane.
        activity.OnBack(null);
        engine.verify(() -> TouchRetouchLib.SetEditTool(3, 30));
        assertEquals("MOVE", selectedTool());
        assertEquals(View.VISIBLE, view(R.id.mainPane).getVisibility());
        assertEquals(View.GONE, view(R.id.toolsPane).getVisibility());
    }

    @Test
    public void settingsTogglesThePanelThatTheToolAsksFor() throws Exception {
        openLoaded(1);
        click(R.id.BtnBrush);
        // Settings shows or hides the panel the current tool uses: the added panel for the brush,
        // that panel plus Clear All for the eraser, and separate panels for clone mode and flip.
        activity.Settings(null);
        assertEquals(View.VISIBLE, view(R.id.addedPanel).getVisibility());
        activity.Settings(null);
        assertEquals(View.GONE, view(R.id.addedPanel).getVisibility());

        click(R.id.BtnErase);
        activity.Settings(null);
        assertEquals(View.VISIBLE, view(R.id.addedPanel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.BtnClearAll).getVisibility());

        click(R.id.BtnCloneMode);
        activity.Settings(null);
        assertEquals(View.VISIBLE, view(R.id.cloneModePanel).getVisibility());
        assertEquals(View.GONE, view(R.id.addedPanel).getVisibility());
        engine.clearInvocations();
        click(R.id.cloneModel3);
        // Choosing the third clone mode sends SetCloneStampType(2, 0), closes its panel and
        // switches the mode button's icon.
        engine.verify(() -> TouchRetouchLib.SetCloneStampType(2, 0));
        assertEquals(View.GONE, view(R.id.cloneModePanel).getVisibility());
        Bitmap icon = ((BitmapDrawable) view(R.id.imgCloneMode).getBackground()).getBitmap();
        Bitmap mask2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_clone_mask2);
        // Comparing one pixel with the decoded mask2 resource checks the icon without relying on
        // drawable identity.
        assertEquals(mask2.getPixel(24, 24), icon.getPixel(24, 24));

        click(R.id.BtnCloneFlip);
        activity.Settings(null);
        assertEquals(View.VISIBLE, view(R.id.flipModePanel).getVisibility());
        engine.clearInvocations();
        click(R.id.flipModel2);
        // The flip choice sends SetCloneStampType(2, 1) and closes the flip panel.
        engine.verify(() -> TouchRetouchLib.SetCloneStampType(2, 1));
        assertEquals(View.GONE, view(R.id.flipModePanel).getVisibility());
    }

    @Test
    public void brushSizeBarAndZoomButtonsReachTheEngine() throws Exception {
        openLoaded(1);
        SeekBar bar = (SeekBar) view(R.id.seekBar);
        Object preview = ((ImageView) view(R.id.brushSizeImageView)).getDrawable();
        bar.setProgress(100);
        // The bar's progress is not passed straight through: 100 reaches the engine as 102 and 250
        // as 208, and the preview drawable is replaced.
        engine.verify(() -> TouchRetouchLib.SetBrushSize(102));
        assertTrue(preview != ((ImageView) view(R.id.brushSizeImageView)).getDrawable());
        bar.setProgress(250);
        engine.verify(() -> TouchRetouchLib.SetBrushSize(208));

        assertEquals(View.VISIBLE, view(R.id.zoomPanel).getVisibility());
        // Each zoom step changes the engine zoom by 0.25 here. The size display shows on the click
        // and is hidden again after the wait below.
        click(R.id.BtnZoomPlus);
        assertEquals(1.25f, TouchRetouchLib.GetZoom(), 0.001f);
        assertEquals(View.VISIBLE, view(R.id.ZoomSizeLayout).getVisibility());
        assertNotNull(((ImageView) view(R.id.zoomSizeImageView)).getDrawable());
        Pictures.idle(300);
        assertEquals(View.INVISIBLE, view(R.id.ZoomSizeLayout).getVisibility());
        click(R.id.BtnZoomMinus);
        assertEquals(1.0f, TouchRetouchLib.GetZoom(), 0.001f);
    }

    @Test
    public void strokesReachTheEngineOnTheNextFrameAndUndoRedoFollowIt() throws Exception {
        openLoaded(1);
        click(R.id.BtnBrush);
        stroke();
        // Touches are queued, so nothing reaches the engine before a frame.
        engine.verify(() -> TouchRetouchLib.nativeTouch(anyInt(), anyInt(), anyInt(), anyInt()), never());

        frame();
        // The 22 touch events arrive as four nativeTouch calls, two of them moves.
        engine.verify(() -> TouchRetouchLib.nativeTouch(anyInt(), anyInt(), anyInt(), anyInt()), times(4));
        engine.verify(() -> TouchRetouchLib.nativeTouch(anyInt(), anyInt(), eq(MotionEvent.ACTION_MOVE), anyInt()), times(2));
        assertTrue(view(R.id.BtnUndo).isEnabled());
        assertFalse(view(R.id.BtnRedo).isEnabled());

        // From here on, undo and redo actions run as soon as they are queued; the frames that
        // follow update the buttons.
        framesAsSoonAsQueued();
        click(R.id.BtnUndo);
        frame();
        assertFalse(view(R.id.BtnUndo).isEnabled());
        assertTrue(view(R.id.BtnRedo).isEnabled());

        click(R.id.BtnRedo);
        frame();
        assertTrue(view(R.id.BtnUndo).isEnabled());
        assertFalse(view(R.id.BtnRedo).isEnabled());

        click(R.id.BtnErase);
        activity.Settings(null);
        click(R.id.BtnClearAll);
        // Clear all reaches the engine on the frame and leaves nothing to undo or redo.
        frame();
        engine.verify(TouchRetouchLib::OnClearAllSelected);
        assertFalse(view(R.id.BtnUndo).isEnabled());
        assertFalse(view(R.id.BtnRedo).isEnabled());
    }

    @Test
    public void liftingTheQuickBrushAppliesTheRemoval() throws Exception {
        openLoaded(2);
        activity.QuickRepair(null);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // With the quick brush, lifting the finger starts the removal at once and shows the
        // progress overlay.
        assertEquals(View.VISIBLE, view(R.id.progressbarlay).getVisibility());

        frame();
        // On the frame, the engine runs the removal and the screen shows a dialog.
        engine.verify(TouchRetouchLib::OnGoSelected);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void goEndsInTheNotFullVersionDialogWhoseOkOpensTheStore() throws Exception {
        openLoaded(1);
        framesAsSoonAsQueued();
        click(R.id.BtnGo);
        frame();

        engine.verify(TouchRetouchLib::OnGoSelected);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Go ends in the buy-full-version message, and its OK button opens the app's store page
        // with ACTION_VIEW.
        assertEquals(activity.getString(R.string.text_buy_full_version), shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=com.tortaren.tik.editorapps", store.getDataString());
    }

    @Test
    public void saveWritesTheLoadedPictureTurnedAndOpensTheEditor() throws Exception {
        openLoaded(2);
        // Save sets savedImagePath and starts the editor at once; the file is written on the next
        // frame.
        click(R.id.BtnSave);

        assertEquals(Trt_Image_Edite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(EditorState.savedImagePath);
        assertEquals(saveFolder(), saved.getParentFile());
        assertTrue(saved.getName().matches("WipeOut.*\\.jpg"));

        frame();
        Bitmap written = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // 30×40 shows the picture was written at its EXIF orientation, turned from 40×30.
        assertEquals(30, written.getWidth());
        assertEquals(40, written.getHeight());
        int middle = written.getPixel(15, 20);
        assertTrue(Color.red(middle) > 180 && Color.green(middle) < 80 && Color.blue(middle) < 80);
        assertEquals(activity.getString(R.string.text_save_file_successfully), ShadowToast.getTextOfLatestToast());
        // After saving, the engine reports nothing left to save.
        assertFalse(TouchRetouchLib.NeedToSave());
    }

    @Test
    public void openPictureLoadsAnotherImageInPlaceOfTheFirst() throws Exception {
        openLoaded(2);
        click(R.id.BtnOpenPicture);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(301, pick.requestCode);
        Intent chooser = pick.intent;
        // Open picture sends a chooser around ACTION_GET_CONTENT with request code 301. The picked
        // PNG replaces the first picture on the next frame.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File png = Pictures.write(new File(pictures, "small.png"), Pictures.solid(20, 10, Color.BLUE), Bitmap.CompressFormat.PNG);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        frame();

        // 20×10 fits in one 512 tile each way.
        engine.verify(() -> TouchRetouchLib.splitImage2(any(int[].class), eq(20), eq(10), eq(1), eq(1), eq(512)));
    }

    @Test
    public void quitAsksToSaveUnsavedEdits() throws Exception {
        openLoaded(2);
        shadowOf(activity).clickMenuItem(R.id.menu_quit);
        // With no edits, quit finishes at once with result code 1 and no dialog.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        openLoaded(1);
        click(R.id.BtnBrush);
        stroke();
        frame();
        shadowOf(activity).clickMenuItem(R.id.menu_quit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After a stroke, quit asks first; the negative button finishes with code 1 and opens
        // Trt_MainActivity.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(Trt_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        openLoaded(1);
        click(R.id.BtnBrush);
        stroke();
        frame();
        // Cleared so that a non-null path afterwards proves the positive button saved. The screen
        // then opens the editor and stays open.
        EditorState.savedImagePath = null;
        shadowOf(activity).clickMenuItem(R.id.menu_quit);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(EditorState.savedImagePath);
        assertEquals(Trt_Image_Edite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveSendResultSavesSharesOrWritesTheShareFile() throws Exception {
        openLoaded(2);
        // The share copy is written as share_t.jpg in the share folder under appFolder.
        File share = new File(new File(saveFolder(), "share"), "share_t.jpg");

        // Request code 604 carries the save-or-send dialog's result, and selectedIndex picks the
        // choice: 0 saves and opens the editor.
        Trt_DialogSaveSendActivity.selectedIndex = 0;
        EditorState.savedImagePath = null;
        activity.onActivityResult(604, Activity.RESULT_OK, null);
        assertNotNull(EditorState.savedImagePath);
        assertEquals(Trt_Image_Edite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Trt_DialogSaveSendActivity.selectedIndex = 1;
        // Choice 1 writes the share file only on the next frame, then sends it through a chooser
        // around ACTION_SEND with the file as the stream.
        activity.onActivityResult(604, Activity.RESULT_OK, null);
        assertFalse(share.exists());
        frame();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(share), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(30, BitmapFactory.decodeFile(share.getAbsolutePath()).getWidth());

        share.delete();
        // Choice 2 writes the share file right away, without waiting for a frame.
        Trt_DialogSaveSendActivity.selectedIndex = 2;
        activity.onActivityResult(604, Activity.RESULT_OK, null);
        assertTrue(share.exists());
    }
}
