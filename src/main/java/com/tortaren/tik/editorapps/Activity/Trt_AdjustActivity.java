/*
 * Lets the user adjust the colours of the image held in EditorState.currentBitmap, using one
 * seek-bar panel per tool and a live preview. Every change to a chain bar rebuilds the preview
 * from the same base bitmap through four colour-matrix stages: hue/saturation/vibrance,
 * brightness/contrast, glow, and RGB/lightness. Each stage draws into a new bitmap held in a
 * field, and the next stage reads that field. Temperature is set separately, as a colour filter on
 * the preview ImageView. Next replaces EditorState.currentBitmap with a snapshot of the main
 * frame, and Back finishes without touching it.
 */
package com.tortaren.tik.editorapps.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EditorState;
import com.tortaren.tik.editorapps.Subfile.RgbTriple;

/**
 * Handles clicks for the back, next and nine tab buttons through one id switch, and keeps every
 * bar, panel and intermediate bitmap in fields so the stage methods can read each other's output.
 */
public class Trt_AdjustActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row-major 4x5 array that applyRgbLighting changes in place on each call. Indexes 0, 6 and 12
     * are the red, green and blue scales, and 4, 9 and 14 are their added offsets. No other entry
     * is written, so alpha always passes through and the channels never mix.
     */
    public float[] lightMatrixValues = new float[]      // identity color matrix; offsets are set from the lightness bar, the diagonal from the RGB bars
            {
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0
            };

    /**
     * Only indexes 4, 9 and 14 are written, by applyLightnessFilter, so the diagonal stays 1 and
     * this matrix only shifts each channel.
     */
    public float[] lightnessMatrixValues = new float[]      // identity color matrix; offsets are set from the lightness bar
            {
                    1, 0, 0, 0, 0,
                    0, 1, 0, 0, 0,
                    0, 0, 1, 0, 0,
                    0, 0, 0, 1, 0
            };

    /**
     * Source of the snapshot taken on Next, so whatever this frame draws at that moment becomes
     * the edited image.
     */
    private FrameLayout mainFrame;
    /**
     * One panel per tool. hidePanels sets every panel to GONE before a tab shows its own, so after
     * any tab click only the chosen panel is visible.
     */
    private LinearLayout rgbPanel, huePanel, saturationPanel, brightnessPanel,
    contrastPanel, tempPanel, glowPanel, lightnessPanel, vibrancePanel;

    /**
     * Tab buttons; onClick tells them apart by view id.
     */
    private LinearLayout rgbButton, hueButton, saturationButton, brightnessButton,
    contrastButton, tempButton, glowButton, lightnessButton, vibranceButton;

    /**
     * Tab icons. clearSelection removes their tints and the clicked tab re-tints its own to mark
     * the selection.
     */
    private ImageView rgbIcon, hueIcon, saturationIcon, brightnessIcon, contrastIcon,
    tempIcon, glowIcon, lightnessIcon, vibranceIcon;

    private TextView hueLabel, saturationLabel, rgbLabel, brightnessLabel, contrastLabel, tempLabel, glowLabel, lightnessLabel, vibranceLabel;

    /**
     * Container that slides up and gets a translucent background on every tab click.
     */
    private FrameLayout listPanel;
    /**
     * compareImage is given the unedited image in initViews and is only made visible while the
     * compare button is held down.
     */
    private ImageView backButton, nextButton, compareButton, previewImage, compareImage;
    /**
     * Each matrix is rebuilt from scratch on every call, so these only keep the last one built.
     */
    private ColorMatrix hueMatrix, hueSatMatrix, brightnessMatrix, contrastMatrix, tintMatrix;
    /**
     * Two stage chains share these fields. One runs baseBitmap to hueSatBitmap to brightBitmap to
     * glowBitmap to lightingBitmap, and the other runs baseBitmap to saturatedBitmap to
     * contrastBitmap to glowSourceBitmap to lightnessBitmap. Each field stays null until its stage
     * first runs.
     */
    private Bitmap originalBitmap, baseBitmap, saturatedBitmap, brightBitmap, contrastBitmap,
    glowBitmap, lightingBitmap, lightnessBitmap, hueSatBitmap, glowSourceBitmap;

    /**
     * Bars hold raw progress values. The stage methods map them to matrix terms each time they
     * run.
     */
    private SeekBar redBar, blueBar, greenBar, hueBar, satBar, lightnessBar, contBar, brightbar, glowbar, tempbar, vibrancebar;
    /**
     * tempIndex is written by TempBarListener and read by applyTempColor. The RGB values only keep
     * the last read of their bars.
     */
    private int redValue, greenValue, blueValue, tempIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        // baseBitmap is this same object, and every rebuild starts from it. Each preview is
        // therefore computed from the image as it was on opening, not from the previous preview.
        originalBitmap = EditorState.currentBitmap;
        baseBitmap = originalBitmap;
        initViews();
        // Runs after initViews, which assigns the icon and label fields this reads.
        highlightAllIcons();
    }

    // Rebuild the preview: hue/saturation/vibrance, then brightness/contrast, glow, and RGB lighting with the lightness offset
    private void applyPreviewChain() {
        // The order is required because each stage reads the bitmap field the one before it
        // writes. On the first rebuild those fields are still null, so running a stage early would
        // fail on getWidth.
        applyHueSaturation();
        applyBrightContrast();
        applyGlowEffect();
        // Only this last stage puts a bitmap on previewImage. The earlier stages only fill fields.
        applyRgbLighting();
    }

    /**
     * Finds the views, attaches the click and touch listeners, and sets up every bar. No preview
     * is computed here, so the preview shows the current image unchanged until the first bar
     * moves.
     */
    private void initViews() {
        backButton = findViewById(R.id.adjust_Back);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.adjust_Next);
        nextButton.setOnClickListener(this);

        mainFrame = findViewById(R.id.adjust_fl_Main);

        previewImage = findViewById(R.id.adjust_iv_Original_Image);
        // The preview keeps showing this bitmap until a bar moves, because the chain only runs
        // from the seek-bar listeners.
        previewImage.setImageBitmap(EditorState.currentBitmap);      // show current image on base image

        compareImage = findViewById(R.id.adjust_iv_CompareImage);
        compareImage.setImageBitmap(EditorState.currentBitmap);      // show current image on compare image

        compareButton = findViewById(R.id.adjust_iv_Compare);
        // Uses a touch listener rather than a click listener so the compare image can follow the
        // press and release separately.
        compareButton.setOnTouchListener(new CompareTouchListener());

        listPanel = findViewById(R.id.fl_ListPanel);        // set Panel for show filter option on click

        hueButton = findViewById(R.id.lll_Hue);
        hueButton.setOnClickListener(this);

        saturationButton = findViewById(R.id.lll_Sat);
        saturationButton.setOnClickListener(this);

        brightnessButton = findViewById(R.id.lll_Br);
        brightnessButton.setOnClickListener(this);

        contrastButton = findViewById(R.id.lll_Cont);
        contrastButton.setOnClickListener(this);

        tempButton = findViewById(R.id.lll_Temp);
        tempButton.setOnClickListener(this);

        glowButton = findViewById(R.id.lll_Glow);
        glowButton.setOnClickListener(this);

        lightnessButton = findViewById(R.id.lll_Lightness);
        lightnessButton.setOnClickListener(this);

        vibranceButton = findViewById(R.id.lll_Vibrance);
        vibranceButton.setOnClickListener(this);

        rgbButton = findViewById(R.id.lll_RGB);
        rgbButton.setOnClickListener(this);

        hueIcon = findViewById(R.id.ll_Hue);

        saturationIcon = findViewById(R.id.ll_Sat);

        brightnessIcon = findViewById(R.id.ll_Br);

        contrastIcon = findViewById(R.id.ll_Cont);

        tempIcon = findViewById(R.id.ll_Temp);

        glowIcon = findViewById(R.id.ll_Glow);

        lightnessIcon = findViewById(R.id.ll_Lightness);

        vibranceIcon = findViewById(R.id.ll_Vibrance);

        rgbIcon = findViewById(R.id.ll_RGB);

        rgbLabel = findViewById(R.id.tv_RGB);

        hueLabel = findViewById(R.id.tv_Hue);

        saturationLabel = findViewById(R.id.tv_Sat);

        brightnessLabel = findViewById(R.id.tv_Br);

        contrastLabel = findViewById(R.id.tv_Cont);

        tempLabel = findViewById(R.id.tv_Temp);

        glowLabel = findViewById(R.id.tv_Glow);

        lightnessLabel = findViewById(R.id.tv_Lightness);

        vibranceLabel = findViewById(R.id.tv_Vibrance);

        //*********************************for Vibrance and RGB Initialization*****************************************//
        initVibrance();
        // Every init method sets the bar's progress before attaching its listener, so no rebuild
        // fires during setup. That matters because the chain reads the hue, saturation, vibrance,
        // brightness, contrast, glow, lightness and RGB bars, and all of them are only assigned
        // once every init call below has run.
        initRgbBars();

        //*********************************for Hue Initialization*****************************************//
        initHue();

        //*********************************for Saturation Initialization*****************************************//
        initSaturation();

        //*********************************for Brightness Initialization*****************************************//
        initBrightness();

        //*********************************for Contrast Initialization*****************************************//
        initContrast();

        //*********************************for Temperature Initialization*****************************************//
        initTemp();

        //*********************************for Glow Initialization*****************************************//
        initGlow();

        //*********************************for Lightness Initialization*****************************************//
        initLightness();

    }

    /**
     * Tints every icon and label white at startup. Seven tabs use this same white as their
     * selected colour, so at first every tab looks selected until a tab is clicked.
     */
    private void highlightAllIcons() {
        rgbIcon.setColorFilter(getResources().getColor(R.color.white));
        hueIcon.setColorFilter(getResources().getColor(R.color.white));
        saturationIcon.setColorFilter(getResources().getColor(R.color.white));
        brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
        contrastIcon.setColorFilter(getResources().getColor(R.color.white));
        tempIcon.setColorFilter(getResources().getColor(R.color.white));
        glowIcon.setColorFilter(getResources().getColor(R.color.white));
        vibranceIcon.setColorFilter(getResources().getColor(R.color.white));
        lightnessIcon.setColorFilter(getResources().getColor(R.color.white));

        hueLabel.setTextColor(getResources().getColor(R.color.white));

        rgbLabel.setTextColor(getResources().getColor(R.color.white));

        saturationLabel.setTextColor(getResources().getColor(R.color.white));

        brightnessLabel.setTextColor(getResources().getColor(R.color.white));

        contrastLabel.setTextColor(getResources().getColor(R.color.white));

        tempLabel.setTextColor(getResources().getColor(R.color.white));

        glowLabel.setTextColor(getResources().getColor(R.color.white));

        lightnessLabel.setTextColor(getResources().getColor(R.color.white));

        vibranceLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Draws the view hierarchy at its current on-screen size into a new ARGB_8888 bitmap, so the
     * result has the frame's pixel size, not the source image's. It needs a laid-out view, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The back and next cases end the activity. Each tab case runs the same sequence: clear all
     * highlights, highlight the clicked tab, hide every panel, show the tab's panel, then slide
     * the list panel in.
     */
    @Override
    public void onClick(View v) {
        // set animation on panel opening from bottom
        final Animation t = new TranslateAnimation(0, 0, 200, 0);

        switch (v.getId()) {
            case R.id.adjust_Back:
                // Leaves EditorState.currentBitmap as it was, so the adjustments made here are
                // dropped.
                finish();
                break;

            case R.id.adjust_Next:
                // Captures the frame rather than lightingBitmap, so the temperature filter on the
                // ImageView, which is in no bitmap, is part of the saved image.
                EditorState.currentBitmap = captureView(mainFrame);      // take snap of preview image and set in global var
                finish();
                break;

            case R.id.lll_Hue:
                // Clearing first means only the icon tinted next keeps a colour filter.
                clearSelection();
                hueIcon.setColorFilter(getResources().getColor(R.color.white));
                hueLabel.setTextColor(getResources().getColor(R.color.white));

                // Hiding all panels before showing one keeps at most one panel open.
                hidePanels();
                huePanel.setVisibility(View.VISIBLE);       // show Hue panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Sat:
                clearSelection();
                saturationIcon.setColorFilter(getResources().getColor(R.color.white));
                saturationLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                saturationPanel.setVisibility(View.VISIBLE);            // show Saturation panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Br:
                clearSelection();
                brightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                brightnessLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                brightnessPanel.setVisibility(View.VISIBLE);           // show Brightness panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Cont:
                clearSelection();
                contrastIcon.setColorFilter(getResources().getColor(R.color.white));
                contrastLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                contrastPanel.setVisibility(View.VISIBLE);            // show Contrast panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Temp:
                clearSelection();
                tempIcon.setColorFilter(getResources().getColor(R.color.white));
                tempLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                tempPanel.setVisibility(View.VISIBLE);        // show Temp panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Glow:
                clearSelection();
                glowIcon.setColorFilter(getResources().getColor(R.color.white));
                glowLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                glowPanel.setVisibility(View.VISIBLE);        // show Glow panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;

            case R.id.lll_Lightness:
                clearSelection();
                lightnessIcon.setColorFilter(getResources().getColor(R.color.white));
                lightnessLabel.setTextColor(getResources().getColor(R.color.white));

                hidePanels();
                lightnessPanel.setVisibility(View.VISIBLE);            // show Lightness panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.black_trans));
                listPanel.startAnimation(t);
                break;
            case R.id.lll_Vibrance:
                clearSelection();
                // Vibrance and RGB mark the selection with custom_main and use the blacktrans
                // background, while the other seven tabs use white and black_trans.
                vibranceIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                vibranceLabel.setTextColor(getResources().getColor(R.color.custom_main));

                hidePanels();
                vibrancePanel.setVisibility(View.VISIBLE);            // show Vibrance panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                listPanel.startAnimation(t);
                break;
            case R.id.lll_RGB:
                clearSelection();
                rgbIcon.setColorFilter(getResources().getColor(R.color.custom_main));
                rgbLabel.setTextColor(getResources().getColor(R.color.custom_main));
                hidePanels();
                rgbPanel.setVisibility(View.VISIBLE);            // show RGB panel
                t.setDuration(500);
                t.setFillAfter(true);
                listPanel.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                listPanel.startAnimation(t);
                break;


        }
    }

    /**
     * Removes every icon tint and resets every label to white. Each tab case calls it before
     * highlighting its own icon.
     */
    private void clearSelection() {
        rgbIcon.setColorFilter(null);
        saturationIcon.setColorFilter(null);
        brightnessIcon.setColorFilter(null);
        contrastIcon.setColorFilter(null);
        tempIcon.setColorFilter(null);
        glowIcon.setColorFilter(null);

        lightnessIcon.setColorFilter(null);
        hueIcon.setColorFilter(null);
        vibranceIcon.setColorFilter(null);
        hueLabel.setTextColor(getResources().getColor(R.color.white));

        saturationLabel.setTextColor(getResources().getColor(R.color.white));

        brightnessLabel.setTextColor(getResources().getColor(R.color.white));

        contrastLabel.setTextColor(getResources().getColor(R.color.white));

        tempLabel.setTextColor(getResources().getColor(R.color.white));

        glowLabel.setTextColor(getResources().getColor(R.color.white));

        lightnessLabel.setTextColor(getResources().getColor(R.color.white));

        rgbLabel.setTextColor(getResources().getColor(R.color.white));

        vibranceLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides all nine panels. onClick shows the chosen one right after.
     */
    private void hidePanels() {
        huePanel.setVisibility(View.GONE);
        saturationPanel.setVisibility(View.GONE);
        brightnessPanel.setVisibility(View.GONE);
        contrastPanel.setVisibility(View.GONE);
        tempPanel.setVisibility(View.GONE);
        glowPanel.setVisibility(View.GONE);
        lightnessPanel.setVisibility(View.GONE);
        vibrancePanel.setVisibility(View.GONE);
        rgbPanel.setVisibility(View.GONE);
    }

    // Shows the compare image while pressed, hides it on release
    class CompareTouchListener implements View.OnTouchListener {

        /**
         * Holds no state of its own. It reaches compareImage through the enclosing activity, which
         * assigns it before this listener is attached.
         */
        CompareTouchListener(){

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true for ACTION_DOWN keeps ACTION_UP coming to this listener. A cancelled
            // press hides the image like a release; other actions return false and leave
            // visibility as it is.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    compareImage.setVisibility(View.VISIBLE);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    compareImage.setVisibility(View.GONE);
                    break;

                default:
                    return false;
            }

            return true;
        }
    }

    //*********************************for Temperature*******************************************************//

    private void initTemp() {
        // Fills the shared colour list before the bar's listener exists, so no temperature change
        // can read it while it is empty.
        loadTempColors();           // load the color-temperature list
        tempPanel = findViewById(R.id.ll_Temp_Panel);      // hooks
        tempbar = findViewById(R.id.tempbar);

        // setMax comes before setProgress because a seek bar clamps progress to its current
        // maximum.
        tempbar.setMax(100);
        tempbar.setProgress(50);
        // Attached after setProgress(50), so no tint is applied when the screen opens.
        tempbar.setOnSeekBarChangeListener(new TempBarListener());
    }

    // Applies the temperature tint when the temp bar changes
    class TempBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 0..100 picks entries 0..36 of the colour list; the starting 50 is the white one, 18.
            tempIndex = progress * 36 / 100;
            // Temperature does not go through the bitmap chain. It only replaces the preview's
            // view filter.
            applyTempColor();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Builds a diagonal matrix that scales each channel by the chosen triple over 255 and sets it
     * on previewImage. For index 0, (161, 183, 255), red becomes about 0.63, green about 0.72 and
     * blue 1.0. At index 18, (255, 255, 255), the image is unchanged. Because the filter sits on
     * the ImageView, it survives each chain rebuild that swaps the bitmap, and each call replaces
     * the previous filter.
     */
    public void applyTempColor() {
        int sRed, sGreen, sBlue;

        // read RGB from color map
        sRed = EditorState.tempColors.get(tempIndex).getRed();
        sGreen = EditorState.tempColors.get(tempIndex).getGreen();
        sBlue = EditorState.tempColors.get(tempIndex).getBlue();

        // scale each channel by the chosen color
        tintMatrix = new ColorMatrix();
        tintMatrix.set(new float[]{
                (float) sRed / 255, 0, 0, 0, 0,
                0, (float) sGreen / 255, 0, 0, 0,
                0, 0, (float) sBlue / 255, 0, 0,
                0, 0, 0, 1, 0});

        previewImage.setColorFilter(new ColorMatrixColorFilter(tintMatrix));
    }

    // Load predefined list of color-temp
    private void loadTempColors() {
        // Appends 37 triples. Blue is 255 at indexes 0 to 18, index 18 is (255, 255, 255), and red
        // is 255 from index 18 to 36. TempBarListener maps the bar onto indexes 0..36.
        EditorState.tempColors.add(new RgbTriple(161, 183, 255));
        EditorState.tempColors.add(new RgbTriple(166, 187, 255));
        EditorState.tempColors.add(new RgbTriple(171, 191, 255));
        EditorState.tempColors.add(new RgbTriple(176, 195, 255));
        EditorState.tempColors.add(new RgbTriple(181, 199, 255));
        EditorState.tempColors.add(new RgbTriple(186, 203, 255));
        EditorState.tempColors.add(new RgbTriple(191, 207, 255));
        EditorState.tempColors.add(new RgbTriple(196, 210, 255));
        EditorState.tempColors.add(new RgbTriple(201, 214, 255));
        EditorState.tempColors.add(new RgbTriple(206, 217, 255));
        EditorState.tempColors.add(new RgbTriple(211, 221, 255));
        EditorState.tempColors.add(new RgbTriple(216, 224, 255));
        EditorState.tempColors.add(new RgbTriple(221, 228, 255));
        EditorState.tempColors.add(new RgbTriple(227, 232, 255));
        EditorState.tempColors.add(new RgbTriple(236, 238, 255));
        EditorState.tempColors.add(new RgbTriple(241, 241, 255));
        EditorState.tempColors.add(new RgbTriple(247, 245, 255));
        EditorState.tempColors.add(new RgbTriple(254, 250, 255));
        EditorState.tempColors.add(new RgbTriple(255, 255, 255));
        EditorState.tempColors.add(new RgbTriple(255, 248, 248));
        EditorState.tempColors.add(new RgbTriple(255, 244, 242));
        EditorState.tempColors.add(new RgbTriple(255, 243, 234));
        EditorState.tempColors.add(new RgbTriple(255, 240, 228));
        EditorState.tempColors.add(new RgbTriple(255, 235, 220));
        EditorState.tempColors.add(new RgbTriple(255, 232, 213));
        EditorState.tempColors.add(new RgbTriple(255, 231, 204));
        EditorState.tempColors.add(new RgbTriple(255, 223, 194));
        EditorState.tempColors.add(new RgbTriple(255, 219, 186));
        EditorState.tempColors.add(new RgbTriple(255, 215, 177));
        EditorState.tempColors.add(new RgbTriple(255, 209, 163));
        EditorState.tempColors.add(new RgbTriple(255, 204, 153));
        EditorState.tempColors.add(new RgbTriple(255, 199, 143));
        EditorState.tempColors.add(new RgbTriple(255, 193, 132));
        EditorState.tempColors.add(new RgbTriple(255, 187, 120));
        EditorState.tempColors.add(new RgbTriple(255, 177, 101));
        EditorState.tempColors.add(new RgbTriple(255, 169, 87));
        EditorState.tempColors.add(new RgbTriple(255, 161, 72));
    }

    //*********************************for Glow*******************************************************//

    private void initGlow() {

        glowPanel = findViewById(R.id.ll_Glow_Panel);      // hooks
        glowbar = findViewById(R.id.glowbar);

        // The range is 0..50. At 0 the glow scale is 1.
        glowbar.setMax(50); // max progress
        glowbar.setProgress(0);     // Initial progress bar position

        // Glow shares FilterBarListener, so a glow change rebuilds the whole chain from the base
        // image.
        glowbar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    // Rebuilds the preview chain when hue, saturation, brightness, contrast, glow or lightness bars change
    private class FilterBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs on every progress change, including each step of a drag. Each run redraws all
            // four stages from baseBitmap, allocating two full-size bitmaps per stage.
            applyPreviewChain();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Returns value limited to -limit..limit; for example, clamp(225, 180) is 180.
     */
    private static float clamp(float value, float limit) {
        // The limit is expected to be non-negative. With a negative limit the result is always the
        // limit itself.
        return Math.min(limit, Math.max(-limit, value));
    }

    /**
     * Clamps the angle to -180..180 degrees, converts it to radians and post-concatenates a
     * rotation, so it acts after whatever cm already holds. For 90 degrees, cos is 0 and sin is 1,
     * which gives mat[0] = 0, mat[1] = 0 and mat[2] = 1: red output then takes the blue input.
     */
    public void applyHueRotation(ColorMatrix cm, float degrees) {
        degrees = clamp(degrees, 180f) / 180 * (float) Math.PI;

        // At zero the rotation would be the identity, so the concat is skipped.
        if (degrees != 0) {
            float cosVal = (float) Math.cos(degrees);
            float sinVal = (float) Math.sin(degrees);

            // luminance hue rotation: the red, green and blue rows, then the alpha row
            float[] mat = new float[25];
            mat[0] = -0.213f * sinVal + (0.787f * cosVal + 0.213f);
            mat[1] = -0.715f * sinVal + (-0.715f * cosVal + 0.715f);
            mat[2] = sinVal * 0.928f + (-0.072f * cosVal + 0.072f);
            mat[3] = 0;
            mat[4] = 0;
            mat[5] = sinVal * 0.143f + (-0.213f * cosVal + 0.213f);
            mat[6] = sinVal * 0.140f + (cosVal * 0.285f + 0.715f);
            mat[7] = -0.283f * sinVal + (-0.072f * cosVal + 0.072f);
            mat[8] = 0;
            mat[9] = 0;
            mat[10] = -0.787f * sinVal + (-0.213f * cosVal + 0.213f);
            mat[11] = sinVal * 0.715f + (-0.715f * cosVal + 0.715f);
            mat[12] = sinVal * 0.072f + (cosVal * 0.928f + 0.072f);
            mat[13] = 0;
            mat[14] = 0;
            mat[15] = 0;
            mat[16] = 0;
            mat[17] = 0;
            mat[18] = 1;
            mat[19] = 0;
            // Entries 20..24 form a fifth row. A ColorMatrix is 4x5, so only the first 20 values
            // are used.
            mat[20] = 0;
            mat[21] = 0;
            mat[22] = 0;
            mat[23] = 0;
            mat[24] = 1;

            ColorMatrix mat2 = new ColorMatrix(mat);
            // postConcat makes this rotation apply after cm's existing terms.
            cm.postConcat(mat2);
        }
    }

    public void applyGrayscaleMix(ColorMatrix cm, float val) {

        // Each channel keeps val of itself and takes keep = 1 - val of the luminance. With the
        // default vibrance of 1 every mix term is 0 and the matrix is the identity; 0 gives grey,
        // and 2 doubles each channel's distance from grey.
        float keep = (1 - val);
        // Example with val = 2: keep is -1, so the red row is 1.7001, -0.587, -0.114. A pixel
        // (200, 100, 100) gets red 340.02 - 58.7 - 11.4, about 269.9, which is clamped to 255. The
        // weights add to 1.0009, so greys come out nearly unchanged for any val.
        float rMix = .2999f * keep;
        float gMix = .587f * keep;
        float bMix = .114f * keep;

        float mat1[] = new float[]{
                rMix + val, gMix, bMix, 0, 0,
                rMix, gMix + val, bMix, 0, 0,
                rMix, gMix, bMix + val, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };

        ColorMatrix mat2 = new ColorMatrix(mat1);
        // The mix applies after the saturation and hue already in cm.
        cm.postConcat(mat2);
    }

    //*********************************for Hue*******************************************************//

    private void initHue() {

        // The hue bar maps to -225..225 degrees after the 225 offset. clamp cuts this to
        // -180..180, so progress 0..45 and 405..450 give the same rotation.
        huePanel = findViewById(R.id.ll_Hue_Panel);      // hooks
        hueBar = findViewById(R.id.huebar);

        // setMax must come first: with the default maximum of 100, setProgress(225) would land on
        // 100.
        hueBar.setMax(450); // max progress
        hueBar.setProgress(225);     // Initial progress bar position

        hueBar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    //*********************************for Saturation*******************************************************//

    private void initSaturation() {

        saturationPanel = findViewById(R.id.ll_Saturation_Panel);      // hooks
        satBar = findViewById(R.id.satbar);

        // Saturation becomes (progress + 18) / 256. The default 237 gives 255/256, about 0.996 and
        // near unchanged. Progress 0 gives about 0.07, nearly grey, and 475 gives about 1.93.
        satBar.setMax(475); // max progress
        satBar.setProgress(237);     // Initial progress bar position

        satBar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    //*********************************for Lightness*******************************************************//
    private void initLightness() {

        lightnessPanel = findViewById(R.id.ll_Lightness_Panel);      // hooks
        lightnessBar = findViewById(R.id.lightbar);

        // The lightness offset is progress - 200, so the default 200 adds nothing and the ends add
        // -200 or +200 to each channel.
        lightnessBar.setMax(400); // max progress
        lightnessBar.setProgress(200);     // Initial progress bar position

        lightnessBar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    //*********************************for Vibrance*****************************************//
    private void initVibrance() {

        vibrancePanel = findViewById(R.id.ll_Vibrance_Panel);      // hooks
        vibrancebar = findViewById(R.id.Vibrancebar);

        // The range is 0..10. The default of 1 makes the vibrance matrix the identity, and at 0
        // it turns the picture grey.
        vibrancebar.setMax(10); // max progress
        vibrancebar.setProgress(1);     // Initial progress bar position

        // Vibrance uses RgbBarListener, which also rebuilds the full preview chain.
        vibrancebar.setOnSeekBarChangeListener(new RgbBarListener());
    }

    //*********************************for R,G,B colors*************************************************//

    private void initRgbBars() {

        rgbPanel = findViewById(R.id.ll_RGB_Panel);      // hooks
        redBar = findViewById(R.id.redbar);
        blueBar = findViewById(R.id.bluebar);
        greenBar = findViewById(R.id.greenbar);

        // Each channel bar runs 0..512 and starts at 255, where the lighting matrix leaves that
        // channel unchanged.
        redBar.setMax(512);
        // setMax(512) runs before this, so 255 is kept and not clamped to the default maximum of
        // 100.
        redBar.setProgress(255);
        redBar.setOnSeekBarChangeListener(new RgbBarListener());

        blueBar.setMax(512);
        blueBar.setProgress(255);
        blueBar.setOnSeekBarChangeListener(new RgbBarListener());

        greenBar.setMax(512);
        greenBar.setProgress(255);
        greenBar.setOnSeekBarChangeListener(new RgbBarListener());
    }

    //*********************************for Brightness*******************************************************//

    private void initBrightness() {

        brightnessPanel = findViewById(R.id.ll_Bright_Panel);      // hooks
        brightbar = findViewById(R.id.brightbar);

        // The brightness offset is progress - 65, giving -65..65 and 0 at the default.
        brightbar.setMax(130); // max progress
        brightbar.setProgress(65);     // Initial progress bar position

        brightbar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    //*********************************for Contrast*******************************************************//

    private void initContrast() {

        contrastPanel = findViewById(R.id.ll_Contrast_Panel);      // hooks
        contBar = findViewById(R.id.contbar);

        // Contrast becomes progress / 100 + 1, giving 1..2. At the default 0 it is 1, which with
        // the default brightness leaves the image unchanged.
        contBar.setMax(100); // max progress
        contBar.setProgress(0);     // Initial progress bar position

        contBar.setOnSeekBarChangeListener(new FilterBarListener());
    }

    // **********************For Glow to Contrast Apply*******************************************


    public void applyGlowToContrast() {
        // Reads contrastBitmap and writes glowSourceBitmap, so it must run after applyContrast and
        // before applyLightnessFilter.
        int progress = glowbar.getProgress();

        // Glow scales R, G and B by (progress + 255) / 255. Bar 0 gives 1 and bar 50 gives about
        // 1.2.
        float glow = progress + 255;        // offset glow progress by 255
        ColorMatrix filteredMatrix = new ColorMatrix();         // uniform RGB scale matrix
        float m[] = new float[20];
        m[0] = glow / 255;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;
        m[4] = 0;
        m[5] = 0;
        m[6] = glow / 255;
        m[7] = 0;
        m[8] = 0;
        m[9] = 0;
        m[10] = 0;
        m[11] = 0;
        m[12] = glow / 255;
        m[13] = 0;
        m[14] = 0;
        m[15] = 0;
        m[16] = 0;
        m[17] = 0;
        m[18] = 1;
        m[19] = 0;
        filteredMatrix.set(m);

        // First pass: draw the contrast image through the glow scale into a new bitmap of the same
        // size and config.
        Bitmap resultBitmap = Bitmap.createBitmap(contrastBitmap.getWidth(), contrastBitmap.getHeight(), contrastBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filteredMatrix));       // apply new matrix colors on contrast image
        resultCanvas.drawBitmap(contrastBitmap, 0, 0, paint);

        // Second pass: draws through an identity matrix, so glowSourceBitmap ends up with the same
        // pixels as resultBitmap.
        glowSourceBitmap = Bitmap.createBitmap(contrastBitmap.getWidth(), contrastBitmap.getHeight(), contrastBitmap.getConfig());
        Canvas canvas = new Canvas(glowSourceBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }

    // **********************For Glow to Brightness Apply*******************************************

    private void applyGlowEffect() {
        // Reads brightBitmap and writes glowBitmap, so it needs applyBrightContrast to have run
        // and must run before applyRgbLighting. For example, progress 50 gives 305 / 255, about
        // 1.196, so a channel of 200 becomes about 239.
        int progress = glowbar.getProgress();

        float glow = progress + 255;        // offset glow progress by 255
        ColorMatrix filteredMatrix = new ColorMatrix();         // uniform RGB scale matrix
        float m[] = new float[20];
        m[0] = glow / 255;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;
        m[4] = 0;
        m[5] = 0;
        m[6] = glow / 255;
        m[7] = 0;
        m[8] = 0;
        m[9] = 0;
        m[10] = 0;
        m[11] = 0;
        m[12] = glow / 255;
        m[13] = 0;
        m[14] = 0;
        m[15] = 0;
        m[16] = 0;
        m[17] = 0;
        m[18] = 1;
        m[19] = 0;
        filteredMatrix.set(m);

        // First pass: the brightness result drawn through the glow scale.
        Bitmap resultBitmap = Bitmap.createBitmap(brightBitmap.getWidth(), brightBitmap.getHeight(), brightBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filteredMatrix));       // apply new matrix colors on brightness image
        resultCanvas.drawBitmap(brightBitmap, 0, 0, paint);

        // Identity second pass: glowBitmap gets the scaled pixels unchanged.
        glowBitmap = Bitmap.createBitmap(brightBitmap.getWidth(), brightBitmap.getHeight(), brightBitmap.getConfig());
        Canvas canvas = new Canvas(glowBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }

    private void applyHueSaturation() {
        // Subtracting 225 centres the hue bar on zero rotation at its default position.
        int hue = hueBar.getProgress() - 225;
        int vibrance = vibrancebar.getProgress();

        hueSatMatrix = new ColorMatrix();
        // setSaturation replaces the whole matrix, so it has to come first. The hue rotation and
        // vibrance mix are then post-concatenated after it.
        hueSatMatrix.setSaturation((float) (satBar.getProgress() + 18) / 256);
        applyHueRotation(hueSatMatrix, hue);
        applyGrayscaleMix(hueSatMatrix, vibrance);      // mix in vibrance
        // The first pass draws baseBitmap through the combined hue, saturation and vibrance
        // matrix.
        Bitmap resultBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(hueSatMatrix));
        resultCanvas.drawBitmap(baseBitmap, 0, 0, paint);

        // The identity pass copies that result into hueSatBitmap, which applyBrightContrast reads
        // next.
        hueSatBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(hueSatBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }

    private void applyRgbLighting() {
        int lightness = lightnessBar.getProgress();     // get original value
        // The net effect is progress - 200: the default 200 gives 0, and the ends give -200 and
        // +200.
        lightness = (lightness + 100 - 300);            // adjust gradually

        // The same offset goes into the red, green and blue rows and is added after each channel's
        // scale.
        lightMatrixValues[4] = lightness;               // set values in lighting matrix array
        lightMatrixValues[9] = lightness;
        lightMatrixValues[14] = lightness;

        // The raw bar values 0..512 become the diagonal scales below.
        redValue = redBar.getProgress();                // get red value from left to right
        greenValue = greenBar.getProgress();                // get green value from left to right
        blueValue = blueBar.getProgress();                // get blue value from left to right

        // Each channel is scaled by its bar over 255, so the default 255 leaves it unchanged and
        // 512 about doubles it; the lightness offset is added after the scale.
        lightMatrixValues[0] = redValue / 255f;
        lightMatrixValues[6] = greenValue / 255f;
        lightMatrixValues[12] = blueValue / 255f;
        Bitmap resultBitmap = Bitmap.createBitmap(glowBitmap.getWidth(), glowBitmap.getHeight(), glowBitmap.getConfig());   // empty bitmap of the same size
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(lightMatrixValues));     // scale by the RGB bars, add the lightness
        resultCanvas.drawBitmap(glowBitmap, 0, 0, paint);       // draw glow bitmap through the lighting matrix

        lightingBitmap = Bitmap.createBitmap(glowBitmap.getWidth(), glowBitmap.getHeight(), glowBitmap.getConfig());
        Canvas canvas = new Canvas(lightingBitmap);
        ColorMatrix cm = new ColorMatrix();
        // The same Paint is reused. Setting the identity filter replaces the lighting filter, so
        // this pass only copies resultBitmap into lightingBitmap.
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        previewImage.setImageBitmap(lightingBitmap);           // finally display the result
    }

    // Apply brightness offset and contrast scale to the saturation result
    public void applyContrast() {
        // Brightness becomes an offset of -65..65 added to each channel, 0 at the default 65.
        // Contrast scales each channel by 1..2 about the midpoint 128, 1 at the default 0.
        // EditorState keeps the raw progress values, not the mapped ones.
        float brightness = brightbar.getProgress() - 65f;
        float contrast = contBar.getProgress() / 100f + 1f;
        // Example: brightness bar 75 and contrast bar 50 give brightness 10 and contrast 1.5, so
        // the offset is 10 - 64 = -54. A channel of 200 becomes 300 - 54 = 246, and 128 becomes
        // 192 - 54 = 138, moving only by the brightness.
        brightness += 128 * (1 - contrast);
        EditorState.brightness = brightbar.getProgress();
        EditorState.contrast = contBar.getProgress();

        float mat[] = new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1f, 0};

        contrastMatrix = new ColorMatrix(mat);

        // Reads saturatedBitmap, so applySaturation must run before this.
        Bitmap resultBitmap = Bitmap.createBitmap(saturatedBitmap.getWidth(), saturatedBitmap.getHeight(), saturatedBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
        resultCanvas.drawBitmap(saturatedBitmap, 0, 0, paint);

        contrastBitmap = Bitmap.createBitmap(saturatedBitmap.getWidth(), saturatedBitmap.getHeight(), saturatedBitmap.getConfig());
        Canvas canvas = new Canvas(contrastBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }


    //********************  Apply brightness and contrast to the hue/saturation result *****************************

    private void applyBrightContrast() {
        float brightness = brightbar.getProgress() - 65f;
        float contrast = contBar.getProgress() / 100f + 1f;
        // This keeps mid-grey fixed as contrast grows. With contrast 2 at the default brightness,
        // the offset is -128: 128 stays 128, 0 drops to -128 and clamps to 0, and 200 becomes 272
        // and clamps to 255.
        brightness += 128 * (1 - contrast);
        // Written on every rebuild, so EditorState keeps the last bar positions even when Back
        // drops the image.
        EditorState.brightness = brightbar.getProgress();
        EditorState.contrast = contBar.getProgress();

        brightnessMatrix = new ColorMatrix
                (new float[]{contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1f, 0});

        // First pass: the hue/saturation result through the brightness/contrast matrix.
        Bitmap resultBitmap = Bitmap.createBitmap(hueSatBitmap.getWidth(), hueSatBitmap.getHeight(), hueSatBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(brightnessMatrix));
        resultCanvas.drawBitmap(hueSatBitmap, 0, 0, paint);

        // Identity copy into brightBitmap, the input to applyGlowEffect.
        brightBitmap = Bitmap.createBitmap(hueSatBitmap.getWidth(), hueSatBitmap.getHeight(), hueSatBitmap.getConfig());
        Canvas canvas = new Canvas(brightBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }

    /**
     * The same order rule as applyPreviewChain applies here, through saturatedBitmap,
     * contrastBitmap and glowSourceBitmap. This chain has no vibrance or RGB multiply, so the bars
     * run applyPreviewChain, which has the lightness offset as well.
     */
    private void applyLightnessChain() {
        applySaturation();
        applyContrast();
        applyGlowToContrast();
        applyLightnessFilter();
    }

    private void applyLightnessFilter() {
        int lightness = lightnessBar.getProgress();     // get original value
        // Same mapping as applyRgbLighting, which gives progress - 200.
        lightness = (lightness + 100 - 300);            // adjust gradually

        lightnessMatrixValues[4] = lightness;               // set values in lighting matrix array
        lightnessMatrixValues[9] = lightness;
        lightnessMatrixValues[14] = lightness;

        // Reads glowSourceBitmap, so applyGlowToContrast must run first.
        Bitmap resultBitmap = Bitmap.createBitmap(glowSourceBitmap.getWidth(), glowSourceBitmap.getHeight(), glowSourceBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(lightnessMatrixValues));       // apply matrix on glow bitmap
        resultCanvas.drawBitmap(glowSourceBitmap, 0, 0, paint);

        // Identity second pass: lightnessBitmap gets the shifted pixels unchanged.
        lightnessBitmap = Bitmap.createBitmap(glowSourceBitmap.getWidth(), glowSourceBitmap.getHeight(), glowSourceBitmap.getConfig());
        Canvas canvas = new Canvas(lightnessBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        previewImage.setImageBitmap(lightnessBitmap);                                    // put bitmap on preview image
    }

    // Apply hue and saturation to the base image
    private void applySaturation() {
        // Same hue offset and saturation mapping as applyHueSaturation, but no vibrance mix is
        // added.
        int hue = hueBar.getProgress() - 225;

        hueMatrix = new ColorMatrix();
        hueMatrix.setSaturation((float) (satBar.getProgress() + 18) / 256);
        applyHueRotation(hueMatrix, hue);
        Bitmap resultBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas resultCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(hueMatrix));
        resultCanvas.drawBitmap(baseBitmap, 0, 0, paint);

        // The identity pass stores the result in saturatedBitmap, which applyContrast reads next.
        saturatedBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(saturatedBitmap);
        ColorMatrix cm = new ColorMatrix();
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
    }

    /**
     * Used by the three RGB bars and the vibrance bar. Each change rebuilds the full preview
     * chain, the same way FilterBarListener does.
     */
    private class RgbBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyPreviewChain();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
