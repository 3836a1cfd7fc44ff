/*
 * Builds and toggles a context menu for the node holding accessibility focus, shown as an
 * accessibility overlay from the service. showMenu fills titles and keys side by side, so a row
 * index gives both its label and its key. onClick records only that index. onDismiss clears
 * dialog, returns focus to the saved node and posts TaskRunnable(3) half a second later. Calling
 * showMenu while the menu is open closes it instead of opening another.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import app.dallator.AppHelper;
import app.camera.AppSettings;
import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

/**
 * Context menu dialog for the focused node, wrapping AlertDialog.
 */
public final class MenuDialogController implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final TalkBackService service;
    public AlertDialog dialog;
    public ArrayList<String> titles;
    public ArrayList<String> keys;
    public AccessibilityNodeInfo nodeInfo;
    /**
     * Stays -1 until a row is picked.
     */
    public int selectedIndex = -1;

    public MenuDialogController(TalkBackService service) {
        this.service = service;
    }

    /**
     * Shows the context menu, or dismisses an already-visible one.
     */
    public final void showMenu() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            return;
        }

        TalkBackService service = this.service;
        // The node is captured when the menu opens, so onDismiss can return focus to it.
        nodeInfo = service.focusManager.currentNode;

        // Further menu item keys defined in resources.
        String[] builtins = service.getResources().getStringArray(R.array.os);
        Set<String> defaultItems = AppSettings.getMainMenu();
        Log.w("MenuDialog", "show: " + defaultItems);

        titles = new ArrayList<>();
        keys = new ArrayList<>();
        // Context entries come first, in this order: links, actions, view label; the configured
        // menu items follow.
        if (service.hasLinks(nodeInfo)) {
            titles.add(service.getString(R.string.call_support));
            keys.add("links");
        }
        // Offer the actions entry when the node has at least one labelled action.
        if (nodeInfo != null) {
            for (AccessibilityNodeInfo.AccessibilityAction action : nodeInfo.getActionList()) {
                if (!TextUtils.isEmpty(action.getLabel())) {
                    titles.add(service.getString(R.string.operate));
                    keys.add("actions");
                    break;
                }
            }
        }
        // The label entry is offered only for a node with no text or description of its own, a
        // package name, a view resource id, and no non-clickable child that shows text or a
        // description. Example: a layout whose child is a non-clickable TextView reading "OK" gets
        // no label entry.
        if (nodeInfo != null && TextUtils.isEmpty(nodeInfo.getText())
                && TextUtils.isEmpty(nodeInfo.getContentDescription())
                && !TextUtils.isEmpty(nodeInfo.getPackageName())) {
            boolean allTextEmptyChildren = true;
            int childCount = nodeInfo.getChildCount();
            // Each non-null child is recycled exactly once, whether the loop breaks on it or moves
            // on.
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo child = nodeInfo.getChild(i);
                if (child != null && !child.isClickable()
                        && (!TextUtils.isEmpty(child.getText())
                        || !TextUtils.isEmpty(child.getContentDescription()))) {
                    allTextEmptyChildren = false;
                    child.recycle();
                    break;
                }
                if (child != null) {
                    child.recycle();
                }
            }
            if (allTextEmptyChildren && !TextUtils.isEmpty(nodeInfo.getViewIdResourceName())) {
                titles.add(service.getString(R.string.view_label));
                keys.add("label");
            }
        }

        int menuSize = defaultItems.size();
        String[] defaultKeys = AppSettings.defaultMainMenuKeys;
        // With no configured items, the first 11 default keys are listed and no cancel row is
        // added, so defaultMainMenuKeys needs at least 11 entries.
        if (menuSize == 0) {
            for (int i = 0; i < 11; i++) {
                String key = defaultKeys[i];
                titles.add(AppSettings.describeMenuItem(key));
                keys.add(key);
            }
        } else {
            try {
                // The saved order comes first and keeps only keys that are still enabled. A
                // malformed saved order is logged and skipped, and the loops below still add every
                // enabled default or resource item. Example: with enabled {a, b, c} and saved
                // ["c", "x", "a"], the rows are c, a, then b.
                JSONArray savedOrder = new JSONArray(
                        AppHelper.getStringPref(service, "KEY_menu_items", "[]"));
                for (int i = 0; i < savedOrder.length(); i++) {
                    String pref = savedOrder.getString(i);
                    if (defaultItems.contains(pref)) {
                        titles.add(AppSettings.describeMenuItem(pref));
                        keys.add(pref);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < 11; i++) {
                String key = defaultKeys[i];
                // The keys.contains checks stop an item that appears in both the saved order and a
                // default or resource list from being listed twice.
                if (defaultItems.contains(key) && !keys.contains(key)) {
                    titles.add(AppSettings.describeMenuItem(key));
                    keys.add(key);
                }
            }

            for (int i = 0; i < builtins.length; i++) {
                String name = builtins[i];
                if (defaultItems.contains(name) && !keys.contains(name)) {
                    titles.add(AppSettings.describeMenuItem(name));
                    keys.add(name);
                }
            }

            // The cancel row has the key "nothing", so picking it is recorded like any other row.
            titles.add(service.getString(R.string.cancel));
            keys.add("nothing");
        }

        String[] itemsArray = new String[titles.size()];
        titles.toArray(itemsArray);
        dialog = new AlertDialog.Builder(service)
                .setItems(itemsArray, this)
                .setOnDismissListener(this)
                .create();
        // The overlay type is written into the window attributes before show adds the window.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        window.setAttributes(params);
        dialog.show();
        service.speak(service.getString(R.string.inform_menu2));
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // AlertDialog closes itself after a list row is tapped, so onDismiss follows this call and
        // sees selectedIndex already set.
        selectedIndex = which;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The closed menu no longer counts as open, so the next call shows the menu again.
        this.dialog = null;
        // Runs on every close, including a back press and the toggle in showMenu, not only after a
        // pick.
        service.focusManager.accessibilityFocus(nodeInfo);
        service.handler.postDelayed(new TaskRunnable(3, this), 500);
    }
}
