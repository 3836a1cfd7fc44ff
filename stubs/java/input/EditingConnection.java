package input;

/** Stand-in for the input-connection view that emoji span deletion brackets in a batch edit. */
public interface EditingConnection {
    boolean beginBatchEdit();

    boolean endBatchEdit();
}
