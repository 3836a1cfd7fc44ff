/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package app.error;

/**
 * Thrown for an encrypted Word document.
 */
public final class PasswordProtectedException extends Exception {
    public PasswordProtectedException(String message) {
        super(message);
    }
}
