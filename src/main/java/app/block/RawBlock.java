/*
 * Subclass of Block that adds only the eof flag; the constructor leaves data and eof unset.
 */
package app.block;

/**
 * A 512-byte sector read from the file; eof is set when the file ended before it.
 */
public final class RawBlock extends Block {
    public boolean eof;

    public RawBlock() {
    }
}
