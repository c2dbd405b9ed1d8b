/*
 * Shows a list of menu items in a ContentDialog and reports the item the user taps. Setters store
 * the items, title and display options. create() builds a MenuAdapter and ListView from them, and
 * show() calls create() only if it has not yet run. A tap marks the row selected in the adapter
 * and, when a listener is set, passes the item on and closes the dialog.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.MenuAdapter.MenuItem;

import java.util.ArrayList;

public class MenuDialog {
    private final Context context;
    private MenuItem[] items = null;
    private String title;
    private OnItemClickListener onItemClickListener = null;
    private MenuAdapter adapter;
    private ContentDialog contentDialog = null;
    private boolean showRadioButton = false;
    private boolean created = false;
    private boolean showListDivider = true;

    public MenuDialog(Context context) {
        this.context = context;
    }

    public MenuItem[] getItems() {
        return items;
    }

    public void setItems(MenuItem[] items) {
        this.items = items;
    }

    public void setItems(ArrayList<MenuItem> items) {
        // Copies the list into a new array, so later changes to the list are not seen.
        this.items = items.toArray(new MenuItem[0]);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener value) {
        onItemClickListener = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShowRadioButton() {
        return showRadioButton;
    }

    public void setShowRadioButton(boolean value) {
        showRadioButton = value;
    }

    public boolean isShowListDivider() {
        return showListDivider;
    }

    public void setShowListDivider(boolean value) {
        showListDivider = value;
    }

    public MenuAdapter getAdapter() {
        return adapter;
    }

    /**
     * Each call builds a new adapter and dialog from the current settings and replaces the earlier
     * ones; settings changed after show() need another create() to take effect.
     */
    public MenuDialog create() {
        adapter = new MenuAdapter(context, R.layout.menu_dialog_list_item, R.id.TVText,
                R.id.TVDescription, items);
        ContentDialog.Builder builder = new ContentDialog.Builder(context);

        ListView listView = new ListView(context);
        // The toggle resource is always given to the adapter; the radio button resource only when
        // showRadioButton is on.
        adapter.setToggleButtonResID(R.id.ToggleButton);
        if (showRadioButton) {
            adapter.setRadioButtonResID(R.id.RadioButton);
        }
        if (!showListDivider) {
            listView.setDividerHeight(0);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.setSelectedPosition(position);
                // Without a listener, a tap only updates the selection and the dialog stays open.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapter.getItem(position), position, view);
                    contentDialog.dismiss();
                }
            }
        });

        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // No message is set, so ContentDialog puts the list in its content area; a null or empty
        // title hides the header.
        builder.setContentView(listView);
        builder.setTitle(title);
        contentDialog = builder.create();

        created = true;
        return this;
    }

    public void show() {
        if (!created) {
            create();
        }
        contentDialog.show();
    }

    /**
     * Requires create() or show() to have run first, since contentDialog is assigned only in
     * create().
     */
    public void dismiss() {
        contentDialog.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(MenuAdapter.MenuItem item, int position, View view);
    }
}
