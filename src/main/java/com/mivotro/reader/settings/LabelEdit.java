/*
 * Manages the per-app labels in the shared AppHelper.labelConfig, which maps package names to
 * objects of label keys and texts. LabelPreferenceFragment builds one sub-screen per package,
 * titled with the installed app name or the package name, with an editable entry for each
 * non-empty label. The options menu starts a system document picker for export or import;
 * onActivityResult then writes the file, or replaces labelConfig and rebuilds the fragment. The
 * menu can also list every package in a dialog handled by LabelChoiceListener. Each reader loads
 * labelConfig from storage when it is still null.
 */
package com.mivotro.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.document.DocumentUtil;
import app.listeners.MultiChoiceListener;
import app.tasks.LabelChoiceListener;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import com.mivotro.reader.R;

public class LabelEdit extends BaseActivity {


    /**
     * Lists only keys whose value is a non-empty string, shown as the value followed by the key.
     * keyList keeps the keys in dialog order, so an item index maps back to its key. All items
     * start unchecked, and the same selected array is handed to both listeners.
     */
    public static void showLabelChoices(LabelEdit labelEdit, JSONObject json) {
        Iterator<String> keys = json.keys();
        ArrayList<String> displayLabels = new ArrayList<>();
        ArrayList<String> keyList = new ArrayList<>();
        while (keys.hasNext()) {
            String pkg = keys.next();
            if (!TextUtils.isEmpty(json.optString(pkg))) {
                keyList.add(pkg);
                displayLabels.add(json.optString(pkg) + " " + pkg);
            }
        }
        boolean[] selected = new boolean[displayLabels.size()];
        new AlertDialog.Builder(labelEdit).setMultiChoiceItems(displayLabels.toArray(new String[displayLabels.size()]), new boolean[displayLabels.size()], new MultiChoiceListener(0, selected)).setPositiveButton(R.string.ok, new LabelChoiceListener(labelEdit, selected, json, keyList, 2)).setNegativeButton(R.string.cancel, null).create().show();
    }

