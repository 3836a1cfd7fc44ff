/*
 * Drives the platform SpeechRecognizer for the accessibility service and reacts to each
 * recognition callback. state records the latest stage: 0 ready, 1 speech began, 2 speech ended,
 * -1 results, -2 error, -3 initial or cancelled, 3 restarted. Most stages play a sound cue through
 * AppHelper.speak and forward the event to listener when it is set. Audio focus is taken at
 * readiness and released at end of speech or on error. Without a listener, onResults writes the
 * recognized text into the focused editable node itself.
 */
package app.dallator;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import app.camera.AudioFocusListener;
import app.util.DelayedRunnable;

import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;
import java.util.Locale;

public final class SpeechListener implements RecognitionListener {
    /**
     * Must be set from outside before startListening does anything, because this class never
     * builds an intent.
     */
    public Intent recognizerIntent;
    /**
     * When null, onResults edits the focused node directly instead of forwarding the text.
     */
    public SpeechInputListener listener;
    /**
     * Stays null until the first onReadyForSpeech.
     */
    public AudioManager audioManager;
    public SpeechRecognizer recognizer = null;
    /**
     * Starts at -3, the same value that cancelRecognition sets.
     */
    public int state = -3;
    public final TalkBackService service;
    public final AudioFocusListener focusListener = new AudioFocusListener(1);

    public SpeechListener(TalkBackService service) {
        this.service = service;
        Context context = TalkBackApplication.instance;
        // Created from the application context, and this object registers itself as the
        // recognition listener, so all the callbacks below arrive here.
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        if (this.recognizer != null) {
            this.recognizer.setRecognitionListener(this);
        }
    }

    /**
     * Listens again with the last recognizer intent (state 3, as CameraActivity.startVoiceInput).
     */
    public final void startListening() {
        if (this.recognizer != null && this.recognizerIntent != null) {
            this.state = 3;
            this.recognizer.startListening(this.recognizerIntent);
        }
    }

    /**
     * cancel drops the session, so no result is expected afterwards, unlike stopRecognition.
     */
    public final void cancelRecognition() {
        AppHelper.speak("speech_cancel");
        this.state = -3;
        SpeechRecognizer speechRecognizer2 = this.recognizer;
        if (speechRecognizer2 != null) {
            speechRecognizer2.cancel();
        }
    }

