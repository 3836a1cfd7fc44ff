/*
 * Collects a time range for CountDownRecordActivity in two chained dialogs. The kind 0 listener
 * reads the first pickers, stores startTime and opens a second dialog whose OK button gets a kind
 * 1 listener on new pickers. The kind 1 listener stores endTime and then calls loadRecords. Both
 * steps convert the picker fields into epoch milliseconds the same way, in the device's default
 * time zone.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import app.util.DialogUtils;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.CountDownRecordActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateTimePickClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 handles the start-time dialog and chains the end dialog. Any other value handles the end
     * dialog.
     */
    public final int kind;
    public final CountDownRecordActivity activity;
    public final DatePicker datePicker;
    public final TimePicker timePicker;

    public DateTimePickClickListener(CountDownRecordActivity parent, DatePicker dPicker,
            TimePicker tPicker, int flag) {
        kind = flag;
        activity = parent;
        this.datePicker = dPicker;
        this.timePicker = tPicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DatePicker datePicker = this.datePicker;
                TimePicker timePicker = this.timePicker;
                // A new GregorianCalendar starts at the current instant in the default time zone.
                // Every field down to milliseconds is overwritten below, so none of that instant
                // survives.
                Calendar calendar = new GregorianCalendar();
                // DatePicker months are zero-based, like Calendar's.
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                // Seconds and milliseconds are zeroed so the time falls exactly on the
                // chosen minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long currentTime = calendar.getTimeInMillis();
                final CountDownRecordActivity parent = this.activity;
                // startTime is stored before the end dialog appears, so it stays set even if that
                // dialog is cancelled.
                parent.startTime = currentTime;
                ScrollView scrollView = new ScrollView(parent);
                LinearLayout layout = new LinearLayout(parent);
                scrollView.addView(layout);
                layout.setOrientation(LinearLayout.VERTICAL);
                // The end dialog uses new pickers. The date starts at the picker's default, and
                // the time is preset to 23:59 in 24-hour view, which by default ends the range at
                // the last minute of the day.
                DatePicker datePicker2 = new DatePicker(parent);
                TimePicker timePicker2 = new TimePicker(parent);
                timePicker2.setIs24HourView(Boolean.valueOf(true));
                timePicker2.setHour(23);
                timePicker2.setMinute(59);
                layout.addView(datePicker2);
                layout.addView(timePicker2);
                // Cancel has no listener, so it closes the dialog without touching endTime or
                // reloading.
                DialogUtils.showWithNegativeButton(new AlertDialog.Builder(parent).setTitle(
                    R.string.countdown_record_select_end_time).setView(scrollView).setPositiveButton(R.string.button_ok,
                    new DateTimePickClickListener(parent, datePicker2, timePicker2, 1)),
                R.string.button_cancel, null);
                break;
            default:
                DatePicker datePicker3 = this.datePicker;
                TimePicker timePicker3 = this.timePicker;
                Calendar calendar2 = new GregorianCalendar();
                // Same conversion as kind 0. For example, choosing 23:59 gives 23:59:00.000 on the
                // chosen day.
                calendar2.set(Calendar.YEAR, datePicker3.getYear());
                calendar2.set(Calendar.MONTH, datePicker3.getMonth());
                calendar2.set(Calendar.DAY_OF_MONTH, datePicker3.getDayOfMonth());
                calendar2.set(Calendar.HOUR_OF_DAY, timePicker3.getHour());
                calendar2.set(Calendar.MINUTE, timePicker3.getMinute());
                calendar2.set(Calendar.SECOND, 0);
                calendar2.set(Calendar.MILLISECOND, 0);
                long endTime = calendar2.getTimeInMillis();
                CountDownRecordActivity parent2 = this.activity;
                parent2.endTime = endTime;
                // This listener kind is built in the kind 0 branch after startTime is set, so
                // loadRecords sees both bounds.
                parent2.loadRecords();
                break;
        }
    }
}
