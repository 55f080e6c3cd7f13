/*
 * Robolectric tests of cData's field store and duplicate store, and of cSubscribe's scan counter
 * and previous-install value, all on the test application context.
 */
package com.zenvavan.cmstech.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fieldStore() {
        cData data = new cData(context).open();
        data.initializeDB();
        // findContent returns a row's first value. "Quantity" finds the row labelled " Quantity ",
        // "Count%" acts as a LIKE pattern on "Count of items", and no match gives "".
        data.addContent("qtyField", "qty1", " Quantity ", "How many", "Count of items");
        // Apostrophes in the field name and in the label must survive storing and searching.
        data.addContent("o'name", "n1", "Owner's name", "", "");
        assertEquals("qtyField", data.findContent("Quantity"));
        assertEquals("LIKE wildcards", "qtyField", data.findContent("Count%"));
        assertEquals("o'name", data.findContent("Owner's name"));
        assertEquals("", data.findContent("Missing"));

        data.resetPage();
        assertEquals("", data.findContent("Quantity"));
        data.close();
    }

    @Test
    public void duplicateStore() {
        cData data = new cData(context).open();
        assertFalse(data.duplicateCheck("ABC"));
        // "ABC" is recorded on first sight and gives false, so "abc" then gives true: the check
        // ignores case.
        assertTrue(data.duplicateCheck("abc"));
        assertFalse(data.duplicateCheck("it's"));
        assertTrue(data.duplicateCheck("it's"));
        data.resetDuplicate();
        assertFalse(data.duplicateCheck("ABC"));
        data.close();
    }

    @Test
    public void scanCounterAndPreviousInstall() {
        // Each addScan raises the stored count, so two calls give 2, and resetScans(0, …) sets it
        // back to 0.
        cSubscribe.addScan(context);
        cSubscribe.addScan(context);
        assertEquals(2, cSubscribe.totalScans(context));
        cSubscribe.resetScans(0, context);
        assertEquals(0, cSubscribe.totalScans(context));

        // With nothing stored, previousInstall gives -1.0; after setpreviousInstall it gives 99.0.
        assertEquals(-1.0, cSubscribe.previousInstall(context), 0);
        cSubscribe.setpreviousInstall(99.0, context);
        assertEquals(99.0, cSubscribe.previousInstall(context), 0);
    }
}
