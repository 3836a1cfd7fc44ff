/*
 * Lets the user edit the notification black list. The list is a map from app name to a list of
 * strings, read from AppSettings into entries when the activity is created and written back in
 * onStop. The top switch reflects AppSettings.blackListEnabled. Tapping an app opens a dialog over
 * its string list, and a long press asks to delete the app. The add menu item offers apps the
 * service has seen or that currently show notifications. Each dialog button hands its work to a
 * listener that receives this activity or an adapter plus a small integer code.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.mivotro.reader.NotificationListener;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import app.camera.AppSettings;
import app.camera.SelectionClickListener;
import app.dallator.AppHelper;
import app.dialogs.ActionClickListener;
import app.dialogs.ListSaveDismissListener;
import app.listeners.CountDownClickListener;
import app.listeners.FileChooserListener;
import app.listeners.MultiChoiceListener;
import app.listeners.NoticeEditClickListener;
import app.listeners.NoticeItemClickListener;
import app.listeners.NotificationFilterListener;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeBlackListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {    

	/**
	 * App names shown in the list view. The list is filled once from the keys of entries, so it is
	 * a separate list from the map's key set.
	 */
	public ArrayList items;
	public ArrayAdapter adapter;
	/**
	 * Maps each app name to its ArrayList<String>. This same map object is saved in onStop, so
	 * changes the dialogs make to it are what gets persisted.
	 */
	public HashMap entries;
	
	/**
	 * Opens a text editor prefilled with text. The remove button is added only for an index of
	 * zero or more, so a negative index gives a dialog with just accept and cancel.
	 */
	public static void showEditDialog(NoticeBlackListActivity self,String text, int index, ArrayAdapter adapter) {		
		final EditText editText = new EditText(self);
		editText.setText(text);
		AlertDialog.Builder b = new AlertDialog.Builder(self).setTitle(R.string.pref_title_notification_black_list)
		.setView(editText)
			.setPositiveButton(R.string.accept, new FileChooserListener(index, editText, adapter, text, 0))
			.setNegativeButton(R.string.cancel, null);
		if (index>=0) b.setNeutralButton(R.string.remove, new NoticeEditClickListener(adapter, text, 0));
		b.create().show();		
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.category_black_list);
        setContentView(R.layout.list_with_options);
        
        Switch options=findViewById(R.id.simp_switch);
		// The flag is a nullable Boolean, loaded lazily from the "notification_black_list"
		// preference with a default of false. It must be set before setChecked unboxes it.
		if (AppSettings.blackListEnabled == null) {
			AppSettings.blackListEnabled = AppHelper.getBooleanPref(TalkBackApplication.instance, "notification_black_list", false);
		}
		options.setChecked(AppSettings.blackListEnabled);
        options.setOnCheckedChangeListener(new NotificationFilterListener(0));
        
        ListView listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
    	listview.setOnItemLongClickListener(this);
        items = new ArrayList();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
        		items);         
        entries = AppSettings.getNotificationBlackList();
        // Rows appear in the map's key iteration order, which a HashMap does not keep sorted.
        items.addAll(entries.keySet());
        listview.setAdapter(adapter);

        setViewText(R.id.simp_switch, getString(R.string.black_list_items));
    } 
    
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.add).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public final void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
    	ArrayList<String> internal;
        // An app with no stored strings gets a fresh empty list. That list goes to the dismiss
        // listener together with the row position; this method does not put it into entries
        // itself.
        if (entries.containsKey(items.get(position))) 
        	internal = (ArrayList<String>) entries.get(items.get(position));
        else internal = new ArrayList<String> ();
    	ArrayAdapter intern_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
        		internal);
    	final AlertDialog dialog = new AlertDialog.Builder(this).setTitle((CharSequence) items.get(position))
             .setAdapter(intern_adapter, null)  
             .setPositiveButton(R.string.add, null)
             .setNegativeButton(R.string.cancel, null)
             .setOnDismissListener(new ListSaveDismissListener(this, position, internal, 1))
             .create();
        dialog.show();
        // The button is rebound only after show(), because getButton returns null before the
        // dialog exists. Setting the listener on the button directly also replaces the default
        // handler, which would close the dialog when add is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CountDownClickListener(this, intern_adapter, 3));
        dialog.getListView().setBackgroundColor(Color.BLACK);
        dialog.getListView().setOnItemClickListener(new NoticeItemClickListener(this, internal, intern_adapter, 0));
	}
    
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
    	DialogUtils.showWithNegativeButton(new AlertDialog.Builder(this).setTitle(R.string.delete_file)
    		.setPositiveButton(R.string.accept, new ActionClickListener(position, 4, this)), R.string.cancel, null);
		// Returning true consumes the long press, so the same touch does not also trigger
		// onItemClick.
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Offers the entries from getSeenNotificationApps plus the labels of apps with active
		// notifications, without duplicates.
		ArrayList<String> list = new ArrayList<String>(TalkBackService.getSeenNotificationApps());
		NotificationListener nli = NotificationListener.instance;
		// When no listener instance exists, only the apps reported by the service are offered.
		if (nli != null) {
			StatusBarNotification[] sl = nli.getActiveNotifications();
			for (StatusBarNotification sb : sl) {
				String name = nli.getAppLabel(sb.getPackageName());
				if (!list.contains(name)) list.add(name);
			}
		}
		String[] names = new String[list.size()];
		list.toArray(names);
		boolean[] flags = new boolean[list.size()];
		for (int i=0;i<list.size();++i) {
			// Pre-ticks apps already on the list. The same flags array is handed to both the
			// multi-choice listener and the accept listener, so they share one selection state.
			if (items.contains(list.get(i))) flags[i]=true;
		}
		new AlertDialog.Builder(this).setMultiChoiceItems(names, flags, new MultiChoiceListener(1, flags))
			.setPositiveButton(R.string.accept, new SelectionClickListener(this, flags, names, 2)).setNegativeButton(R.string.cancel, null).create().show();
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public final void onStop() {
		super.onStop();
		// Runs on every stop, not only when the activity finishes, so edits are written whenever
		// the screen is left.
		AppSettings.setNotificationBlackList(entries);
	}
}
