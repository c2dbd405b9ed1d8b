package com.pelmerio.globallib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.pelmerio.globallib.app.SearchableListDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A spinner that opens a searchable list dialog instead of the standard dropdown.
 */
public class SearchableSpinner extends Spinner {
    private final SearchableListDialog dialog;

    /**
     * Observer that updates the dialog data according to the spinner data.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // DropdownAdapter overrides this to re-read the spinner adapter's items and drop any
            // active filter.
            dialog.getAdapter().notifyDataSetInvalidated();
        }
    };

    public SearchableSpinner(Context context) {
        this(context, null);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dialog = new SearchableListDialog(context);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are the spinner adapter's own maps, each tagged with "__position__" during
                // extraction.
                HashMap<String, String> item = (HashMap<String, String>) adapterView.getItemAtPosition(i);
                // The dialog index is a filtered position. The stored key maps it back to the
                // spinner adapter's position.
                int position = Integer.parseInt(item.get("__position__"));
                setSelection(position);
                // Defers the notification to the UI message queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns the dialog which displays the options list.
     */
    public SearchableListDialog getDialog() {
        return dialog;
    }

    /**
     * Sets the adapter of the spinner and wraps it into a searchable adapter used by the dialog.
     *
     * @param adapter The adapter to be set. It must return each item in the form of a
     *        {@link java.util.HashMap} of strings.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Each call builds a new wrapper, which writes "__position__" into the given adapter's
        // item maps.
        dialog.setAdapter(new DropdownAdapter(adapter));
        try {
            adapter.registerDataSetObserver(dataSetObserver);
        } catch (IllegalStateException e) {
            // Ignored if the observer is already registered.
        }
    }

    @Override
    public boolean performClick() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The base implementation is never called, so the standard dropdown never opens.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the dialog when detached from the window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * This adapter allows the original spinner adapter to display its data in a searchable list.
     */
    private static class DropdownAdapter extends SearchableAdapter {
        private final SpinnerAdapter adapter;

        private DropdownAdapter(SpinnerAdapter adapter) {
            super(extractAdapterData(adapter, new ArrayList<>()));
            this.adapter = adapter;
        }

        private static ArrayList<HashMap<String, String>> extractAdapterData(SpinnerAdapter adapter,
                                                                             ArrayList<HashMap<String, String>> data) {
            // Clearing is required because refreshes reuse originalData as the target list.
            data.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Items must be HashMap instances, or this cast throws.
                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(i);
                item.put("__position__", String.valueOf(i));
                data.add(item);
            }
            return data;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are drawn by the spinner adapter's drop-down view for the original position.
            int position = Integer.parseInt(filteredData.get(i).get("__position__"));
            return adapter.getDropDownView(position, view, viewGroup);
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Refills originalData in place, shows it unfiltered and tells the dialog's list.
            filteredData = extractAdapterData(adapter, originalData);
            notifyDataSetChanged();
        }
    }
}
