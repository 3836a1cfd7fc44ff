package androidx.constraintlayout.core;

/** Stand-in for the constraint solver's SolverVariable (not served): its nine strength slots. */
public class SolverVariable {
    public final float[] strengthVector = new float[9];
}
