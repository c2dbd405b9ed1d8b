/*
 * Drives SearchableSpinner's search dialog and each filter type of SearchableAdapter's ItemFilter.
 * Filtering finishes later than the call that starts it, so each check waits on the main looper,
 * either for a list count or for the filter's completion listener. In the dialog, the filtered
 * list tracks the spinner's data, and an empty result shows the dialog's TextView. A pick maps
 * back to the row's position in the full data, and then the dialog closes.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchableAdapterTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void spinnerDialogFiltersAsYouTypeAndPickSelectsOriginalPosition() throws Exception {
        SearchableSpinner spinner = new SearchableSpinner(activity);
        activity.setContentView(spinner);
        ArrayList<HashMap<String, String>> fruits = rows("Banana", "Apple", "Blueberry", "Strawberry");
        SimpleAdapter fruitAdapter = new SimpleAdapter(activity, fruits,
                android.R.layout.simple_spinner_item, new String[]{"name"}, new int[]{android.R.id.text1});
        spinner.setAdapter(fruitAdapter);
        // The dialog matches queries against each row's "name" value.
        spinner.getDialog().setFieldMatch("name");
        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.ListView);
        MainLooper.idleUntil(() -> list.getCount() == 4);
        assertEquals(4, list.getCount());
        // The open list follows a change in the spinner's data.
        fruits.add(rows("Cherry").get(0));
        // The count is 5 straight after the change notice, with no wait.
        fruitAdapter.notifyDataSetChanged();
        assertEquals(5, list.getCount());

        EditText search = dialog.findViewById(R.id.EditText);
        search.setText("zzz");
        MainLooper.idleUntil(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.TextView).getVisibility());
        // Surrounding spaces and case are both ignored here: " BERRY " keeps Blueberry and
        // Strawberry.
        search.setText(" BERRY ");
        MainLooper.idleUntil(() -> list.getCount() == 2);
        assertEquals(List.of("Blueberry", "Strawberry"), names(list.getAdapter()));
        // Row 1 of the filtered list is Strawberry, which is index 3 in the spinner's data
        // (Banana, Apple, Blueberry, Strawberry, Cherry).
        list.performItemClick(null, 1, 1);
        assertEquals(3, spinner.getSelectedItemPosition());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachFilterTypeKeepsTheRightRows() throws Exception {
        SearchableAdapter adapter = new SearchableAdapter(activity,
                rows("Modern art", "party time", "Red car", "a red bike", "Cafe", "São Paulo"),
                android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
        // setFieldMatch returns the filter, so calls chain, as setFilterType does in filter().
        SearchableAdapter.ItemFilter filter = adapter.getFilter().setFieldMatch("name");
        assertEquals(List.of("Red car"), filter(adapter, SearchableAdapter.FT_STRING_EQUALS, "red CAR"));
        // CONTAINS finds "art" inside "party", while WHOLE_WORD needs it as a separate word.
        assertEquals(List.of("Modern art", "party time"), filter(adapter, SearchableAdapter.FT_STRING_CONTAINS, "art"));
        assertEquals(List.of("Modern art"), filter(adapter, SearchableAdapter.FT_WHOLE_WORD, "art"));
        // WHOLE_KEYWORDS keeps a row with any query word, so "a red bike" stays. PARTIAL_KEYWORDS
        // needs every keyword, so "re ca" keeps only "Red car", not "Cafe" or "a red bike".
        assertEquals(List.of("Red car", "a red bike"), filter(adapter, SearchableAdapter.FT_WHOLE_KEYWORDS, "red car"));
        assertEquals(List.of("Red car"), filter(adapter, SearchableAdapter.FT_PARTIAL_KEYWORDS, "re ca"));
        // Keyword queries and items both lose their accents.
        assertEquals(List.of("Cafe"), filter(adapter, SearchableAdapter.FT_PARTIAL_KEYWORDS, "café"));
        assertEquals(List.of("São Paulo"), filter(adapter, SearchableAdapter.FT_PARTIAL_KEYWORDS, "São"));
        assertEquals(List.of("São Paulo"), filter(adapter, SearchableAdapter.FT_WHOLE_KEYWORDS, "sao"));
        filter.setCaseSensitive(true);
        // Now case-sensitive, "red" no longer matches "Red car".
        assertEquals(List.of("a red bike"), filter(adapter, SearchableAdapter.FT_STRING_CONTAINS, "red"));
        // An unknown type, 9, keeps no rows even for an empty query.
        assertEquals(List.of(), filter(adapter, 9, ""));
    }

    /**
     * Sets the type, starts the filter and waits until its completion listener sets the flag, then
     * reads the adapter's current rows.
     */
    private static List<String> filter(SearchableAdapter adapter, int type, String query) throws Exception {
        boolean[] done = {false};
        // The one-element array lets the listener set a flag that the waiting lambda reads, since
        // captured locals must be effectively final.
        adapter.getFilter().setFilterType(type).filter(query, count -> done[0] = true);
        MainLooper.idleUntil(() -> done[0]);
        return names(adapter);
    }

    private static List<String> names(android.widget.Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((HashMap<?, ?>) adapter.getItem(i)).get("name").toString());
        return names;
    }

    private static ArrayList<HashMap<String, String>> rows(String... names) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String name : names) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", name);
            rows.add(row);
        }
        return rows;
    }
}
