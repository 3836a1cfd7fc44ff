package app.rpc;

/** Stand-in for the Play services TaskCompletionSource used by the Rpc timeout (not served). */
public class CompletionSource extends tasks.TaskSource {
}
