/*
 * Boots the app the way the system would and opens the one activity chosen by the screen system
 * property. It prints every visible text on that screen, and on a dialog if one is showing, and
 * saves PNG snapshots under target/screens. start runs the steps in order: the loopback server
 * first, then the service connected, then the activity built and its background work idled.
 * screenClass resolves the short class name, printTexts walks the view tree, and save draws a view
 * into a bitmap and writes it out.
 */
package com.mivotro.reader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots the app as Android would (the Application from the manifest, the accessibility
 * service created and connected as when a user switches it on, the server stand-in on loopback),
 * opens the activity named by -Dscreen (default: the launcher), prints the texts the screen shows and
 * saves target/screens/&lt;screen&gt;.png. Left out of the plain test run:
 * mvn -q test -Dtest=Start -Dscreen=AboutActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    @Test
    public void start() throws Exception {
        // The server is started first so that network calls made by the service or the activity
        // have an endpoint.
        TestServer.ensureRunning();
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        // Without -Dscreen, the activity named Welcome is opened.
        String screen = System.getProperty("screen", "Welcome");
        Activity activity = Robolectric.buildActivity(screenClass(screen)).setup().get();
        // Background results reach the screen only after they are posted to the main looper, so
        // the texts are printed after idling.
        TestServer.idle();
        System.out.println("== " + screen);
        printTexts(activity.getWindow().getDecorView());
        // Only the latest dialog is examined, and isShowing skips one that was already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), screen + "-dialog");
        }
        save(activity.getWindow().getDecorView(), screen);
    }

    static Class<? extends Activity> screenClass(String name) throws ClassNotFoundException {
        // A short name is tried in the app's three packages in order, and the first class found
        // wins.
        for (String pkg : new String[]{"com.mivotro.reader.", "com.mivotro.reader.settings.", "com.mivotro.reader.editmode."}) {
            try {
                return Class.forName(pkg + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Otherwise the name is taken as a fully qualified class. asSubclass throws
        // ClassCastException if that class is not an Activity.
        return Class.forName(name).asSubclass(Activity.class);
    }

    static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts print depth first, parents before children, and empty texts are left out.
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    static void save(View root, String screen) throws Exception {
        // A view that was never laid out reports a width or height of 0. 1 is used instead,
        // because a bitmap cannot be created with a zero size.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored, since it is false when the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + ".png"))) {
            // The quality of 100 has no effect, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + screen + ".png");
    }
}
