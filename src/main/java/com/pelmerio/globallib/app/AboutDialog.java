/*
 * Builds and shows an about dialog entirely in code. A padded RelativeLayout holds the launcher
 * icon pinned to the right, and a vertical column of text rows. The rows are the app name, the
 * package version, a separator, the developer heading, the developer name and a linkified site.
 * When extra text is passed, a second separator and that text follow.
 */
package com.pelmerio.globallib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

import java.util.Calendar;

public class AboutDialog {

    /**
     * Dark grey ARGB colour shared by the name, heading and developer-name rows; the version row
     * uses a lighter grey.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF323232;

    /**
     * Appends a full-width grey line one pixel high to the column, with 10-pixel top and bottom
     * margins in raw pixels, unlike the dp-based padding in show.
     */
    public static void createViewSeparator(LinearLayout parent) {
        View separator = new View(parent.getContext()) {
            {
                setBackgroundColor(0xFFC0C0C0);
            }
        };

        parent.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1) {
            {
                setMargins(0, 10, 0, 10);
            }
        });
    }

    public static void show(Context context) {
        // Passing null leaves out the trailing separator and free-text row.
        show(context, null);
    }

    public static void show(Context context, String text) {
        // Converts 10 dp to pixels for this screen, so a density of 2.0 gives 20 px, used for all
        // four paddings.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setPadding(margin, margin, margin, margin);

        ImageView imageIcon = new ImageView(context);
        // Looks up the launcher drawable by name in the host app's package; getIdentifier returns
        // 0 when no such drawable exists.
        imageIcon.setImageResource(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
        layout.addView(imageIcon, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {
            {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        });

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // One params object is shared by the column and by each text row, so changing it here
        // affects them all.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(params);
        // No rules are added, so the column starts at the top-left and spans the full width, under
        // the right-aligned icon.
        layout.addView(infoLayout);

        infoLayout.addView(new AppCompatTextView(context) {
            {
                setLayoutParams(params);
                setTextSize(20);
                setTextColor(DEFAULT_TEXT_COLOR);
                setTypeface(null, Typeface.BOLD);
                setText(StringUtils.getString(context, "app_name"));
            }
        });

        try {
            // If the app's own package lookup fails, only the version row is skipped, and the rest
            // of the dialog still builds.
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infoLayout.addView(new AppCompatTextView(context) {
                {
                    setLayoutParams(params);
                    setTextSize(16);
                    setTextColor(0xFF808080);
                    // The app_version string is used as a format pattern, so it needs a
                    // placeholder such as %s for the version name.
                    setText(String.format(StringUtils.getString(context, "app_version"), pInfo.versionName));
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createViewSeparator(infoLayout);

        infoLayout.addView(new AppCompatTextView(context) {
            {
                setLayoutParams(params);
                setTextSize(14);
                setTextColor(DEFAULT_TEXT_COLOR);
                setTypeface(null, Typeface.BOLD);
                setText(StringUtils.getString(context, "developed_by"));
            }
        });

        infoLayout.addView(new AppCompatTextView(context) {
            {
                setLayoutParams(params);
                setTextSize(14);
                setTextColor(DEFAULT_TEXT_COLOR);
                setText(context.getString(R.string.dev_name));
            }
        });

        infoLayout.addView(new AppCompatTextView(context) {
            {
                setLayoutParams(params);
                setTextSize(14);
                setLinkTextColor(0xFF4A6475);
                setHighlightColor(0);
                setAutoLinkMask(Linkify.WEB_URLS);
                setText("http://" + context.getString(R.string.dev_site));
            }
        });

        if (text != null) {
            createViewSeparator(infoLayout);

            infoLayout.addView(new AppCompatTextView(context) {
                {
                    setLayoutParams(params);
                    setTextSize(14);
                    // replaceAll treats the token as a regex; it has no special characters, so
                    // each occurrence becomes the current year.
                    setText(text.replaceAll("#CURRENT_YEAR#", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
                }
            });
        }

        Dialog dialog = new Dialog(context);
        // Must run before setContentView, because window features have to be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.content_dialog_background);
        dialog.setContentView(layout);
        dialog.show();
    }
}
