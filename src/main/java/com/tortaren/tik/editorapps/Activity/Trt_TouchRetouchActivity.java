package com.tortaren.tik.editorapps.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.advasoft.touchretouch.TouchRetouchLib;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.AppUtils;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.Subfile.ImageLoadListener;
import com.tortaren.tik.editorapps.Subfile.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class Trt_TouchRetouchActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, ImageLoadListener {
    private static String touchViewTag = "MyTouchView";
    public static final String logTag = EditorState.appFolder;
    static int imageWidth;
    static int imageHeight;
    public static String imagePath;
    public static int orientation;
    private static boolean imageLoaded = false;
    public Timer uiTimer;
    GLSurfaceView glView;
    private int cloneModeId;
    private int flipModeId;
    private String apkPath;
    public static int imageType;
    private Bitmap currentBitmap;
    RelativeLayout goButtonLayout;
    private BitmapFactory.Options previewOptions;
    public static IntBuffer pixelBuffer;
    private String outputFileName;
    protected boolean rendererReady = false;
    protected boolean quitRequested = false;
    public static BitmapFactory.Options decodeOptions;
    public static int sampleScale;
    boolean lowMemory = false;
    private ExifInterface exifData;
    private Runnable uiUpdater = new UiUpdateTask();
    /**
     * Filled on the UI thread and polled on the GL thread in onDrawFrame. Every access goes
     * through the synchronized enqueue and poll methods.
     */
    private Queue<TouchEvent> pendingTouches;
    private Queue<PendingAction> pendingActions;
    private Queue<Bitmap> pendingBitmaps;
    private Queue<String> pendingImagePaths;
    private Queue<Integer> pendingToasts;
    private Queue<Integer> pendingPurchaseDialogs;
    private boolean multitouchSupported;
    public static int invalidState = 0;
    private ImagePicker imageLoader;
    private boolean processing;
    private boolean progressShown;
    private boolean needsRescale;
    private boolean cloneAnimating = false;
    private TranslateAnimation panelAnimation;
    private boolean zoomPanelShown = false;
    private int lastPointerCount = 0;
    private static int screenWidth;
    private static int screenHeight;
    private static long lastTouchTime;
    private static long lastFrameTime = 0L;
    // which settings panel was opened last by the Settings button
    private static int settingsPanelMode = 0;
    private static final int rescaleBrushSize = 140;
    private static final int maxBrushSize = 208;
    private int lastToolId = -1;
    public static float lastZoom = 0.0F;
    public static int tileWidth;
    public static int tileHeight;
    private boolean timerRunning = false;
    private boolean needsDeviceCheck = false;

    /**
     * Queues action 4, which runs OnClearAllSelected on the renderer, and returns to the main
     * pane. performClick on BtnMove switches to the move tool, which also stores MOVE as the
     * selected tool.
     */
    public void OnBack(View v) {
        showProgress();
        enqueueAction(new PendingAction(4));
        hidePanel(301);
        hidePanel(300);
        hidePanel(302);
        findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
        findViewById(R.id.toolsPane).setVisibility(View.GONE);
        findViewById(R.id.BtnClone).setVisibility(View.GONE);
        findViewById(R.id.BtnQuickBrush).setVisibility(View.GONE);
        findViewById(R.id.BtnBrush).setVisibility(View.GONE);
        findViewById(R.id.BtnLasso).setVisibility(View.GONE);
        findViewById(R.id.BtnErase).setVisibility(View.GONE);
        findViewById(R.id.BtnSettings).setVisibility(View.GONE);
        findViewById(R.id.BtnGo).setVisibility(View.GONE);
        findViewById(R.id.BtnMove).performClick();
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, -0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        slide.setDuration(300);
        findViewById(R.id.mainPane).startAnimation(slide);

    }

    /**
     * performClick runs selectQuickBrush first. OBJECT_SELECT is written afterwards because
     * selectQuickBrush does not write it, and Settings and onTouch read it.
     */
    public void QuickRepair(View v) {

        findViewById(R.id.BtnQuickBrush).performClick();
        findViewById(R.id.BtnGo).setVisibility(View.GONE);
        findViewById(R.id.mainPane).setVisibility(View.GONE);
        findViewById(R.id.toolsPane).setVisibility(View.VISIBLE);
        findViewById(R.id.BtnClone).setVisibility(View.GONE);
        findViewById(R.id.BtnQuickBrush).setVisibility(View.VISIBLE);
        findViewById(R.id.BtnBrush).setVisibility(View.GONE);
        findViewById(R.id.BtnLasso).setVisibility(View.GONE);
        findViewById(R.id.BtnErase).setVisibility(View.GONE);
        findViewById(R.id.BtnSettings).setVisibility(View.VISIBLE);
        findViewById(R.id.BtnCloneTarget).setVisibility(View.GONE);
        findViewById(R.id.BtnCloneMode).setVisibility(View.GONE);
        findViewById(R.id.BtnCloneFlip).setVisibility(View.GONE);
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, -0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        slide.setDuration(300);
        findViewById(R.id.toolsPane).startAnimation(slide);
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("PANEL_VISIBLE", "QUICK_REPAIR");
        ed.putString("OBJECT_SELECT", "OBJECT_QUICK_BRUSH");
        ed.apply();

    }

    /**
     * Toggles panel 302 (settings), 301 (clone mode) or 300 (flip), depending on the tool stored
     * under OBJECT_SELECT in the WIPE_OUT preferences. settingsPanelMode records what 302 was
     * opened for. A second tap in the same mode hides the panel, while a tap in another mode keeps
     * it open. Tools without a branch here, such as move and lasso, do nothing.
     */
    public void Settings(View v) {

        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        String objectSelect = pref.getString("OBJECT_SELECT", null);

        if (objectSelect.equals("OBJECT_REMOVAL_BRUSH")) {
            hidePanel(301);
            hidePanel(300);

            if (isPanelVisible(302) && settingsPanelMode == 1) {
                hidePanel(302);
            } else {
                hideCloneButtons();
                showPanel(302);
                settingsPanelMode = 1;
            }

        } else if (objectSelect.equals("OBJECT_QUICK_BRUSH")) {

            hidePanel(301);
            hidePanel(300);

            if (isPanelVisible(302) && settingsPanelMode == 1) {
                hidePanel(302);
            } else {
                hideCloneButtons();
                showPanel(302);
                settingsPanelMode = 1;
            }

        } else if (objectSelect.equals("OBJECT_CLONE_BRUSH")) {

            hidePanel(301);
            hidePanel(300);

            if (isPanelVisible(302) && settingsPanelMode == 1) {
                hidePanel(302);
            } else {
                showPanel(302);
                settingsPanelMode = 1;
            }

        } else if (objectSelect.equals("OBJECT_REMOVAL_ERASER")) {
            hidePanel(301);
            hidePanel(300);
            if (isPanelVisible(302) && settingsPanelMode == 2) {
                hidePanel(302);
            } else {
                hideCloneButtons();
                showPanel(302);
                settingsPanelMode = 2;
            }

            // The eraser settings also show the clear-all button.
            showClearAllButton();

        } else if (objectSelect.equals("OBJECT_CLONE_HARDNESS")) {
            hidePanel(300);
            hidePanel(302);
            if (isPanelVisible(301) && settingsPanelMode == 1) {
                hidePanel(301);
            } else {
                showPanel(301);
                settingsPanelMode = 1;
            }

        } else if (objectSelect.equals("OBJECT_CLONE_MIRRORING")) {
            if (isPanelVisible(300) && settingsPanelMode == 1) {
                hidePanel(300);
            } else {
                showPanel(300);
                settingsPanelMode = 1;
            }
            hidePanel(301);
            hidePanel(302);

        }

    }

    /**
     * Requests an OpenGL ES 2.0 context. The attribute list is made of key/value pairs ending with
     * EGL_NONE. EGL errors are drained before and after the call, so a failed creation is seen
     * only as EGL_NO_CONTEXT.
     */
    private static class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            AppUtils.log(touchViewTag, "creating OpenGL ES 2.0 context");
            Trt_TouchRetouchActivity.clearGlErrors("Before eglCreateContext", egl);
            int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            clearGlErrors("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Everything is drawn at 12x scale on a 1440x960 bitmap. Example: zoom 1.5 becomes "150%",
     * drawn from x = 336. Below 100% the text is one digit shorter and starts further right, at x
     * = 420.
     */
    protected void drawZoomValue(float zoom) {
        int image_size_x = 12 * 120, image_size_y = 12 * 80;
        ImageView zoomSizeImage = (ImageView) findViewById(R.id.zoomSizeImageView);
        Canvas canvas = new Canvas();

        // draw the background
        AppUtils.log(logTag, "we really call drawZoomValue here!!!");
        AppUtils.log(logTag, "koef = 12.0");

        Bitmap bm = Bitmap.createBitmap(image_size_x,
                image_size_y, Bitmap.Config.ARGB_4444);
        canvas.setBitmap(bm);
        Paint p = new Paint();
        p.setColor(0x8F000000);
        p.setStyle(Paint.Style.FILL);
        float radius = 20.0f * 12;

        canvas.drawRoundRect(new RectF(10.0f * 12, 10.0f * 12,
                110.0f * 12, 54.0f * 12),
                radius, radius, p);

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        p.setTextSize(28.0f * 12);

        p.setAntiAlias(true);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        int number = (int) (zoom * 100);
        String text;
        float startX;
        if (number >= 100) {
            text = number + "%";
            startX = 28.0f * 12;
        } else {
            text = number + "%";
            startX = 35.0f * 12;
        }

        canvas.drawText(text, startX, 40.0f * 12, p);
        zoomSizeImage.setImageBitmap(bm);
    }

    /**
     * Each eglGetError call returns the last error and resets it to EGL_SUCCESS, so the loop stops
     * once nothing is pending.
     */
    private static void clearGlErrors(String tag, EGL10 egl) {
        // drain all pending EGL errors
        while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
        }
    }

    private void showClearAllButton() {

        View view = findViewById(R.id.BtnClearAll);
        view.setVisibility(View.VISIBLE);
    }

    public synchronized void enqueueBitmap(Bitmap bm) {
        pendingBitmaps.add(bm);
    }

    private void showEmailDevDialog() {

        showDialog(606);
    }

    private void setupButton(int rid, boolean visible) {
        ImageView iv = (ImageView) findViewById(rid);
        iv.setOnClickListener(this);
        iv.setTag(false);
        if (!visible)
            iv.setVisibility(View.GONE);
    }

    private void setupLayoutButton(int rid, boolean visible) {
        RelativeLayout layout = (RelativeLayout) findViewById(rid);
        layout.setOnClickListener(this);
        layout.setTag(false);
        if (!visible)
            layout.setVisibility(View.GONE);

    }

    /**
     * Wires the controls, sets up the GL view and initialises TouchRetouchLib. It runs from
     * onCreate before handleIntent, which relies on the queues and imageLoader created here.
     */
    protected void initControls() {

        previewOptions = new BitmapFactory.Options();
        previewOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        lastFrameTime = System.currentTimeMillis();
        setupLayoutButton(R.id.BtnOpenPicture, true);
        setupLayoutButton(R.id.BtnUndo, true);
        setupLayoutButton(R.id.BtnRedo, true);
        setupLayoutButton(R.id.BtnLasso, true);
        setupLayoutButton(R.id.BtnBrush, true);
        setupLayoutButton(R.id.BtnQuickBrush, true);
        setupLayoutButton(R.id.BtnMove, true);
        setupLayoutButton(R.id.BtnErase, true);
        setupLayoutButton(R.id.BtnGo, true);
        setupLayoutButton(R.id.BtnClone, true);
        setupLayoutButton(R.id.BtnSave, true);
        setupButton(R.id.BtnClearAll, false);
        setupLayoutButton(R.id.BtnCloneTarget, false);
        setupLayoutButton(R.id.BtnCloneMode, false);
        setupLayoutButton(R.id.BtnCloneFlip, false);
        setupLayoutButton(R.id.cloneModel1, true);
        setupLayoutButton(R.id.cloneModel2, true);
        setupLayoutButton(R.id.cloneModel3, true);
        setupLayoutButton(R.id.cloneModel4, true);
        setupLayoutButton(R.id.cloneModel5, true);
        setupLayoutButton(R.id.flipModel1, true);
        setupLayoutButton(R.id.flipModel2, true);
        setupLayoutButton(R.id.flipModel3, true);
        setupLayoutButton(R.id.flipModel4, true);
        setupButton(R.id.BtnZoomPlus, true);
        setupButton(R.id.BtnZoomMinus, true);
        hidePanel(302);
        hidePanel(300);
        hidePanel(301);
        cloneModeId = R.id.BtnCloneMode1;
        flipModeId = R.id.BtnFlipMode1;
        lastToolId = R.id.BtnMove;

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        drawBrushPreview(seekBar.getProgress());

        glView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setEGLContextFactory(new EglContextFactory());
        // Requests RGBA 8888 with no depth or stencil. The TRANSLUCENT holder format goes with the
        // alpha channel.
        glView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 0, 0));
        glView.setRenderer(new GlRenderer(this));
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glView.setOnTouchListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int current_rotation = getWindowManager().getDefaultDisplay().getOrientation();
        AppUtils.log(logTag, "metrics.widthPixels = " + metrics.widthPixels + "metrics.heightPixels = " + metrics.heightPixels);
        // screenWidth and screenHeight are kept in natural orientation: at 90 and 270 the metrics
        // are swapped back. Example: a 1920x1080 reading at ROTATION_90 is stored as 1080x1920.
        switch (current_rotation) {
            // Devices with standard device orientation.
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                break;
            // Devices with tilted orientations.
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                screenWidth = metrics.heightPixels;
                screenHeight = metrics.widthPixels;
                break;
        }

        // Nonzero codes other than 1 and 2 are ignored. Code 2 also runs findAdvasoftPackage,
        // which may open dialog 606.
        int errorCode = TouchRetouchLib.init(screenWidth, screenHeight, current_rotation, Build.VERSION.SDK_INT);
        if (errorCode != 0) {
            switch (errorCode) {

                case 1:
                    AppUtils.log(logTag, "app is cracked!");
                    invalidState = 1;
                    break;

                case 2:
                    invalidState = 1;
                    findAdvasoftPackage();
                    break;

            }
        }

        setUndoDirectory();

        // The renderer polls these queues from onDrawFrame, so they must exist before the first
        // frame is drawn.
        pendingTouches = new LinkedList<>();
        pendingBitmaps = new LinkedList<>();
        pendingImagePaths = new LinkedList<>();
        pendingActions = new LinkedList<>();
        pendingToasts = new LinkedList<>();
        pendingPurchaseDialogs = new LinkedList<>();
        AppUtils.log(logTag, "lined lists initialized");

        multitouchSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        // Without multitouch there is no pinch zoom, so the +/- zoom panel is shown instead.
        if (!multitouchSupported) {
            findViewById(R.id.zoomPanel).setVisibility(View.VISIBLE);
        }
        AppUtils.log(logTag, "checked multitouch");
        imageLoader = new ImagePicker();
        imageLoader.setListener(this);
        AppUtils.log(logTag, "init controls finished");
    }

    /**
     * picsource 702 carries a file path and orientation from the camera, and the timer starts
     * right away. Otherwise the image comes from the data URI or EXTRA_STREAM, and onImageLoaded
     * or onImageError starts the timer.
     */
    protected void handleIntent() {

        if (getIntent().getIntExtra("picsource", 0) == 702) {
            String path = getIntent().getStringExtra("picpath");
            String orientation = getIntent().getStringExtra("picorient");

            AppUtils.log(logTag, "processing image from camera");
            processImagePath(path, orientation);
            startUiTimer();
        } else {
            String uriString = getIntent().getDataString();
            if (uriString == null) {
                Uri imageUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);

                imageLoader.loadImage(imageUri);
            } else {
                Uri imageUri = Uri.parse(uriString);

                imageLoader.loadImage(imageUri);
            }
        }
    }

    private void showCloneButtons() {
        findViewById(R.id.BtnCloneTarget).setVisibility(View.VISIBLE);
        findViewById(R.id.BtnCloneMode).setVisibility(View.VISIBLE);
        findViewById(R.id.BtnCloneFlip).setVisibility(View.VISIBLE);
    }

    private Dialog createQuitDialog() {
        TextView textView = new TextView(this);
        textView.setText(R.string.text_unsaved_changes);
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setMessage(getString(R.string.text_would_you_like_to_save))
                .setPositiveButton(getString(R.string.text_btn_yes),
                        new SaveAndEditListener())
                .setNegativeButton(getString(R.string.text_btn_no),
                        new ConfirmQuitListener()).create();

    }

    private Dialog createBackDialog() {
        TextView textView = new TextView(this);
        textView.setText(R.string.text_unsaved_changes);
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setMessage(getString(R.string.text_would_you_like_to_save))
                .setPositiveButton(getString(R.string.text_btn_yes),
                        new SaveBeforeBackListener())
                .setNegativeButton(getString(R.string.text_btn_no),
                        new ShowSourceDialogListener()).create();

    }

    private Dialog createSaveDialog() {
        int quarter_turns = quarterTurns(orientation);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.select_save_dialog_title) + " ("
                + (quarter_turns % 2 == 1 ? imageHeight : imageWidth) + "x"
                + (quarter_turns % 2 == 1 ? imageWidth : imageHeight) + ")");
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setItems(R.array.select_save_dialog_list,
                        new SaveOptionsListener()).create();
    }

    private Dialog createFullVersionDialog() {
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.text_not_full_version));
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this).setCustomTitle(textView)
                .setMessage(getString(R.string.text_buy_full_version))
                .setPositiveButton(getString(R.string.text_btn_ok),
                        new RateAppListener())
                .setNegativeButton(getString(R.string.text_btn_cancel),
                        new CancelListener()).create();
    }

    private Dialog createResolutionDialog() {
        AppUtils.log(logTag, "InitChoseResolutionDialog");
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.select_resolution_dialog));
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setItems(getResolutionOptions(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int i) {
                                switch (i) {
                                    case 0:
                                        showProgress();
                                        enqueueBitmap(currentBitmap);
                                        break;
                                    case 1:
                                        showProgress();
                                        // Items 1 to 3 multiply inSampleSize by 2, 4 or 8 on top
                                        // of its current value. The previous bitmap is recycled
                                        // before the file is decoded again.
                                        decodeOptions.inSampleSize *= 2;
                                        currentBitmap.recycle();
                                        currentBitmap = decodeBitmap(
                                                imagePath, decodeOptions);
                                        enqueueBitmap(currentBitmap);
                                        break;
                                    case 2:
                                        showProgress();
                                        decodeOptions.inSampleSize *= 4;
                                        currentBitmap.recycle();
                                        currentBitmap = decodeBitmap(
                                                imagePath, decodeOptions);
                                        enqueueBitmap(currentBitmap);
                                        break;
                                    case 3:
                                        showProgress();
                                        decodeOptions.inSampleSize *= 8;
                                        currentBitmap.recycle();
                                        currentBitmap = decodeBitmap(
                                                imagePath, decodeOptions);
                                        enqueueBitmap(currentBitmap);
                                        break;
                                }
                            }
                        }).create();

    }

    private Dialog createSourceDialog() {

        TextView textView = new TextView(this);
        textView.setText(R.string.select_open_source_title);
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources()
                .getColor(R.color.black));
        textView.setTextSize(20);
        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setItems(R.array.select_open_source_list,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case 0:
                                    pickImage();
                                    break;
                                }
                            }
                        }).create();

    }

    /**
     * Counts whole quarter turns: 0 gives 0, 90 gives 1, 270 gives 3. Callers swap width and
     * height when the result is odd.
     */
    public static int quarterTurns(int angle) {
        return angle / 90;
    }

    /**
     * Division rounded up, for a >= 0 and b > 0. Examples: ceilDivide(1001, 2) = 501 and
     * ceilDivide(1000, 2) = 500. For a close to Integer.MAX_VALUE, a + b - 1 overflows.
     */
    public static int ceilDivide(int a, int b) {
        return (a + b - 1) / b;
    }

    /**
     * The outputFileName assigned here is the name the renderer's saveImage writes to. It must
     * therefore be set before action 5 is queued at the end.
     */
    private void saveImageToFile() {
        File mediaStorageDir = Environment.getExternalStorageDirectory();
        File sd_dir = new File(mediaStorageDir.getAbsolutePath() + "/" + EditorState.appFolder);
        sd_dir.mkdirs();

        // logTag equals EditorState.appFolder, so this path points into the same folder as sd_dir.
        String path = Environment.getExternalStorageDirectory() + File.separator + logTag;
        String timeStamp = new SimpleDateFormat("MM_dd_yyyy_HHmmss.SSSSSS").format(new Date());
        outputFileName = "WipeOut" + timeStamp + ".jpg";
        File file = new File(path, outputFileName);

        String filePath = "file://" + mediaStorageDir.getAbsolutePath() + "/" + EditorState.appFolder + "/" + outputFileName;
        EditorState.savedImagePath = mediaStorageDir.getAbsolutePath() + "/" + EditorState.appFolder + "/" + outputFileName;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            fileOutputStream.flush();
            fileOutputStream.close();

            Intent i = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.fromFile(new File(filePath)));
            sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file.exists()) {
            showDialog(505);
        }
        showProgress();
        enqueueAction(new PendingAction(5));
    }

    /**
     * On OutOfMemoryError this doubles inSampleSize on the caller's options and tries again (1,
     * then 2, then 4, and so on) until a decode gets through. lowMemory records that this
     * happened. The options object is changed in place, so any later size factor starts from the
     * raised value.
     */
    private Bitmap decodeBitmap(String path, BitmapFactory.Options opt) {
        Bitmap b = null;
        AppUtils.log(logTag, "trying to decode bitmap file " + opt.inSampleSize);
        try {
            b = BitmapFactory.decodeFile(path, opt);
        }
        catch (OutOfMemoryError e) {
            AppUtils.log(logTag, "Out of memory error :(");
            opt.inSampleSize *= 2;
            lowMemory = true;
            AppUtils.log(logTag, "Set it twice less with opt.inSampleSize " + opt.inSampleSize);
            return decodeBitmap(path, opt);
        }

        return b;
    }

    /**
     * Saves through TouchRetouchLib to share_t.jpg in the share folder, with sides in display
     * orientation. It is static because it reads only static state. It is called from the GL
     * thread in shareImage and from the UI thread in onActivityResult.
     */
    protected static File saveShareFile() {
        File file = new File(AppUtils.getShareDir(), "share_t.jpg");
        AppUtils.log(logTag, "Saving to folder " + file.getAbsolutePath());
        int quarter_turns = quarterTurns(orientation);
        TouchRetouchLib.SaveImage(file.getAbsolutePath(), quarter_turns % 2 == 1 ? imageHeight : imageWidth, quarter_turns % 2 == 1 ? imageWidth : imageHeight);

        return file;
    }

    private void hideCloneButtons() {

        findViewById(R.id.BtnClearAll).setVisibility(View.GONE);
        findViewById(R.id.BtnCloneTarget).setVisibility(View.GONE);
        findViewById(R.id.BtnCloneMode).setVisibility(View.GONE);
        findViewById(R.id.BtnCloneFlip).setVisibility(View.GONE);
    }

    private void selectMoveTool(boolean force) {
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "MOVE");
        ed.apply();
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);
        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));


        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);
        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
        hidePanel(301);
        hidePanel(300);
        hidePanel(302);

        lastToolId = R.id.BtnMove;
        TouchRetouchLib.SetEditTool(3, getBrushSize());
    }

    private void setToolBackground(ImageView iv, int resId) {

            iv.setBackgroundResource(resId);
            tintImage(iv, getResources().getColor(R.color.colorAccent));
    }

    private void setToolIcon(int vid, int rid) {
        setToolBackground((ImageView) findViewById(vid), getToolIconRes(rid));
    }

    /**
     * The view must have a background drawable. Below API 21 the drawable is wrapped, tinted and
     * set back unwrapped.
     */
    private void tintImage(ImageView view, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            // Wrapping it to compat drawable.
            Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());

            // Set tint color.
            DrawableCompat.setTint(wrappedDrawable, color);

            // setting the new drawable to Image view.
            view.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
        }

    }

    /**
     * Returns 0 for any id not listed.
     */
    private int getToolIconRes(int rid) {
        switch (rid) {
            case R.id.BtnQuickBrush:
            case R.id.BtnBrush:
                return R.drawable.brush;
            case R.id.BtnClone:
                return R.drawable.clone_stamp_ex;
            case R.id.BtnLasso:
                return R.drawable.lasso;
            case R.id.BtnMove:
                return R.drawable.hand;
            case R.id.BtnErase:
                return R.drawable.erase;
            case R.id.BtnCloneMode1:
                return R.drawable.button_clone_mask0;
            case R.id.BtnCloneMode2:
                return R.drawable.button_clone_mask1;
            case R.id.BtnCloneMode3:
                return R.drawable.button_clone_mask2;
            case R.id.BtnCloneMode4:
                return R.drawable.button_clone_mask3;
            case R.id.BtnCloneMode5:
                return R.drawable.button_clone_mask4;
            case R.id.BtnFlipMode1:
                return R.drawable.button_flip_mode0;
            case R.id.BtnFlipMode2:
                return R.drawable.button_flip_mode1;
            case R.id.BtnFlipMode3:
                return R.drawable.button_flip_mode2;
            case R.id.BtnFlipMode4:
                return R.drawable.button_flip_mode3;
        }

        return 0;
    }

    /**
     * Preference values "1" to "4" map to hint modes 0 to 3. Any other value leaves the mode
     * unchanged. Called from onSurfaceCreated on the GL thread.
     */
    private void setupToastHint() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean retouch_animation_state;
        String show_hint_toast;
        retouch_animation_state = prefs.getBoolean("pref_check_show_animation", true);
        TouchRetouchLib.SetRetouchAnimation(retouch_animation_state);

        // init alert of hint position
        show_hint_toast = prefs.getString("pref_list_show_hint", "1");
        if (show_hint_toast.equals("1")) {
            TouchRetouchLib
                    .SetFingerMoveHintMode(0);
            AppUtils.log(logTag, "Auto set");
        } else if (show_hint_toast.equals("2")) {
            TouchRetouchLib
                    .SetFingerMoveHintMode(1);
            AppUtils.log(logTag, "Top Left");
        } else if (show_hint_toast.equals("3")) {
            TouchRetouchLib
                    .SetFingerMoveHintMode(2);
            AppUtils.log(logTag, "Top Right");
        } else if (show_hint_toast.equals("4")) {
            TouchRetouchLib
                    .SetFingerMoveHintMode(3);
            AppUtils.log(logTag, "Off is set");
        } else {
            AppUtils.log(logTag, "The value is not allowed!!!!!!!!!!");
        }
    }

    private void selectLassoTool() {

        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_REMOVAL_LASSO");
        ed.apply();
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);

        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);
        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        lastToolId = R.id.BtnLasso;
        TouchRetouchLib.SetEditTool(0, getBrushSize());
    }

    private boolean selectQuickBrush() {
        findViewById(R.id.BtnGo).setVisibility(View.GONE);
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgQuickBrush), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);

        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
            lastToolId =  R.id.BtnQuickBrush;
            TouchRetouchLib.SetEditTool(
                    1,
                    getBrushSize());
            showBrushSizeLayout();
        return true;
    }

    /**
     * The flip and clone-mode panels disappear at once. The added panel slides down only while the
     * clone tool is active. The zoom panel slides right only when it was shown because multitouch
     * is missing. With hide false both slide back in, and the zoom panel shows again.
     */
    public void hidePanelsWithAnimation(boolean hide) {

        View zoomPanel = findViewById(R.id.zoomPanel);
        View addedPanel = findViewById(R.id.addedPanel);
        View flipModePanel = findViewById(R.id.flipModePanel);
        View cloneModePanel = findViewById(R.id.cloneModePanel);
        flipModePanel.setVisibility(View.INVISIBLE);
        cloneModePanel.setVisibility(View.INVISIBLE);
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, hide ? 0 : 1,
                TranslateAnimation.RELATIVE_TO_SELF, hide ? 1 : 0);
        slide.setDuration(300);
        if (lastToolId == R.id.BtnClone) {
            cloneAnimating = true;
            addedPanel.startAnimation(slide);
        }
        if (!multitouchSupported) {
            panelAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, hide ? 0 : 1,
                    TranslateAnimation.RELATIVE_TO_SELF, hide ? 1 : 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            panelAnimation.setDuration(300);
            zoomPanel.startAnimation(panelAnimation);
            zoomPanel.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void findAdvasoftPackage() {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packs = packageManager
                .getInstalledPackages(PackageManager.GET_ACTIVITIES);
        List<ApplicationInfo> apps = packageManager
                .getInstalledApplications(0);
        for (int i = 0; i < packs.size(); ++i) {
            ApplicationInfo pi = apps.get(i);
            String t1 = pi.publicSourceDir;
            if (t1.contains("com.advasoft.touchretouch")) {
                apkPath = t1;
                showEmailDevDialog();
            }
        }
    }

    public void setUndoRedoEnabled(boolean undo, boolean redo) {

        View view1 = findViewById(R.id.BtnUndo);

        view1.setEnabled(undo);
        view1 = findViewById(R.id.BtnRedo);
        view1.setEnabled(redo);
    }

    private void undo() {
        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        showProgress();
        enqueueAction(new PendingAction(2));
    }

    private void redo() {
        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        showProgress();
        enqueueAction(new PendingAction(1));
    }

    /**
     * Shows the new zoom value and schedules the readout to hide 300 ms later.
     */
    private void zoomPicture(boolean zoomin) {
        TouchRetouchLib.ZoomPicture(zoomin);
        showZoomLayout();
        drawZoomValue(TouchRetouchLib.GetZoom());
        scheduleZoomHide();
    }

    /**
     * imageWidth and imageHeight come from the bounds decode before the path is queued, because
     * loadSplitImage divides them by sampleScale. Both branches load at sampleScale 1.
     * applySampleScale(0) additionally shows the progress overlay.
     */
    private void prepareJpeg() {
        imageWidth = decodeOptions.outWidth;
        imageHeight = decodeOptions.outHeight;
        AppUtils.log(logTag, "bm width = " + decodeOptions.outWidth
                + ", bm height = " + decodeOptions.outHeight
                + " m_opt.outMimeType = " + decodeOptions.outMimeType);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean alwaysMaxRes = prefs.getBoolean("pref_check_always_max_res",
                false);
        AppUtils.log(logTag, "alwaysMaxRes = " + alwaysMaxRes);
        if (alwaysMaxRes) {
            sampleScale = 1;
            enqueueImagePath(imagePath);
        } else {

            needsRescale = false;
            applySampleScale(0);
            imageLoaded = true;
        }
    }

    public synchronized void enqueueImagePath(String imgPath) {
        pendingImagePaths.add(imgPath);
    }

    private void setUndoDirectory() {
        TouchRetouchLib.setUndoPath(AppUtils.getUndoDir().getAbsolutePath());
    }

    private void hidePanel(int id) {

        View view = getPanelView(id);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.select_open_source_title)),
                301);
    }

    /**
     * Only an INVISIBLE layout is shown, and it fades out 300 ms later. A GONE layout stays
     * hidden.
     */
    private void showBrushSizeLayout() {
        final View view = findViewById(R.id.BrushSizeLayout);

        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new HideBrushSizeTask(), 300);
        }
    }

    class HideBrushSizeTask implements Runnable {
        @Override
        public void run() {
            final View view = findViewById(R.id.BrushSizeLayout);
            if(view.getVisibility() == View.VISIBLE)
            {
                Animation fadeOut = AnimationUtils.loadAnimation(
                        Trt_TouchRetouchActivity.this, R.anim.fade);
                fadeOut.setDuration(300);
                view.startAnimation(fadeOut);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isPanelVisible(int id) {

        View view = getPanelView(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads a new image. A bounds-only decode first reads the mime type and size without
     * allocating pixels. The image then goes to the renderer either as a path or as a decoded
     * bitmap.
     */
    private void processImagePath(String path, String orient) {

        selectMoveTool(false);
        exifData = readExif(path);
        showProgress();
        AppUtils.log(logTag, "ProcessImagePath");
        imagePath = path;

        if (orient != null) {
            AppUtils.log(logTag, "orient not null!!!");
            // orient must be an integer number of degrees written in decimal, or parseInt throws.
            // A null orient counts as 0.
            orientation = Integer.parseInt(orient);
        } else {
            AppUtils.log(logTag, "orient is null!!!");
            orientation = 0;
        }
        File orig = new File(path);
        outputFileName = orig.getName();
        logMemoryInfo();

        // decodeOptions is static and shared across loads. inSampleSize and lowMemory are
        // therefore reset for every new image.
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inSampleSize = 1;
        lowMemory = false;
        AppUtils.log(logTag, "init config values");
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        AppUtils.log(logTag, "mime type = " + decodeOptions.outMimeType);
        // A null mime type means BitmapFactory could not read the file as an image. The activity
        // then ends with RESULT_CANCELED.
        if (decodeOptions.outMimeType == null) {
            Toast toast = Toast.makeText(this,
                    getString(R.string.text_error), Toast.LENGTH_LONG);
            toast.show();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // JPEGs are handed to TouchRetouchLib as a path (type 401). Other formats are decoded
            // here and uploaded as a bitmap (type 402).
            if (decodeOptions.outMimeType.equalsIgnoreCase("image/jpeg")) {
                AppUtils.log(logTag, "Processing jpeg image!");
                imageType = 401;
                prepareJpeg();
            } else {
                imageType = 402;
                decodeOptions.inJustDecodeBounds = false;
                currentBitmap = decodeBitmap(imagePath, decodeOptions);
                AppUtils.log(logTag,
                        "opt.inSampleSize = " + decodeOptions.inSampleSize);
                imageWidth = decodeOptions.outWidth;
                imageHeight = decodeOptions.outHeight;
                AppUtils.log(logTag, "m_cur_image_width = " + imageWidth
                        + ", m_cur_image_height = " + imageHeight);
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this);
                boolean alwaysMaxRes = prefs.getBoolean(
                        "pref_check_always_max_res", false);
                AppUtils.log(logTag, "alwaysMaxRes = " + alwaysMaxRes);
                if (alwaysMaxRes) {
                    enqueueBitmap(currentBitmap);
                } else {
                    needsRescale = false;
                    applySampleScale(0);
                    imageLoaded = true;
                }
                logMemoryInfo();
            }
        }
    }

    private void logMemoryInfo() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        String res = " memoryInfo.availMem " + memoryInfo.availMem + "\n";
        AppUtils.log(logTag, res);
    }

    /**
     * 300 is the flip panel, 301 the clone-mode panel, 302 the added panel. Any other id gives
     * null, so hide and show do nothing and isPanelVisible returns false.
     */
    private View getPanelView(int id) {

        switch (id) {
        case 300:
            return findViewById(R.id.flipModePanel);
        case 301:
            return findViewById(R.id.cloneModePanel);
        case 302:
            return findViewById(R.id.addedPanel);
        }

        return null;
    }

    /**
     * Builds the list of sizes offered in the resolution dialog. The entry index is the size step
     * that the dialog's click handler applies.
     */
    private CharSequence[] getResolutionOptions() {

        int max_side_size = imageWidth > imageHeight ? imageWidth : imageHeight;
        int quarter_turns = quarterTurns(orientation);
        int curWidth = quarter_turns % 2 == 1 ? imageHeight : imageWidth;
        int curHeight = quarter_turns % 2 == 1 ? imageWidth : imageHeight;
        AppUtils.log(logTag, "bigSide = " + max_side_size);
        AppUtils.log(logTag, "m_cur_image_width = " + imageWidth
                + " m_cur_image_height = " + imageHeight);
        // Adds one entry for each threshold the longest side reaches (640, 1280, 2560, 5120), with
        // at least one entry. Example: a longest side of 3000 gives 3.
        int count = 0;
        if (max_side_size >= 640)
            count++;
        if (max_side_size >= 1280)
            count++;
        if (max_side_size >= 2560)
            count++;
        if (max_side_size >= 5120)
            count++;
        if (count == 0)
            count++;
        AppUtils.log(logTag, "number of proposals = " + count);
        CharSequence[] list = new CharSequence[count];
        count = 1;
        int sc = 2;
        // Under low memory the original size is not offered. The first entry is the current size,
        // already reduced by decodeBitmap, and is labelled highest.
        if (lowMemory) {
            sc = 1;
            count = 0;
        } else {
            list[0] = getString(R.string.quality_original)
                    + " (" + curWidth + "x" + curHeight
                    + ")";
        }
        // Each further entry halves the size again, as long as the longest side stays at least
        // 640. Example for 3000: original 3000, medium at 1500, low at 750. 375 is dropped.
        if (ceilDivide(max_side_size, sc) >= 640) {
            list[count++] = !lowMemory ? (getQualityLabel(ceilDivide(
                    max_side_size, sc)) + " ("
                    + ceilDivide(curWidth, sc) + "x"
                    + ceilDivide(curHeight, sc) + ")")
                    : (getString(R.string.quality_highest) + " ("
                            + ceilDivide(curWidth, sc) + "x"
                            + ceilDivide(curHeight, sc) + ")");
            sc *= 2;
        }
        if (ceilDivide(max_side_size, sc) >= 640) {
            list[count++] = getQualityLabel(ceilDivide(max_side_size, sc))
                    + " ("
                    + ceilDivide(curWidth, sc)
                    + "x"
                    + ceilDivide(curHeight, sc) + ")";
            sc *= 2;
        }
        if (ceilDivide(max_side_size, sc) >= 640)
            list[count] = getQualityLabel(ceilDivide(max_side_size, sc))
                    + " ("
                    + ceilDivide(curWidth, sc)
                    + "x"
                    + ceilDivide(curHeight, sc) + ")";
        return list;
    }

    /**
     * Returns null below 640. getResolutionOptions calls it only for sizes of at least 640.
     */
    private String getQualityLabel(int size) {
        if (size >= 5120)
            return getString(R.string.quality_highest);
        if (size >= 2560)
            return getString(R.string.quality_high);
        if (size >= 1280)
            return getString(R.string.quality_medium);
        if (size >= 640)
            return getString(R.string.quality_low);
        return null;
    }

    private ExifInterface readExif(String path) {

        try {
            return new ExifInterface(path);
        } catch (Exception e) {
            AppUtils.log(logTag, "exif exception");
            return null;
        }
    }

    /**
     * Builds a new interstitial on every call and shows it only once it has loaded. Load errors
     * are ignored.
     */
    public void showAd() {

        final InterstitialAd interstitial = new InterstitialAd(this, getResources().getString(R.string.fb_full));

        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitial != null && interstitial.isAdLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitial.loadAd();
    }

    private void proceedToSave(boolean showWarning) {

        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        saveAndEdit();
    }

    /**
     * saveImageToFile only queues action 5. The edit screen is started without waiting for the
     * renderer.
     */
    private void saveAndEdit() {

        saveImageToFile();
        startActivity(new Intent(this, Trt_Image_Edite.class));
        clearBusy();
    }

    private void applyRemoval() {

        showProgress();
        enqueueAction(new PendingAction(3));
        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
    }

    private void selectBrushTool() {

        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_REMOVAL_BRUSH");
        ed.apply();
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgBrush), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);
        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
            lastToolId = R.id.BtnBrush;
            TouchRetouchLib.SetEditTool(
                    1, getBrushSize());
            showBrushSizeLayout();
    }

    private void selectEraserTool() {

        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_REMOVAL_ERASER");
        ed.apply();
        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        findViewById(R.id.BrushSizeLayout).setVisibility(View.GONE);
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);

        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
            lastToolId = R.id.BtnErase;
            TouchRetouchLib.SetEditTool(
                    2, getBrushSize());
            showBrushSizeLayout();

    }

    /**
     * Called from the GL thread once queued work is done. UiUpdateTask picks up the change on its
     * next tick.
     */
    public void clearBusy() {
        processing = false;
    }

    private void clearAll() {

        showProgress();
        enqueueAction(new PendingAction(4));
    }

    private void selectCloneBrush() {
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_CLONE_BRUSH");
        ed.apply();
        findViewById(R.id.BrushSizeLayout).setVisibility(View.GONE);
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);
        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
        hidePanel(300);
        hidePanel(301);

        findViewById(R.id.BtnClearAll).setVisibility(View.GONE);
        // The first tap opens panel 302 with the clone buttons (mode 3). Tapping again while that
        // is showing hides both.
        if (!(isPanelVisible(302) && settingsPanelMode == 3)) {
            showCloneButtons();
            showPanel(302);
            settingsPanelMode = 3;
        } else {
            hidePanel(302);
            hideCloneButtons();
        }
        lastToolId =  R.id.BtnClone;
        TouchRetouchLib.SetEditTool(
                5, getBrushSize());
        showBrushSizeLayout();
    }

    private void selectCloneHardness() {
        hidePanel(300);
        hidePanel(301);
        hidePanel(302);
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), objectSelected);
        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_CLONE_HARDNESS");
        ed.apply();
    }

    private void selectCloneMirror() {
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);
        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));

        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_CLONE_MIRRORING");
        ed.apply();
        hidePanel(300);
        hidePanel(301);
        hidePanel(302);
    }

    /**
     * Setting processing makes onTouch drop touches and UiUpdateTask skip its work. The buttons
     * stay disabled until processing is cleared again.
     */
    private void showProgress() {
        findViewById(R.id.progressbarlay).setVisibility(
                View.VISIBLE);
        findViewById(R.id.progressbar).setVisibility(
                View.VISIBLE);
        processing = true;
        progressShown = true;

        disableAllButtons();
    }

    private void disableButton(int id) {
        View view = findViewById(id);
        view.setEnabled(false);
    }

    private void enableButton(int id) {
        View view = findViewById(id);
        view.setEnabled(true);
    }

    private void disableControl(int id) {
        findViewById(id).setEnabled(false);
    }

    private void enableControl(int id) {
        findViewById(id).setEnabled(true);
    }

    private void disableAllButtons() {
        disableControl(R.id.BtnOpenPicture);
        disableControl(R.id.BtnUndo);
        disableControl(R.id.BtnRedo);
        disableControl(R.id.BtnLasso);
        disableControl(R.id.BtnBrush);
        disableControl(R.id.BtnQuickBrush);
        disableControl(R.id.BtnMove);
        disableControl(R.id.BtnErase);
        disableControl(R.id.BtnGo);
        disableControl(R.id.BtnClone);
        disableControl(R.id.BtnSave);
        disableButton(R.id.BtnClearAll);
        disableControl(R.id.BtnCloneTarget);
        disableControl(R.id.BtnCloneMode);
        disableControl(R.id.BtnCloneFlip);
        disableButton(R.id.BtnCloneMode1);
        disableButton(R.id.BtnCloneMode2);
        disableButton(R.id.BtnCloneMode3);
        disableButton(R.id.BtnCloneMode4);
        disableButton(R.id.BtnCloneMode5);
        disableButton(R.id.BtnFlipMode1);
        disableButton(R.id.BtnFlipMode2);
        disableButton(R.id.BtnFlipMode3);
        disableButton(R.id.BtnFlipMode4);
    }

    private void enableAllButtons() {
        enableControl(R.id.BtnOpenPicture);
        enableControl(R.id.BtnUndo);
        enableControl(R.id.BtnRedo);
        enableControl(R.id.BtnLasso);
        enableControl(R.id.BtnBrush);
        enableControl(R.id.BtnQuickBrush);
        enableControl(R.id.BtnMove);
        enableControl(R.id.BtnErase);
        enableControl(R.id.BtnGo);
        enableControl(R.id.BtnClone);
        enableControl(R.id.BtnSave);
        enableButton(R.id.BtnClearAll);
        enableControl(R.id.BtnCloneTarget);
        enableControl(R.id.BtnCloneMode);
        enableControl(R.id.BtnCloneFlip);
        enableControl(R.id.cloneModel1);
        enableControl(R.id.cloneModel2);
        enableControl(R.id.cloneModel3);
        enableControl(R.id.cloneModel4);
        enableControl(R.id.cloneModel5);
        enableControl(R.id.flipModel1);
        enableControl(R.id.flipModel2);
        enableControl(R.id.flipModel3);
        enableControl(R.id.flipModel4);
    }

    /**
     * Synchronized on the activity, like every enqueue and poll, because the UI thread adds and
     * the GL thread polls.
     */
    public synchronized void enqueueAction(PendingAction a) {
        pendingActions.add(a);
    }

    /**
     * Feeds pendingToasts, which pollSaveToast drains.
     */
    public synchronized void enqueueDialog(Integer t) {
        pendingToasts.add(t);
    }

    public synchronized void enqueueTouch(TouchEvent e) {
        pendingTouches.add(e);
    }

    /**
     * Called from the Timer thread. View work has to go through runOnUiThread.
     */
    private void postUiUpdate() {
        runOnUiThread(uiUpdater);
    }

    public synchronized PendingAction pollAction() {

        return pendingActions.poll();
    }

    public synchronized Integer pollSaveToast() {

        return pendingToasts.poll();
    }

    public synchronized String pollImagePath() {
        return pendingImagePaths.poll();
    }

    /**
     * zoomPanelShown is cleared at once. The view fades out after 300 ms, and only if it is still
     * visible then.
     */
    public void scheduleZoomHide() {
        zoomPanelShown = false;
        Handler handler = new Handler();
        handler.postDelayed(new HideZoomTask(), 300);
    }

    class HideZoomTask implements Runnable {
        @Override
        public void run() {
            final View view = findViewById(R.id.ZoomSizeLayout);
            if(view.getVisibility() == View.VISIBLE)
            {
                Animation fadeOut = AnimationUtils.loadAnimation(
                        Trt_TouchRetouchActivity.this, R.anim.fade);
                fadeOut.setDuration(300);
                view.startAnimation(fadeOut);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showZoomLayout() {
        View view = findViewById(R.id.ZoomSizeLayout);
        view.setVisibility(View.VISIBLE);
        zoomPanelShown = true;
    }

    /**
     * Polls every 200 ms by posting UiUpdateTask to the UI thread. timerRunning makes repeated
     * calls harmless.
     */
    public void startUiTimer() {
        if (!timerRunning) {
            if (uiTimer == null)
                uiTimer = new Timer();
            uiTimer.schedule(new PollSaveTask(), 0, 200);
            timerRunning = true;
        }
    }

    public void stopUiTimer() {
        if (timerRunning) {
            if (uiTimer != null) {
                uiTimer.cancel();
                uiTimer.purge();
                // A cancelled java.util.Timer cannot be scheduled again. It is dropped here so
                // that startUiTimer builds a fresh one.
                uiTimer = null;
                timerRunning = false;
            }
        }
    }

    /**
     * Draws on a 2400x2400 canvas, with circle radius = size * 5.6. The largest brush, 208, gives
     * 1164.8 px, which fits inside the 1200 px half-width.
     */
    public void drawBrushPreview(int brushSize) {
        int image_size_x = 400 * 6, image_size_y = 400 * 6;
        ImageView brushSizeImage = (ImageView) findViewById(R.id.brushSizeImageView);
        Canvas canvas = new Canvas();

        // draw the background
        Bitmap bm = Bitmap.createBitmap(image_size_x,
                image_size_y, Bitmap.Config.ARGB_4444);
        canvas.setBitmap(bm);
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.colorPrimary));
        p.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(
                        2.1474836E09F, 2.1474836E09F,
                        -2.1474812E09F, -2.1474812E09F),
                50.0f, 50.0f, p);

        p.setColor(getResources().getColor(R.color.colorAccent));
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(image_size_x / 2,
                image_size_y / 2, (float) (brushSize * 5.6),
                p);

        brushSizeImage.setImageBitmap(bm);
    }

    /**
     * desired_scale 0 to 3 selects a size factor of 1, 2, 4 or 8. Any other value does nothing.
     * For non-JPEG images (402) the factor multiplies the existing inSampleSize, and the current
     * bitmap is recycled before the new decode. For JPEGs (401) sampleScale is set outright and
     * the renderer decodes from the path. showProgress runs first, so touches are dropped until
     * the renderer clears busy.
     */
    public void applySampleScale(int desired_scale) {

        switch (desired_scale) {
            case 0:
                showProgress();
                if (imageType == 402) {
                    enqueueBitmap(currentBitmap);
                } else if (imageType == 401) {
                    sampleScale = 1;
                    enqueueImagePath(imagePath);
                }
                break;
            case 1:
                showProgress();
                if (imageType == 402) {
                    decodeOptions.inSampleSize *= 2;
                    currentBitmap.recycle();
                    currentBitmap = decodeBitmap(imagePath, decodeOptions);
                    enqueueBitmap(currentBitmap);
                } else if (imageType == 401) {
                    sampleScale = 2;
                    enqueueImagePath(imagePath);
                }
                break;
            case 2:
                showProgress();
                if (imageType == 402) {
                    decodeOptions.inSampleSize *= 4;
                    currentBitmap.recycle();
                    currentBitmap = decodeBitmap(imagePath, decodeOptions);
                    enqueueBitmap(currentBitmap);
                } else if (imageType == 401) {
                    sampleScale = 4;
                    enqueueImagePath(imagePath);
                }
                break;
            case 3:
                showProgress();
                if (imageType == 402) {
                    decodeOptions.inSampleSize *= 8;
                    currentBitmap.recycle();
                    currentBitmap = decodeBitmap(imagePath, decodeOptions);
                    enqueueBitmap(currentBitmap);
                } else if (imageType == 401) {
                    sampleScale = 8;
                    enqueueImagePath(imagePath);
                }
                break;

        }
    }

    public void showSaveSuccess() {
        Toast toast = Toast.makeText(this, getString(R.string.text_save_file_successfully), Toast.LENGTH_LONG);
        toast.show();
    }

    public synchronized TouchEvent pollTouch() {
        return pendingTouches.poll();
    }

    public synchronized Bitmap pollBitmap() {
        return pendingBitmaps.poll();
    }

    public synchronized Integer pollPurchaseDialog() {
        return pendingPurchaseDialogs.poll();
    }

    public synchronized void enqueuePurchaseDialog(Integer type) {
        pendingPurchaseDialogs.add(type);
    }

    /**
     * 301 comes from pickImage. The timer is stopped before loading, and onImageLoaded or
     * onImageError restart it. 604 reads the static selectedIndex of Trt_DialogSaveSendActivity: 0
     * save and edit, 1 share, 2 write the share file. Any other request just clears busy.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
            case 301:
                if (resultCode == RESULT_OK) {
                    stopUiTimer();
                    imageLoader.loadImage(data.getData());
                }
                else {
                    clearBusy();
                }
                break;
            case 604:
                if (resultCode == RESULT_OK) {

                    switch (Trt_DialogSaveSendActivity.selectedIndex) {
                        case 0:
                            saveImageToFile();
                            startActivity(new Intent(this, Trt_Image_Edite.class));
                            break;
                        case 1:
                            showProgress();
                            enqueueAction(new PendingAction(6));
                            break;
                        case 2: {
                            showProgress();
                            File shareFile = saveShareFile();
                            if (shareFile != null) {
                                int quarter_turns = quarterTurns(orientation);
                                AppUtils.log(logTag, "quarter turns = " + quarter_turns);
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                clearBusy();
                break;
        }
    }

    @Override
    public void onImageError(String filePath) {
        Toast toast = Toast.makeText(this, getString(R.string.text_error), Toast.LENGTH_LONG);
        toast.show();
        startUiTimer();
    }

    @Override
    public void onImageLoaded(String imgPath, String orient, int size) {
        processImagePath(imgPath, orient);
        startUiTimer();
    }

    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.BtnOpenPicture)) {
            openPicture();
        } else if (v == findViewById(R.id.BtnUndo)) {
            undo();
        } else if (v == findViewById(R.id.BtnRedo)) {
            redo();
        } else if (v == findViewById(R.id.BtnLasso)) {
            selectLassoTool();
        } else if (v == findViewById(R.id.BtnBrush)) {
            selectBrushTool();
        } else if (v == findViewById(R.id.BtnQuickBrush)) {
            selectQuickBrush();
        } else if (v == findViewById(R.id.BtnMove)) {
            selectMoveTool(true);
        } else if (v == findViewById(R.id.BtnErase)) {
            selectEraserTool();
        } else if (v == findViewById(R.id.BtnGo)) {
            showAd();
            applyRemoval();
        } else if (v == findViewById(R.id.BtnClone)) {
            selectCloneBrush();
        } else if (v == findViewById(R.id.BtnSave)) {
            showAd();
            proceedToSave(true);
        } else if (v == findViewById(R.id.BtnClearAll)) {
            clearAll();
        } else if (v == findViewById(R.id.BtnCloneTarget)) {
            selectCloneSource();
        } else if (v == findViewById(R.id.BtnCloneMode)) {
            selectCloneHardness();
        } else if (v == findViewById(R.id.BtnCloneFlip)) {
            selectCloneMirror();

        } else if (v == findViewById(R.id.cloneModel1)) {
            selectCloneMode(R.id.BtnCloneMode1);
        } else if (v == findViewById(R.id.cloneModel2)) {
            selectCloneMode(R.id.BtnCloneMode2);
        } else if (v == findViewById(R.id.cloneModel3)) {
            selectCloneMode(R.id.BtnCloneMode3);
        } else if (v == findViewById(R.id.cloneModel4)) {
            selectCloneMode(R.id.BtnCloneMode4);
        } else if (v == findViewById(R.id.cloneModel5)) {
            selectCloneMode(R.id.BtnCloneMode5);
        } else if (v == findViewById(R.id.flipModel1)) {
            selectFlip(R.id.BtnFlipMode1);
        } else if (v == findViewById(R.id.flipModel2)) {
            selectFlip(R.id.BtnFlipMode2);
        } else if (v == findViewById(R.id.flipModel3)) {
            selectFlip(R.id.BtnFlipMode3);
        } else if (v == findViewById(R.id.flipModel4)) {
            selectFlip(R.id.BtnFlipMode4);
        } else if (v == findViewById(R.id.BtnZoomPlus)) {
            zoomPicture(true);
        } else if (v == findViewById(R.id.BtnZoomMinus)) {
            zoomPicture(false);
        }
    }

    /**
     * The flip index is the id's offset from BtnFlipMode1, so the ids BtnFlipMode1 to BtnFlipMode4
     * must be consecutive. The current clone mode is sent along with the new flip, so one change
     * keeps the other.
     */
    private void selectFlip(int id) {
        AppUtils.log(logTag, "Flip " + id + " selected");
        int i = id - R.id.BtnFlipMode1;
        hidePanel(300);
        flipModeId = id;
        setToolIcon(R.id.imgCloneFlip, id);
        TouchRetouchLib.SetCloneStampType(cloneModeId - R.id.BtnCloneMode1, i);
        AppUtils.log(logTag, "flip mode i = " + i + " selected");
    }

    /**
     * Same rule for BtnCloneMode1 to BtnCloneMode5: BtnCloneMode3 gives index 2. The current flip
     * is sent along.
     */
    private void selectCloneMode(int id) {
        int i = id - R.id.BtnCloneMode1;
        hidePanel(301);
        cloneModeId = id;
        setToolIcon(R.id.imgCloneMode, id);
        TouchRetouchLib.SetCloneStampType(i, flipModeId - R.id.BtnFlipMode1);
        AppUtils.log(logTag, "clone mode i = " + i + " selected");
    }

    private void selectCloneSource() {
        int objectSelected =  getResources().getColor(R.color.colorAccent);
        int object_no_selected = getResources().getColor(R.color.white);
        tintImage((ImageView) findViewById(R.id.imgLasso), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgBrush), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgClone), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgMove), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgEraser), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgLoad), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgUndo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRedo), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgSave), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgRemovalSettings), object_no_selected);

        tintImage((ImageView) findViewById(R.id.imgCloneBrush), objectSelected);
        tintImage((ImageView) findViewById(R.id.imgCloneFlip), object_no_selected);
        tintImage((ImageView) findViewById(R.id.imgCloneMode), object_no_selected);

        ((TextView) findViewById(R.id.txtCLoneBrush)).setTextColor(getResources().getColor(R.color.colorAccent));
        ((TextView) findViewById(R.id.txtCloneMode)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtCloneFlip)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtRemovalSettings)).setTextColor(getResources().getColor(R.color.white));

        ((TextView) findViewById(R.id.txtLasso)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtQuickBrush)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtClone)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtMove)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtLoad)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtUndo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtRedo)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtEraser)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.txtSave)).setTextColor(getResources().getColor(R.color.white));
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("OBJECT_SELECT", "OBJECT_CLONE_BRUSH");
        ed.apply();
        hidePanel(300);
        hidePanel(301);
        TouchRetouchLib.SetEditTool(
                5,
                getBrushSize());
    }

    private void showPanel(int id) {

        View view = getPanelView(id);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    private void openPicture() {

        hidePanel(302);
        hidePanel(301);
        hidePanel(300);
        pickImage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.log(logTag, "OnConfig changed!!!");
    }

    /**
     * editMode 1 opens object removal with the brush, 2 shows only the main pane, 3 opens the
     * clone stamp. In mode 3, performClick on BtnCloneTarget runs selectCloneSource, which stores
     * OBJECT_CLONE_BRUSH before the preferences below write the same value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_retouch);
        AppUtils.log(logTag, "onCreate");
        SharedPreferences pref;
        if (EditorState.editMode == 1) {
            initControls();

            findViewById(R.id.BtnGo).setVisibility(View.VISIBLE);
            findViewById(R.id.mainPane).setVisibility(View.GONE);
            findViewById(R.id.toolsPane).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnClone).setVisibility(View.GONE);
            findViewById(R.id.BtnBrush).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnQuickBrush).setVisibility(View.GONE);
            findViewById(R.id.BtnLasso).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnErase).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnSettings).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnCloneTarget).setVisibility(View.GONE);
            findViewById(R.id.BtnCloneMode).setVisibility(View.GONE);
            findViewById(R.id.BtnCloneFlip).setVisibility(View.GONE);
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
            slide.setDuration(300);
            findViewById(R.id.toolsPane).startAnimation(slide);
            pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString("PANEL_VISIBLE", "OBJECT_REMOVAL");
            ed.putString("OBJECT_SELECT", "OBJECT_REMOVAL_BRUSH");
            ed.apply();

        } else if (EditorState.editMode == 2){
            initControls();

            findViewById(R.id.mainPane).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnGo).setVisibility(View.GONE);
        }else if (EditorState.editMode == 3){
            initControls();

            findViewById(R.id.BtnCloneTarget).performClick();

            findViewById(R.id.BtnGo).setVisibility(View.GONE);
            findViewById(R.id.mainPane).setVisibility(View.GONE);
            findViewById(R.id.toolsPane).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnClone).setVisibility(View.GONE);
            findViewById(R.id.BtnQuickBrush).setVisibility(View.GONE);
            findViewById(R.id.BtnBrush).setVisibility(View.GONE);
            findViewById(R.id.BtnLasso).setVisibility(View.GONE);
            findViewById(R.id.BtnErase).setVisibility(View.GONE);
            findViewById(R.id.BtnCloneTarget).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnCloneMode).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnCloneFlip).setVisibility(View.VISIBLE);
            findViewById(R.id.BtnSettings).setVisibility(View.VISIBLE);
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
            slide.setDuration(300);
            findViewById(R.id.toolsPane).startAnimation(slide);

            pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();

            ed.putString("PANEL_VISIBLE", "CLONE_STAMP");
            ed.putString("OBJECT_SELECT", "OBJECT_CLONE_BRUSH");
            ed.apply();
        }

        goButtonLayout = (RelativeLayout) findViewById(R.id.BtnGo);
        Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoominout);
        goButtonLayout.startAnimation(zoomAnimation);

        // Holds one 512x512 tile, the size splitBitmap requires.
        pixelBuffer = IntBuffer.allocate(512 * 512);
        AppUtils.log(logTag, "extra uri = " + getIntent().getDataString());

        // Called last, after initControls has created the queues, imageLoader and decode state
        // that loading needs.
        handleIntent();
    }

    /**
     * Dialog ids: 501 resolution, 502 source, 504 save error, 506 save, 602 back, 603 quit, 605
     * full version, 606 email. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 501:
            return createResolutionDialog();
        case 502:
            return createSourceDialog();
        case 504:
            return createSaveErrorDialog();
        case 506:
            return createSaveDialog();
        case 602:
            return createBackDialog();
        case 603:
            return createQuitDialog();
        case 605:
            return createFullVersionDialog();
        case 606:
            return createEmailDialog();
        }

        return null;
    }

    class ErrorDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    private Dialog createSaveErrorDialog() {

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.text_error));
        textView.setPadding(0, 30, 0, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(20);

        return new AlertDialog.Builder(this)
                .setCustomTitle(textView)
                .setMessage(
                        getString(R.string.text_error_cant_save))
                .setPositiveButton(
                        getString(R.string.text_btn_ok),
                        new ErrorDismissListener()).create();
    }

    protected void sendEmail() {
        String[] TO = { "support@photoapp.example" };
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "can't found apk!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Path to apk is " + apkPath);

        startActivity(Intent.createChooser(emailIntent,
                getString(R.string.text_email_send_using)));

    }

    private Dialog createEmailDialog() {
        return new AlertDialog.Builder(this)
                .setTitle("Send email to developers")
                .setMessage(
                        "We found a problem! Please press ok and send the mail we will compose")
                .setPositiveButton(getString(R.string.text_btn_yes),
                        new EmailYesListener())
                .setNegativeButton(getString(R.string.text_btn_no),
                        new EmailNoListener()).create();

    }

    class EmailNoListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    class EmailYesListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            sendEmail();
        }
    }

    /**
     * type codes: 1 redo, 2 undo, 3 Go, 4 clear all, 5 save, 6 share.
     */
    class PendingAction {
        int type = 0;

        PendingAction(int typ) {
            type = typ;
        }
    }

    /**
     * action holds the raw MotionEvent action, pointer index bits included. Coordinates are view
     * pixels truncated to int.
     */
    private class TouchEvent {
        public int pointerId;
        public int action;
        int touchX;
        int touchY;

        TouchEvent(int pointerId, int action, int touchX, int touchY) {
            this.pointerId = pointerId;
            this.action = action;
            this.touchX = touchX;
            this.touchY = touchY;
        }
    }

    /**
     * Every method here runs on the GL thread. State is shared with the activity through its
     * synchronized queues and static fields.
     */
    private static class GlRenderer implements GLSurfaceView.Renderer {

        private int tileOffsetX;
        private int tileOffsetY;
        private Trt_TouchRetouchActivity activity;

        GlRenderer(Trt_TouchRetouchActivity _activity) {
            activity = _activity;
        }

        /**
         * Rotates a size x size block of the buffer a quarter turn in place. It cycles four pixels
         * at a time across one quadrant. With rows running top to bottom, the image turns
         * clockwise. The backing array needs at least size*size entries. size is always 512 here,
         * so there is no odd centre pixel to leave out.
         */
        private void rotateBuffer(IntBuffer buf, int size) {
            for (int i = 0; i < size / 2; i++) {
                for (int j = 0; j < size / 2; j++) {
                    int idx0 = i * size + j;
                    int idx1 = j * size + (size - 1 - i);
                    int idx2 = (size - 1 - i) * size + (size - 1 - j);
                    int idx3 = (size - 1 - j) * size + i;
                    int t = buf.array()[idx0];
                    buf.array()[idx0] = buf.array()[idx3];
                    buf.array()[idx3] = buf.array()[idx2];
                    buf.array()[idx2] = buf.array()[idx1];
                    buf.array()[idx1] = t;
                }
            }
        }

        /**
         * Runs only when the UI thread queued a path, which happens for JPEGs. TouchRetouchLib
         * decodes and splits the file itself, using sampleScale and the quarter turns.
         */
        private void loadSplitImage(GL10 gl) {

            String imgPath = activity.pollImagePath();
            if (imgPath != null) {
                AppUtils.log(logTag, "orient = " + Trt_TouchRetouchActivity.orientation);
                AppUtils.log(logTag, "scale = " + Trt_TouchRetouchActivity.sampleScale);
                // Divides the stored size by sampleScale, rounding up. Example: 4001x3000 at scale
                // 2 becomes 2001x1500. Because it divides whatever is currently stored, imageWidth
                // and imageHeight must be refreshed from the decode bounds before each path is
                // queued, as prepareJpeg does.
                Trt_TouchRetouchActivity.imageWidth = ceilDivide(
                        Trt_TouchRetouchActivity.imageWidth, Trt_TouchRetouchActivity.sampleScale);
                Trt_TouchRetouchActivity.imageHeight = ceilDivide(
                        Trt_TouchRetouchActivity.imageHeight, Trt_TouchRetouchActivity.sampleScale);
                int quarter_turns = quarterTurns(orientation);
                AppUtils.log(logTag, "GetOrientation");
                TouchRetouchLib.splitImage3(imgPath, Trt_TouchRetouchActivity.sampleScale,
                        quarter_turns);

                activity.clearBusy();
                // rendererReady lets UiUpdateTask start reading zoom, undo/redo and panel state
                // from TouchRetouchLib.
                activity.rendererReady = true;
            }
        }

        /**
         * Once queued, the bitmap belongs to the renderer. It is recycled right after upload, so
         * the activity must not draw or decode into it afterwards.
         */
        private void uploadBitmap(GL10 gl) {
            Bitmap bm = activity.pollBitmap();
            if (bm != null) {
                splitBitmap(gl, bm, 512);
                bm.recycle();

                activity.clearBusy();
                activity.rendererReady = true;
            }
        }

        /**
         * Writes the edited image into AppUtils.getSaveDir() under outputFileName. The UI thread
         * sets that name in saveImageToFile before it queues action 5.
         */
        void saveImage() {

            File f = new File(AppUtils.getSaveDir(),
                activity.outputFileName);
            AppUtils.log(logTag, "Saving to folder " + f.getAbsolutePath());
            int quarter_turns = quarterTurns(orientation);
            // An odd number of quarter turns swaps the sides. Example: a 4000x3000 image at
            // orientation 90 (1 turn) is saved as 3000x4000.
            int saveWidth = quarter_turns % 2 == 1 ? imageHeight : imageWidth;
            int saveHeight = quarter_turns % 2 == 1 ? imageWidth : imageHeight;

            AppUtils.log(logTag, "save image func");
            TouchRetouchLib.SaveImage(f.getAbsolutePath(), saveWidth, saveHeight);
            Log.e(touchViewTag, "SaveImage: " + logTag);
            AppUtils.log(logTag, "before save func");
            new MediaScannerClient(activity, f);
            // The queued 1 makes UiUpdateTask show the save-success toast on its next tick.
            activity.enqueueDialog(1);
            TouchRetouchLib.ImageSaved();
            activity.clearBusy();

        }

        /**
         * Loads the five clone brush masks and the clone-source marker as textures. One buffer,
         * sized from the first mask, is reused for all of them, so no later drawable may have more
         * pixels than clonebrushmask00 or getPixels runs past the array.
         */
        private void loadCloneTextures(GL10 gl) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int[] cloneTexIds = new int[5];
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonebrushmask00, opts);
            IntBuffer buf = IntBuffer.allocate(bm.getWidth() * bm.getHeight());
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            cloneTexIds[0] = createTexture(gl, buf, bm.getWidth(),
                    bm.getHeight());
            bm.recycle();
            buf.clear();
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonebrushmask01, opts);
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            cloneTexIds[1] = createTexture(gl, buf, bm.getWidth(),
                    bm.getHeight());
            bm.recycle();
            buf.clear();
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonebrushmask02, opts);
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            cloneTexIds[2] = createTexture(gl, buf, bm.getWidth(),
                    bm.getHeight());
            bm.recycle();
            buf.clear();
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonebrushmask03, opts);
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            cloneTexIds[3] = createTexture(gl, buf, bm.getWidth(),
                    bm.getHeight());
            bm.recycle();
            buf.clear();
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonebrushmask04, opts);
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            cloneTexIds[4] = createTexture(gl, buf, bm.getWidth(),
                    bm.getHeight());
            bm.recycle();
            buf.clear();
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.clonesource, opts);
            bm.getPixels(buf.array(), 0, bm.getWidth(), 0, 0, bm.getWidth(),
                    bm.getHeight());
            int srcTexId = createTexture(gl, buf, bm.getWidth(), bm.getHeight());
            bm.recycle();
            TouchRetouchLib.setCloneTextures(cloneTexIds, srcTexId);
        }

        /**
         * Drains every queued action within one frame, in the order the UI thread added them.
         * Codes: 1 redo, 2 undo, 3 Go, 4 clear all, 5 save, 6 share.
         */
        private void processActions() {
            for (;;) {
                PendingAction act = activity.pollAction();
                if (act == null) {
                    break;
                }
                switch (act.type) {
                case 1:
                    TouchRetouchLib.OnRedoSelected();
                    break;
                case 2:
                    TouchRetouchLib.OnUndoSelected();
                    break;
                case 3:
                    // If OnGoSelected returns false, a dialog request is queued. UiUpdateTask
                    // shows it as dialog 605 on its next tick.
                    boolean saved = TouchRetouchLib.OnGoSelected();
                    if (!saved) {
                        activity.enqueuePurchaseDialog(1);
                    }
                    break;
                case 4:
                    TouchRetouchLib.OnClearAllSelected();
                    break;
                case 5:
                    saveImage();
                    break;
                case 6:
                    shareImage();
                    break;
                // An unknown type goes straight back to polling without calling clearBusy.
                default:
                    continue;
                }

                // Busy is cleared after each handled action. On its next tick UiUpdateTask then
                // hides the progress overlay and re-enables the buttons.
                activity.clearBusy();
            }
        }

        /**
         * Sends queued touches to TouchRetouchLib and thins out runs of move events (ACTION_MOVE). A
         * touch is always sent when it is the first in the batch, every 15th touch, any non-move,
         * or a move whose successor is missing or not a move. Example: 20 moves followed by an up
         * are sent as moves 1, 15 and 20 plus the up, so the stroke still ends at its real last
         * point.
         */
        private void processTouches() {
            // count restarts on every frame. Thinning therefore applies only to the touches that
            // piled up since the previous frame.
            TouchEvent e = activity.pollTouch();
            int count = 0;
            for (;;) {
                if (e == null) {
                    break;
                }

                ++count;

                TouchEvent next = activity.pollTouch();
                // intermediate move events are thinned out
                boolean sendEnabled = count < 2 || (count % 15 == 0);
                if (!sendEnabled) {
                    if (e.action == MotionEvent.ACTION_MOVE) {
                        if (next != null) {
                            if (next.action == MotionEvent.ACTION_MOVE) {
                                sendEnabled = false;
                            } else {
                                sendEnabled = true;
                            }
                        } else {
                            sendEnabled = true;
                        }
                    } else {
                        sendEnabled = true;
                    }
                }
                if (sendEnabled) {
                    TouchRetouchLib.nativeTouch(e.touchX, e.touchY, e.action, e.pointerId);
                }
                e = next;
            }
        }

        /**
         * Passes the elapsed time in seconds. Example: 16 ms between frames gives step(0.016).
         * lastFrameTime is static and is reset in initControls, so the first step after start gets
         * a short delta rather than the time since the epoch.
         */
        private void stepFrame() {
            long deltaT;

            long t = System.currentTimeMillis();
            deltaT = t - Trt_TouchRetouchActivity.lastFrameTime;

            Trt_TouchRetouchActivity.lastFrameTime = t;

            TouchRetouchLib.step((float) (deltaT / 1000.0));
        }

        /**
         * Cuts the bitmap into square 512-pixel textures that step by 511, so neighbouring tiles
         * share one row or column of pixels. piece_size must stay 512: getPixels uses a fixed
         * stride of 512, and pixelBuffer holds exactly 512*512 ints. This call also overwrites
         * imageWidth, imageHeight, tileWidth and tileHeight with the bitmap's size and tile grid.
         */
        void splitBitmap(GL10 gl, Bitmap bitmap, int piece_size) {
            int piece_width, piece_height, offset_x, offset_y, draw_picture_size_x, draw_picture_size_y;

            int width = bitmap.getWidth(), height = bitmap.getHeight();
            Trt_TouchRetouchActivity.imageWidth = width;
            Trt_TouchRetouchActivity.imageHeight = height;
            piece_width = piece_size - 1;
            piece_height = piece_size - 1;
            // The tile count is a ceiling division by 511. For example, width 1200 leaves 1200 %
            // 511 = 178, so there are 2 + 1 = 3 columns. Width 1022 gives exactly 2.
            Trt_TouchRetouchActivity.tileWidth = width % piece_width > 0 ? width
                    / (piece_size - 1) + 1
                    : width
                      / (piece_size - 1);
            Trt_TouchRetouchActivity.tileHeight = height % piece_height > 0 ? height
                    / (piece_size - 1) + 1
                    : height
                      / (piece_size - 1);
            int[] tileTextures = new int[Trt_TouchRetouchActivity.tileWidth
                    * Trt_TouchRetouchActivity.tileHeight];
            IntBuffer buf = Trt_TouchRetouchActivity.pixelBuffer;
            // Only orientation 90 takes the rotated branch below. 180 and 270 go through the plain
            // loop and keep the bitmap's own axes.
            int widthR, heightR, fullWidth, fullHeight;
            // work with vertical orientation
            if (Trt_TouchRetouchActivity.orientation == 90) {

                AppUtils.log(logTag, "Orientation is vertical!!!");

                int temp_im_height = Trt_TouchRetouchActivity.tileHeight;
                // rest_x is how far the last tile reaches past the image edge. offset_y is the
                // height of the partial row, which is placed at the top (j == 0). Example: height
                // 1200 gives 3 rows, rest = 3*511 - 1200 + 1 = 334, and offset_y = 512 - 334 =
                // 178.
                int rest_x = (piece_size - 1)
                        * temp_im_height - height + 1;
                offset_y = piece_size - rest_x;
                rest_x = (piece_size - 1)
                        * Trt_TouchRetouchActivity.tileWidth - width + 1;
                offset_x = piece_size - rest_x;
                AppUtils.log(logTag, "offset_x = " + offset_x
                        + ", offset_y = " + offset_y);
                int numTex = 0;
                // Columns go left to right, and each column is read from bottom to top. After each
                // tile is rotated, the textures come out in the order the rotated grid expects.
                for (int i = 0; i < Trt_TouchRetouchActivity.tileWidth; i++) {
                    // pieces are created from bottom to top
                    for (int j = Trt_TouchRetouchActivity.tileHeight - 1; j >= 0; j--) {
                        int x_start, y_start;
                        x_start = (piece_size - 1)
                                * i;
                        if (j == 0) {
                            y_start = 0;
                        } else {
                            // Rows below the short top row start one pixel above offset_y and step
                            // by 511. With offset_y 178, j = 1 starts at 177 and j = 2 at 688.
                            // Each row is 512 tall, so the last one ends at 1199.
                            y_start = offset_y
                                    + (piece_size - 1)
                                      * (j - 1) - 1;
                        }
                        int buf_start = 0;
                        if (j == 0) {
                            // The short top row is written into the lower part of the buffer,
                            // starting at row 512 - offset_y (334 in the example above). Its
                            // pixels then touch the bottom edge of the 512x512 block before
                            // rotation.
                            buf_start = (piece_size - offset_y)
                                    * piece_size;
                        }
                        if ((piece_size - 1)
                                * (i + 1) >= width) {
                            draw_picture_size_x = piece_size
                                    - ((piece_size - 1)
                                       * (i + 1) - width + 1);
                        } else {
                            draw_picture_size_x = piece_size;
                        }
                        if (j != 0) {
                            draw_picture_size_y = piece_size;
                        } else {
                            draw_picture_size_y = offset_y;
                        }
                        buf.clear();
                        AppUtils.log(logTag, "j = " + j + ", i = " + i
                                + "width = " + width + "height = " + height
                                );
                        AppUtils.log(logTag, "start_x = " + x_start
                                + " start_y = " + y_start
                                + " draw_picture_size_x = " + draw_picture_size_x
                                + " draw_picture_size_y = " + draw_picture_size_y);
                        bitmap.getPixels(buf.array(), 0, 512, x_start,
                                y_start, draw_picture_size_x,
                                draw_picture_size_y);
                        buf.clear();
                        AppUtils.log(logTag, "start_x = " + x_start
                                + " start_y = " + y_start
                                + " draw_picture_size_x = " + draw_picture_size_x
                                + " draw_picture_size_y = " + draw_picture_size_y);
                        bitmap.getPixels(buf.array(), buf_start, 512,
                                x_start, y_start, draw_picture_size_x,
                                draw_picture_size_y);
                        // Each tile is rotated in place before upload. The rotation has to come
                        // first because createTexture rewrites the same buffer.
                        rotateBuffer(buf, piece_size);
                        tileTextures[numTex] = createTexture(gl, buf,
                                piece_size, piece_size);
                        numTex++;
                    }
                }
                // width and height are replaced
                widthR = Trt_TouchRetouchActivity.tileHeight;
                heightR = Trt_TouchRetouchActivity.tileWidth;
                fullWidth = height;
                fullHeight = width;
            } else { // for normal images (when orientation is non-vertical)
                for (int j = 0; j < Trt_TouchRetouchActivity.tileHeight; j++) {
                    for (int i = 0; i < Trt_TouchRetouchActivity.tileWidth; i++) {
                        tileOffsetX = (piece_size - 1) * i;
                        tileOffsetY = (piece_size - 1) * j;
                        // The last column keeps only what remains of the image. Example: width
                        // 1200, i = 2 starts at 1022 and gets 512 - (1533 - 1200 + 1) = 178
                        // pixels, covering 1022 to 1199.
                        if ((piece_size - 1) * (i + 1) >= width) {
                            draw_picture_size_x = piece_size
                                    - ((piece_size - 1) * (i + 1)
                                       - width + 1);
                        } else {
                            draw_picture_size_x = piece_size;
                        }
                        if ((piece_size - 1) * (j + 1) >= height) {
                            draw_picture_size_y = piece_size
                                    - ((piece_size - 1)
                                       * (j + 1) - height + 1);
                        } else {
                            draw_picture_size_y = piece_size;
                        }
                        buf.clear();
                        AppUtils.log(logTag, "start_x = " + tileOffsetX
                                + " start_y = " + tileOffsetY
                                + " draw_picture_size_x = " + draw_picture_size_x
                                + " draw_picture_size_y = " + draw_picture_size_y);
                        bitmap.getPixels(buf.array(), 0, 512, tileOffsetX,
                                tileOffsetY, draw_picture_size_x,
                                draw_picture_size_y);
                        // Tiles are stored row by row, at index j * tileWidth + i.
                        tileTextures[j * Trt_TouchRetouchActivity.tileWidth + i] = createTexture(gl, buf,
                                piece_size, piece_size);
                    }
                }
                widthR = Trt_TouchRetouchActivity.tileWidth;
                heightR = Trt_TouchRetouchActivity.tileHeight;
                fullWidth = width;
                fullHeight = height;
            }
            // TouchRetouchLib receives the texture ids together with the full size and the grid
            // size, both in display orientation.
            TouchRetouchLib.splitImage2(tileTextures, fullWidth, fullHeight, widthR, heightR, piece_size);
        }

        void loadShaders() {
            TouchRetouchLib.loadResourcesDoubleTexFrag(AppUtils.readRawResource(
                    R.raw.double_tex_frag, activity));
            TouchRetouchLib.loadResourcesDoubleTexVert(AppUtils.readRawResource(
                    R.raw.double_tex_vert, activity));
            TouchRetouchLib.loadResourcesNoTexFrag(AppUtils.readRawResource(
                    R.raw.no_tex_frag, activity));
            TouchRetouchLib.loadResourcesNoTexVert(AppUtils.readRawResource(
                    R.raw.no_tex_vert, activity));
            TouchRetouchLib.loadResourcesSingleTexFrag(AppUtils.readRawResource(
                    R.raw.single_tex_frag, activity));
            TouchRetouchLib.loadResourcesSingleTexVert(AppUtils.readRawResource(
                    R.raw.single_tex_vert, activity));
        }

        /**
         * Creates one GL texture from the pixel buffer and returns its id. It must run on the GL
         * thread with a current context. That holds for its callers: onDrawFrame and
         * onSurfaceCreated.
         */
        int createTexture(GL10 gl, IntBuffer texture, int width, int height) {

            int[] texIds = new int[1];
            gl.glGenTextures(1, texIds, 0);
            int texId = texIds[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR_MIPMAP_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR_MIPMAP_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_REPEAT);

            // ARGB -> ABGR channel swap for GL_RGBA upload
            for (int i = 0; i < texture.array().length; i++) {
                int pixel = texture.get(i);
                pixel = ((pixel >>> 24) & 0xFF) << 24
                        | ((pixel & 0xFF) << 16)
                        | ((pixel >>> 8) & 0xFF) << 8 | ((pixel >>> 16) & 0xFF);
                texture.put(i, pixel);
            }
            // By this point the loop has rewritten every int of the backing array in place, not
            // just width*height of them, so the caller's buffer no longer holds ARGB values.
            // Example: 0xFF102030 has become 0xFF302010.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height,
                    0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texture);

            return texId;
        }

        /**
         * Per-frame order: a pending bitmap or image path is loaded first, so actions and touches
         * in the same frame already work on the new image. Then come actions, touches and the time
         * step.
         */
        @Override
        public void onDrawFrame(GL10 gl) {

            gl.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);

            uploadBitmap(gl);

            loadSplitImage(gl);

            processActions();
            processTouches();
            stepFrame();
        }

        /**
         * The screen size goes to TouchRetouchLib in natural orientation: the layout's width and
         * height are swapped at 90 and 270, matching what initControls does.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            AppUtils.log(logTag, "Surface changed");
            TouchRetouchLib.surfaceChanged(activity.getWindowManager()
                    .getDefaultDisplay().getOrientation());
            AppUtils.log(logTag,
                    "orientation = "
                            + activity.getWindowManager().getDefaultDisplay()
                                    .getOrientation());
            View topPanel = activity.findViewById(R.id.topPanel);
            View bottomPanel = activity.findViewById(R.id.bottomPanel);
            View mainScreenLayout = activity.findViewById(R.id.mainScreenLayout);

            switch (activity.getWindowManager()
                    .getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                TouchRetouchLib.SetScreenSize(mainScreenLayout.getWidth(),
                        mainScreenLayout.getHeight());
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                TouchRetouchLib.SetScreenSize(mainScreenLayout.getHeight(),
                        mainScreenLayout.getWidth());
                break;
            }

            TouchRetouchLib.SetMargins(topPanel.getHeight(),
                    bottomPanel.getHeight());
        }

        /**
         * Runs for every new GL context. Shaders, margins, native resources and clone textures are
         * therefore loaded again each time, and restoreLastTool re-sends the tool chosen on the UI
         * side.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            AppUtils.log(logTag, "Surface created");
            loadShaders();
            View topPanel = activity.findViewById(R.id.topPanel);
            View bottomPanel = activity.findViewById(R.id.bottomPanel);
            TouchRetouchLib.SetMargins(topPanel.getHeight(),
                    bottomPanel.getHeight());
            TouchRetouchLib
                    .initResources(activity.getWindowManager()
                            .getDefaultDisplay().getOrientation());

            loadCloneTextures(gl);
            activity.setupToastHint();
            activity.restoreLastTool();
        }

        void shareImage() {
            File outFile = saveShareFile();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/jpeg");

            Uri uri = Uri.fromFile(outFile);
            String shareText = EditorState.appName + " Create By : " + EditorState.creatorName;
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            AppUtils.log(logTag, "Uri = " + uri.toString());
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            activity.startActivity(Intent.createChooser(intent,
                    activity.getResources().getString(R.string.text_email_send_using)));
            TouchRetouchLib.ImageSaved();
            activity.clearBusy();
        }

        /**
         * Connects asynchronously, scans the one file once connected, and disconnects after the
         * scan completes.
         */
        class MediaScannerClient implements
                MediaScannerConnection.MediaScannerConnectionClient {

            private MediaScannerConnection scanConnection;
            private File scannedFile;

            MediaScannerClient(Context context, File file) {

                scannedFile = file;
                scanConnection = new MediaScannerConnection(context, this);
                scanConnection.connect();
            }

            @Override
            public void onMediaScannerConnected() {

                scanConnection.scanFile(scannedFile.getAbsolutePath(), null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                scanConnection.disconnect();

            }
        }
    }

    /**
     * Asks EGL for configs with at least 4 bits per colour channel that can render OpenGL ES 2.
     * From those it keeps the first with exactly the requested RGBA sizes and at least the
     * requested depth and stencil. It returns null when none matches exactly.
     */
    private static class EglConfigChooser implements
            GLSurfaceView.EGLConfigChooser {

        int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;
        private static int openGlesBit = EGL14.EGL_OPENGL_ES2_BIT;
        private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, openGlesBit, EGL10.EGL_NONE };

        EglConfigChooser(int redSize, int greenSize, int blueSize,
                int alphaSize, int depthSize, int stencilSize) {
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }

        private int[] attribValue = new int[1];

        private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
                return attribValue[0];
            }
            return defaultValue;
        }

        EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,
                EGLConfig configs[]) {
            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depthSize) && (s >= stencilSize)) {
                    int r = getConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize) && (g == greenSize) && (b == blueSize)
                            && (a == alphaSize)) {
                        return config;
                    }
                }
            }
            return null;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            // The first call, with a null array, only reports how many configs match. The second
            // call fills the array. If nothing matches, the exception below is thrown.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                    num_config);
            return findMatchingConfig(egl, display, configs);
        }
    }

    /**
     * quitRequested marks a quit from the menu. ConfirmQuitListener then opens Trt_MainActivity
     * with result RESULT_FIRST_USER instead of just cancelling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_quit) {
            if (TouchRetouchLib.NeedToSave()) {
                quitRequested = true;
                showDialog(603);
            } else {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } else {

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.first_menu, menu);

        return true;
    }

    /**
     * Uses the same tool codes as the select methods: 0 lasso, 1 brush and quick brush, 2 eraser,
     * 5 clone. The move tool is not re-sent here. It is called from onSurfaceCreated on the GL
     * thread.
     */
    public void restoreLastTool() {
        AppUtils.log(logTag, "SetLastEditedTool");
        AppUtils.log(logTag, "lastSelectedTool = " + lastToolId);
        switch (lastToolId) {
            case R.id.BtnLasso:
                TouchRetouchLib.SetEditTool(0, getBrushSize());
                break;
            case R.id.BtnBrush:
                TouchRetouchLib.SetEditTool(
                        1, getBrushSize());
                break;
            case R.id.BtnQuickBrush:
                TouchRetouchLib.SetEditTool(
                        1, getBrushSize());
                break;
            case R.id.BtnErase:
                TouchRetouchLib.SetEditTool(
                        2, getBrushSize());
                break;
            case R.id.BtnClone:
                TouchRetouchLib.SetEditTool(
                        5, getBrushSize());
                TouchRetouchLib.SetCloneStampType(cloneModeId - R.id.BtnCloneMode1,
                        flipModeId - R.id.BtnFlipMode1);
                break;
        }
    }

    /**
     * Pauses the GL render thread together with the activity. onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
    }

    /**
     * Brush size is progress + 2, capped at 208 once size * 1.2 exceeds 250, that is from 209
     * upward. Examples: progress 100 gives 102; progress 210 gives 212, and 212 * 1.2 = 254.4 >
     * 250, so it becomes 208.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        int brush_size = progress + 2;

        if (brush_size * 1.2 > 250.0) {
            brush_size = maxBrushSize;
        }
        drawBrushPreview(brush_size);
        TouchRetouchLib.SetBrushSize(brush_size);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (lastToolId == R.id.BtnClone || lastToolId ==  R.id.BtnMove)
            return;
        findViewById(R.id.BrushSizeLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        if (lastToolId == R.id.BtnClone || lastToolId ==  R.id.BtnMove)
            return;
        findViewById(R.id.BrushSizeLayout).setVisibility(View.INVISIBLE);
        showBrushSizeLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.log("touchretouch1",
                "Before check that is needed device");
        needsDeviceCheck = false;
        SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
        sb.setVisibility(needsDeviceCheck ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopUiTimer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    /**
     * While busy, every touch is consumed and dropped. Otherwise each pointer becomes its own
     * queued TouchEvent carrying the raw getAction() value, pointer index bits included. The
     * comparisons below test that same raw value.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (processing == true) {

            return true;
        }
        SharedPreferences pref = getSharedPreferences("WIPE_OUT", MODE_PRIVATE);
        String objectSelected = pref.getString("OBJECT_SELECT", null);

            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    || (event.getAction() == MotionEvent.ACTION_MOVE)
                    || (event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_2_UP)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_UP)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)) {

                int pointerCount = event.getPointerCount();
                // The zoom readout appears when a second finger lands and is scheduled to hide
                // once one finger remains. lastPointerCount limits this to actual changes in
                // finger count.
                if (lastPointerCount != pointerCount) {
                    if (pointerCount == 2) {
                        showZoomLayout();

                    }

                    if (pointerCount == 1) {
                        scheduleZoomHide();
                    }
                    lastPointerCount = pointerCount;
                }
                for (int i = 0; i < pointerCount; i++) {

                    enqueueTouch(new TouchEvent(event.getPointerId(i), event
                            .getAction(), (int) event.getX(i), (int) event
                            .getY(i)));

                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            && needsDeviceCheck) {
                        TouchRetouchLib
                                .SetBrushSize(rescaleBrushSize);
                    }
                    // A move that comes within 15 px of the panels' top edge (screenHeight minus
                    // the bottom and added panel heights) hides panel 302.
                    if ((MotionEvent.ACTION_MOVE == event.getAction())
                            && isPanelVisible(302)
                            && ((int) event.getY(i) > screenHeight
                            - getPanelsHeight() - 15)) {
                        hidePanel(302);
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            int zoomLayoutVisible = findViewById(R.id.ZoomSizeLayout)
                                    .getVisibility();
                            // With the quick brush, lifting the finger applies the removal at
                            // once, unless the zoom readout is showing. The break then skips the
                            // double-tap check below.
                            if (objectSelected != null
                                    && objectSelected.equals("OBJECT_QUICK_BRUSH") && zoomLayoutVisible == View.INVISIBLE) {
                                applyRemoval();
                                break;
                            }
                            // otherwise handled like a pointer release
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_POINTER_2_UP:
                            // Two releases less than 500 ms apart briefly show the current zoom
                            // value.
                            if ((System.currentTimeMillis() - lastTouchTime) < 500) {
                                showZoomLayout();
                                drawZoomValue(TouchRetouchLib.GetZoom());
                                scheduleZoomHide();
                            }
                            lastTouchTime = System.currentTimeMillis();
                            break;
                        default:
                            break;
                    }

                }
            }

        return true;
    }

    /**
     * Returns the raw progress, without the +2 and the cap that onProgressChanged applies.
     */
    private int getBrushSize() {
        return ((SeekBar) findViewById(R.id.seekBar)).getProgress();
    }

    private int getPanelsHeight() {
        return findViewById(R.id.bottomPanel).getHeight()
                + findViewById(R.id.addedPanel).getHeight();
    }

    /**
     * Item 0 saves. Items 1 and 2 both queue a share.
     */
    class SaveOptionsListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

            case 0:
                saveImageToFile();
                break;
            case 1:
                showProgress();
                enqueueAction(new PendingAction(6));
                break;
            case 2:
                showProgress();
                enqueueAction(new PendingAction(6));
                break;
            }
        }
    }

    /**
     * Runs on the Timer thread. It only posts the UI work and touches no views itself.
     */
    class PollSaveTask extends TimerTask {
        @Override
        public void run() {
            postUiUpdate();
        }
    }

    /**
     * Runs on the UI thread. While busy it does nothing, so the buttons stay disabled. The first
     * tick after the renderer clears busy hides the progress overlay and enables the buttons.
     */
    class UiUpdateTask implements Runnable {
        private int lastPanelsVisible;

        @Override
        public void run() {
            if (processing) {

                return;
            }
            if (rendererReady == true) {
                float currentZoom = TouchRetouchLib.GetZoom();
                if (lastZoom != currentZoom) {
                    lastZoom = currentZoom;
                    drawZoomValue(currentZoom);
                }
            }
            if (!processing && progressShown) {
                enableAllButtons();

                findViewById(R.id.progressbar).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.progressbarlay).setVisibility(
                        View.INVISIBLE);
                progressShown = false;
            }
            if (rendererReady == true) {
                setUndoRedoEnabled(TouchRetouchLib.getUndoState() != 0,
                        TouchRetouchLib.getRedoState() != 0);
            }

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(Trt_TouchRetouchActivity.this);
            boolean hideToolbars = prefs.getBoolean("pref_check_hide_toolbars",
                    true);
            if ((rendererReady == true) && hideToolbars) {
                int panelsVisible = TouchRetouchLib.getPanelsVisible();
                // lastPanelsVisible starts at 0, so nothing is animated until TouchRetouchLib
                // first reports a nonzero value.
                if (panelsVisible != lastPanelsVisible) {
                    hidePanelsWithAnimation(panelsVisible != 0);
                }
                lastPanelsVisible = panelsVisible;
            }

            // Both queues are drained fully: one success toast per saved image, and one dialog 605
            // request per failed Go.
            while (pollSaveToast() != null) {
                showSaveSuccess();
            }

            while (pollPurchaseDialog() != null) {
                showDialog(605);
            }
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    class RateAppListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://market.android.com/details?id="
                            + getPackageName())));
        }
    }

    /**
     * Stops the poll timer before finishing.
     */
    class ConfirmQuitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            stopUiTimer();
            imageLoaded = false;
            if (quitRequested) {
                quitRequested = false;
                setResult(RESULT_FIRST_USER);
                startActivity(new Intent(Trt_TouchRetouchActivity.this, Trt_MainActivity.class));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    class SaveAndEditListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            quitRequested = false;
            proceedToSave(false);
        }
    }

    class SaveBeforeBackListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            proceedToSave(false);
        }

    }

    class ShowSourceDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showDialog(502);
        }
    }
}
