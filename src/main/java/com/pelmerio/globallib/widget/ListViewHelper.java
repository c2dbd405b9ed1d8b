/*
 * Runs a SQL query against one database shared by every instance and turns each result row into a
 * map from column name to string. It adds optional fixed rows and binds the result to a ListView
 * through a SearchableAdapter. setDatabase must be called before loadFromDatabase. The layout,
 * from and to settings are read at load time, so changes to them apply from the next load.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewHelper {

    public interface OnAddItemListener {
        void onBeforeAddItem(HashMap<String, String> item, Cursor cursor, SQLiteDatabase db);
    }

    /**
     * These constants place default items before or after the query rows, and any other value of
     * defaultItemsPos leaves them out.
     */
    public static final int POSITION_START = 1;
    public static final int POSITION_END = 2;
    public int defaultItemsPos = POSITION_START;
    /**
     * Fixed rows added on every load. The same map objects go into every list that is built.
     */
    private final ArrayList<HashMap<String, String>> defaultItems = new ArrayList<>();
    /**
     * Static, so one database serves every helper.
     */
    private static SQLiteDatabase db;
    private ListView listView;
    private String[] from;
    private int[] to;
    private int layout;
    private OnAddItemListener onAddItemListener = null;

    public ListViewHelper(ListView listView, int layout, String[] from, int[] to) {
        this.listView = listView;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    public static void setDatabase(SQLiteDatabase db) {
        ListViewHelper.db = db;
    }

    public void clearDefaultItems() {
        defaultItems.clear();
    }

    public void addDefaultItem(HashMap<String, String> defaultItem) {
        defaultItems.add(defaultItem);
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public OnAddItemListener getOnAddItemListener() {
        return onAddItemListener;
    }

    public void setOnAddItemListener(OnAddItemListener onAddItemListener) {
        this.onAddItemListener = onAddItemListener;
    }

    public SearchableAdapter loadFromDatabase(String sql) {
        return loadFromDatabase(sql, null);
    }

    public String[] getFrom() {
        return from;
    }

    public void setFrom(String[] from) {
        this.from = from;
    }

    public int[] getTo() {
        return to;
    }

    public void setTo(int[] to) {
        this.to = to;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * Each call builds a new list and a new adapter and replaces the ListView's adapter.
     */
    public SearchableAdapter loadFromDatabase(String sql, String[] selectionArgs) {
        SearchableAdapter adapter;
        final ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Context context = listView.getContext();

        // Load
        Cursor c = db.rawQuery(sql, selectionArgs);
        int total = c.getColumnCount();
        while (c.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            // SQL NULL becomes an empty string, so every column key is present in every map.
            // Columns that share a name collapse into one key, and the later column wins.
            for (int i = 0; i < total; i++) item.put(c.getColumnName(i), !c.isNull(i) ? c.getString(i) : "");
            // The listener sees the map before it is added and may change it. The cursor is still
            // on this row, and the database is passed in for further queries.
            if (onAddItemListener != null) onAddItemListener.onBeforeAddItem(item, c, db);
            list.add(item);
        }
        c.close();

        // Add Default Items
        if (defaultItems.size() > 0) switch (defaultItemsPos) {
            case POSITION_START:
                list.addAll(0, defaultItems);
                break;
            case POSITION_END:
                list.addAll(defaultItems);
                break;
        }

        // Bind Data
        adapter = new SearchableAdapter(context, list, layout, from, to);
        listView.setAdapter(adapter);

        return adapter;
    }
}
