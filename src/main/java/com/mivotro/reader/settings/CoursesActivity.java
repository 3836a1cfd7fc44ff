/*
 * Menu for the guided courses, with four buttons that each log a statistics event. Every button
 * first requires a running TalkBackService; without one, a toast appears and nothing else happens.
 * The gestures button shows an intro dialog whose start and finish buttons go to
 * CoursesDialogClickListener with codes 1 and 0. The edit and select buttons open the two practice
 * screens, and finish leaves the course.
 */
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
import com.mivotro.reader.R;

public class CoursesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setTitle(R.string.courses_title);

        StatLogger.logEvent(1, 1, 0, -1, -1,
                null, null, null);

        // Button labels are set in code after the layout loads, so any text in the layout is
        // replaced.
        setContentView(R.layout.activity_courses);

        ((Button) findViewById(R.id.btn_course_gestures)).setText(R.string.course_gestures);
        ((Button) findViewById(R.id.btn_course_edit)).setText(R.string.course_edit);
        ((Button) findViewById(R.id.btn_course_select)).setText(R.string.course_select);
        ((Button) findViewById(R.id.btn_course_finish)).setText(R.string.finish);

        findViewById(R.id.btn_course_gestures).setOnClickListener(this);
        findViewById(R.id.btn_course_edit).setOnClickListener(this);
        findViewById(R.id.btn_course_select).setOnClickListener(this);
        findViewById(R.id.btn_course_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This check also blocks the finish button, so no button works while the service is not
        // running.
        if (TalkBackService.instance == null) {
            Toast.makeText(this, R.string.service_not_running, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {
            case R.id.btn_course_gestures:
                String message = getString(R.string.course_intro);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(R.string.course_start, new CoursesDialogClickListener(this, 1))
                        .setNegativeButton(R.string.finish, new CoursesDialogClickListener(this, 0));
                // The dialog is built fresh on each click, so each tap shows a new intro.
                builder.create().show();
                break;
            case R.id.btn_course_edit:
                StatLogger.logEvent(1, 1, 2, 0, -1,
                        null, null, null);

                // Opens the editing practice screen, logged as step 0 of section 2.
                Intent intent1 = new Intent(CoursesActivity.this, CoursesEditActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_course_select:
                StatLogger.logEvent(1, 1, 3, 0, -1,
                        null, null, null);

                // CoursesEdit2Activity reads TalkBackService.instance in onCreate, and the check
                // above makes sure it is set.
                Intent intent2 = new Intent(CoursesActivity.this, CoursesEdit2Activity.class);
                startActivity(intent2);
                break;
            case R.id.btn_course_finish:
                StatLogger.logEvent(1, 1, 4, -1, -1,
                        null, null, null);
                // Closes this task first, then opens the TalkBack preferences screen.
                finishAndRemoveTask();
                startActivity(new Intent(CoursesActivity.this, TalkBackPreferencesActivity.class));
                break;
        }
    }
}
