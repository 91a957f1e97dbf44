// Stand-in for the native retouch engine and its OpenGL renderer, which can't be had here. It draws and
// retouches nothing. It keeps what the retouch screen reads back, computed from the calls made (zoom,
// undo and redo, unsaved edits, a finger down), and the picture that splitImage3 hands it, which SaveImage
// writes. Licence and purchase stay in force: init never vouches for the app, and Go never runs as the
// full version.
package com.advasoft.touchretouch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.io.IOException;

public class TouchRetouchLib {

    private static final int TOOL_MOVE = 3;

    private static float zoom = 1.0f;
    private static int editTool = TOOL_MOVE;
    private static int undoSteps;
    private static int redoSteps;
    private static boolean edited;
    private static boolean fingerDown;
    private static Bitmap picture;

    // 1: the engine does not vouch for this app
    public static int init(int screenWidth, int screenHeight, int rotation, int sdkVersion) {
        zoom = 1.0f;
        editTool = TOOL_MOVE;
        undoSteps = 0;
        redoSteps = 0;
        edited = false;
        fingerDown = false;
        picture = null;
        return 1;
    }

    public static void setUndoPath(String path) {
    }

    public static void SetEditTool(int tool, int brushSize) {
        editTool = tool;
    }

    public static void SetBrushSize(int size) {
    }

    public static void SetCloneStampType(int mode, int flip) {
    }

    public static void SetRetouchAnimation(boolean animate) {
    }

    public static void SetFingerMoveHintMode(int mode) {
    }

    public static void ZoomPicture(boolean zoomIn) {
        zoom = zoomIn ? zoom * 1.25f : zoom / 1.25f;
    }

    public static float GetZoom() {
        return zoom;
    }

    public static void nativeTouch(int x, int y, int action, int pointerId) {
        int masked = action & MotionEvent.ACTION_MASK;
        fingerDown = masked != MotionEvent.ACTION_UP && masked != MotionEvent.ACTION_CANCEL;
        if (masked == MotionEvent.ACTION_UP && editTool != TOOL_MOVE) {
            undoSteps++;
            redoSteps = 0;
            edited = true;
        }
    }

    public static int getPanelsVisible() {
        return fingerDown ? 1 : 0;
    }

    public static int getUndoState() {
        return undoSteps;
    }

    public static int getRedoState() {
        return redoSteps;
    }

    public static void OnUndoSelected() {
        if (undoSteps > 0) {
            undoSteps--;
            redoSteps++;
            edited = true;
        }
    }

    public static void OnRedoSelected() {
        if (redoSteps > 0) {
            redoSteps--;
            undoSteps++;
            edited = true;
        }
    }

    public static void OnClearAllSelected() {
        if (undoSteps > 0) {
            edited = true;
        }
        undoSteps = 0;
        redoSteps = 0;
    }

    // false: not the full version
    public static boolean OnGoSelected() {
        return false;
    }

    public static boolean NeedToSave() {
        return edited;
    }

    public static void ImageSaved() {
        edited = false;
    }

    /**
     * Keeps the file's picture, decoded at 1/scale and turned clockwise by quarterTurns x 90 degrees.
     */
    public static void splitImage3(String path, int scale, int quarterTurns) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null && quarterTurns % 4 != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(90 * quarterTurns);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), turn, true);
        }
        picture = decoded;
    }

    /**
     * Tiles uploaded as textures can't be read back without a GPU: the earlier picture is dropped, and
     * SaveImage writes a blank one of the size that it is asked for.
     */
    public static void splitImage2(int[] textures, int width, int height, int tilesWide, int tilesHigh, int pieceSize) {
        picture = null;
    }

    /**
     * Writes the kept picture, or a blank one where there is none, at width x height as a JPEG.
     */
    public static void SaveImage(String path, int width, int height) {
        Bitmap out = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (picture != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(picture, out.getWidth(), out.getHeight(), true), 0, 0, null);
        }
        try (FileOutputStream stream = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            android.util.Log.e("TouchRetouchLib", "can't write " + path, e);
        }
    }

    public static void step(float seconds) {
    }

    public static void surfaceChanged(int rotation) {
    }

    public static void SetScreenSize(int width, int height) {
    }

    public static void SetMargins(int top, int bottom) {
    }

    public static void initResources(int rotation) {
    }

    public static void setCloneTextures(int[] maskTextures, int sourceTexture) {
    }

    public static void loadResourcesDoubleTexFrag(String source) {
    }

    public static void loadResourcesDoubleTexVert(String source) {
    }

    public static void loadResourcesNoTexFrag(String source) {
    }

    public static void loadResourcesNoTexVert(String source) {
    }

    public static void loadResourcesSingleTexFrag(String source) {
    }

    public static void loadResourcesSingleTexVert(String source) {
    }
}
