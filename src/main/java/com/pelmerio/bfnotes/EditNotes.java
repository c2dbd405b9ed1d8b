/*
 * Screen for creating, editing, sharing and deleting one row of the anotacoes table, opened with
 * the intent extras editing_mode, anotacao_id, exec_delete and content. onCreate loads an existing
 * note into fields from which the date, colour and reminder views are drawn; the toolbar handlers
 * change those fields in memory only. onBTSaveClick writes them back as an insert or update,
 * replaces the note's reminder alarm through ReminderReceiver, and broadcasts to
 * BFNotesWidgetProvider so the widget returns to the newest note. Dictation runs through
 * SpeechTimer, and SpeechRecognizerListener appends the recognised text and restarts listening
 * after each result.
 */
package com.pelmerio.bfnotes;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmerio.bfnotes.database.SQLiteHelper;
import com.pelmerio.bfnotes.colorchooser.ColorButton;
import com.pelmerio.bfnotes.widget.LinedEditText;
import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.app.DateTimePicker;
import com.pelmerio.globallib.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditNotes extends AppCompatActivity {

    /**
     * Length in milliseconds of each listening countdown and also the progress bar maximum, so the
     * bar's value equals the milliseconds left.
     */
    public static final int PROGRESS_BAR_MAX = 5000;

    public static final int TEXT_COLOR_NORMAL = 0xFFFFFFFF;
    public static final int TEXT_COLOR_ERROR = 0xFFFF5555;

    /**
     * Palette for the tag popup, laid out four to a row. Choosing the zero entry stores an empty
     * string, meaning no colour.
     */
    private static final int[] colorList = new int[]{
            0x00000000,
            0xFFDF3434,
            0xFFE17F36,
            0xFF2B66B8,
            0xFFC3A5E1,
            0xFFEC6AB1,
            0xFF00C66E,
            0xFF8263AB,
    };

    private LinedEditText letNotepad;
    private TextView tvSpeechMsg;

    private ProgressBar pbSpeech;
    private SpeechTimer speechTimer;

    /**
     * Defaults to now for a new note and is replaced by the stored datahora when editing. It is
     * saved as epoch milliseconds.
     */
    private Date selectedDate = new Date();
    /**
     * Set by updateDateView and used as the suffix of the email subject.
     */
    private String formattedDate = "";
    /**
     * Either empty for no colour or a "#" hex string built in onBTTagClick, which changeImageColor
     * passes to Color.parseColor.
     */
    private String selectedColor = "";
    /**
     * Reminder time in epoch milliseconds, with 0 meaning none. The picker changes it, but it is
     * only stored and scheduled on save.
     */
    private long dateTimeReminder = 0;
    private String category = "";
    /**
     * Stays null for a new note until onBTSaveClick stores the inserted row id; execDelete checks
     * for that null.
     */
    private String noteID = null;
    private boolean editingMode = false;
    private final ReminderReceiver reminderReceiver = new ReminderReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_notes); //set the layout

        letNotepad = findViewById(R.id.LETNotepad);

        Intent intent = getIntent();
        /* verifica se esta no modo edicao */
        editingMode = intent.getBooleanExtra("editing_mode", false);
        // populateFields must run before updateDateView and changeImageColor below, so that those
        // views show the loaded note rather than the defaults.
        if (editingMode) {
            noteID = intent.getStringExtra("anotacao_id");

            TextView tvTitle = findViewById(R.id.BTBack);
            tvTitle.setText(getString(R.string.editar_anotacao));
            populateFields();

            // The widget's delete button arrives here, and the confirmation dialog appears over
            // the loaded note.
            if (intent.getBooleanExtra("exec_delete", false)) {
                execDelete();
            }
        }

        updateDateView();
        changeImageColor();

        tvSpeechMsg = findViewById(R.id.TVSpeechMsg);
        pbSpeech = findViewById(R.id.PBSpeech);
        pbSpeech.setMax(PROGRESS_BAR_MAX);

        // Optional starting text that replaces whatever populateFields loaded.
        String content = intent.getStringExtra("content");
        if (content != null) {
            letNotepad.setText(content);

        }

        // Created after tvSpeechMsg and pbSpeech are found, since the timer and its listener write
        // to them.
        speechTimer = new SpeechTimer();

        //get record permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asks for microphone access up front; the outcome is not checked here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any listening session and releases the recognizer whenever the screen leaves the
        // foreground. Reopening the panel calls init, which builds a new one.
        speechTimer.destroy();
    }

    /**
     * Writes selectedDate into TVTime and TVWeekday with capitalised abbreviations, and sets
     * formattedDate to the weekday, " - ", and the TVTime text.
     */
    public void updateDateView() {
        try {
            String month = (String) DateFormat.format("MMM", selectedDate);
            month = month.substring(0, 1).toUpperCase() + month.substring(1);
            CharSequence day = DateFormat.format("dd", selectedDate);
            CharSequence year = DateFormat.format("yyyy", selectedDate);

            TextView tvTime = findViewById(R.id.TVTime);
            String sDate = month + ". " + day + ", " + year;
            tvTime.setText(sDate);

            String weekday = (String) DateFormat.format("E", selectedDate);
            weekday = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);
            TextView tvWeekday = findViewById(R.id.TVWeekday);
            tvWeekday.setText(weekday);
            this.formattedDate = weekday + " - " + sDate;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void populateFields() {
        // Looks the note up by id with a bound argument. If no row matches, the defaults stay and
        // only the reminder button is refreshed.
        SQLiteDatabase db = SQLiteHelper.getDatabase(this);

        Cursor c = db.rawQuery("select * from anotacoes where anotacao_id = ?", new String[]{noteID});

        if (c.moveToFirst()) {
            selectedDate = new Date(Long.valueOf(c.getString(c.getColumnIndex("datahora"))));
            // A note stored without a colour holds null, which means no colour, as "" does.
            selectedColor = c.isNull(c.getColumnIndex("color")) ? "" : c.getString(c.getColumnIndex("color"));
            // A 0 here means no reminder, which updateReminderButton shows with the inactive icon.
            dateTimeReminder = c.getLong(c.getColumnIndex("datahora_lembrete"));
            category = c.getString(c.getColumnIndex("categoria"));

            String anotacao = c.getString(c.getColumnIndex("anotacao"));
            letNotepad.setText(anotacao);
        }

        c.close();

        db.close();
        updateReminderButton();
    }

    private void updateReminderButton() {
        ImageButton button = findViewById(R.id.BTReminder);
        if (dateTimeReminder > 0) {
            button.setImageResource(R.drawable.icon_reminder_active);
        } else {
            button.setImageResource(R.drawable.icon_reminder);
        }
    }

    /**
     * Tints the tag icon with the chosen colour, or removes the filter when no colour is selected.
     */
    public void changeImageColor() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.icon_tag);

        if (!selectedColor.isEmpty()) {
            int color = Color.parseColor(selectedColor);

            float rf = (color & 0xff0000) / 65535;
            float gf = (color & 0xff00) / 255;
            float bf = color & 0xff;

            // The matrix ignores the icon's own red, green and blue, outputs the fixed offsets rf,
            // gf and bf, and keeps only the source alpha, so the icon becomes a flat-coloured
            // silhouette.
            icon.setColorFilter(new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, rf,
                    0, 0, 0, 0, gf,
                    0, 0, 0, 0, bf,
                    0, 0, 0, 1, 0}));
        } else {
            icon.clearColorFilter();
        }

        ImageButton button = findViewById(R.id.BTColor);
        button.setImageDrawable(icon);
    }

    /**
     * A note that was never saved has no row, so the screen just closes. The dialog's OK confirms.
     */
    public void execDelete() {
        if (noteID == null) {
            finish();
            return;
        }
        // Coloca a caixa de dialogo em tela
        ContentDialog.showWarning(EditNotes.this, getString(R.string.atencao), getString(R.string.esta_anotacao_sera_excluida), ContentDialog.BUTTON_OKCANCEL, buttonID -> {
            // On OK, the reminder for this id is cancelled and the row deleted. The widget is then
            // sent back to the newest note before the screen closes.
            if (buttonID == ContentDialog.RESULT_OK) {
                // Cancelar lembrete
                reminderReceiver.setAlarm(this, noteID, ReminderReceiver.ACTION_CANCEL);
                SQLiteHelper sqLiteHelper = new SQLiteHelper(this);
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                database.delete("anotacoes", "anotacao_id = ?", new String[]{noteID});
                database.close();
                //callback do Widget
                notifyWidgetDataChanged();
                finish();
            }
        });
    }

    public void onBTTagClick(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindowView = layoutInflater.inflate(R.layout.note_tag_popup_window, null);

        LinearLayout llColors = popupWindowView.findViewById(R.id.LLColors);
        ArrayList<ColorButton> colorButtons = new ArrayList<>();
        LinearLayout linearLayout = null;

        int i = 0;

        // A new horizontal row starts at indexes 0 and 4, so the first pass always creates
        // linearLayout before it is used; the eight colours fill two rows.
        for (final int currentColor : colorList) {
            if (i++ % 4 == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                llColors.addView(linearLayout);
            }
            final ColorButton colorButton = new ColorButton(this);
            colorButton.setBackgroundColor(currentColor);

            // Integer.toHexString gives all eight digits for opaque colours: 0xFFDF3434 becomes
            // "#ffdf3434", which Color.parseColor later accepts.
            final String colorName = "#" + Integer.toHexString(currentColor);
            if (selectedColor.equals(colorName)) {
                colorButton.setChecked(true);
            }

            // The buttons act as a single choice. A click unchecks every button in the popup,
            // checks the clicked one and re-tints the tag icon.
            colorButton.setOnClickListener(v1 -> {
                for (ColorButton colorBtn : colorButtons) {
                    colorBtn.setChecked(false);
                }

                colorButton.setChecked(true);
                selectedColor = currentColor == 0 ? "" : colorName;
                changeImageColor();
            });

            linearLayout.addView(colorButton);
            colorButtons.add(colorButton);
        }

        final EditText etCategory = popupWindowView.findViewById(R.id.ETCategory);
        etCategory.setText(category);

        PopupWindow popupWindow = AppUtils.showPopupWindow(v, popupWindowView, 250, 220);
        // The category is read back only when the popup closes, trimmed of surrounding spaces.
        popupWindow.setOnDismissListener(() -> category = etCategory.getText().toString().trim());
    }

    public void onBTBackClick(View v) {
        finish();
    }

    /**
     * Shares the note text with a subject made of the app name and formattedDate. Any exception,
     * such as no app to handle the share, is ignored.
     */
    public void onBTEmailClick(View v) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, letNotepad.getTextAsString());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + formattedDate);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Changes dateTimeReminder only in memory; the alarm itself changes on save. The picker shows
     * the stored time and a remove button only when a reminder already exists.
     */
    public void onBTReminderClick(View v) {
        DateTimePicker dateTimePicker = new DateTimePicker(this);
        dateTimePicker.setTitle(getString(R.string.definir_lembrete));

        if (dateTimeReminder > 0) {
            dateTimePicker.setShowRemoveButton(true);
            dateTimePicker.setCurrentTime(dateTimeReminder);
            dateTimePicker.setTitle(getString(R.string.editar_lembrete));
        } else {
            dateTimePicker.setShowRemoveButton(false);
            dateTimePicker.setTitle(getString(R.string.definir_lembrete));
        }

        dateTimePicker.setDateTimePickerListener(new DateTimePicker.DateTimePickerListener() {
            @Override
            public void onConfirm(long dateTimeMillis) {
                dateTimeReminder = dateTimeMillis;
                updateReminderButton();
            }

            @Override
            public void onRemove() {
                dateTimeReminder = 0;
                updateReminderButton();
            }

            @Override
            public void onCancel() {
            }


        });
        dateTimePicker.show();
    }

    public void onBTDeleteClick(View v) {
        execDelete();
    }

    /**
     * Opens the dictation panel only if a recognition service exists, and each opening builds a
     * fresh recognizer through init.
     */
    public void onBTShowSpeechRecognizerClick(View v) {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            ContentDialog.showWarning(this, getString(R.string.atencao), getString(R.string.nenhum_servico_reconhecimento_fala));
            return;
        }
        findViewById(R.id.LLSpeechRecognizer).setVisibility(View.VISIBLE);
        speechTimer.init();
    }

    public void onBTCloseSpeechRecognizerClick(View v) {
        findViewById(R.id.LLSpeechRecognizer).setVisibility(View.GONE);
        speechTimer.destroy();
    }

    /**
     * Does nothing and leaves the screen open when the text is empty.
     */
    public void onBTSaveClick(View v) {
        String anotacao = letNotepad.getTextAsString();
        if (anotacao.isEmpty()) {
            return;
        }

        SQLiteDatabase db = SQLiteHelper.getDatabase(this);

        ContentValues cv = new ContentValues();
        // The title is the text with line breaks and runs of whitespace collapsed to single
        // spaces, then cut to 50 characters and trimmed: "Milk\n\n and  eggs" gives "Milk and
        // eggs". The full text is stored unchanged as anotacao.
        anotacao = anotacao.replaceAll("[\\r\\n]+", " ");
        anotacao = anotacao.replaceAll("\\s+", " ");
        String titulo = anotacao;
        if (titulo.length() > 50) {
            titulo = titulo.substring(0, 50).trim();
        }
        cv.put("titulo", titulo);
        cv.put("anotacao", letNotepad.getTextAsString());
        cv.put("datahora", selectedDate.getTime());
        cv.put("datahora_lembrete", dateTimeReminder);
        cv.put("color", selectedColor);
        cv.put("categoria", category);

        if (!editingMode) {
            // The new row id becomes noteID, so the reminder below is set for it.
            noteID = String.valueOf(db.insert("anotacoes", null, cv));
        } else {
            db.update("anotacoes", cv, "anotacao_id = ?", new String[]{noteID});
        }

        // After the write, the note's alarm is always cancelled and recreated only when
        // dateTimeReminder is positive. A changed time therefore replaces the old alarm, and a
        // removed reminder leaves none.
        db.close();

        // cancelar lembrete
        reminderReceiver.setAlarm(this, noteID, ReminderReceiver.ACTION_CANCEL);

        // criar um novo lembrete
        if (dateTimeReminder > 0) {
            reminderReceiver.setAlarm(this, noteID, ReminderReceiver.ACTION_CREATE);
        }
        // callback do Widget
        notifyWidgetDataChanged();
        finish();
    }

    /**
     * Holds at most one SpeechRecognizer plus a countdown that drains the progress bar. start
     * begins a session and cancel stops it; destroy also releases the recognizer, after which
     * start does nothing until init runs again.
     */
    private class SpeechTimer {

        private SpeechRecognizer speechRecognizer;

        /**
         * Ticks every 30 ms and writes the milliseconds left straight into the bar, which has the
         * same maximum.
         */
        private final CountDownTimer cdt = new CountDownTimer(PROGRESS_BAR_MAX, 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                pbSpeech.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {

            }
        };

        public void init() {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(EditNotes.this);
            speechRecognizer.setRecognitionListener(new SpeechRecognizerListener());
            start();
        }

        public void cancel() {
            try {
                if (speechRecognizer != null) {
                    speechRecognizer.cancel();
                }
            } catch (Exception ignored) {

            }

            cdt.cancel();
            pbSpeech.setProgress(0);
        }

        public void destroy() {
            try {
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                    speechRecognizer = null;
                }
            } catch (Exception ignored) {

            }

            cdt.cancel();
            pbSpeech.setProgress(0);
        }

        public CountDownTimer getCountDownTimer() {
            return cdt;
        }

        /**
         * Cancelling first stops any session already running and resets the bar. The countdown
         * itself begins only when onReadyForSpeech fires.
         */
        public void start() {
            if (speechRecognizer == null) return;

             cancel();

            tvSpeechMsg.setTextColor(TEXT_COLOR_NORMAL);
            tvSpeechMsg.setText(R.string.iniciando);

            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks for a single result, which is why the listener reads index 0.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            speechRecognizer.startListening(intent);
        }
    }

    private class SpeechRecognizerListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle bundle) {
            // Each ready signal starts the countdown, so every new listening session refills the
            // bar.
            speechTimer.getCountDownTimer().start();
            tvSpeechMsg.setText(R.string.fale_agora);
        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float v) {

        }

        @Override
        public void onBufferReceived(byte[] bytes) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int code) {
            // No-match and speech-timeout errors just start listening again without a message.
            // Every other error releases the recognizer and shows a red message, and the panel
            // stays idle until it is reopened.
            String errorMessage = null;

            switch (code) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorMessage = getString(R.string.erro_gravacao_audio);
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    errorMessage = getString(R.string.erro_conexao);
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    errorMessage = getString(R.string.conexao_expirou);
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorMessage = getString(R.string.permissoes_insuficientes);
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorMessage = getString(R.string.modo_offline_indisponivel);
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    speechTimer.start();
                    return;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    speechTimer.start();
                    return;
                default:
                    errorMessage = getString(R.string.erro_desconhecido);
                    break;
            }

            if (errorMessage != null) {
                speechTimer.destroy();
                tvSpeechMsg.setText(errorMessage);
                tvSpeechMsg.setTextColor(TEXT_COLOR_ERROR);
            }
        }

        @Override
        public void onResults(Bundle bundle) {

            ArrayList<String> recognition = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first candidate is used. Non-empty text is appended to the note and
            // listening resumes at once, so dictation goes on until the panel closes or an error
            // stops it.
            String result = recognition.get(0);
            if (result != null) {
                if (!result.isEmpty()) {
                    letNotepad.addText(result);
                }
            }
            //continua ouvindo
            speechTimer.start();
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            // Handled the same way as final results: the first candidate is appended and listening
            // restarts.
            ArrayList<String> recognition = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String result = recognition.get(0);

            if (result != null && !result.isEmpty()) {
                letNotepad.addText(result);
            }
            //continua ouvindo
            speechTimer.start();
        }

        @Override
        public void onEvent(int i, Bundle bundle) {

        }
    }

    /**
     * Explicit broadcast to the provider, which resets its position to the newest note and redraws
     * all widget instances.
     */
    private void notifyWidgetDataChanged() {
        try {
            Intent intent = new Intent(this, BFNotesWidgetProvider.class);
            intent.setAction(BFNotesWidgetProvider.ACTION_WIDGET_UPDATE_FROM_ACTIVITY);
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
