/*
 * Checks that every field of the committed R classes, apart from styleable, whose name resolves to
 * a packaged resource holds that resource's own id. It does this by mapping each id back to its
 * type and entry name.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The committed R.java's number of every packaged resource is the number it is packaged under. */
    @Test
    public void committedNumbersNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute arrays and indices rather than resource ids, so its fields
            // can't be checked this way.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                String name = type.getSimpleName() + "/" + field.getName();
                // Names the package does not contain are skipped rather than failed.
                if (res.getIdentifier(name, null, "com.bradenex.xbus") == 0) {
                    continue;
                }
                int id = field.getInt(null);
                assertEquals(name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                checked++;
            }
        }
        // The count keeps the test from passing after checking almost nothing, for instance if
        // getIdentifier found no names at all.
        assertTrue(checked > 300);
    }
}
