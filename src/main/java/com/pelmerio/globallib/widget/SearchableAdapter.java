package com.pelmerio.globallib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Adapter over a list of string maps. Rows show filteredData, a filtered view of originalData, and
 * the filter always reads originalData.
 */
public class SearchableAdapter extends BaseAdapter implements Filterable {
    public static final int FT_STRING_EQUALS = 1;
    public static final int FT_STRING_CONTAINS = 2;
    public static final int FT_WHOLE_WORD = 3;
    public static final int FT_WHOLE_KEYWORDS = 4;
    public static final int FT_PARTIAL_KEYWORDS = 5;

    private final LayoutInflater inflater;
    private final int layout;
    private final String[] from;
    private final int[] to;
    private final ItemFilter filter = new ItemFilter();
    private OnGetViewListener onGetViewListener = null;
    protected final ArrayList<HashMap<String, String>> originalData;
    protected ArrayList<HashMap<String, String>> filteredData;

    /**
     * Creates a new searchable adapter.
     *
     * @param context    The context where the adapter is running.
     * @param data       The list of custom items.
     * @param layout     The layout file reference that represents each item.
     * @param from       The list of keys used to map data to views.
     * @param to         The list of views IDs to map data to views.
     */
    public SearchableAdapter(Context context, ArrayList<HashMap<String, String>> data,
                             int layout, String[] from, int[] to) {
        // Both fields hold the same list until a filter publishes results, so remove() made before
        // any filtering also removes from originalData.
        this.filteredData = this.originalData = data;
        this.layout = layout;
        this.from = from;
        this.to = to;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Creates a new searchable adapter without a layout file.
     * The views are not built by this adapter; {@link #getData()} returns the current data.
     *
     * @param data List of custom items.
     */
    public SearchableAdapter(ArrayList<HashMap<String, String>> data) {
        this.filteredData = this.originalData = data;
        this.layout = 0;
        this.from = null;
        this.to = null;
        this.inflater = null;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public HashMap<String, String> getItem(int i) {
        return filteredData.get(i);
    }

    /**
     * Removes an item from the list.
     *
     * @param position The position of the item to be removed.
     */
    public void remove(int position) {
        // Removes from the currently shown list only. After a filter has published, the next
        // filtering pass rebuilds from originalData and the removed item comes back.
        filteredData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Sets the listener that will return the view of each item before displaying it.
     *
     * @param onGetViewListener  The listener to be set.
     */
    public void setOnGetView(OnGetViewListener onGetViewListener) {
        this.onGetViewListener = onGetViewListener;
    }

    /**
     * Returns the current data displayed by this adapter.
     */
    public ArrayList<HashMap<String, String>> getData() {
        return filteredData;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // If the adapter has not been initialized using a layout file, it will return the original view of the item.
        if (inflater == null) return view;

        HashMap<String, String> item = filteredData.get(i);
        // A recycled view carries the TextView array tagged when it was inflated, indexed like
        // from. The to array must have at least from.length IDs.
        if (view != null) {
            TextView[] views = (TextView[]) view.getTag();
            for (int j = 0; j < from.length; j++) {
                views[j].setText(item.get(from[j]));
            }
        } else {
            view = inflater.inflate(layout, null);
            TextView[] views = new TextView[from.length];
            for (int j = 0; j < from.length; j++) {
                views[j] = view.findViewById(to[j]);
                views[j].setText(item.get(from[j]));
            }
            view.setTag(views);
        }

        // Whatever the listener returns is the row that gets displayed.
        return onGetViewListener != null ? onGetViewListener.onGetView(i, view, item) : view;
    }

    @Override
    public ItemFilter getFilter() {
        return filter;
    }

    /**
     * The listener can modify the item's view before it is displayed.
     *
     * @see #setOnGetView(OnGetViewListener)
     */
    public interface OnGetViewListener {
        /**
         * Return the new view of the specified item. This method must return the view even if it has not been modified,
         * because the returned value is the view that will be displayed.
         *
         * @param position The item position being displayed.
         * @param view     The original view of the item.
         * @param item     The item map data.
         * @return The view to be displayed.
         */
        View onGetView(int position, View view, HashMap<String, String> item);
    }

    /**
     * A filter configured through chained setters. By default it does a case-insensitive substring
     * match.
     */
    public class ItemFilter extends Filter {
        private String fieldMatch = "";
        private boolean caseSensitive = false;
        private int filterType = FT_STRING_CONTAINS;

        /**
         * The query is trimmed before matching. Every item must hold a value under fieldMatch, or
         * the lowercase step during filtering throws.
         */
        public void filter(String filter, String fieldMatch) {
            this.fieldMatch = fieldMatch;
            super.filter(filter.trim());
        }

        public String getFieldMatch() {
            return fieldMatch;
        }

        public ItemFilter setFieldMatch(String fieldMatch) {
            this.fieldMatch = fieldMatch;
            return this;
        }

        public boolean getCaseSensitive() {
            return caseSensitive;
        }

        public ItemFilter setCaseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
            return this;
        }

        public int getFilterType() {
            return filterType;
        }

        public ItemFilter setFilterType(int filterType) {
            this.filterType = filterType;
            return this;
        }

        /**
         * NFD splits accented letters into a base letter plus combining marks, and the ASCII
         * filter drops the marks, so "é" becomes "e". Other non-ASCII characters are removed
         * entirely.
         */
        public String normalizeString(String str) {
            try {
                str = Normalizer.normalize(str, Normalizer.Form.NFD);
                return str.replaceAll("[^\\p{ASCII}]", "");
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lowercasing uses the default locale. In keyword modes the query and the item text are
            // both normalized, so an accented query finds the same accented item.
            String filterString = caseSensitive ? charSequence.toString() : charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            ArrayList<HashMap<String, String>> nlist = new ArrayList<>();
            String[] keywords = null;
            String strNormalized;
            // Splitting on single spaces means consecutive inner spaces produce empty keywords. An
            // empty keyword is contained in every string.
            if (filterType == FT_WHOLE_KEYWORDS || filterType == FT_PARTIAL_KEYWORDS) {
                strNormalized = normalizeString(filterString);
                keywords = strNormalized.split(" ");
            }

            for (int i = 0; i < originalData.size(); i++) {
                String item = originalData.get(i).get(fieldMatch);
                strNormalized = caseSensitive ? item : item.toLowerCase();
                if (keywords != null) strNormalized = normalizeString(strNormalized);

                // A filterType outside the FT_ constants matches nothing and publishes an empty
                // list.
                switch (this.filterType) {
                    case FT_STRING_EQUALS:
                        if (strNormalized.equals(filterString)) {
                            nlist.add(originalData.get(i));
                        }
                        break;
                    case FT_STRING_CONTAINS:
                        // An empty query is contained in every string, so it shows all items.
                        // Under FT_STRING_EQUALS it shows only empty ones.
                        if (strNormalized.contains(filterString)) {
                            nlist.add(originalData.get(i));
                        }
                        break;
                    case FT_WHOLE_WORD:
                        // The query is quoted so regex characters match literally. matches() must
                        // span the whole string, hence the leading and trailing ".*?". For
                        // example, "art" matches "modern art" but not "party".
                        if (strNormalized.matches(".*?\\b(" + Pattern.quote(filterString) + ")\\b.*?")) {
                            nlist.add(originalData.get(i));
                        }
                        break;
                    // Any keyword found as a whole word is enough. For example, "red car" matches
                    // "a red bike".
                    case FT_WHOLE_KEYWORDS:
                        int match = 0;
                        for (String keyword : keywords) {
                            if (strNormalized.matches(".*?\\b(" + Pattern.quote(keyword) + ")\\b.*?")) {
                                match++;
                            }
                        }
                        if (match > 0) {
                            nlist.add(originalData.get(i));
                        }
                        break;
                    // Every keyword must appear as a substring. For example, "re ca" matches "red
                    // car" but not "red bike".
                    case FT_PARTIAL_KEYWORDS:
                        boolean hasMatch = true;
                        for (String keyword : keywords) {
                            if (!strNormalized.contains(keyword)) {
                                hasMatch = false;
                                break;
                            }
                        }
                        if (hasMatch) {
                            nlist.add(originalData.get(i));
                        }
                        break;
                }
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Only filteredData is replaced; originalData stays intact for the next query.
            filteredData = (ArrayList<HashMap<String, String>>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
