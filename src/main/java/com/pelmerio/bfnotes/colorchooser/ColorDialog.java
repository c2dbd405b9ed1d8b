/*
 * Lets the user pick one color from a grid of swatches shown in a dialog and reports the pick
 * through a listener. Settings are given through the setters, then construct builds the swatch
 * rows and the dialog. show calls construct only on first use, so settings changed after that
 * apply only if construct is called again. Each swatch click unchecks every swatch, checks the
 * clicked one and stores its color in chosenColor. The positive button passes chosenColor to
 * onChoose, and the negative button calls onCancel instead.
 */
package com.pelmerio.bfnotes.colorchooser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmerio.globallib.app.ContentDialog;

import java.util.ArrayList;

public class ColorDialog {
    private final ArrayList<ColorButton> colorButtons = new ArrayList<>();
    private Context context;
    private int columnCount = 4;
    private Integer[] colorList = new Integer[]{
            Color.TRANSPARENT, 0xFFDF3434, 0xFFE17F36, 0xFF2B66B8, 0xFFC3A5E1, 0xFFEC6AB1, 0xFF00C66E, 0xFF8263AB
    };
    private String title = null;
    /**
     * Starts at 0, the value of Color.TRANSPARENT, so without setChosenColor the transparent
     * swatch is the one checked when the list contains it.
     */
    private int chosenColor;
    private OnChooseListener onChooseListener = null;
    private String positiveButtonText = "", negativeButtonText = "";
    private Boolean constructed = false;
    private ContentDialog contentDialog = null;

    public ColorDialog(Context context) {
        this.context = context;
    }

    /**
     * Uncheck all options.
     */
    public void uncheckAll() {
        // Walks only the buttons from the latest construct call, since construct clears the list
        // before adding new ones.
        for (ColorButton option : colorButtons) {
            option.setChecked(false);
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Must be nonzero: construct takes the item index modulo this value, and zero makes that throw
     * ArithmeticException.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public Integer[] getColorList() {
        return colorList;
    }

    public void setColorList(Integer[] colorList) {
        this.colorList = colorList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChosenColor() {
        return chosenColor;
    }

    public void setChosenColor(int chosenColor) {
        this.chosenColor = chosenColor;
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public interface OnChooseListener {
        void onChoose(int color);

        void onCancel();
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Construct the dialog.
     */
    public void construct() {
        // Clearing first keeps buttons from an earlier construct out of uncheckAll.
        colorButtons.clear();

        ContentDialog.Builder builder = new ContentDialog.Builder(context);
        LinearLayout.LayoutParams layoutParams;

        LinearLayout contentLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // These margins are in pixels, not dp.
        layoutParams.setMargins(0, 8, 0, 8);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = null;
        int i = 0;
        for (final int color : colorList) {
            final int colorItem = i++;
            // A new horizontal row starts at every multiple of columnCount; with the default 8
            // colors and 4 columns, rows begin at items 0 and 4, giving two rows of four.
            if (colorItem % columnCount == 0) {
                linearLayout = new LinearLayout(context);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                contentLayout.addView(linearLayout);
            }

            if (linearLayout == null) {
                break;
            }

            final ColorButton colorButton = new ColorButton(context);
            colorButton.setBackgroundColor(color);

            // Every swatch equal to chosenColor starts checked, so a color listed twice is checked
            // twice.
            if (chosenColor == color) {
                colorButton.setChecked(true);
            }

            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uncheckAll();
                    colorButton.setChecked(true);
                    // Reads the color back from the button, which holds the same value as color.
                    setChosenColor(colorButton.getBackgroundColor());
                }
            });

            linearLayout.addView(colorButton);
            colorButtons.add(colorButton);
        }

        builder.setContentView(contentLayout);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports chosenColor as last set by a click or by setChosenColor, even if no
                // swatch was clicked.
                if (onChooseListener != null)
                    onChooseListener.onChoose(chosenColor);
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onChooseListener != null)
                    onChooseListener.onCancel();
            }
        });
        builder.setTitle(title);

        contentDialog = builder.create();
        constructed = true;
    }

    /**
     * Show dialog.
     */
    public void show() {
        // Builds on first show only; later shows reuse the same dialog and its swatch states.
        if (!constructed)
            construct();

        contentDialog.show();
    }

    /**
     * Hide dialog.
     */
    public void hide() {
        // Before construct there is no dialog, so hiding does nothing.
        if (!constructed)
            return;

        contentDialog.hide();
    }
}
