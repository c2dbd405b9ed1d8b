/*
 * Array-backed adapter for menu rows. Each row shows a title and, depending on settings, a
 * description, a group divider, a radio button, a toggle button and an icon on the left or the
 * right. ArrayAdapter inflates each row and sets the title from MenuItem.toString. getView then
 * caches the row's sub-views in a ViewHolder stored in the view tag and applies the item's fields
 * and the adapter's selection and layout settings. Radio and toggle ids must be set before rows
 * are first built, because the holder looks each id up once per row view.
 */
package com.pelmerio.globallib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.pelmerio.globallib.R;

public class MenuAdapter extends ArrayAdapter<MenuAdapter.MenuItem> {

    public interface OnIconClickListener {
        void onIconClick(MenuItem item);
    }

    /**
     * Plain data for one row, read on every getView. group decides where dividers fall, checked
     * holds the toggle state, and tag is left to the caller.
     */
    public static class MenuItem {

        public int group = 0;
        public boolean showToggleButton = false;
        public boolean checked = false;
        public Object tag;
        public int icon;
        public String text;
        public String description;

        public MenuItem(String text, int icon, Object tag, String description) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
            this.description = description;
        }

        public MenuItem(String text, int icon, Object tag) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
        }

        public MenuItem(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        public MenuItem(String text) {
            this.text = text;
        }

        public MenuItem(String text, int icon, Object tag, int group) {
            this.text = text;
            this.icon = icon;
            this.tag = tag;
            this.group = group;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    /**
     * Not static, because it reads the adapter's id fields when it is built, and it reads them
     * only at that moment.
     */
    private class ViewHolder {

        public final View divider;
        public final RadioButton radioButton;
        public final ToggleButton toggleButton;
        public final ImageView iconLeft;
        public final ImageView iconRight;
        public final TextView title;
        public final TextView description;

        private ViewHolder(View view) {
            this.divider = view.findViewById(R.id.VDivider);
            this.radioButton = view.findViewById(radioButtonResID);
            this.toggleButton = view.findViewById(toggleButtonResID);
            this.title = view.findViewById(titleResID);
            this.description = view.findViewById(descriptionResID);
            this.iconLeft = view.findViewById(R.id.IVIconLeft);
            this.iconRight = view.findViewById(R.id.IVIconRight);
        }
    }

    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    private OnIconClickListener onIconClickListener;
    private final Context context;
    /**
     * The same array given to ArrayAdapter. getView indexes it directly by position.
     */
    private final MenuItem[] items;
    private final int titleResID;
    /**
     * A value of 0 means no radio button, because getView shows it only for a positive id. The
     * toggle id follows the same rule.
     */
    private int radioButtonResID;
    private int toggleButtonResID;
    private int descriptionResID;
    /**
     * When set, the radio buttons follow this list of positions instead of selectedPosition.
     */
    private int[] selectedPositions;
    private int selectedPosition = 0;
    private boolean singleLine = false;
    private int iconPosition = POSITION_LEFT;

    public MenuAdapter(Context context, int resource, int titleResID, int descriptionResID, MenuItem[] items) {
        super(context, resource, titleResID, items);
        this.context = context;
        this.titleResID = titleResID;
        this.descriptionResID = descriptionResID;
        this.items = items;
    }

    public MenuAdapter(Context context, int resource, int titleResID, MenuItem[] items) {
        super(context, resource, titleResID, items);
        this.context = context;
        this.titleResID = titleResID;
        this.items = items;
    }

    public OnIconClickListener getOnIconClickListener() {
        return onIconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        this.onIconClickListener = onIconClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Besides moving the radio selection, this flips the checked flag of the item at that
     * position, so calling it twice with the same position restores the toggle. An index outside
     * items throws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.items[selectedPosition].checked = !this.items[selectedPosition].checked;
        notifyDataSetChanged();
    }

    public int[] getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Passing null switches the radio buttons back to the single selectedPosition.
     */
    public void setSelectedPositions(int[] selectedPositions) {
        this.selectedPositions = selectedPositions;
        notifyDataSetChanged();
    }

    public int getRadioButtonResID() {
        return radioButtonResID;
    }

    /**
     * This takes effect only for row views built after the call, since ViewHolder looks the view
     * up once.
     */
    public void setRadioButtonResID(int radioButtonResID) {
        this.radioButtonResID = radioButtonResID;
    }

    public int getToggleButtonResID() {
        return toggleButtonResID;
    }

    public void setToggleButtonResID(int toggleButtonResID) {
        this.toggleButtonResID = toggleButtonResID;
    }

    public boolean getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean value) {
        this.singleLine = value;
        notifyDataSetChanged();
    }

    public int getIconPosition() {
        return iconPosition;
    }

    /**
     * Unlike the other view setters this does not notify, so rows already on screen keep their
     * icon side until they are bound again.
     */
    public void setIconPosition(int iconPosition) {
        this.iconPosition = iconPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        // Holder
        if (view.getTag() == null) view.setTag(new ViewHolder(view));
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Item
        final MenuItem item = items[position];

        // Divider
        if (position > 0 && item.group != items[position - 1].group)
            holder.divider.setVisibility(View.VISIBLE);
        else holder.divider.setVisibility(View.GONE);

        // Radio Button
        if (radioButtonResID > 0) {
            // Each row's radio button is set explicitly, because row views are reused.
            holder.radioButton.setVisibility(View.VISIBLE);
            // selectedPositions takes priority over selectedPosition when both are set. For
            // example, {1, 3} checks rows 1 and 3.
            if (selectedPositions != null) {
                holder.radioButton.setChecked(false);
                for (int selected : selectedPositions)
                    if (position == selected) {
                        holder.radioButton.setChecked(true);
                        break;
                    }
            } else holder.radioButton.setChecked(position == selectedPosition);
        }

        // Toggle Button
        if (toggleButtonResID > 0) {
            if (item.showToggleButton) {
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setChecked(item.checked);
            } else holder.toggleButton.setVisibility(View.GONE);
        }

        // Description
        if (holder.description != null) {
            // A missing or empty description hides the view, so the row shows only the title.
            if (item.description == null || item.description.equals("")) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setText(item.description);
                holder.description.setSingleLine(singleLine);
                // Single-line text is cut at the end, and multi-line text uses a middle ellipsis.
                holder.description.setEllipsize(singleLine ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
                holder.description.setVisibility(View.VISIBLE);
            }
        }

        // Title
        holder.title.setSingleLine(singleLine);
        holder.title.setEllipsize(singleLine ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);

        // Icon. Both sides start hidden: the icon position may have changed since a recycled row
        // was bound.
        holder.iconLeft.setVisibility(View.GONE);
        holder.iconRight.setVisibility(View.GONE);
        // An icon of 0 leaves both sides hidden.
        if (item.icon > 0) {
            ImageView iconView = null;
            switch (iconPosition) {
                case POSITION_LEFT:
                    iconView = holder.iconLeft;
                    break;
                case POSITION_RIGHT:
                    iconView = holder.iconRight;
                    break;
            }

            // Apply Icon
            if (iconView != null) {
                // The previous listener is removed first, so a recycled view does not call back
                // with another row's item.
                iconView.setOnClickListener(null);
                if (onIconClickListener != null)
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // item is the final local for this position, captured when the row was
                            // bound.
                            onIconClickListener.onIconClick(item);
                        }
                    });
                iconView.setImageDrawable(ContextCompat.getDrawable(context, item.icon));
                iconView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
