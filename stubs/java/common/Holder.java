package common;

/** Stand-in for a library value holder of a given kind (here the Material size-change value). */
public final class Holder {
    public final int kind;
    public final boolean flag;
    public Object value;

    public Holder(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
