/*
 * Shows a back-camera preview with controls and sends images to OcrHelper for text recognition,
 * description or a question about the scene, handing each result to a callback object. onCreate
 * checks the "ai_camera" preference and the camera permission, then buildLayout creates the views
 * and registers this activity for preview frames, and computeDisplayOrientation sets the rotation
 * applied to frames. Still pictures are handled in onPictureTaken, while onPreviewFrame turns live
 * frames into requests for a pending prompt, a pending question or continuous scanning. Voice
 * input starts from the voice button's touch handler or from startVoiceInput. The mode, busy,
 * lastFrameTime and pending fields are the state these paths share.
 */
package com.mivotro.reader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.OcrHelper;
import app.dallator.SpeechListener;
import app.anim.ActionRunnable;
import app.camera.ActionClickListener;
import app.camera.CameraGestureListener;
import app.camera.CameraModeCheckListener;
import app.camera.CameraSwitchListener;
import app.camera.CameraViewClickListener;
import app.camera.CameraOcrCallback;
import app.camera.TouchListener;
import app.camera.VoiceOcrCallback;
import app.camera2.CameraPreview;

import com.mivotro.reader.settings.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The activity is its own listener for clicks, still pictures, face detection, preview frames and
 * touches, so those callbacks all read and write the public fields below; the face and frame
 * callbacks are registered with the preview in buildLayout.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, android.hardware.Camera.PictureCallback, android.hardware.Camera.FaceDetectionListener, android.hardware.Camera.PreviewCallback, android.view.View.OnTouchListener {

    public CameraPreview preview;
    
/**
 * Set while a continuous-scan frame is in flight so onPreviewFrame sends no further scan frames;
 * focusAndCapture and onPictureTaken reset it to false.
 */
public boolean busy;
    public int mode = 2; // 1=OCR, 2=图片描述, 3=视觉问答
    /**
     * Scan language code and its index in the ten-entry scan list, chosen in buildLayout from the
     * device language; they keep "zh" and NONE when the device language is not in that list.
     */
    public String langCode = "zh";
    /**
     * langTag and langIndex hold the same choice made over the twenty-entry list, so they can
     * differ from langCode and langPosition.
     */
    public String langTag = "zh";
    public int langPosition = NONE;
    public int langIndex;
    /**
     * Zero, used as the starting value of speechState and langPosition and as the argument passed
     * to TouchListener.
     */
    public static final int NONE = 0;
public int speechState = NONE;
    public RadioButton describeRadioButton, questionRadioButton;
    public Switch continuousSwitch;
    /**
     * Time in milliseconds of the last frame sent from onPreviewFrame; the question path and the
     * continuous-scan path both read and update it, so they share one throttle.
     */
    public long lastFrameTime;
public GestureDetector gestureDetector;
public SpeechListener speechHelper;
    public String pendingQuestion; // 等待观察的问题
    /**
     * Prompt for mode 3, taken by the next preview frame and cleared before its image is sent, so
     * each prompt goes out once.
     */
    public String pendingPrompt;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) and, below, the back camera's orientation
     * relative to it, both set by computeDisplayOrientation.
     */
    public int displayRotation;
    public int cameraOrientation;
    public Vibrator vibrator;
    /**
     * Width of the last still picture, measured after any landscape-to-portrait rotation in
     * onPictureTaken.
     */
    public int pictureWidth;

    /**
     * Builds the whole screen in code: a full-screen camera preview with a bottom panel of
     * controls laid over it, then picks default languages and sets up gesture handling. It
     * registers this activity as the preview's frame and face callback, so onPreviewFrame can rely
     * on preview and continuousSwitch already being set.
     */
    public final void buildLayout() {
        ViewGroup layout = new FrameLayout (this);
        preview = new CameraPreview(this);
        preview.setFaceDetectionListener(this);
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        // The controls sit at the bottom over the preview.
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.addView(bottom, bottomParams);
        Button captureButton = new Button(this);
        captureButton.setText(R.string.get_picture);
        // The same listener class serves the capture, next and previous buttons, told apart by the
        // index 0, 1 or 2.
        captureButton.setOnClickListener(new CameraViewClickListener(this, 0));
        bottom.addView(captureButton);
        Button voiceButton = new Button(this);
        voiceButton.setText(R.string.start_voice_input);
        // The voice button uses onTouch rather than a click listener, so pressing and releasing
        // can start and stop recognition separately.
        voiceButton.setOnTouchListener(this);
        bottom.addView(voiceButton);
        RadioGroup modeGroup = new RadioGroup(this);
        modeGroup.setOrientation(LinearLayout.HORIZONTAL);
        describeRadioButton = new RadioButton(this);
        describeRadioButton.setText(R.string.ocr);
        modeGroup.addView(describeRadioButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        RadioButton textRadioButton = new RadioButton(this);
        textRadioButton.setText(R.string.aw);
        modeGroup.addView(textRadioButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        questionRadioButton = new RadioButton(this);
        questionRadioButton.setText(R.string.visual_question);
        modeGroup.addView(questionRadioButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // describeRadioButton starts checked; all three radio buttons report changes through the
        // listeners set below.
        describeRadioButton.setChecked(true);
        describeRadioButton.setOnCheckedChangeListener(new CameraModeCheckListener(this, textRadioButton));
        textRadioButton.setOnCheckedChangeListener(new CameraSwitchListener(this, 0));
        questionRadioButton.setOnCheckedChangeListener(new CameraSwitchListener(this, 1));
        bottom.addView(modeGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout switchRow = new LinearLayout(this);
        Switch flashSwitch =  new Switch(this);
        flashSwitch.setText(R.string.navigate);
        flashSwitch.setSingleLine(true);
        // CameraSwitchListener is shared by two radio buttons and two switches, each given its own
        // index from 0 to 3.
        flashSwitch.setOnCheckedChangeListener(new CameraSwitchListener(this, 2));
        switchRow.addView(flashSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        continuousSwitch = new Switch(this);
        continuousSwitch.setText(R.string.scan);
        continuousSwitch.setSingleLine(true);
        continuousSwitch.setOnCheckedChangeListener(new CameraSwitchListener(this, 3));
        switchRow.addView(continuousSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        Button nextButton = new Button(this);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(new CameraViewClickListener(this, 1));
        switchRow.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        Button prevButton = new Button(this);
        prevButton.setText(R.string.prev);
        prevButton.setOnClickListener(new CameraViewClickListener(this, 2));
        switchRow.addView(prevButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        bottom.addView(switchRow);
        preview.setPreviewCallback(this);
        setContentView(layout);
        this.vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        preview.setContentDescription(getString(R.string.camera_view));

        // scanLangNames and scanLangCodes are parallel: entry i of scanLangNames names the code at
        // entry i of scanLangCodes. Both hold ten entries.
        String[] scanLangNames= { 
            getString(R.string.scan_lang_zh),
            getString(R.string.scan_lang_en),
            getString(R.string.scan_lang_ja),
            getString(R.string.scan_lang_ko),
            getString(R.string.scan_lang_ru),
            getString(R.string.scan_lang_de),
            getString(R.string.scan_lang_fr),
            getString(R.string.scan_lang_it),
            getString(R.string.scan_lang_pt),
            getString(R.string.scan_lang_es)
        };
        String[]  scanLangCodes = {
            "zh",   //Chinese
            "en",   //English
            "ja",   //Japanese
            "ko",   //Korean
            "ru",   //Russian
            "de",   //German
            "fr",   //French
            "it",   //Italian
            "pt",   //Portuguese
            "es"    //Spanish
        };
        // The first ten codes repeat scanLangCodes in the same order, so an index below 10 means
        // the same language in both arrays.
        String[]  langCodes={
            "zh", //Chinese
            "en", //English
            "ja", //Japanese
            "ko", //Korean 
            "ru", //Russian
            "de", //German
            "fr", //French
            "it", //Italian
            "pt", //Portuguese
            "es", //Spanish

            "ar", //Arabic
            "tr", //Turkish
            "fa", //Farsi
            "th", //Thai
            "km", //Cambodian
            "tl", //Tagalog
            "vi", //Vietnamese
            "uk", //Ukrainian
            "lt", //Lithuanian
            "hi"  //Hindi
        };

        // display names of the languages
        String[] langNames = new String[20];
        // Display names come from Locale in the device's current display language rather than from
        // string resources, so they follow the system language.
        for (int i = 0; i < 20; i++) {
            Locale locale = new Locale(langCodes[i]);
            langNames[i] = locale.getDisplayLanguage();
        }

        //default Language
        String language = Locale.getDefault().getLanguage();

        // The scan codes are distinct, so at most one entry matches; with a default language of
        // "ja", langCode becomes "ja" and langPosition 2, and with no match both keep their
        // initial values.
        for (int i = 0; i < 10; i++) {
            if (scanLangCodes[i].equals(language)) {
                langCode = scanLangCodes[i];
                langPosition = i; 
            }
        }

        // The same match over all twenty codes sets langTag and langIndex; a default language of
        // "vi" matches entry 16 here while langCode from the previous loop stays "zh".
        for (int i = 0; i < 20; i++) {
            if (langCodes[i].equals(language)) {
                langTag = langCodes[i];
                langIndex = i; 
            }
        }

        // Both array pairs are passed in the order built above, which keeps names and codes
        // aligned by index.
        gestureDetector = new GestureDetector(this, new CameraGestureListener(this, scanLangNames, scanLangCodes, langNames, langCodes, prevButton, nextButton));
        preview.setOnTouchListener(new TouchListener(NONE, this));

        // The flag keeps the screen from turning off while this activity's window is visible.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);
    }

    /**
     * Converts the display's rotation constant to degrees, then finds the first back-facing camera
     * and stores how far its sensor orientation is from the display. For example, a sensor
     * orientation of 90 with the display at rotation 3 (270 degrees) gives (90 - 270 + 360) % 360
     * = 180. With no back camera, cameraOrientation keeps its previous value, which starts at 0.
     */
    public final void computeDisplayOrientation() {
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
            // Rotation values other than 1, 2 and 3 fall through to 0 degrees.
            default:
                this.displayRotation = 0;
                break;
            case 1:
                this.displayRotation = 90;
                break;
            case 2:
                this.displayRotation = 180;
                break;
            case 3:
                this.displayRotation = 270;
                break;
        }
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int cameraRotation = (cameraInfo.orientation - displayRotation + 360) % 360;
                this.cameraOrientation = (cameraRotation + 360) % 360;
                break;
            }
        }
    }

/**
 * Without the microphone permission it announces the need and requests it with code 1234, which
 * onRequestPermissionsResult ignores, so voice input only starts on a later call once permission
 * is granted.
 */
public static void startVoiceInput(CameraActivity activity) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AppHelper.announceText(activity.getString(R.string.need_record_audio));
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
        } else {
            // Unlike onTouch, this path requires a running service instance and shows a toast and
            // returns without one.
            TalkBackService service = TalkBackService.instance;
            if (service == null) {
                Toast.makeText(activity, R.string.please_enable_kit, Toast.LENGTH_SHORT).show();
                return;
            }
            // The SpeechListener is created once per activity and reused, and any speech from
            // accessService is stopped before listening starts.
            if (activity.speechHelper == null) activity.speechHelper = new SpeechListener(service);
            if (AppHelper.accessService != null) AppHelper.accessService.stopSpeech();
            activity.speechState = NONE;
            // Each call installs a fresh VoiceOcrCallback, so results go to the latest request.
            activity.speechHelper.listener= new VoiceOcrCallback(activity,2);
            final SpeechListener speechListener = activity.speechHelper;
            SpeechRecognizer recognizer = speechListener.recognizer;
            // When the SpeechListener has no recognizer nothing starts and its state is left
            // unchanged; only one recognition result is requested otherwise.
            if (recognizer != null) {
                final Intent intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                speechListener.recognizerIntent = intent;
                recognizer.startListening(intent);
                speechListener.state= 3; 
            }
        }

    }

    public static void speak(CameraActivity activity, String text) {
        AppHelper.announceText(text);
    }

    @Override
    public final void result(String r)
    {

    }

    /**
     * onPause and onResume pair up so the service's playPauseAction points at this activity only
     * while it is in the foreground and is cleared when it leaves.
     */
    @Override
    public final void onPause() {
        super.onPause();
        TalkBackService service = TalkBackService.instance;
        if (service != null) {
            service.playPauseAction = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TalkBackService service = TalkBackService.instance;
        if (service != null) {
            service.playPauseAction = new ActionRunnable(17, this);
        }
    }
    /**
     * Push-to-talk for the voice button: ACTION_DOWN starts recognition with a CameraOcrCallback,
     * and release stops it only if the press lasted at least 300 ms, so a 250 ms tap leaves
     * recognition running. It returns true for every event except a press without microphone
     * permission.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    AppHelper.announceText(getString(R.string.need_record_audio));
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
                    return false;
                } else {
                    if (speechHelper == null) speechHelper = new SpeechListener(TalkBackService.instance);
                    speechHelper.listener = new CameraOcrCallback(this, 4);
                    SpeechRecognizer recognizer = speechHelper.recognizer;
                    if (recognizer != null) {
                        // A new intent is built on every press and kept on speechHelper.
                        speechHelper.recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        speechHelper.recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                        recognizer.startListening(speechHelper.recognizerIntent);
                        speechHelper.state=3;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a long press ends the voice input
                if (event.getEventTime() - event.getDownTime() >= 300) {
                if (speechHelper != null) {
                    speechHelper.stopRecognition();
                }
            }
                break;
        }
        return true;
    }
   

    /**
     * Prepares a single capture: clears any pending question, marks the preview as processing,
     * turns continuous scanning off, resets busy and points the preview back at this activity.
     */
    public final void focusAndCapture() {
        pendingQuestion = null;
        preview.setContentDescription(getString(R.string.processing));
        // Unchecking continuousSwitch stops the scan branch in onPreviewFrame, and clearing
        // pendingQuestion stops the question branch.
        continuousSwitch.setChecked(false);
        busy = false;
        preview.activity = this;
        try {
            // The preview is posted to run after 2000 ms and autofocus is started with the preview
            // as callback; if starting autofocus throws, onAutoFocus is called directly with
            // success true so the flow goes on as if focus had worked.
            preview.handler.postDelayed(preview, 2000L);
            preview.camera.autoFocus(preview);
        } catch (Exception e) {
            e.printStackTrace();
            preview.onAutoFocus(true, preview.camera);
        }
        AppHelper.speak("screen_shot");
    }

    /**
     * Any click delivered to this activity as listener starts the same capture as focusAndCapture.
     */
    @Override
    public void onClick(View v) {
        focusAndCapture();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "ai_camera" preference gates the screen: when it is off only a dialog is shown and
        // no layout is built, and its positive button goes to ActionClickListener with index 0.
        boolean isCameraTurnedOn = AppHelper.getBooleanPref(this, "ai_camera", false);
        if (isCameraTurnedOn) {
            // check for camera permission.
            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // In this path the layout is built in onRequestPermissionsResult once it is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                buildLayout();
                // cameraOrientation stays 0, so frames are not rotated, until
                // computeDisplayOrientation has run after buildLayout.
                computeDisplayOrientation();
            }
        } else {
            String m = getString(R.string.bad_scan_warn);
            new AlertDialog.Builder(this).setMessage(m).setPositiveButton(R.string.enable, new ActionClickListener(0, this)).setNegativeButton(R.string.cancel, null).create().show();
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera request (0) builds the screen; 1234 is the microphone.
        if (requestCode != 0 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        // A denied or empty camera result returns above, and no layout is built.
        buildLayout();
        computeDisplayOrientation();
    }

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
    }

    /**
     * Decodes the still JPEG, turns a landscape picture upright by rotating 90 degrees,
     * recompresses it at quality 50 and sends it by mode: mode 1 to text recognition in langCode,
     * mode 2 to image description. A 4000x3000 picture has width above height, so it becomes
     * 3000x4000 and pictureWidth ends at 3000.
     */
    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();
        busy = false;
        if (pictureWidth > pictureHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            pictureWidth = bitmap.getWidth();
            pictureHeight = bitmap.getHeight();
        }
        AppHelper.speak("ocr_start");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            // The bitmap is recycled only after compression has copied its pixels into the byte
            // stream.
            out.close();
            bitmap.recycle();
            byte[] dat = out.toByteArray();
            // No branch runs for mode 3, which onPreviewFrame handles through pendingPrompt.
            switch (mode) {
                case 1:
                    OcrHelper.recognizeTextBytes(dat, langCode, new VoiceOcrCallback(this, 0));
                    break;
                case 2:
                    OcrHelper.describeImage(dat, "描述这张图片", new CameraOcrCallback(this, 0));
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // converts an NV21 preview frame to a bitmap rotated to the camera orientation
    public final Bitmap toRotatedBitmap(byte[] data, Camera.Size size) {
        // Preview frames arrive as raw NV21 bytes, so the full frame is compressed to an in-memory
        // JPEG at quality 80 and decoded back to a Bitmap before rotating.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        yuvImage.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
        byte[] jpegData = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        Matrix matrix = new Matrix();
        // With cameraOrientation 90, a 640x480 frame comes out as a 480x640 bitmap; with 0 it is
        // returned unrotated.
        matrix.postRotate(cameraOrientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        try {
            out.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs for each preview frame and picks one branch: in mode 3 it answers a waiting prompt;
     * otherwise it looks for a waiting question at most once per second, or, with no question,
     * scans continuously at most once every 2000 ms.
     */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // In mode 3 a frame is used only when pendingPrompt is set; without one the frame is
        // dropped.
        if (mode == 3) {
            if (pendingPrompt != null) {
                String prompt = pendingPrompt;
                AppHelper.speak("ocr_start");
                Camera.Parameters params = camera.getParameters();
                Camera.Size size = params.getPreviewSize();
                Bitmap bmp = toRotatedBitmap(data, size);
                pendingPrompt = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                    bmp.recycle();
                    byte[] dat = out.toByteArray();
                    AppHelper.speak("ocr_start");
                    OcrHelper.describeImage(dat, prompt, new CameraOcrCallback(this,1));
                } catch (Exception e) {
                }

            }
        } else {
        // pendingQuestion is not cleared here, so the same question goes out with a new frame
        // every second until something sets it to null, such as focusAndCapture.
        if (pendingQuestion != null) {
            long now = System.currentTimeMillis();
            // With lastFrameTime at 10000 ms, frames at 10400 and 10900 are skipped and the one at
            // 11000 is sent.
            if (now - lastFrameTime >= 1000) {
                lastFrameTime = now;
                String question = pendingQuestion;
                Camera.Parameters params = camera.getParameters();
                Camera.Size size = params.getPreviewSize();
                Bitmap bmp = toRotatedBitmap(data, size);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                    bmp.recycle();
                    byte[] dat = out.toByteArray();
                    AppHelper.speak("chat_wait");
                    // The question text is wrapped into a fixed prompt and sent with the frame to
                    // OcrHelper.findInImage.
                    OcrHelper.findInImage(dat, "图中有" + question + "吗，没有就说没有，有就说明位置",
                            new CameraOcrCallback(this, 2));
                    return;
                } catch (Exception e) {
                }
            }
        } else if (!busy && continuousSwitch.isChecked() &&
                (AppHelper.accessService == null || !AppHelper.accessService.speaker.engine.isSpeaking())) {
            long now = System.currentTimeMillis();
            if (now - lastFrameTime >= 2000) {
                lastFrameTime = now;
                // busy is set before sending so the following frames skip this branch until it is
                // reset.
                busy = true;
                Camera.Parameters params = camera.getParameters();
                Camera.Size size = params.getPreviewSize();
                preview.setContentDescription(getString(R.string.processing));
                Bitmap bmp = toRotatedBitmap(data, size);
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    baos.close();
                    bmp.recycle();
                    byte[] dat = baos.toByteArray();
                    AppHelper.speak("ocr_start");
                    // Only modes 1 and 2 send anything here, because mode 3 never reaches this
                    // branch.
                    switch (mode) {
                        case 1:
                            // VoiceOcrCallback clears busy and speaks the text, so scanning goes on.
                            OcrHelper.recognizeTextBytes(dat, langCode, new VoiceOcrCallback(this, 0));
                            break;
                        case 2:
                            // Mode 2 asks for a one-sentence description with a prompt shorter
                            // than the still-picture one, and the result goes to VoiceOcrCallback.
                            OcrHelper.describeImage(dat, "一句话描述这张图片", new VoiceOcrCallback(this, 1));
                            break;
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }}

    }

}
