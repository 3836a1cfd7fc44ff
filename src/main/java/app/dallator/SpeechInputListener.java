/*
 * Callback interface for one speech recognition run; each method marks one stage, and the
 * recognized text arrives through onResultText.
 */
package app.dallator;

/**
 * Follows one SpeechListener recognition: ready, speech begins, speech ends, recognition done,
 * the result text, or an error.
 */
public interface SpeechInputListener {
    void onReady();

    void onSpeechBegin();

    void onSpeechEnd();

    void onRecognitionDone();

    void onResultText(String text);

    void onError(String error);
}
