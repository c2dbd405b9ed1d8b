/*
 * SimpleAdapter that keeps a reference to its backing list, so rows can be removed or cleared in
 * place. A listener can adjust or replace each row view after the standard binding. The removal
 * methods change the list the adapter binds and then notify observers, so the list passed in must
 * be mutable.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class CustomSimpleAdapter extends SimpleAdapter {

    public interface OnGetViewListener {
        View onGetView(int position, View view);
    }

    /**
     * When this is null, getView returns the bound view unchanged.
     */
    private OnGetViewListener onGetViewListener = null;
    private List<? extends Map<String, ?>> data;

    public CustomSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The list is stored as given, so the caller and the adapter work on the same list.
        this.data = data;
    }

    // Listeners ------------------------------------------------------------------------------------------------------------------------------
    public void setOnGetView(OnGetViewListener onGetViewListener) {
        this.onGetViewListener = onGetViewListener;
    }

    // Public Methods -------------------------------------------------------------------------------------------------------------------------
    public List<? extends Map<String, ?>> getData() {
        return data;
    }

    /**
     * position is a list index, and the list throws when it is out of range.
     */
    public void remove(int position) {
        data.remove(position);

        notifyDataSetChanged();
    }

    public void removeAll() {
        data.clear();

        notifyDataSetChanged();
    }

    // Override Methods -----------------------------------------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        // The listener's return value becomes the row, so it may replace the view it was given.
        return onGetViewListener != null ? onGetViewListener.onGetView(position, view) : view;
    }
}
