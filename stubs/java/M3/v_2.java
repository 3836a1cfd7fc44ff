package M3;

/** Stand-in for the minified kotlinx.coroutines CoroutineScope. */
public interface v_2 {
}
