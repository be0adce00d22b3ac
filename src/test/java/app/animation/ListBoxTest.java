/*
 * Builds a form with two list boxes and one multi-section list box, shows it, then taps their rows
 * and checks the onSelection arguments and the selectedKeys kept by each widget. Helper methods
 * build Lua tables from Java values, find the n-th selectable row view of a section, and read a
 * row's text. All three widgets share one RecordingFunction, so each tap's call is taken off in
 * turn with next, and none at the end checks that no call is left over.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaranex.token.ApacheHttpRunner;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(ApacheHttpRunner.class)
public class ListBoxTest {

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key's missing value.
     */
    static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    /**
     * Entries go into the positional list part of the table in the given order.
     */
    static LuaTable list(Object... items) {
        LuaTable t = new LuaTable();
        t.list.addAll(Arrays.asList(items));
        return t;
    }

    /** The rows of a section of the box: the section's children that have a selection mark. */
    static View row(KMListBox box, int section, int row) {
        // The section index is the child index in the widget's own view group.
        ViewGroup sectionView = (ViewGroup) ((ViewGroup) box.getWidget()).getChildAt(section);
        int found = -1;
        for (int i = 0; i < sectionView.getChildCount(); i++) {
            View child = sectionView.getChildAt(i);
            // found is raised only for children tagged with a RowStateHolder, so other children
            // never count, and the match returns as soon as the tagged count reaches the wanted
            // row.
            if (child.getTag() instanceof RowStateHolder && ++found == row) {
                return child;
            }
        }
        // A missing row gives null, and text() would then fail with a NullPointerException.
        return null;
    }

    static String text(View row) {
        // The row's first child must be the TextView that shows the entry's text.
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    @Test
    public void listBoxesShowEntriesAndReportSelectedKeys() throws Exception {
        com.quaranex.token.AppHost.start();
        Form form = new Form(table("id", "frmBoxes"), null, null);
        RecordingFunction onSelection = new RecordingFunction();
        // Each masterData entry is a key and display text pair; in the multi-section box, each
        // section is a title and its own list of such pairs.
        KMListBox box = new KMListBox(table("id", "box", "top", 0.0, "width", "100%", "height", "150dp",
                "selectionBehavior", 2.0, "onSelection", onSelection,
                "masterData", list(list("k1", "One"), list("k2", "Two"), list("k3", "Three"))), 1L);
        KMMultiSectionListBox sections = new KMMultiSectionListBox(table("id", "sections", "top", "160dp", "width", "100%",
                "height", "150dp", "selectionBehavior", 1.0, "onSelection", onSelection,
                "masterData", list(list("Cards", list(list("c1", "Visa"))), list("Accounts", list(list("a1", "Savings"), list("a2", "Checking"))))), 2L);
        KMListBox plain = new KMListBox(table("id", "plain", "top", "320dp", "width", "100%", "height", "100dp",
                "selectionBehavior", 0.0, "onSelection", onSelection, "masterData", list(list("p1", "Plain"))), 3L);
        // All three widgets are added to the form through the library registry call, as app code
        // would add them.
        KonyMain.getLibraryRegistry().call("kony.ui.FlexContainer", "add", form, box, sections, plain);
        form.show();
        // Running the main looper's pending tasks after show lets the row views exist before they
        // are looked up.
        ShadowLooper.idleMainLooper();
        // Row 1 of the single section is the second entry, Two; in the multi-section box, section
        // 1 (Accounts) row 1 is Checking.
        assertEquals("Two", text(row(box, 0, 1)));
        assertEquals("Checking", text(row(sections, 1, 1)));

        // multiple selection: two taps mark two entries, a second tap unmarks one
        row(box, 0, 2).performClick();
        // next takes the arguments of the oldest recorded call, so each tap is matched to its own
        // call.
        Object[] args = onSelection.next();
        assertEquals(box, args[0]);
        assertEquals(0.0, ((Number) args[1]).doubleValue(), 0);
        // The callback gets the widget, then the section index and the row index; tapping Three
        // gives section 0, row 2.
        assertEquals(2.0, ((Number) args[2]).doubleValue(), 0);
        row(box, 0, 0).performClick();
        onSelection.next();
        // Although k3 was tapped first, the keys come out in entry order, k1 then k3.
        assertEquals(Arrays.asList("k1", "k3"), ((LuaTable) box.getTable("selectedKeys")).list);
        row(box, 0, 2).performClick();
        onSelection.next();
        // Tapping k3 again removes it and leaves only k1.
        assertEquals(Arrays.asList("k1"), ((LuaTable) box.getTable("selectedKeys")).list);

        // single selection across sections keeps only the last entry tapped
        row(sections, 0, 0).performClick();
        onSelection.next();
        row(sections, 1, 1).performClick();
        args = onSelection.next();
        assertEquals(1.0, ((Number) args[1]).doubleValue(), 0);
        // Tapping Checking reports section 1, row 1.
        assertEquals(1.0, ((Number) args[2]).doubleValue(), 0);
        // The earlier Visa pick (c1) is dropped, and only a2 remains.
        assertEquals(Arrays.asList("a2"), ((LuaTable) sections.getTable("selectedKeys")).list);

        // no selection mark: a tap still reports the entry
        row(plain, 0, 0).performClick();
        assertEquals(plain, onSelection.next()[0]);
        // The tapped key is recorded even without a selection mark.
        assertEquals(Arrays.asList("p1"), ((LuaTable) plain.getTable("selectedKeys")).list);
        // No selection call is left unread after the last tap.
        assertTrue(onSelection.none());
    }
}
