/*
 * Runs one emoji replacement on an AsyncTask worker thread and discards the result, so only the
 * call's side effects matter.
 */
package com.mivotro.reader;

import android.os.AsyncTask;

import app.dallator.EmojiSpeaker;

/**
 * Warms up emoji naming off the main thread: the first lookup loads the character-name data, so
 * the first spoken emoji does not stall speech.
 */
public final class EmojiCheckTask extends AsyncTask<Boolean, Void, Void> {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public EmojiCheckTask(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(Boolean... params) {
        // A single emoji as input is enough to make the replacement path run once.
        EmojiSpeaker.replaceEmoji("\uD83D\uDE00");
        return null;
    }
}