    /**
     * stopListening only ends audio capture, and the recognizer can still report onResults or
     * onError. state is left for those callbacks to set.
     */
    public final void stopRecognition() {
        Log.i("Speech", "stop");
        AppHelper.speak("speech_stop");
        SpeechRecognizer speechRecognizer2 = this.recognizer;
        if (speechRecognizer2 != null) {
            speechRecognizer2.stopListening();
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
        this.state = 1;
        Log.i("Speech", "onBeginningOfSpeech");
        SpeechInputListener inputListener = this.listener;
        if (inputListener != null) {
            inputListener.onSpeechBegin();
        }
    }

    @Override
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override
    public final void onEndOfSpeech() {
        this.state = 2;
        Log.i("Speech", "onEndOfSpeech");
        AppHelper.speak("speech_end");
        AudioManager audioManager2 = this.audioManager;
        if (audioManager2 != null) {
            // abandonAudioFocus returns 0 (AUDIOFOCUS_REQUEST_FAILED) when the release fails, and
            // in that case it is tried once more.
            if (audioManager2.abandonAudioFocus(this.focusListener) == 0) {
                this.audioManager.abandonAudioFocus(this.focusListener);
            }
        }
        SpeechInputListener inputListener = this.listener;
        if (inputListener != null) {
            inputListener.onSpeechEnd();
        }
        TalkBackService talkBackService = this.service;
        if (talkBackService != null) {
            talkBackService.scheduleVibration();
        }
    }

    @Override
    public final void onError(int i) {
        // Each platform error code maps to a Chinese message that is announced before the failure
        // cue. Any code not listed gets a generic message.
        this.state = -2;
        String message;
        switch (i) {
            case SpeechRecognizer.ERROR_AUDIO /*3*/:
                message = "錄音錯誤";
                break;
            case SpeechRecognizer.ERROR_CLIENT /*5*/:
                message = "客戶端錯誤";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH /*7*/:
                message = "未能識別";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS /*9*/:
                message = "权限不足";
                break;
            case SpeechRecognizer.ERROR_NETWORK /*2*/:
                message = "網絡錯誤";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT /*1*/:
                message = "網絡超時";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT /*6*/:
                message = "無語音輸入";
                break;
            case SpeechRecognizer.ERROR_SERVER /*4*/:
                message = "服務器錯誤";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY /*8*/:
                message = "識別服務忙";
                break;
            default:
                message = "未知錯誤";
                break;
        }
        AppHelper.announceText(message);
        AppHelper.speak("speech_fail");
        // Without an end of speech (no input, no match) the focus taken on readiness is released
        // here.
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
        SpeechInputListener inputListener = this.listener;
        if (inputListener != null) {
            inputListener.onError(message);
        }
        TalkBackService talkBackService = this.service;
        if (talkBackService != null) {
            // Drops the wake lock taken on readiness, so the screen can sleep after a failed
            // session.
            talkBackService.setScreenWakeLock(false);
        }
    }

    @Override
    public final void onEvent(int i, Bundle bundle) {
        Log.i("Speech", "onEvent");
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        Log.i("Speech", "onPartialResults");
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        this.state = 0;
        Log.i("Speech", "onReadyForSpeech");
        AppHelper.speak("speech_start");
        SpeechInputListener inputListener = this.listener;
        if (inputListener != null) {
            inputListener.onReady();
        }
        // The audio manager is fetched on first readiness; onEndOfSpeech and onError skip focus
        // release until it exists.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) TalkBackApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        }
        // Transient focus that allows ducking is held while listening and released in
        // onEndOfSpeech or onError.
        this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        TalkBackService talkBackService = this.service;
        if (talkBackService != null) {
            // The service stops its own speech before capture starts, vibrates to mark the start,
            // and keeps the screen awake while listening.
            talkBackService.stopSpeech();
            talkBackService.scheduleVibration();
            talkBackService.setScreenWakeLock(true);
        }
    }

    @Override
    public final void onResults(Bundle bundle) {
        // Results arriving after recognizer became null are ignored. Otherwise only the first
        // hypothesis, at index 0, is used.
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            AppHelper.speak("speech_done");
            this.state = -1;
            ArrayList<String> stringArrayList = bundle.getStringArrayList("results_recognition");
            if (stringArrayList != null && !stringArrayList.isEmpty()) {
                String result = stringArrayList.get(0);
                SpeechInputListener inputListener = this.listener;
                if (inputListener != null) {
                    // With a listener, it receives onRecognitionDone and then the text, and the
                    // wake lock is not touched on this path.
                    inputListener.onRecognitionDone();
                }
                SpeechInputListener inputListener2 = this.listener;
                if (inputListener2 != null) {
                    inputListener2.onResultText(result);
                } else {
                    TalkBackService ta = this.service;
                    if (ta != null) {
                        ta.setScreenWakeLock(false);
                        ta.voiceTyping = false;
                        AccessibilityNodeInfo focusedNode = ta.focusManager.currentNode;
                        // newPos starts as the result length, which is where the caret goes after
                        // filling an empty field.
                        int newPos = result.length();
                        String origin = TalkBackService.nodeText(focusedNode).toString();

                        // Existing text of an edit field, unless only its hint is shown
                        if (TalkBackService.isNodeClassName(focusedNode, "android.widget.EditText")) {
                            // A field with no text or no selection counts as empty. Before API 26
                            // the raw text is used. From API 26, origin becomes null while the
                            // hint is displayed.
                            if (focusedNode.getText() != null && focusedNode.getTextSelectionStart() >= 0) {
                                origin = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? focusedNode.getText().toString() : focusedNode.isShowingHintText() ? null : origin;
                            } else {
                                origin = null;
                            }
                        }
                        // Text equal to the hint string also counts as empty.
                        if (origin != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence hintText = focusedNode.getHintText();
                            origin = hintText != null && origin.equals(hintText.toString()) ? null : origin;
                        }

                        String replacement;
                        if (origin != null) {
                            // Inserts at the selection end, clamped to 0. For example, origin
                            // "hello" with end 2 and result "XY" gives "heXYllo" and newPos 2+2=4,
                            // just after the insertion. An index past the length throws, and the
                            // code falls back to appending.
                            int insert = Math.max(focusedNode.getTextSelectionEnd(), 0);
                            newPos += insert;
                            try {
                                replacement = new StringBuilder(origin).insert(insert, result).toString();
                            } catch (Exception ex) {
                                replacement = origin.concat(result);
                            }
                        } else {
                            // An empty field gets the result with a lower-case first letter
                            // upper-cased, e.g. "open maps" becomes "Open maps".
                            replacement = Character.isLowerCase(result.codePointAt(0)) ? result.substring(0, 1).toUpperCase(Locale.getDefault()) + result.substring(1) : result;
                        }
                        // A node that is not editable only gets a spoken notice. The selection and
                        // the delayed step below run either way.
                        if (!AccessibilityNodeUtils.isEditable(focusedNode)) {
                            ta.speak("未找到编辑框");
                        } else {
                            // Records on the service the moment the text was inserted.
                            ta.voiceInputTime = System.currentTimeMillis();
                            ta.focusManager.setCurrentNode(focusedNode);
                            if (!focusedNode.isFocused()) {
                                // The text is set only on an editable node.
                                focusedNode.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                            }
                            Bundle args = new Bundle();
                            args.putCharSequence("ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE", replacement);
                            focusedNode.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
                        }
                        // One specific view id gets the caret one position further. All other
                        // fields get newPos.
                        if (TalkBackService.hasViewId(focusedNode, "com.whatsapp:id/search_input")) {
                            TalkBackService.setSelection(focusedNode, newPos + 1);
                        } else {
                            TalkBackService.setSelection(focusedNode, newPos);
                        }
                        // After 500 ms, a DelayedRunnable receives this listener and the
                        // recognized text.
                        ta.handler.postDelayed(new DelayedRunnable(this, result, 25, false), 500);
                    }
                }
            }
        }
    }

    @Override
    public final void onRmsChanged(float f) {
    }
}
