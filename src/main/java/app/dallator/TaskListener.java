package app.dallator;

/**
 * Follows one SpeechListener recognition: ready, speech begins, speech ends, recognition done,
 * the result text, or an error.
 */
public interface TaskListener {
    void onStart();

    void onFinish();

    void onCancel();

    void onRetry();

    void onProgress(String text);

    void onError(String error);
}
