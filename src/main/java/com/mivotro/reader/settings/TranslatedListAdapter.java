/*
 * Shows a list of keys as readable labels. The stored items stay keys, so moves and saves work on
 * keys, while each row's text is replaced by the label that AppSettings.lookupLabel returns for
 * its key.
 */
package com.mivotro.reader.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.camera.AppSettings;

public final class TranslatedListAdapter extends ArrayAdapter<String> {

    public TranslatedListAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(pos, convertView, parent);
        String key = getItem(pos);
        v.setText(AppSettings.lookupLabel(key));
        return v;
    }
}
