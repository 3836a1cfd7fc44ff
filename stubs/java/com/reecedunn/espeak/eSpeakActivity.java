// Stand-in for eSpeak's settings activity (com.reecedunn.espeak, not served by any registry): a plain
// screen with the app's base behaviour that shows its title.
package com.reecedunn.espeak;

import android.os.Bundle;

import com.mivotro.reader.settings.BaseActivity;

public class eSpeakActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("eSpeak");
    }
}
