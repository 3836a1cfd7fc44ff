/*
 * Unlike androidx, this stub ignores the contract passed to registerForActivityResult. Every
 * launcher requests the single permission given as input through the platform's
 * requestPermissions, and results arrive only through onRequestPermissionsResult.
 */
package androidx.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;

/**
 * Stand-in for androidx.activity.ComponentActivity (not served): a platform Activity that can
 * register activity-result requests. The only contract the app uses is ActivityResultContract kind 2 (one runtime
 * permission), run through the platform's requestPermissions.
 */
public class ComponentActivity extends Activity {
    /** Request codes handed to requestPermissions are this base plus the registration index. */
    private static final int REQUEST_BASE = 0xF000;

    private final ArrayList<ActivityResultCallback> callbacks = new ArrayList<ActivityResultCallback>();

    /**
     * May be called from a field initializer: it only records the callback. The returned launcher
     * asks for the permission given as its input; the callback gets Boolean.TRUE when granted.
     */
    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        final int requestCode = REQUEST_BASE + callbacks.size();
        callbacks.add(callback);
        return new ActivityResultLauncher() {
            @Override
            public void launch(Object input) {
                requestPermissions(new String[] {(String) input}, requestCode);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = requestCode - REQUEST_BASE;
        if (index >= 0 && index < callbacks.size()) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            callbacks.get(index).onActivityResult(Boolean.valueOf(granted));
        }
    }

    /** Runs the platform's own back handling of the activity, bypassing any override. */
    public static void access$001(ComponentActivity activity) {
        activity.platformBackPressed();
    }

    private void platformBackPressed() {
        super.onBackPressed();
    }
}
