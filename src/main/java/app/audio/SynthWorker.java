package app.audio;

/**
 * Worker with a preparation step and a thread start step.
 */
public interface SynthWorker {
   void startThread();

   void prepare();
}
