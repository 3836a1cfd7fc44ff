/*
 * Subclass of Block with no fields of its own; data stays null until it is assigned.
 */
package app.block;

/**
 * A 64-byte sector of the mini stream.
 */
public final class SmallBlock extends Block {
    public SmallBlock() {
    }
}
