/*
 * Lists the countdown records within the start and end times passed in the intent, requested
 * through RecordApi.checkRecord with a CallbackHandler tagged 11. The parallel names and ids lists
 * back the rows: a row's position picks its record id. Tapping a row opens a dialog that can
 * reassign the record to a countdown taken from CountDownActivity.countDowns, or delete it. The
 * delete button works as a two-step toggle: the first press shows checkbox rows, and the second
 * deletes the checked records, or returns to plain rows if none are checked.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.dallator.CountDownEntry;
import app.dallator.RecordApi;
import app.camera.CallbackDispatcher;
import app.camera.CallbackHandler;
import app.dialogs.ActionClickListener;
import app.listeners.ItemDialogClickListener;
import app.util.DialogUtils;

import java.util.ArrayList;
import com.mivotro.reader.R;

public class CountDownRecordInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public long startTime, endTime;

    /**
     * names and ids must stay aligned by position, because row i's label is names[i] and its
     * record is ids[i].
     */
    public final ArrayList<String> names = new ArrayList<>();
    public final ArrayList<Integer> ids = new ArrayList<>();

    public CountDownRecordInfoActivity() {
    }

    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.count_down_records);

        setContentView(R.layout.activity_count_down_record);
        ((Button) findViewById(R.id.btn_records_delete)).setText(getString(R.string.delete_records));
        // This screen reuses the range screen's layout, hiding the summary and showing the delete
        // button and the list instead.
        findViewById(R.id.records_summary).setVisibility(View.GONE);
        findViewById(R.id.btn_records_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_records_delete).setOnClickListener(this);
        listView = findViewById(R.id.records_list);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        Intent intent = getIntent();
        // The "ext" bundle must be present or getLong throws a NullPointerException; a missing key
        // reads as 0.
        Bundle ext = intent.getBundleExtra("ext");
        startTime = ext.getLong("start");
        endTime = ext.getLong("end");
        RecordApi.checkRecord(startTime, endTime, new CallbackHandler(11, this));
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long rowId) {
        // In multi-select mode a tap only toggles the row's checkbox, so no dialog opens.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) return;
        int id = ids.get(position);

        // The dialog items follow the order of this static list, which CountDownActivity must have
        // filled first.
        ArrayList<CountDownEntry> countDowns = CountDownActivity.countDowns;
        String[] items = new String[countDowns.size()];
        for (int i = 0; i < countDowns.size(); i++) {
            items[i] = countDowns.get(i).name;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.record_reassign_title)
                .setItems(
                        items,
                        new ItemDialogClickListener(this, id, countDowns, 0))
                .setPositiveButton(R.string.delete, new ActionClickListener(id, 2, this));
        DialogUtils.showWithNegativeButton(builder, R.string.cancel, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_records_delete: {
                int mode = listView.getChoiceMode();
                // Second press: collect the checked rows and delete them.
                if (mode == ListView.CHOICE_MODE_MULTIPLE) {
                    SparseBooleanArray array = listView.getCheckedItemPositions();
                    int count = listView.getCount();
                    ArrayList<Integer> selectedList = new ArrayList<>();
                    // Example: with rows 0 and 2 checked, ids[0] and ids[2] are sent in a single
                    // deleteRecords call tagged 13.
                    for (int i = 0; i < count; i++) {
                        if (array.get(i)) {
                            selectedList.add(ids.get(i));
                        }
                    }
                    if (selectedList.size() > 0) {
                        int[] list = new int[selectedList.size()];
                        for (int i = 0; i < selectedList.size(); i++) {
                            list[i] = selectedList.get(i);
                        }
                        RecordApi.deleteRecords(list, new CallbackDispatcher(13, this));
                    } else {
                        // With nothing checked, the second press acts as cancel: plain rows come
                        // back and choice mode is switched off.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
                        listView = findViewById(R.id.records_list);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }
                } else {
                    // First press: the same names are rebuilt with checkbox rows so several
                    // records can be picked.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
                    listView = findViewById(R.id.records_list);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                }
                break;
            }
        }
    }
}
