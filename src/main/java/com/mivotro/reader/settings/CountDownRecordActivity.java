package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.dallator.RecordApi;
import app.camera.ActionClickListener;
import app.camera.CallbackHandler;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows countdown records for a time range, from the start of today until the screen was opened.
 */
public class CountDownRecordActivity extends BaseActivity implements View.OnClickListener {

    public static final int defaultMode = 0;

    public long startTime, endTime;

    public final ArrayList<String> names = new ArrayList<>();

    public CountDownRecordActivity() {
        new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle(2131755184);

        setContentView(2131493013);
        long now = System.currentTimeMillis();
        // Truncates the current time to local midnight. A now of 14:35:20.123 gives a start of
        // 00:00:00.000 on the same day.
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(now));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        startTime = cal.getTimeInMillis();
        // The range end is fixed when the screen is created. It does not advance while the screen
        // stays open.
        endTime = now;
        loadRecords();
        findViewById(2131296373).setOnClickListener(this);
        findViewById(2131296371).setOnClickListener(this);
        setViewText(2131296373, getString(2131755174));
        setViewText(2131296371, getString(2131755173));
        setViewText(2131296372, getString(2131755074));
    }

    public final void loadRecords() {
        RecordApi.checkRecord(startTime, endTime, new CallbackHandler(10, this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131296373: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(2131755692)
                        .setItems(
                                new String[]{getString(2131756148), getString(2131756347), getString(2131756020), getString(2131755378), getString(2131755370)},
                                        new ActionClickListener(4, this));
                DialogUtils.showWithNegativeButton(builder, 2131755085, null);
                break;
            }
            case 2131296371: {
                // CountDownRecordInfoActivity reads the "ext" bundle with the "start" and "end"
                // keys, so these names must match.
                Bundle bundle = new Bundle();
                bundle.putLong("start", startTime);
                bundle.putLong("end", endTime);
                Intent intent = new Intent(this, CountDownRecordInfoActivity.class);
                intent.putExtra("ext", bundle);
                startActivity(intent);
                break;
            }
        }
    }
}