    // 4444: import request, 6666: export request
    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An import that is cancelled or has no data does nothing and shows no toast.
        if (requestCode == 4444) {
            if (resultCode == RESULT_OK && intent != null) {
                try {
                    // Reads the whole document, parses it as one JSON object and replaces
                    // labelConfig in full before saving. A read or parse error occurs before the
                    // assignment, so labelConfig stays as it was and the failure toast appears.
                    InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                    byte[] bytes = AppHelper.readAllBytes(inputStream);
                    inputStream.close();
                    AppHelper.labelConfig = new JSONObject(new String(bytes));
                    AppHelper.saveLabels(this);
                    Toast.makeText(this, R.string.labels_imported, Toast.LENGTH_SHORT).show();
                    // Replacing the fragment rebuilds the screen from the new labelConfig.
                    getFragmentManager().beginTransaction().replace(android.R.id.content, new LabelPreferenceFragment(0)).commit();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.labels_import_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            return;
        }
        if (requestCode == 6666) {
            if (resultCode == RESULT_OK && intent != null) {
                try {
                    // The resolved path is used only in the success toast.
                    String path = DocumentUtil.fromUri(this, intent.getData()).getPath();
                    OutputStream outputStream = getContentResolver().openOutputStream(intent.getData());
                    if (AppHelper.labelConfig == null) {
                        AppHelper.loadLabels(this);
                    }
                    JsonUtil.writeJsonStream(outputStream, AppHelper.labelConfig);
                    Toast.makeText(this, getString(R.string.exported_to) + path, Toast.LENGTH_SHORT).show();
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.labels_export_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Unlike an import, a cancelled or data-less export shows the failure toast.
            Toast.makeText(this, R.string.labels_export_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.labels_title);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new LabelPreferenceFragment(0)).commit();
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Ids 0, 1 and 2 are the values onOptionsItemSelected tests: export, import and the
        // package list.
        menu.add(0, 0, 0, R.string.labels_export);
        menu.add(0, 1, 0, R.string.labels_import);
        menu.add(0, 2, 0, R.string.delete_records);
        return super.onCreateOptionsMenu(menu);
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 0) {
            // Asks the system for a new JSON document named label.json; the chosen location
            // returns with request 6666.
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("application/json");
            intent.putExtra("android.intent.extra.TITLE", "label.json");
            startActivityForResult(intent, 6666);
        } else if (menuItem.getItemId() == 1) {
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.addCategory("android.intent.category.OPENABLE");
            intent2.setType("application/json");
            startActivityForResult(intent2, 4444);
        } else if (menuItem.getItemId() == 2) {
            if (AppHelper.labelConfig == null) {
                AppHelper.loadLabels(this);
            }
            JSONObject json = AppHelper.labelConfig;
            // Unlike showLabelChoices, every key is listed here. Each item shows the installed app
            // name, or the package name when it is not installed, and keyList holds the package at
            // the same position.
            Iterator<String> keys = json.keys();
            ArrayList<String> displayLabels = new ArrayList<>();
            ArrayList<String> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                String pkg = keys.next();
                keyList.add(pkg);
                PackageManager packageManager = getPackageManager();
                try {
                    String label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString();
                    displayLabels.add(label);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    displayLabels.add(pkg);
                }
            }
            new AlertDialog.Builder(this).setItems(displayLabels.toArray(new String[displayLabels.size()]), new LabelChoiceListener(this, displayLabels, json, keyList, 1)).create().show();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static class LabelPreferenceFragment extends PreferenceFragment {
        /**
         * The no-argument constructor lets the system recreate the fragment; the int constructor
         * ignores its argument.
         */
        public LabelPreferenceFragment() {
        }

        public LabelPreferenceFragment(int i) {
        }

        @Override // android.app.Fragment
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Uses a separate preferences file, label_edit, so keys generated from package and
            // label names stay out of the default preferences.
            getPreferenceManager().setSharedPreferencesName("label_edit");
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
            PreferenceGroup root = getPreferenceScreen();
            Activity activity = getActivity();
            if (AppHelper.labelConfig == null) {
                AppHelper.loadLabels(activity);
            }
            JSONObject json = AppHelper.labelConfig;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String pkg = keys.next();
                PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
                screen.setKey(pkg);
                PackageManager packageManager = getActivity().getPackageManager();
                try {
                    String label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString();
                    screen.setTitle(label);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    screen.setTitle(pkg);
                }
                root.addPreference(screen);
                try {
                    // getJSONObject throws if a package's value is not an object. The catch then
                    // skips that package's labels, but its empty sub-screen stays and the outer
                    // loop continues.
                    JSONObject inner = json.getJSONObject(pkg);
                    Iterator<String> innerKeys = inner.keys();
                    while (innerKeys.hasNext()) {
                        String label = innerKeys.next();
                        if (!TextUtils.isEmpty(inner.optString(label))) {
                            EditTextPreference etp = new EditTextPreference(getActivity());
                            etp.setKey(label);
                            // The title drops everything up to the first slash unless the slash is
                            // at index 0. For example, "a/b" is titled "b", while "/b" keeps its
                            // full text.
                            int idx = label.indexOf("/");
                            if (idx > 0) {
                                etp.setTitle(label.substring(idx + 1));
                                etp.setDialogTitle(label.substring(idx + 1));
                            } else {
                                etp.setTitle(label);
                                etp.setDialogTitle(label);
                            }
                            // Text and summary both start as the stored value. The change listener
                            // receives the inner object, the key, the entry and its screen.
                            etp.setText(inner.optString(label));
                            etp.setSummary(inner.optString(label));
                            etp.setOnPreferenceChangeListener(new PrefJsonChangeListener(this, inner, label, etp, screen));
                            screen.addPreference(etp);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
