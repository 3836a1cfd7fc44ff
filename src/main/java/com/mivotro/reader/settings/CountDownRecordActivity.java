/*
 * Shows countdown records for a time range, which starts at local midnight of today and ends now.
 * Records are requested through RecordApi.checkRecord with a CallbackHandler tagged 10. The range
 * button offers five presets, handled by an ActionClickListener tagged 4. The details button
 * passes the current bounds to CountDownRecordInfoActivity.
 */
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
import com.mivotro.reader.R;

public class CountDownRecordActivity extends BaseActivity implements View.OnClickListener {

    public static final int defaultMode = 0;

    /**
     * Bounds of the shown range in epoch milliseconds, with startTime not after endTime.
     */
    public long startTime, endTime;

    public final ArrayList<String> names = new ArrayList<>();

    public CountDownRecordActivity() {
        new ArrayList<>();
    }

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle(R.string.count_down_records);

        setContentView(R.layout.activity_count_down_record);
        long now = System.currentTimeMillis();
        // Example: at 14:30:15.250, startTime becomes 00:00:00.000 of the same day in the device's
        // time zone, and endTime is the exact current instant.
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(now));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        startTime = cal.getTimeInMillis();
        endTime = now;
        // The bounds must be set before this call, since loadRecords reads them.
        loadRecords();
        findViewById(R.id.btn_records_range).setOnClickListener(this);
        findViewById(R.id.btn_records_details).setOnClickListener(this);
        setViewText(R.id.btn_records_range, getString(R.string.records_range));
        setViewText(R.id.btn_records_details, getString(R.string.records_details));
        setViewText(R.id.btn_records_delete, getString(R.string.delete_records));
    }

    public final void loadRecords() {
        // Uses the current startTime and endTime, so calling it again after they change reloads
        // the range.
        RecordApi.checkRecord(startTime, endTime, new CallbackHandler(10, this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_records_range: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.records_range_title)
                        .setItems(
                                new String[]{getString(R.string.range_today), getString(R.string.range_yesterday), getString(R.string.range_this_month), getString(R.string.range_last_month), getString(R.string.range_custom)},
                                        new ActionClickListener(4, this));
                // The chooser always gets a Cancel button that does nothing when pressed.
                DialogUtils.showWithNegativeButton(builder, R.string.cancel, null);
                break;
            }
            case R.id.btn_records_details: {
                // The keys "start" and "end" inside the "ext" bundle must match what
                // CountDownRecordInfoActivity reads.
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
