/*
 * Shows a progress dialog built lazily on a ContentDialog. It uses either an indeterminate layout
 * with the title inside it, or a layout with counter, percent text and progress bar under a dialog
 * title. Mode, title and cancel button are read only when create() first runs from show() or
 * setProgress(), so they must be set before that. A static instance backs show(Context), which
 * replaces any earlier shared loading dialog, and destroy(), which closes and clears it.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

public class PreloaderDialog {
    private final Context context;
    private ContentDialog dialog = null;
    private boolean indeterminate = false;
    /**
     * Guards create() so the views are inflated once; settings changed afterwards do not rebuild
     * the dialog.
     */
    private boolean created = false;
    private String title = "";
    private TextView tvCounter;
    private TextView tvPercent;
    private ProgressBar progressBar;
    private OnCancelListener onCancelListener;
    private boolean showCancelButton = false;
    private static PreloaderDialog preloaderDialog;

    public interface OnCancelListener {
        void onCancel(ContentDialog dialog);
    }

    public PreloaderDialog(Context context) {
        this.context = context;
    }

    private void create() {
        final ContentDialog.Builder builder = new ContentDialog.Builder(context);
        // Made non-cancelable, so closing is left to close(), destroy() or the optional cancel
        // button.
        builder.setCancelable(false);
        if (showCancelButton) {
            builder.setPositiveButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses before notifying, so the listener receives the already-closed
                    // ContentDialog.
                    close();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(PreloaderDialog.this.dialog);
                    }
                }
            });
        }
        View view;
        // Only the determinate branch looks up tvCounter, tvPercent and progressBar; they stay
        // null in indeterminate mode.
        if (indeterminate) {
            view = LayoutInflater.from(context).inflate(R.layout.preloader_dialog_indeterminate, null);
            TextView tvTitle = view.findViewById(R.id.TVTitle);
            tvTitle.setText(title);
        } else {
            builder.setTitle(title);
            view = LayoutInflater.from(context).inflate(R.layout.preloader_dialog, null);
            tvCounter = view.findViewById(R.id.TVCounter);
            tvPercent = view.findViewById(R.id.TVPercent);
            progressBar = view.findViewById(R.id.ProgressBar);
        }
        builder.setContentView(view);
        dialog = builder.create();
        created = true;
    }

    public void setCounter(String value) {
        // Does not call create(), so in determinate mode show() or setProgress() must have run
        // first for tvCounter to exist.
        if (indeterminate) return;
        tvCounter.setText(value);
    }

    public void setProgress(long progress, long max) {
        if (!created)
            create();
        if (indeterminate) return;
        // Float division avoids long truncation: progress 30, max 120 gives 0.25 * 100 = 25%. With
        // max 0 the cast turns Infinity into Integer.MAX_VALUE and NaN into 0.
        int percent = (int) ((progress / (float) max) * 100);
        tvPercent.setText(percent + "%");
        progressBar.setProgress(percent);
    }

    public boolean getIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean value) {
        indeterminate = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void show() {
        if (!created)
            create();
        dialog.show();
    }

    public void close() {
        try {
            // Skips a dialog that was never built or is already hidden; any exception from dismiss
            // is printed and swallowed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public boolean getShowCancelButton() {
        return showCancelButton;
    }

    public void setShowCancelButton(boolean value) {
        showCancelButton = value;
    }

    public static PreloaderDialog show(Context context) {
        // Closes the previous shared dialog first so only the newest one is tracked.
        destroy();
        preloaderDialog = new PreloaderDialog(context);
        preloaderDialog.setIndeterminate(true);
        preloaderDialog.setTitle(StringUtils.getString(context, "loading"));
        preloaderDialog.show();
        return preloaderDialog;
    }

    public static void destroy() {
        if (preloaderDialog != null) {
            preloaderDialog.close();
            preloaderDialog = null;
        }
    }
}
