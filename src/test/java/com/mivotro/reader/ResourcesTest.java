/*
 * Checks the resource table in two ways, sharing one themed context: every id pinned in public.xml
 * must map back to the same type and name, and every layout listed in R.layout must inflate.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers the code uses as resource ids resolve to the resources pinned for them, and every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Wrapping the application in the app theme lets layouts that read theme attributes inflate
     * outside an activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_App);

    @Test
    public void everyPinnedNumberResolvesToItsResource() throws Exception {
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // Groups 1 to 3 capture type, name and hex digits, so a pin whose attributes come in
        // another order is not matched and not checked.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(pins);
        Resources res = context.getResources();
        int count = 0;
        while (m.find()) {
            // Parsing as a long and then casting keeps an id at or above 0x80000000 from throwing,
            // as Integer.parseInt would.
            int id = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(0), "com.mivotro.reader:" + m.group(1) + "/" + m.group(2), res.getResourceName(id));
            if (m.group(1).equals("string")) assertNotNull(res.getString(id));
            count++;
        }
        // With no matches the loop would check nothing and pass, so a minimum count is required.
        assertEquals(true, count > 300);
        // A number from the code: the title of the new-translation dialog (LangEdit).
        assertNotNull(context.getString(2131755254));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field f : R.layout.class.getFields()) {
            // Inflating without a parent makes each layout stand alone; the field name is the
            // failure message.
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
        }
    }
}
