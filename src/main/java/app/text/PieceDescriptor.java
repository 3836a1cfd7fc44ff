/*
 * Plain mutable holder filled in by its reader; the fields carry no logic or checks here.
 */
package app.text;

/**
 * One PCD of the piece table: where a piece's text sits and whether it is UTF-16.
 */
public final class PieceDescriptor {
    public int descriptor;
    public int filePosition;
    public int propertyModifier;
    public boolean unicode;

    public PieceDescriptor() {
    }
}
