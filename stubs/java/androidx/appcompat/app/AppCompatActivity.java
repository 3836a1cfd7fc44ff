package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for androidx.appcompat.app.AppCompatActivity (not served): a platform Activity (through
 * ComponentActivity), so platform fragments, preferences, themes and the action bar keep working.
 */
public class AppCompatActivity extends ComponentActivity {
}
