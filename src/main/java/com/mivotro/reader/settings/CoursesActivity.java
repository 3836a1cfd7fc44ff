package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mivotro.reader.TalkBackPreferencesActivity;
import com.mivotro.reader.TalkBackService;

import app.dallator.StatLogger;
import app.listeners.CoursesDialogClickListener;

/**
 * Course menu with four buttons. Every action needs the running service.
 */
public class CoursesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setTitle(2131755218);

        StatLogger.logEvent(1, 1, 0, -1, -1,
                null, null, null);

        setContentView(2131492896);

        ((Button) findViewById(2131296367)).setText(2131755193);
        ((Button) findViewById(2131296368)).setText(2131755194);
        ((Button) findViewById(2131296369)).setText(2131755195);
        ((Button) findViewById(2131296370)).setText(2131756160);

        findViewById(2131296367).setOnClickListener(this);
        findViewById(2131296368).setOnClickListener(this);
        findViewById(2131296369).setOnClickListener(this);
        findViewById(2131296370).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Checked before any button is handled, so the course screens below can assume the service
        // exists.
        if (TalkBackService.instance == null) {
            Toast.makeText(this, 2131755508, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {
            case 2131296367:
                String message = getString(2131755196);
                getString(2131755197);
                getString(2131755198);
                getString(2131755199);
                getString(2131755200);
                getString(2131755201);

                // Each dialog button passes its own mode to the shared listener: 1 for positive
                // and 0 for negative.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(2131755217, new CoursesDialogClickListener(this, 1))
                        .setNegativeButton(2131756160, new CoursesDialogClickListener(this, 0));
                builder.create().show();
                break;
            case 2131296368:
                StatLogger.logEvent(1, 1, 2, 0, -1,
                        null, null, null);

                Intent intent1 = new Intent(CoursesActivity.this, CoursesEditActivity.class);
                startActivity(intent1);
                break;
            case 2131296369:
                StatLogger.logEvent(1, 1, 3, 0, -1,
                        null, null, null);

                Intent intent2 = new Intent(CoursesActivity.this, CoursesEdit2Activity.class);
                startActivity(intent2);
                break;
            case 2131296370:
                StatLogger.logEvent(1, 1, 4, -1, -1,
                        null, null, null);
                // Removes this task before opening the preferences screen, so Back does not return
                // to the course menu.
                finishAndRemoveTask();
                startActivity(new Intent(CoursesActivity.this, TalkBackPreferencesActivity.class));
                break;
        }
    }
}
