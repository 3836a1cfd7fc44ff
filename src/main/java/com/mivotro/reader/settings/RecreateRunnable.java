/*
 * Recreates the LangChangeListener fragment's activity when run, after the delayed post that
 * follows a language change.
 */
package com.mivotro.reader.settings;

public final class RecreateRunnable implements Runnable {
    public final LangChangeListener owner;

    public RecreateRunnable(LangChangeListener owner) { this.owner = owner; }

    @Override
    public final void run() {
        owner.fragment.getActivity().recreate();
    }
}
