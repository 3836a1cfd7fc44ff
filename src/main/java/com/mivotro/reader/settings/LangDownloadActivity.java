/*
 * Shows a paged list of shared language sets from the xz_lan_set.php service and lets the user
 * open, apply, vote on or delete them. onCreate wires the button bar and list, then loadList
 * requests the first page. loadWeek, loadMine and searchKeyword request other views of the list
 * with the current start value and 20 under perpage, each passing the activity itself as the
 * handler. result(String) clears items, refills it from a response and redraws the page indicator,
 * so the rows reflect only the latest response. A row click asks for one set's details, and
 * showDetailDialog builds an action dialog from a JSON file at destFile.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mivotro.reader.R;

import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.JsonUtil;
import app.dallator.StatLogger;
import app.dallator.TokenStore;
import app.dialogs.ActionClickListener;
import app.listeners.DownloadActionListener;
import app.listeners.DownloadDismissListener;
import app.listeners.DownloadResultCallback;
import app.listeners.DialogDismissClickListener;
import app.listeners.LangMenuClickListener;
import app.listeners.VoteClickListener;

import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangDownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Item count from the last response; 0 when absent, which makes the indicator read 1/0.
	 */
	public int total;
	public int pageSize=0;
	/**
	 * Sent as the start parameter of every list request and shown one-based in the indicator;
	 * result overwrites it with the response's start value, or 0 if that is missing.
	 */
	public int start;
	/**
	 * Rows backing the adapter: each is a HashMap with name and value for display, plus aid,
	 * s_like, s_kick and s_bonus as strings, and a mine key only when the response marked the
	 * entry with mine 1.
	 */
	public ArrayList items;
	public SimpleAdapter adapter;
	/**
	 * Fifth bar button, reused to show the current page and the page count.
	 */
	public Button pageIndicator;
	public boolean refreshing;
	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		setTitle(R.string.menu_lang_download);
		StatLogger.logEvent(2,0,22,-1,-1,null,null,null);

		setContentView(R.layout.prudence_drawer_buttonbar_listview);

		AppHelper.getLangDir(this);
		Button top0=(Button) findViewById(R.id.prudence_drawer_btn_0);
		top0.setText(R.string.account);
		top0.setOnClickListener(new LangMenuClickListener(this,0));

		Button top1=(Button) findViewById(R.id.prudence_drawer_btn_1);
		setViewGone(R.id.prudence_drawer_btn_1);
		top1.setText(R.string.download_chapter);
		top1.setVisibility(View.GONE);
		top1.setOnClickListener(new LangMenuClickListener(this,1));

		Button top2=(Button) findViewById(R.id.prudence_drawer_btn_2);
		setViewGone(R.id.prudence_drawer_btn_2);
		top2.setText(R.string.xunfei_set);
		top2.setVisibility(View.VISIBLE);
		top2.setOnClickListener(new LangMenuClickListener(this,2));

		Button top3=(Button) findViewById(R.id.prudence_drawer_btn_3);
		top3.setText(R.string.tip_help);
		top3.setVisibility(View.VISIBLE);
		top3.setOnClickListener(new LangMenuClickListener(this,3));


		pageIndicator=(Button) findViewById(R.id.prudence_drawer_btn_4);
		pageIndicator.setText("");
		pageIndicator.setSingleLine();
		pageIndicator.setOnClickListener(new LangMenuClickListener(this,4));

		// The SimpleAdapter keeps this same list, so result must change items in place and call
		// notifyDataSetChanged rather than assign a new list.
		items=new ArrayList();
		adapter=new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "name", "value" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		ListView listView=(ListView) findViewById(R.id.prudence_drawer_listview);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		loadList();
		listView.setOnItemLongClickListener(this);
	}


	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Reads the row's aid back from its string form; a row whose aid will not parse shows a
		// download error toast and sends nothing. An id that was missing in the response was
		// stored as 0 and is still sent.
		long id=0;
		try {
			id=Long.parseLong((String) ((Map) items.get(i)).get("aid"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,getString(R.string.text_download_error),Toast.LENGTH_SHORT).show();
			return;
		}
		DownloadResultCallback callback=new DownloadResultCallback(this,i,id,0);
		HashMap params=new HashMap();
		params.put("aid",id);
		// Sent through postUnchecked, like loadList, whereas the week, my and find requests go
		// through postAuthorized.
		AppHelper.postUnchecked("xz_lan_set.php", "info", params, callback);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The confirmation dialog appears only while loading is true; the long press is consumed
		// by returning true either way.
		if(loading){
			AlertDialog.Builder b=new AlertDialog.Builder(this).setTitle(R.string.title_download_chapter_confirmation)
					.setMessage((CharSequence) ((Map) items.get(i)).get("name"))
					.setPositiveButton(R.string.confirm_positive,new ActionClickListener(i,3,this))
					;
			DialogUtils.showWithNegativeButton(b,R.string.confirm_negative,null);
		}
		return true;
	}

	@Override
	public final void result(String data){

		items.clear();
		// Unparsable data leaves the list empty, and the indicator keeps its previous text.
		JSONObject below=JsonUtil.parseJsonObject(data);
		if(below == null){
			adapter.notifyDataSetChanged();
			return ;
		}
		// A missing code counts as 0. Non-zero codes only raise a toast, and -1002 also overwrites
		// the saved login token; the rows below are still filled from whatever data the response
		// carries.
		int code =JsonUtil.getIntOr(below, "code",0);
		switch(code){
			case 0:
				// normal

				break;
			case -1002:
				Toast.makeText(this,R.string.expired_toast,Toast.LENGTH_SHORT).show();
				TokenStore.saveLoginToken(this,  "");
				break;
			default:
				Toast.makeText(this,"error "+code,Toast.LENGTH_SHORT).show();
				break;
		}

		JSONArray array=JsonUtil.getJsonArray("data",below);
		total=JsonUtil.getIntOr(below,"total",0);
		start=JsonUtil.getIntOr(below,"start",0);

		// The page count is (total-1)/20+1, so total=45 at start=0 shows "1/3" and total=40 "1/2".
		if(total != 0){
			pageIndicator.setText(String.format(Locale.CHINA, "%d/%d", start + 1, (total - 1) / 20 + 1));
			pageIndicator.setContentDescription(String.format(Locale.CHINA, getString(R.string.content_desc_button_page), start + 1, (total - 1) / 20 + 1));
		}else{
			pageIndicator.setText("1/0");
			pageIndicator.setContentDescription(String.format(Locale.CHINA, getString(R.string.content_desc_button_page), 1,0));
		}
		if (array != null) {
			for (int idx = 0; idx < array.length(); idx++) {
				JSONObject jo = JsonUtil.getJsonObjectAt(array, idx);
				if (jo != null) {
					HashMap map = new HashMap();
					map.put("name", JsonUtil.getStringOr("name", jo));
					// The second line formats user, down, bonus, like, kick, value and time, in
					// that order, through the catline_arg_n template.
					map.put("value", String.format(Locale.CHINA, getString(R.string.catline_arg_n),
							JsonUtil.getStringOr("user", jo),
							JsonUtil.getIntOr(jo, "down", 0),
							JsonUtil.getIntOr(jo, "bonus", 0),
							JsonUtil.getIntOr(jo, "like", 0),
							JsonUtil.getIntOr(jo, "kick", 0),
							JsonUtil.getIntOr(jo, "value", 0),
							JsonUtil.getStringOr("time", jo)
					));

					// A missing or non-numeric id leaves 0, so such a row still gets aid "0".
					long id = 0;
					try {
						id = jo.getLong("id");
					} catch (JSONException e) {
					}
					map.put("aid", String.valueOf(id));
					map.put("s_like", String.valueOf(JsonUtil.getIntOr(jo, "s_like", 0)));
					map.put("s_kick", String.valueOf(JsonUtil.getIntOr(jo, "s_kick", 0)));
					map.put("s_bonus", String.valueOf(JsonUtil.getIntOr(jo, "s_bonus", 0)));
					// Only the presence of mine matters later: showDetailDialog tests containsKey,
					// not the value.
					if (JsonUtil.getIntOr(jo, "mine", 0) == 1) {
						map.put("mine", "1");
					}
					items.add(map);
				}
			}


		}

		adapter.notifyDataSetChanged();
	}


	public static void loadWeek(LangDownloadActivity act) {
		StatLogger.logEvent(9,0,14,-1,-1,null,null,null);
		act.loading=true;
		HashMap params=new HashMap();
		DialogUtils.putPair(act.start, params, "start", 20, "perpage");
		AppHelper.postAuthorized("xz_lan_set.php", "week", params, act);
	}

	/**
	 * True after loadWeek or loadMine and false after loadList; searchKeyword leaves it unchanged,
	 * so search results keep the mode of the previous load.
	 */
	public boolean loading;
	public final void loadList(){
		loading=false;
		StatLogger.logEvent(9,0,15,-1,-1,null,null,null);
		HashMap params=new HashMap();
		DialogUtils.putPair(start, params, "start", 20, "perpage");
		AppHelper.postUnchecked("xz_lan_set.php", "list", params, this);

	}
	public static void loadMine(LangDownloadActivity act) {
		act.loading=true;
		StatLogger.logEvent(9,0,13,-1,-1,null,null,null);
		HashMap params=new HashMap();
		DialogUtils.putPair(act.start, params, "start", 20, "perpage");
		AppHelper.postAuthorized("xz_lan_set.php", "my", params, act);
	}
	public String key;
	/**
	 * Sends key unchanged as the word parameter, so key must be assigned before this call.
	 */
	public static void searchKeyword(LangDownloadActivity act) {
		StatLogger.logEvent(9,0,12,-1,-1,null,null,null);
		String str=act.key;
		int _start=act.start;
		HashMap params=new HashMap();
		DialogUtils.putPair(_start, params, "start", 20, "perpage");
		params.put("word",str);
		AppHelper.postAuthorized("xz_lan_set.php", "find", params, act);
	}
	/**
	 * Each top-level entry of the JSON file becomes one list line, key then a newline then value;
	 * the row at idx supplies the title and decides which buttons appear.
	 */
	public static void showDetailDialog(LangDownloadActivity act,int idx,long id,String destFile){
		StatLogger.logEvent(9,0,16,-1,-1,null,null,null);
		LinearLayout ll=new LinearLayout(act);
		ll.setOrientation(LinearLayout.VERTICAL);
		ListView lv=new ListView(act);
		JSONObject desc= JsonUtil.readJsonFile(new File(destFile).getAbsolutePath());

		ArrayList ta=new ArrayList();
		ArrayList oa=new ArrayList();
		Iterator<String> keyIterator=desc.keys();
		while(keyIterator.hasNext()){
			String k=keyIterator.next();
			ta.add(new StringBuilder(k).append("\n").append(desc.optString(k)).toString());
		}
		lv.setAdapter(new ArrayAdapter(act,android.R.layout.simple_list_item_1,ta));
		LinearLayout buttonLl=new LinearLayout(act);
		ll.addView(lv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		ll.addView(buttonLl,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		AlertDialog ad=new AlertDialog.Builder(act)
				.setTitle((CharSequence) ((Map) act.items.get(idx)).get("name"))
				.setView(ll)
				.create();
		// The dialog is shown before the buttons are added; they still appear because buttonLl is
		// already inside its view, and the delete and cancel listeners need the created dialog.
		ad.show();
		act.addActionButton(buttonLl,act.getString(R.string.apply),new DownloadActionListener(act,idx,destFile,id,1));
		// Rows marked mine get a delete button; other rows get like and kick buttons only when a
		// login token is stored, labelled as cancel actions when s_like or s_kick is 1.
		if(((Map) act.items.get(idx)).containsKey("mine")){
			act.addActionButton(buttonLl,act.getString(R.string.del),new DownloadActionListener(act,ad,idx,id));
		}else{
			if(CommonUtils.hasStoredToken(act)){
				act.addActionButton(buttonLl,act.getString(Integer.parseInt((String) ((Map) act.items.get(idx)).get("s_like")) ==1 ? R.string.cancel_like : R.string.like),new VoteClickListener(act,idx,id,0));
				act.addActionButton(buttonLl,act.getString(Integer.parseInt((String) ((Map) act.items.get(idx)).get("s_kick")) ==1 ? R.string.cancel_kick : R.string.kick),new VoteClickListener(act,idx,id,1));

			}
		}
		act.addActionButton(buttonLl,act.getString(R.string.cancel),new DialogDismissClickListener(ad,0));
		// Handing destFile to the dismiss listener means every way of closing the dialog, the
		// cancel button included, reaches the same handler.
		ad.setOnDismissListener(new DownloadDismissListener(act,destFile,0));
	}
	/**
	 * Each button gets weight 1, so all buttons in the row end up sharing its width equally.
	 */
	public final void addActionButton(LinearLayout ll,String str,View.OnClickListener listener){
		Button btn=new Button(this);
		btn.setText(str);
		btn.setOnClickListener(listener);
		ll.addView(btn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));

	}

}
