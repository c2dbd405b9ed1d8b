/*
 * Fills a ListView through ListViewHelper from an in-memory SQLite table, and checks
 * CustomSimpleAdapter's per-row hook and removal. The helper makes one map per cursor row, keyed
 * by the from names, and lets a listener change that map before it is shown. A null column shows
 * as empty text. Default items go first or, with POSITION_END, last.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListViewHelperTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Target ids of the two text views in simple_list_item_2, used by both the helper and rows().
     */
    private final int[] to = {android.R.id.text1, android.R.id.text2};

    @Test
    public void fillsRowsFromSqlWithNullAsEmptyAndDefaultItems() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table fruit (name text, info text)");
        db.execSQL("insert into fruit values (?, ?), (?, ?)", new Object[]{"apple", null, "pear", "green"});
        // The database goes in through a static setter before the helper exists, not through the
        // helper's constructor.
        ListViewHelper.setDatabase(db);
        ListView listView = new ListView(activity);
        ListViewHelper helper = new ListViewHelper(listView, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, to);
        HashMap<String, String> all = new HashMap<>();
        all.put("name", "All");
        all.put("info", "*");
        helper.addDefaultItem(all);
        // The position comes from the cursor, 0 and 1 over the two fruit rows. The default item
        // gets no suffix, so the listener only sees database rows.
        helper.setOnAddItemListener((item, cursor, database) -> item.put("name", item.get("name") + " #" + cursor.getPosition()));

        // "x" is bound to the ? and matches no name, so both fruits stay.
        SearchableAdapter adapter = helper.loadFromDatabase("select name, info from fruit where name <> ? order by name", new String[]{"x"});
        assertEquals(adapter, listView.getAdapter());
        assertEquals(List.of("All|*", "apple #0|", "pear #1|green"), rows(adapter, listView));
        helper.defaultItemsPos = ListViewHelper.POSITION_END;
        assertEquals(List.of("apple #0|", "pear #1|green", "All|*"), rows(helper.loadFromDatabase("select * from fruit"), listView));
    }

    @Test
    public void customSimpleAdapterHookChangesRowsAndRemoves() {
        List<Map<String, String>> data = new ArrayList<>();
        for (String name : new String[]{"one", "two", "three"}) data.add(new HashMap<>(Map.of("name", name)));
        CustomSimpleAdapter adapter = new CustomSimpleAdapter(activity, data, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1});
        // The hook gets the row's current position, so "two" shows 1 here and 0 after remove(0).
        adapter.setOnGetView((position, view) -> {
            ((TextView) view).append(" (" + position + ")");
            return view;
        });
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        assertEquals("two (1)", ((TextView) adapter.getView(1, null, listView)).getText().toString());
        adapter.remove(0);
        // ListView only updates its count on a change notice, so remove and removeAll must send
        // one.
        assertEquals(2, listView.getCount());
        assertEquals("two (0)", ((TextView) adapter.getView(0, null, listView)).getText().toString());
        adapter.removeAll();
        assertEquals(0, listView.getCount());
    }

    private List<String> rows(SearchableAdapter adapter, ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            rows.add(((TextView) row.findViewById(to[0])).getText() + "|" + ((TextView) row.findViewById(to[1])).getText());
        }
        return rows;
    }
}
