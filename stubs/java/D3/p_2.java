package D3;

/** Stand-in for the minified Kotlin Function2: invoke(a, b). */
public interface p_2 {
    Object e(Object a, Object b);
}
