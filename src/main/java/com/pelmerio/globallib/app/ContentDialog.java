/*
 * Shows themed dialogs built from one shared layout, with static helpers for plain messages, typed
 * alerts and a one-line text prompt. The nested Builder collects a title, icon, message or custom
 * view and up to three labelled buttons. Its create() inflates the layout, hides every part left
 * unset and wires each button to its listener. The static helpers pass a button-set code to
 * build(), which turns each press into a RESULT_ code for the caller's OnClickListener. showPrompt
 * instead keeps its dialog open until the caller accepts the typed text.
 */
package com.pelmerio.globallib.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

public class ContentDialog extends Dialog {

    /**
     * Result codes passed to OnClickListener.onClick: OK 1, YES 2, NO -1 and CANCEL 0, so each
     * button a helper can show reports its own value.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_NO = -1;
    public static final int RESULT_YES = 2;
    public static final int RESULT_CANCEL = 0;
    /**
     * Button-set codes for build(). A value outside 1 to 4 adds no button, and create() then hides
     * the footer row as well.
     */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_YESNO = 2;
    public static final int BUTTON_YESNOCANCEL = 3;
    public static final int BUTTON_OKCANCEL = 4;

    /**
     * Uses the platform's default dialog theme; Builder.create() uses the two-argument constructor
     * with R.style.ContentDialog instead.
     */
    protected ContentDialog(Context context) {
        super(context);
    }

