/*
 * Browses shared sound packs from the xz_audio.php service. loadList, loadWeekly, loadMine and
 * searchAudio each post a request with this activity as the callback, and result turns the JSON
 * reply into list rows and a page label. Tapping a row requests that item's info. showDetail shows
 * a pack's config fields with read, remove, like and buzz buttons chosen from the row's fields.
 * The row maps in items are the shared state: result writes them, and the click handlers and
 * showDetail read aid, s_like, s_kick and mine from them. The MediaPlayer lives from onCreate to
 * onDestroy.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mivotro.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.JsonUtil;
import app.dallator.StatLogger;
import app.dallator.TokenStore;
import app.dialogs.ActionClickListener;
import app.listeners.DialogDismissClickListener;
import app.listeners.DownloadActionListener;
import app.listeners.DownloadDismissListener;
import app.listeners.DownloadResultCallback;
import app.listeners.FileListAdapter;
import app.listeners.SoundActionListener;
import app.listeners.SoundButtonListener;
import app.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundDownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Default for any field missing from a reply. A total equal to it is shown as the page label
     * "1/0".
     */
    public static final int NONE = 0;
	/**
	 * Rows of string maps with keys name, value, aid, s_like, s_kick and s_bonus, plus mine for
	 * the user's own items. The adapter displays only name and value.
	 */
	public ArrayList items;
    public SimpleAdapter adapter;
	public MediaPlayer player;
    /**
     * Set false by loadList and true by loadMine and loadWeekly; searchAudio leaves it unchanged.
     * Long presses act only while it is true.
     */
    public boolean loading;
    public int total;
    /**
     * Taken from the last reply, sent back as the start parameter of the next request, and shown
     * as start+1 in the page label.
     */
    public int start;
    public boolean flag;
    public String keyword;
    public Button pageLabel;
	/**
	 * Labels and JSON keys come from two parallel resource arrays. showDetail indexes both with
	 * the same counter, so keys must be at least as long as names.
	 */
	public String[] names;
    public String[] keys;
    public int index = NONE;

	/**
	 * Reads the pack's "config" JSON file from the directory given by name and lists only the
	 * fields with a non-empty value, each paired with its label. If config has a value for keys[0]
	 * but an empty string for keys[1], only names[0] is listed. Buttons for the row at index i are
	 * then added below the list.
	 */
	public static void showDetail(SoundDownloadActivity self,int i, long aid, String name) {
		StatLogger.logEvent(3, 0, 16, -1, -1, null, null, null);
		LinearLayout ll=new LinearLayout(self);
		ll.setOrientation(LinearLayout.VERTICAL);

		ListView list=new ListView(self);
		JSONObject data = JsonUtil.readJsonFile(new File(name, "config").getAbsolutePath());
		ArrayList list_names = new ArrayList();
		ArrayList list_values = new ArrayList();
		for (int count=0;count<self.names.length;++count) {
			if (self.names[count]==null) continue;
        	String s = data.optString(self.keys[count], "");
    		if (!TextUtils.isEmpty(s)) {
    			list_names.add(self.names[count]);
    			list_values.add(s);
    		}
		}
    	FileListAdapter fadapter = new FileListAdapter(self, self, list_names, name, list_values);
    	list.setAdapter(fadapter); 
        LinearLayout layout = new LinearLayout(self);
        // The list takes weight 1, so it fills the remaining height and the button row stays
        // visible beneath it.
        ll.addView(list,new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
        ll.addView(layout,new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        final AlertDialog dlg = new AlertDialog.Builder(self)
    		.setTitle((CharSequence)((Map)self.items.get(i)).get("name"))
    		.setView(ll).create();        
        dlg.show();
    	// Buttons are added after show(). They go into layout, which is already part of the
    	// dialog's view.
    	self.addButton(layout, self.getString(R.string.read), new DownloadActionListener(self,i,name, aid, 2));
    	
		// The user's own items offer removal. Other items get like and buzz toggles only when a
		// login token is stored, with each label picked by whether s_like or s_kick is 1. result
		// stores those fields as decimal strings, so parseInt accepts them.
		if (((Map)self.items.get(i)).containsKey("mine")) {
			self.addButton(layout, self.getString(R.string.remove), new SoundActionListener(self,i,aid, 0));
		} else if (CommonUtils.hasStoredToken(self)) {
	    	if (Integer.parseInt((String) ((Map)self.items.get(i)).get("s_like"))==1) {
	    		self.addButton(layout, self.getString(R.string.action_unlike), new SoundActionListener(self,i,aid, 1));
	    	} else {
	    		self.addButton(layout, self.getString(R.string.action_like), new SoundActionListener(self,i,aid, 1));
	    	}
	    	if (Integer.parseInt((String) ((Map)self.items.get(i)).get("s_kick"))==1) {
	    		self.addButton(layout, self.getString(R.string.action_un_buzz), new SoundActionListener(self,i,aid, 2));
	    	} else {
	    		self.addButton(layout, self.getString(R.string.action_buzz), new SoundActionListener(self,i,aid, 2));
	    	}             
		}

        self.addButton(layout, self.getString(R.string.cancel), new DialogDismissClickListener(dlg, 1));
    	dlg.setOnDismissListener(new DownloadDismissListener(self, name, 1));
	}
	
    /**
     * Each button gets layout weight 1 in the horizontal row. With four buttons, each takes a
     * quarter of the width.
     */
    public final void addButton(LinearLayout layout, String s, View.OnClickListener o) {
        Button button = new Button(this);
        button.setText(s);
        button.setOnClickListener(o);
        layout.addView(button,new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
    }

    public final void loadList() {
    	loading = false;
    	StatLogger.logEvent(3, 0, 15, -1, -1, null, null, null);
    	HashMap params = new HashMap();
    	// Page size 20 matches the (total-1)/20+1 page count computed in result().
    	DialogUtils.putPair(start, params, "start", 20, "perpage");
        // The list request is sent with postUnchecked, while the my, week and find requests use
        // postAuthorized. The reply is delivered to result.
        AppHelper.postUnchecked("xz_audio.php", "list", params, this);
    }

    public static void loadMine(SoundDownloadActivity self) {
    	self.loading = true;
    	StatLogger.logEvent(3, 0, 13, -1, -1, null, null, null);
    	HashMap params = new HashMap();
    	DialogUtils.putPair(self.start, params, "start", 20, "perpage");
        AppHelper.postAuthorized("xz_audio.php", "my", params, self);
    }

    public static void loadWeekly(SoundDownloadActivity self) {
    	StatLogger.logEvent(3, 0, 14, -1, -1, null, null, null);
    	self.loading = true;
    	HashMap params = new HashMap();
    	DialogUtils.putPair(self.start, params, "start", 20, "perpage");
        AppHelper.postAuthorized("xz_audio.php", "week", params, self);
    }

    public static void searchAudio(SoundDownloadActivity self) {
    	StatLogger.logEvent(3, 0, 12, -1, -1, null, null, null);
    	// The search term comes from keyword, which must be set before this call.
    	String key = self.keyword;
    	HashMap params = new HashMap();
    	DialogUtils.putPair(self.start, params, "start", 20, "perpage");
    	params.put("word", key);
        AppHelper.postAuthorized("xz_audio.php", "find", params, self);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloud_contents);
        StatLogger.logEvent(2, 0, 3, -1, -1, null, null, null);
        names = getResources().getStringArray(R.array.detail_info);
        keys = getResources().getStringArray(R.array.detail_info_key);

        setContentView(R.layout.cloud_download_list);

        // Created once here and released in onDestroy.
        player = new MediaPlayer();
        AppHelper.getSoundDir(this);
        
        Button btn = (Button)findViewById(R.id.button_one);
        btn.setText(R.string.category_cloud_file);
        // The five buttons share one listener class and differ only by the codes 0 to 4, in the
        // order they are set up here.
        btn.setOnClickListener(new SoundButtonListener(this, 0));
        
        btn = (Button)findViewById(R.id.button_two);
        btn.setText(R.string.top_weekly);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new SoundButtonListener(this, 1));
        btn = (Button)findViewById(R.id.button_three);
        btn.setText(R.string.cat_me);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new SoundButtonListener(this, 2));
        btn = (Button)findViewById(R.id.button_four);
        btn.setText(R.string.search_in_result);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new SoundButtonListener(this, 3));

        pageLabel=(Button)findViewById(R.id.page_num);
        pageLabel.setText("");
        pageLabel.setSingleLine();
        pageLabel.setOnClickListener(new SoundButtonListener(this, 4));
        
        items = new ArrayList();
        // Bound directly to items, so result can clear and refill that list and then call
        // notifyDataSetChanged without building a new adapter.
        adapter = new SimpleAdapter(this, items,
                android.R.layout.simple_list_item_2,
                new String[] {"name", "value"},
                new int[] {android.R.id.text1, android.R.id.text2});

        ListView list = (ListView)findViewById(R.id.audio_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        loadList();

    	list.setOnItemLongClickListener(this);
    }

    @Override
    public final void onDestroy() {
        player.release();
        super.onDestroy();
    }
    
    @Override
    public final void onItemClick(AdapterView parent, final View v, int i, long id) {
		long aid = NONE;
    	// A row whose aid cannot be parsed shows an error toast and sends nothing. result writes
    	// "0" when a reply item has no id, and that parses, so such a row sends aid 0.
    	try {
    		aid = Long.parseLong((String) ((Map)items.get(i)).get("aid"));
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this, getString(R.string.error_audio_id), Toast.LENGTH_SHORT).show();
    		return;
    	}

    	// The info reply goes to DownloadResultCallback with the row index and aid, not to result.
    	DownloadResultCallback callback = new DownloadResultCallback(this, i, aid, 1);
    	HashMap params = new HashMap();
    	params.put("aid", aid); 
    	AppHelper.postUnchecked("xz_audio.php", "info", params, callback);
    }
    
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		// The confirmation appears only while loading is true. Otherwise the long press is still
		// consumed, because true is returned in both cases.
		if (loading) DialogUtils.showWithNegativeButton(new AlertDialog.Builder(this).setTitle(R.string.load_more_files)
    		.setMessage((CharSequence) ((Map)items.get(position)).get("name")).setPositiveButton(R.string.accept,
    				new ActionClickListener(position, 6, this)), R.string.cancel, null);
		return true;
	}

    @Override
    public final void result(String s) {
        // Cleared first, so an unparseable reply leaves an empty list once the adapter is
        // refreshed.
        items.clear();       
    	JSONObject object = JsonUtil.parseJsonObject(s);
		if (object == null) {
            adapter.notifyDataSetChanged();
			return;
		}
		int error = JsonUtil.getIntOr(object, "code", NONE);
		// Error codes only show a toast, and -1002 also overwrites the saved login token.
		// Processing then continues, reading data, total and start from the same reply.
		switch (error) {
		case -1002:
			Toast.makeText(this, R.string.error_login_required, Toast.LENGTH_SHORT).show();
			TokenStore.saveLoginToken(this, "");
			break;
		case 0:
			break;
		default: 
			Toast.makeText(this, "error " + error, Toast.LENGTH_SHORT).show();
			break;
		}
		
        JSONArray data = JsonUtil.getJsonArray("data", object);
        total = JsonUtil.getIntOr(object, "total", NONE);
        // Both fall back to 0 when absent, and the branch below shows a zero total as "1/0".
        start = JsonUtil.getIntOr(object, "start", NONE);

        if (total != NONE) {
        	// start+1 is the current page, and the page count is (total-1)/20+1; for example total
        	// 45 gives 3, shown as "1/3" when start is 0, and total 40 gives 2. A fixed locale keeps the number format
        	// independent of the device.
        	pageLabel.setText(String.format(Locale.CHINA, "%d/%d", start+1, (total-1)/20+1));
        	pageLabel.setContentDescription(String.format(Locale.CHINA, getString(R.string.alert_current_page),
        			start + 1, (total - 1) / 20 + 1));
        } else {
        	pageLabel.setText("1/0");
        	pageLabel.setContentDescription(String.format(Locale.CHINA, getString(R.string.alert_current_page), 1, 0));
        }

        for (int i=0;data!=null && i<data.length();++i) {
        	JSONObject item = JsonUtil.getJsonObjectAt(data, i);
        	if (item == null) continue;
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("name",JsonUtil.getStringOr("name", item));
        	// The second line of each row is the down_template resource filled with user, down,
        	// bonus, like, kick, value and time.
        	map.put("value",String.format(Locale.CHINA, getString(R.string.down_template), JsonUtil.getStringOr("user",item),
        			JsonUtil.getIntOr(item, "down",0), JsonUtil.getIntOr(item, "bonus",0), JsonUtil.getIntOr(item, "like",0), 
        			JsonUtil.getIntOr(item, "kick",0), JsonUtil.getIntOr(item, "value",0), JsonUtil.getStringOr("time",item)));
        	long aid = NONE;
        	try {
        		// An item without a numeric id keeps aid 0 instead of being dropped.
        		aid = item.getLong("id");
        	} catch(JSONException e){}
        	map.put("aid", String.valueOf(aid));
        	map.put("s_like", String.valueOf(JsonUtil.getIntOr(item, "s_like", NONE)));
        	map.put("s_kick", String.valueOf(JsonUtil.getIntOr(item, "s_kick", NONE)));
        	map.put("s_bonus", String.valueOf(JsonUtil.getIntOr(item, "s_bonus", NONE)));
        	// mine is stored only when the reply says 1, because showDetail tests whether the key
        	// is present, not its value.
        	if (JsonUtil.getIntOr(item, "mine", NONE)==1) map.put("mine", "1");
        	items.add(map);
        }
        adapter.notifyDataSetChanged();
    }

}
