/*
 * Robolectric tests for Trt_Image_Edite and Trt_AdjustActivity, which pass pictures through
 * EditorState's static fields rather than intents. setUp writes a 200×100 JPEG of a single colour
 * and points savedImagePath at it, so every editor opened here starts from that file. Robolectric
 * does not run activities started for a result, so tests build the adjust screen themselves and
 * deliver its result with receiveResult. Colour checks compare either the filter matrices on
 * ImageViews or a pixel drawn through them.
 */
package com.tortaren.tik.editorapps.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tortaren.tik.editorapps.Pictures;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.Subfile.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The effects editor and the adjust screen, on a picture that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {

    /**
     * One colour fills the whole test picture, so any pixel can be compared with it. Red 200,
     * green 100 and blue 50 leave room for changes in both directions.
     */
    private static final int PICTURE = Color.rgb(200, 100, 50);
    /**
     * Index 0 is the original thumbnail and index n is the thumbnail of effect n, matching
     * positions in the effect list.
     */
    private static final int[] THUMBNAILS = new int[23];

    static {
        THUMBNAILS[0] = R.id.ef_original;
        int[] effects = {R.id.ef1, R.id.ef2, R.id.ef3, R.id.ef4, R.id.ef5, R.id.ef6, R.id.ef7, R.id.ef8, R.id.ef9, R.id.ef10, R.id.ef11,
                R.id.ef12, R.id.ef13, R.id.ef14, R.id.ef15, R.id.ef16, R.id.ef17, R.id.ef18, R.id.ef19, R.id.ef20, R.id.ef21, R.id.ef22};
        System.arraycopy(effects, 0, THUMBNAILS, 1, effects.length);
    }

    @Before
    public void setUp() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "WipeOut1.jpg");
        // Written fresh before each test, so edits from an earlier test don't carry over through
        // the file.
        Pictures.jpeg(saved, 200, 100, PICTURE, ExifInterface.ORIENTATION_NORMAL);
        EditorState.savedImagePath = saved.getAbsolutePath();
    }

    private static Trt_Image_Edite editor() {
        // setup runs create, start and resume, so the views exist by the time the editor is
        // returned.
        Trt_Image_Edite editor = Robolectric.buildActivity(Trt_Image_Edite.class).setup().get();
        Pictures.idle(100);
        return editor;
    }

    private static float[] matrix(ImageView view) {
        // Returns null when the view has no filter, so two unfiltered views compare as null
        // against null. The cast assumes every filter here is a ColorMatrixColorFilter.
        ColorFilter filter = view.getColorFilter();
        if (filter == null) {
            return null;
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(colorMatrix);
        return colorMatrix.getArray();
    }

    /** The colour that the view's drawable shows through the view's filter. */
    private static int shown(ImageView view) {
        // The picture is a single colour, so the middle pixel stands for the whole drawable as the
        // filter shows it.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Drawable drawable = view.getDrawable();
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tap(HorizontalListView list, int position) {
        View cell = list.getChildAt(position);
        // getLeft and getTop are in the list's coordinates, the same frame its touch events use,
        // so the events land on the cell's centre.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot make the list's GestureDetector report a single
        // tap, not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void editorOpensTheSavedPictureInASquareFrameWithItsEffects() {
        Trt_Image_Edite editor = editor();
        // The frame holding the picture is sized to the screen width on both sides.
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) editor.findViewById(R.id.FLmain).getLayoutParams();
        int screenWidth = editor.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(screenWidth, frame.width);
        assertEquals(screenWidth, frame.height);
        // 200 is the width of the file written in setUp, which shows the editor loaded that file.
        assertEquals(200, ((ImageView) editor.findViewById(R.id.main_image)).getDrawable().getIntrinsicWidth());

        Set<Integer> colours = new HashSet<>();
        // 23 different colours means the original and each of the 22 effects change (200, 100, 50)
        // in a distinct way.
        for (int id : THUMBNAILS) {
            colours.add(shown((ImageView) editor.findViewById(id)));
        }
        assertEquals(23, colours.size());

        editor.findViewById(R.id.effect).performClick();
        Pictures.idle(100);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.effect_lin).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.overlay_lin).getVisibility());
        HorizontalListView list = editor.findViewById(R.id.effectlist);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list holds 17 cells, and each must carry the same matrix as the thumbnail at its
        // position, so cell 0 is the original with no filter.
        assertEquals(17, list.getChildCount());
        for (int position = 0; position < 17; position++) {
            ImageView cell = list.getChildAt(position).findViewById(R.id.effect);
            assertArrayEquals(matrix((ImageView) editor.findViewById(THUMBNAILS[position])), matrix(cell), 0f);
        }
    }

    @Test
    public void tappingAnEffectGivesTheMainImageThatEffect() {
        Trt_Image_Edite editor = editor();
        ImageView main = editor.findViewById(R.id.main_image);
        // Clicking a thumbnail copies its effect to the main image, and the original thumbnail
        // clears the filter.
        editor.findViewById(R.id.ef5).performClick();
        assertArrayEquals(matrix((ImageView) editor.findViewById(R.id.ef5)), matrix(main), 0f);
        editor.findViewById(R.id.ef_original).performClick();
        assertNull(main.getColorFilter());

        editor.findViewById(R.id.effect).performClick();
        Pictures.idle(100);
        HorizontalListView list = editor.findViewById(R.id.effectlist);
        // Through the list, position 3 gives effect 3 and position 0 the original, the same
        // mapping THUMBNAILS encodes.
        tap(list, 3);
        assertArrayEquals(matrix((ImageView) editor.findViewById(R.id.ef3)), matrix(main), 0f);
        tap(list, 0);
        assertNull(main.getColorFilter());
    }

    @Test
    public void adjustTakesTheFrameAndBringsBackTheAdjustedPicture() {
        Trt_Image_Edite editor = editor();
        // The click draws the frame into EditorState.currentBitmap before starting the adjust
        // screen with request code 1. The red channel gets a tolerance of 4 because the picture
        // went through JPEG.
        editor.findViewById(R.id.ll_Adjust).performClick();
        Bitmap captured = EditorState.currentBitmap;
        assertEquals(Color.red(PICTURE), Color.red(captured.getPixel(captured.getWidth() / 2, captured.getHeight() / 2)), 4);
        ShadowActivity.IntentForResult adjustIntent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, adjustIntent.requestCode);
        assertEquals(Trt_AdjustActivity.class.getName(), adjustIntent.intent.getComponent().getClassName());
        assertEquals(View.GONE, editor.findViewById(R.id.effect_lin).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.llMainSticker).getVisibility());

        // The started intent is not run, so the adjust screen is built here. It reads
        // EditorState.currentBitmap, which is why the capture above has to come first.
        Trt_AdjustActivity adjust = Robolectric.buildActivity(Trt_AdjustActivity.class).setup().get();
        Pictures.idle(100);
        ((SeekBar) adjust.findViewById(R.id.brightbar)).setProgress(120);
        adjust.findViewById(R.id.adjust_Next).performClick();
        // Next stores a new bitmap rather than changing the captured one.
        assertNotSame(captured, EditorState.currentBitmap);
        // Delivering the result runs the editor's onActivityResult, which shows the bitmap now
        // held in EditorState.
        shadowOf(editor).receiveResult(adjustIntent.intent, Activity.RESULT_OK, null);
        assertSame(EditorState.currentBitmap, bitmapOf((ImageView) editor.findViewById(R.id.main_image)));

        Bitmap adjusted = EditorState.currentBitmap;
        Trt_AdjustActivity back = Robolectric.buildActivity(Trt_AdjustActivity.class).setup().get();
        back.findViewById(R.id.adjust_Back).performClick();
        // After Back and a cancelled result, the editor keeps showing the adjusted picture from
        // before.
        shadowOf(editor).receiveResult(adjustIntent.intent, Activity.RESULT_CANCELED, null);
        assertSame(adjusted, bitmapOf((ImageView) editor.findViewById(R.id.main_image)));
    }

    @Test
    public void saveWritesTheFrameAndOpensTheShareScreen() throws Exception {
        Trt_Image_Edite editor = editor();
        File folder = new File(Environment.getExternalStorageDirectory(), EditorState.folderName);
        // A plain file at the folder's path stops the folder from being made. That must end in the
        // can't-save toast and no new screen.
        Files.write(folder.toPath(), "a file where the folder goes".getBytes());
        editor.findViewById(R.id.save).performClick();
        Pictures.idle(0);
        assertEquals(editor.getString(R.string.text_error_cant_save), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // With the blocking file gone, the same click succeeds.
        folder.delete();
        editor.findViewById(R.id.save).performClick();
        Pictures.idle(0);

        Bitmap saved = EditorState.savedBitmap;
        assertNotNull(saved);
        File file = new File(EditorState.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), EditorState.folderName), file.getParentFile());
        // Eight digits, an underscore, six digits and .jpeg make up the name the editor gives each
        // save.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap written = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The file on disk has the size of EditorState.savedBitmap, so that bitmap is what was
        // written.
        assertEquals(saved.getWidth(), written.getWidth());
        assertEquals(saved.getHeight(), written.getHeight());
        assertEquals(Trt_ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    private static Trt_AdjustActivity adjustScreen() {
        // Set before the activity is built, since the adjust screen takes its picture from
        // EditorState when it starts. 40×40 puts pixel (20, 20) in the middle.
        EditorState.currentBitmap = Pictures.solid(40, 40, PICTURE);
        Trt_AdjustActivity adjust = Robolectric.buildActivity(Trt_AdjustActivity.class).setup().get();
        Pictures.idle(100);
        return adjust;
    }

    private static int previewPixel(Activity adjust) {
        // Reads the bitmap shown in the preview, not a drawing of the view. It therefore reflects
        // the bars but not a view colour filter such as the temperature matrix.
        return bitmapOf((ImageView) adjust.findViewById(R.id.adjust_iv_Original_Image)).getPixel(20, 20);
    }

    @Test
    public void adjustButtonsShowTheirOwnPanelAndHighlightThemselves() {
        Trt_AdjustActivity adjust = adjustScreen();
        assertSame(EditorState.currentBitmap, bitmapOf((ImageView) adjust.findViewById(R.id.adjust_iv_Original_Image)));
        assertEquals(View.GONE, adjust.findViewById(R.id.adjust_iv_CompareImage).getVisibility());

        // Each row holds a button, the panel it opens and the icon that marks it pressed.
        int[][] buttons = {
                {R.id.lll_Hue, R.id.ll_Hue_Panel, R.id.ll_Hue}, {R.id.lll_Sat, R.id.ll_Saturation_Panel, R.id.ll_Sat},
                {R.id.lll_Br, R.id.ll_Bright_Panel, R.id.ll_Br}, {R.id.lll_Cont, R.id.ll_Contrast_Panel, R.id.ll_Cont},
                {R.id.lll_Temp, R.id.ll_Temp_Panel, R.id.ll_Temp}, {R.id.lll_Glow, R.id.ll_Glow_Panel, R.id.ll_Glow},
                {R.id.lll_Lightness, R.id.ll_Lightness_Panel, R.id.ll_Lightness},
                {R.id.lll_Vibrance, R.id.ll_Vibrance_Panel, R.id.ll_Vibrance}, {R.id.lll_RGB, R.id.ll_RGB_Panel, R.id.ll_RGB},
        };
        int custom = adjust.getResources().getColor(R.color.custom_main);
        // Pressing each button in turn, only its own panel may show, and only its icon may get a
        // filter, drawing white or the custom_main colour.
        for (int[] pressed : buttons) {
            adjust.findViewById(pressed[0]).performClick();
            for (int[] each : buttons) {
                boolean self = each == pressed;
                assertEquals(self ? View.VISIBLE : View.GONE, adjust.findViewById(each[1]).getVisibility());
                assertEquals(self, ((ImageView) adjust.findViewById(each[2])).getColorFilter() != null);
                int shown = shown((ImageView) adjust.findViewById(each[2]));
                assertEquals(self, shown == Color.WHITE || shown == custom);
            }
        }
    }

    @Test
    public void adjustBarsChangeThePreviewFromTheOriginal() {
        Trt_AdjustActivity adjust = adjustScreen();
        Object[][] moves = {
                {R.id.huebar, 325, 225}, {R.id.satbar, 0, 237}, {R.id.brightbar, 130, 65}, {R.id.contbar, 100, 0},
                {R.id.glowbar, 50, 0}, {R.id.lightbar, 300, 200}, {R.id.Vibrancebar, 5, 1},
                {R.id.redbar, 100, 255}, {R.id.greenbar, 400, 255}, {R.id.bluebar, 0, 255},
        };
        for (Object[] move : moves) {
            SeekBar bar = adjust.findViewById((Integer) move[0]);
            bar.setProgress((Integer) move[1]);
            // The message names the bar by its resource entry, so a failure says which bar left
            // the pixel unchanged.
            assertNotEquals("bar " + adjust.getResources().getResourceEntryName(bar.getId()), PICTURE, previewPixel(adjust));
            bar.setProgress((Integer) move[2]);
        }

        ((SeekBar) adjust.findViewById(R.id.huebar)).setProgress(325);
        int turned = previewPixel(adjust);
        assertTrue(Color.green(turned) > 100 && Color.red(turned) > 20 && Color.red(turned) < Color.green(turned));
    }

    private static void move(Activity adjust, int bar, int progress) {
        ((SeekBar) adjust.findViewById(bar)).setProgress(progress);
    }

    private static void assertPreview(Activity adjust, int red, int green, int blue) {
        int pixel = previewPixel(adjust);
        // A tolerance of 3 per channel allows for rounding in the filters.
        assertArrayEquals(new float[] {red, green, blue}, new float[] {Color.red(pixel), Color.green(pixel), Color.blue(pixel)}, 3);
    }

    @Test
    public void adjustBarsKeepEachOtherAndActOnTheirOwnChannels() {
        Trt_AdjustActivity adjust = adjustScreen();
        // The green bar scales green by progress/255: 100·400/255 ≈ 157, with red and blue
        // unchanged, so 255 is the green bar's neutral point.
        move(adjust, R.id.greenbar, 400);
        assertPreview(adjust, 200, 157, 50);
        move(adjust, R.id.greenbar, 255);

        // Lightness adds progress − 200 to every channel, and the red bar scales red by 204/255.
        // Red is 200·204/255 = 160 plus 50, giving 210; green gives 150 and blue 100.
        move(adjust, R.id.lightbar, 250);
        move(adjust, R.id.redbar, 204);
        assertPreview(adjust, 210, 150, 100);
        // With lightness back at 200, red stays at 160, so the red bar's effect survives another
        // bar moving.
        move(adjust, R.id.lightbar, 200);
        assertPreview(adjust, 160, 100, 50);
        move(adjust, R.id.redbar, 255);

        // Vibrance 0 turns the pixel grey at 124, which matches 0.299·200 + 0.587·100 + 0.114·50 ≈
        // 124.
        move(adjust, R.id.Vibrancebar, 0);
        assertPreview(adjust, 124, 124, 124);
        move(adjust, R.id.Vibrancebar, 1);

        // Contrast at 100 pushes red to the top of the range and blue to the bottom.
        move(adjust, R.id.contbar, 100);
        assertPreview(adjust, 255, 72, 0);
    }

    @Test
    public void temperatureBarTintsThePreviewNeutralAtItsStart() {
        Trt_AdjustActivity adjust = adjustScreen();
        SeekBar bar = adjust.findViewById(R.id.tempbar);
        ImageView preview = adjust.findViewById(R.id.adjust_iv_Original_Image);

        bar.setProgress(100);
        float[] warm = matrix(preview);
        // Indices 0, 6 and 12 are the red, green and blue diagonal of the 4×5 matrix. At 100, red
        // stays full while green is scaled to 161/255 and blue to 72/255.
        assertEquals(1f, warm[0], 0.001f);
        assertEquals(161 / 255f, warm[6], 0.001f);
        assertEquals(72 / 255f, warm[12], 0.001f);

        bar.setProgress(0);
        // At 0 the scaling is reversed: red takes 161/255 and blue stays full.
        assertEquals(161 / 255f, matrix(preview)[0], 0.001f);
        assertEquals(1f, matrix(preview)[12], 0.001f);

        bar.setProgress(50);
        // At 50 the matrix is the identity, so the middle of the bar leaves colours unchanged.
        assertArrayEquals(new ColorMatrix().getArray(), matrix(preview), 0.001f);
    }

    @Test
    public void compareShowsTheOriginalWhileHeldAndNextKeepsThePreview() {
        Trt_AdjustActivity adjust = adjustScreen();
        Bitmap original = EditorState.currentBitmap;
        View compare = adjust.findViewById(R.id.adjust_iv_Compare);
        long now = SystemClock.uptimeMillis();
        // The compare image shows only while the finger is down on the compare button.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.adjust_iv_CompareImage).getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, adjust.findViewById(R.id.adjust_iv_CompareImage).getVisibility());

        // Back finishes without touching EditorState.currentBitmap.
        adjust.findViewById(R.id.adjust_Back).performClick();
        assertTrue(adjust.isFinishing());
        assertSame(original, EditorState.currentBitmap);

        adjust = adjustScreen();
        ((SeekBar) adjust.findViewById(R.id.lightbar)).setProgress(300);
        // Next finishes and stores a bitmap the size of the adjust_fl_Main frame.
        adjust.findViewById(R.id.adjust_Next).performClick();
        assertTrue(adjust.isFinishing());
        View frame = adjust.findViewById(R.id.adjust_fl_Main);
        assertEquals(frame.getWidth(), EditorState.currentBitmap.getWidth());
        assertEquals(frame.getHeight(), EditorState.currentBitmap.getHeight());
    }
}