    public ContentDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Maps a button-set code to Builder buttons and wraps each press so the listener gets a
     * RESULT_ code instead of the platform button id. OK and Yes use the positive slot and No the
     * negative slot. Cancel takes the negative slot beside OK but the neutral slot beside Yes and
     * No. A null listener is allowed; presses then only close the dialog, because the Builder
     * keeps dismissOnClick on. An icon of 0 or less leaves the icon hidden.
     */
    private static ContentDialog build(final Context context, String title, int icon, String message,
                                       int buttonResult, final OnClickListener listener) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        // BUTTON_OK (1) gives a single OK button returning 1; BUTTON_OKCANCEL (4) adds Cancel
        // returning 0.
        if (buttonResult == BUTTON_OK || buttonResult == BUTTON_OKCANCEL) {
            builder.setPositiveButton(StringUtils.getString(context, "ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.onClick(RESULT_OK);
                            }
                        }
                    });
            if (buttonResult == BUTTON_OKCANCEL) {
                builder.setNegativeButton(StringUtils.getString(context, "cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) {
                                    listener.onClick(RESULT_CANCEL);
                                }
                            }
                        });
            }
        }
        // Example: BUTTON_YESNOCANCEL (3) shows Yes, No and Cancel, returning 2, -1 and 0;
        // BUTTON_YESNO (2) leaves out the neutral Cancel.
        if (buttonResult == BUTTON_YESNO || buttonResult == BUTTON_YESNOCANCEL) {
            builder.setPositiveButton(StringUtils.getString(context, "yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.onClick(RESULT_YES);
                            }
                        }
                    });
            builder.setNegativeButton(StringUtils.getString(context, "no"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.onClick(RESULT_NO);
                            }
                        }
                    });
            if (buttonResult == BUTTON_YESNOCANCEL) {
                builder.setNeutralButton(StringUtils.getString(context, "cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) {
                                    listener.onClick(RESULT_CANCEL);
                                }
                            }
                        });
            }
        }
        return builder.create();
    }

    /**
     * Passes icon 0, so create() hides the icon view.
     */
    public static void show(Context context, String title, String message,
                            int buttonResult, final OnClickListener listener) {
        ContentDialog alert = build(context, title, 0, message, buttonResult, listener);
        alert.show();
    }

    /**
     * One OK button and no listener, so pressing OK only closes the dialog.
     */
    public static void show(Context context, String title, String message) {
        show(context, title, message, BUTTON_OK, null);
    }

    /**
     * Same as show, but with the info icon. The short overload below fixes the set to BUTTON_OK
     * with no listener, and showWarning and showError follow the same pattern with their own
     * icons.
     */
    public static void showInformation(Context context, String title, String message,
                                       int buttonResult, final OnClickListener listener) {
        ContentDialog alert = build(context, title, R.drawable.icon_dg_info, message, buttonResult, listener);
        alert.show();
    }

    public static void showInformation(Context context, String title, String message) {
        showInformation(context, title, message, BUTTON_OK, null);
    }

    public static void showWarning(Context context, String title, String message,
                                   int buttonResult, final OnClickListener listener) {
        ContentDialog alert = build(context, title, R.drawable.icon_dg_warning, message, buttonResult, listener);
        alert.show();
    }

    public static void showWarning(Context context, String title, String message) {
        showWarning(context, title, message, BUTTON_OK, null);
    }

    public static void showError(Context context, String title, String message,
                                 int buttonResult, final OnClickListener listener) {
        ContentDialog alert = build(context, title, R.drawable.icon_dg_error, message, buttonResult, listener);
        alert.show();
    }

    public static void showError(Context context, String title, String message) {
        showError(context, title, message, BUTTON_OK, null);
    }

    /**
     * Has no short overload, so the caller always chooses the button set and listener.
     */
    public static void showQuestion(Context context, String title, String message,
                                    int buttonResult, final OnClickListener listener) {
        ContentDialog alert = build(context, title, R.drawable.icon_dg_question, message, buttonResult, listener);
        alert.show();
    }

    /**
     * Builds a titled dialog holding one text field, shows it, forces the soft keyboard open and
     * returns the field so the caller can adjust it. OK closes the dialog only when the trimmed
     * text is non-empty and onConfirm returns true; Cancel always closes it. Example: typing "
     * abc " passes "abc", and a false result keeps the prompt open for correction.
     */
    public static EditText showPrompt(final Context context, String title,
                                      String defaultValue, final OnPromptListener listener) {
        // May be null, so each use is guarded; the keyboard is then neither forced open nor
        // hidden.
        final InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        Builder builder = new Builder(context);
        builder.setTitle(title);
        // Must stay off: otherwise create() would dismiss after every press, and a value that
        // onConfirm rejects would still close the prompt.
        builder.setDismissOnClick(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in pixels, as LayoutParams takes them.
        layoutParams.setMargins(15, 15, 15, 10);
        layout.setLayoutParams(layoutParams);

        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (defaultValue != null) {
            editText.setText(defaultValue);
        }

        layout.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // No message is set, so create() puts this layout in the content area in place of the
        // message text.
        builder.setContentView(layout);

        builder.setPositiveButton(StringUtils.getString(context, "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    // Whitespace-only input trims to empty and is ignored, leaving the dialog
                    // open.
                    String value = editText.getText().toString().trim();
                    if (!value.equals("")) {
                        if (listener.onConfirm(value, editText)) {
                            if (imm != null) {
                                // The keyboard was forced open after show(), so it is hidden here
                                // before the dialog goes away.
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            }
        });

        builder.setNegativeButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        });

        Dialog alertDialog = builder.create();
        alertDialog.show();
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
            // the OK and Cancel handlers hide it before dismissing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        return editText;
    }

    public static EditText showPrompt(final Context context, String title, final OnPromptListener listener) {
        return showPrompt(context, title, null, listener);
    }

    /**
     * Receives the trimmed, non-empty text and the field; returning true closes the prompt, false
     * keeps it open.
     */
    public interface OnPromptListener {
        boolean onConfirm(String text, EditText editText);
    }

    public interface OnClickListener {
        void onClick(int result);
    }

    /**
     * Collects dialog settings; nothing is built until create(), and each create() call makes a
     * new ContentDialog from the current settings. A button appears only if its text was set, and
     * its listener may be null.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String title;
        private String btPositiveText;
        private DialogInterface.OnClickListener btPositiveOnClickListener;
        private String btNegativeText;
        private DialogInterface.OnClickListener btNegativeOnClickListener;
        private String btNeutralText;
        private DialogInterface.OnClickListener btNeutralOnClickListener;
        private int icon = 0;
        private View contentView;
        /**
         * Applied to the dialog in create(); when true, a back press can close the dialog without
         * any button listener running.
         */
        private boolean cancelable = true;
        /**
         * When true, each button closes the dialog after its listener runs. The click handlers
         * read this field when a button is pressed, so a later change also affects dialogs this
         * builder already created.
         */
        private boolean dismissOnClick = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource-id overloads resolve their text through the context right away, not in
         * create().
         */
        public Builder setMessage(int messageID) {
            message = context.getString(messageID);
            return this;
        }

        public Builder setTitle(int titleID) {
            title = context.getString(titleID);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int resID) {
            icon = resID;
            return this;
        }

        public boolean getCancelable() {
            return cancelable;
        }

        /**
         * Returns void, as setDismissOnClick does, so neither call can be chained.
         */
        public void setCancelable(boolean value) {
            cancelable = value;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public boolean getDismissOnClick() {
            return dismissOnClick;
        }

        public void setDismissOnClick(boolean value) {
            dismissOnClick = value;
        }

        /**
         * Calling a button setter again replaces both that button's label and its listener.
         */
        public Builder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
            btPositiveText = context.getString(id);
            btPositiveOnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            btPositiveText = text;
            btPositiveOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
            btNegativeText = context.getString(id);
            btNegativeOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            btNegativeText = text;
            btNegativeOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int id, DialogInterface.OnClickListener listener) {
            btNeutralText = context.getString(id);
            btNeutralOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            btNeutralText = text;
            btNeutralOnClickListener = listener;
            return this;
        }

        /**
         * Inflates the shared layout into a new themed dialog and hides whatever is unset: the
         * icon when it is 0 or less, the header when the title is null or empty, each button whose
         * text is null, and the footer when no button remains. Example: with only
         * setPositiveButton called, one button shows and the footer stays visible.
         */
        public ContentDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ContentDialog dialog = new ContentDialog(context, R.style.ContentDialog);
            dialog.setCancelable(cancelable);
            final View layout = inflater.inflate(R.layout.content_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The icon is set as the view's background rather than as an image source.
            if (icon > 0) {
                layout.findViewById(R.id.IVIcon).setBackgroundResource(icon);
            } else {
                layout.findViewById(R.id.IVIcon).setVisibility(View.GONE);
            }
            if (title == null || title.equals("")) {
                layout.findViewById(R.id.LLHeader).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.TVTitle)).setText(title);
            }

            boolean hasLeastOneButton = false;
            Button btPositive = layout.findViewById(R.id.BTPositive);
            if (btPositiveText != null) {
                hasLeastOneButton = true;
                btPositive.setText(btPositiveText);
                btPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The listener receives the dialog and the platform's BUTTON_POSITIVE id;
                        // the negative and neutral buttons below pass their own ids in the same
                        // way.
                        if (btPositiveOnClickListener != null) {
                            btPositiveOnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                btPositive.setVisibility(View.GONE);
            }
            Button btNegative = layout.findViewById(R.id.BTNegative);
            if (btNegativeText != null) {
                hasLeastOneButton = true;
                btNegative.setText(btNegativeText);
                btNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (btNegativeOnClickListener != null) {
                            btNegativeOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                btNegative.setVisibility(View.GONE);
            }
            Button btNeutral = layout.findViewById(R.id.BTNeutral);
            if (btNeutralText != null) {
                hasLeastOneButton = true;
                btNeutral.setText(btNeutralText);
                btNeutral.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (btNeutralOnClickListener != null) {
                            btNeutralOnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                btNeutral.setVisibility(View.GONE);
            }
            // Set when any of the three buttons stayed visible; with none, the whole footer row is
            // hidden.
            if (!hasLeastOneButton) {
                layout.findViewById(R.id.LLFooter).setVisibility(View.GONE);
            }
            // A message takes precedence over a custom view: when both are set, only the message
            // shows. With neither, the content area stays as inflated.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.TVMessage)).setText(message);
            } else if (contentView != null) {
                LinearLayout llContent = layout.findViewById(R.id.LLContent);
                // Clears whatever the layout placed in the content area before adding the caller's
                // view.
                llContent.removeAllViews();
                llContent.addView(contentView);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
