/*
 * Builds a MenuDialog with three MenuItems, a radio column and a right-side icon, then checks each
 * bound row and what clicks do. Icon clicks go to the adapter's icon listener and leave the dialog
 * open. Row clicks go to the menu's item listener, move the radio, flip that row's toggle and
 * close the dialog. Both listeners add to one list, so its order shows which one fired.
 */
package com.pelmerio.globallib.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.MenuAdapter.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    @Test
    public void rowsShowIconsTogglesRadioAndDividerAndReportClicks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // This constructor takes text, icon, tag and a description that the row shows in
        // TVDescription.
        MenuItem export = new MenuItem("Export", R.drawable.icon_export, "e", "To Drive");
        // The tag "i" is what the item listener reports when this row is picked.
        MenuItem imp = new MenuItem("Import", R.drawable.icon_import, "i", 1);
        imp.showToggleButton = true;
        imp.checked = true;
        MenuItem about = new MenuItem("About");
        // About is put in group 1, and the divider checks below show it in the same group as
        // Import.
        about.group = 1;
        MenuDialog menu = new MenuDialog(activity);
        menu.setTitle("Actions");
        menu.setItems(new MenuItem[]{export, imp, about});
        menu.setShowRadioButton(true);
        List<Object> picked = new ArrayList<>();
        // Records the tag of each picked item.
        menu.setOnItemClickListener((item, position, view) -> picked.add(item.tag));
        menu.create();
        // The adapter is fetched after create() and changed before show(), so the rows are first
        // bound with the icon on the right and the icon listener set.
        menu.getAdapter().setIconPosition(MenuAdapter.POSITION_RIGHT);
        menu.getAdapter().setOnIconClickListener(item -> picked.add("icon " + item.text));
        menu.show();
        // Runs pending main-looper work so the ListView has laid out its rows before they are
        // read.
        shadowOf(getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Actions", ((TextView) dialog.findViewById(R.id.TVTitle)).getText().toString());
        // The list is the first child of LLContent.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.LLContent)).getChildAt(0);
        assertEquals(3, list.getChildCount());
        View row0 = list.getChildAt(0), row1 = list.getChildAt(1), row2 = list.getChildAt(2);
        assertEquals("Export", ((TextView) row0.findViewById(R.id.TVText)).getText().toString());
        assertEquals("To Drive", ((TextView) row0.findViewById(R.id.TVDescription)).getText().toString());
        // POSITION_RIGHT shows IVIconRight and hides IVIconLeft.
        assertEquals(View.VISIBLE, row0.findViewById(R.id.IVIconRight).getVisibility());
        assertEquals(View.GONE, row0.findViewById(R.id.IVIconLeft).getVisibility());
        // With radios on, row 0 starts out selected.
        assertTrue(((CompoundButton) row0.findViewById(R.id.RadioButton)).isChecked());
        assertEquals(View.GONE, row0.findViewById(R.id.VDivider).getVisibility());
        // A group change shows the divider; the toggle shows the item's checked flag.
        assertEquals(View.VISIBLE, row1.findViewById(R.id.VDivider).getVisibility());
        assertFalse(((CompoundButton) row1.findViewById(R.id.RadioButton)).isChecked());
        assertEquals(View.VISIBLE, row1.findViewById(R.id.ToggleButton).getVisibility());
        assertTrue(((CompoundButton) row1.findViewById(R.id.ToggleButton)).isChecked());
        assertEquals(View.GONE, row2.findViewById(R.id.VDivider).getVisibility());

        // An icon click calls only the icon listener, and the dialog stays open.
        row1.findViewById(R.id.IVIconRight).performClick();
        assertEquals(List.of("icon Import"), picked);
        assertTrue(dialog.isShowing());

        // A row click reports the row's tag and closes the dialog.
        list.performItemClick(row1, 1, 1);
        assertEquals(List.of("icon Import", "i"), picked);
        assertFalse(dialog.isShowing());
        // The pick moved the radio and flipped the toggle of that row.
        View bound = menu.getAdapter().getView(1, null, list);
        assertTrue(((CompoundButton) bound.findViewById(R.id.RadioButton)).isChecked());
        assertFalse(((CompoundButton) bound.findViewById(R.id.ToggleButton)).isChecked());
    }
}
