/*
 * Shows the items of a SearchableAdapter in a ContentDialog, with a search field that filters the
 * adapter as the user types. The view is built once, on the first show(), which is when the hint,
 * icon and no-results ids are applied. Each later show() clears the search text and resets the
 * filter before displaying. A row click forwards to the caller's listener and then dismisses the
 * dialog.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.widget.SearchableAdapter;

public class SearchableListDialog {
    private final Context context;
    private SearchableAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ContentDialog dialog;
    private boolean created = false;
    private ListView listView;
    private EditText editText;
    private String fieldMatch = "";
    private int searchFieldHint;
    private int searchFieldIcon;
    private int noResultsText;

    public SearchableListDialog(Context context) {
        this.context = context;
    }

    public void setAdapter(SearchableAdapter adapter) {
        this.adapter = adapter;
        // Rebinds the list only once it exists; before that, create() attaches whatever adapter is
        // set at that time.
        if (created) listView.setAdapter(this.adapter);
    }

    public SearchableAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setFieldMatch(String value) {
        fieldMatch = value;
    }

    public void setSearchFieldHint(int value) {
        searchFieldHint = value;
    }

    public void setSearchFieldIcon(int value) {
        searchFieldIcon = value;
    }

    public void setNoResultsText(int value) {
        noResultsText = value;
    }

    public boolean isShowing() {
        // Checks created first because dialog stays null until the first show().
        return created && dialog.isShowing();
    }

    private void create() {
        final ContentDialog.Builder builder = new ContentDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.searchable_list_dialog, null);
        listView = view.findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before the dialog is dismissed, with the same
                // position and id.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                // Fecha a janela.
                SearchableListDialog.this.dismiss();
            }
        });
        editText = view.findViewById(R.id.EditText);
        // The hint, icon and no-results values are resource ids read here; an id of 0 (not set)
        // leaves that one out.
        if (searchFieldHint != 0) editText.setHint(searchFieldHint);
        // Applied without a guard because this Android method treats an id of 0 as no drawable.
        editText.setCompoundDrawablesWithIntrinsicBounds(searchFieldIcon, 0, 0, 0);
        TextView textView = view.findViewById(R.id.TextView);
        if (noResultsText != 0) textView.setText(noResultsText);
        // The no-results text appears whenever the adapter reports no items, such as when a filter
        // matches nothing.
        listView.setEmptyView(textView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every text change; adapter and fieldMatch are read at call time,
                // so later setAdapter or setFieldMatch calls take effect.
                adapter.getFilter().setFilterType(SearchableAdapter.FT_PARTIAL_KEYWORDS)
                        .filter(s.toString(), fieldMatch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        builder.setContentView(view);
        dialog = builder.create();
        created = true;
    }

    public void show() {
        if (!created) create();
        // Limpa o filtro.
        editText.setText("");
        // Also re-runs the filter with an empty query so the list opens unfiltered, whatever was
        // typed the previous time.
        adapter.getFilter().setFilterType(SearchableAdapter.FT_PARTIAL_KEYWORDS).filter("", fieldMatch);
        // Exibe a janela.
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show(), since dialog is still null.
        if (!created) return;
        dialog.dismiss();
    }
}
