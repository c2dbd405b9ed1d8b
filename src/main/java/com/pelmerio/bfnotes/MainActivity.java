/*
 * Shows the notes stored in the SQLite table anotacoes as a list, with a title search field and a
 * bar of category buttons. Tapping a note, or sharing plain text into the app, opens EditNotes.
 * Notes can be backed up to the Google Drive app data folder and restored from it. load runs on
 * every onStart and rebuilds the adapter and the category bar, and selectedCategory is the state
 * shared by the search field, the category buttons and updateCategoryButtons. Each Drive action
 * first goes through a sign-in launcher whose success builds googleDriveService, then runs its
 * network work on a one-thread executor and posts the outcome back with runOnUiThread.
 */
package com.pelmerio.bfnotes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.bfnotes.database.SQLiteHelper;
import com.pelmerio.bfnotes.widget.FilledArrow;
import com.pelmerio.globallib.app.AboutDialog;
import com.pelmerio.globallib.app.Callback;
import com.pelmerio.globallib.app.ContentDialog;
import com.pelmerio.globallib.app.MenuDialog;
import com.pelmerio.globallib.app.PreloaderDialog;
import com.pelmerio.globallib.util.AppUtils;
import com.pelmerio.globallib.widget.ListViewHelper;
import com.pelmerio.globallib.widget.MenuAdapter;
import com.pelmerio.globallib.widget.SearchableAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Binds listView to the row layout and columns; each load call takes a new adapter from it.
     */
    private ListViewHelper lvh;
    private ListView listView = null;
    /**
     * Null until a sign-in succeeds in handleSignInResult; every Drive method below is reached
     * only through that success callback or the dialogs it opens.
     */
    private Drive googleDriveService;
    /**
     * "" stands for All. The category buttons set it, typing in the search field clears it, and
     * updateCategoryButtons resets it when no button carries that value.
     */
    private String selectedCategory = "";

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // The completion listener is empty, so nothing here waits for ads to finish initializing.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // The same two keys are passed to AppUtils.startActivityForResult in onBTMenuClick to pick
        // the launcher.
        AppUtils.registerActivityResultLaunchers(this, "EXPORT_FILE_TO_DRIVE", "LIST_DRIVE_FILES");

        listView = findViewById(R.id.LVNotes);
        listView.setEmptyView(findViewById(R.id.TVEmptyListView));
        // The item map comes from the adapter, so anotacao_id arrives as a string and EditNotes
        // opens that note for editing.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            @SuppressWarnings("unchecked")
            Map<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);

            Intent intent = new Intent(view.getContext(), EditNotes.class);
            intent.putExtra("anotacao_id", item.get("anotacao_id"));
            intent.putExtra("editing_mode", true);

            startActivity(intent);
        });

        EditText etKeyword = findViewById(R.id.ETKeyword);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the category first makes updateCategoryButtons select All, so the title
                // search runs over every note rather than one category.
                selectedCategory = "";
                updateCategoryButtons();
                ((SearchableAdapter) listView.getAdapter()).getFilter().setFilterType(SearchableAdapter.FT_STRING_CONTAINS).setCaseSensitive(false).filter(s.toString(), "titulo");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The columns map by position to the view ids below; only titulo comes from the table, and
        // the other four are filled per item by the add-item listener.
        String[] columns = new String[]{"titulo", "day", "weekday", "month_year", "time"};
        // The helper reads from this static database, so it has to be set before
        // lvh.loadFromDatabase runs in load.
        ListViewHelper.setDatabase(SQLiteHelper.getDatabase(this));
        lvh = new ListViewHelper(listView, R.layout.note_frame_list_item, columns,
                new int[]{R.id.TVTitle, R.id.TVDay, R.id.TVWeekday, R.id.TVMonthYear, R.id.TVTime});
        lvh.setOnAddItemListener((item, cursor, database) -> {
            // datahora holds epoch milliseconds as a string. The weekday is the locale's short
            // name with its first letter upper-cased, so "seg" becomes "Seg".
            long datahora = Long.valueOf(item.get("datahora"));
            String weekday = (String) DateFormat.format("E", datahora);
            weekday = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);

            String month = (String) DateFormat.format("MMMM", datahora);
            month = month.substring(0, 1).toUpperCase() + month.substring(1);

            item.put("day", (String) DateFormat.format("dd", datahora));
            item.put("weekday", weekday);
            // This gives the full month name, capitalised the same way, followed by the four-digit
            // year.
            item.put("month_year", month + " " + DateFormat.format("yyyy", datahora));
            // HH is the 24-hour clock, so 14:05 shows as "14:05" and 02:05 as "02:05".
            item.put("time", (String) DateFormat.format("HH:mm", datahora));
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only an ACTION_SEND of text/plain opens a new note prefilled with the shared text; any
        // other intent just shows the list.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

                intent = new Intent(this, EditNotes.class);
                intent.putExtra("content", sharedText);

                startActivity(intent);
            }
        }
    }

    /**
     * A null result returns quietly with no toast. On success the credential asks for the same
     * drive.appdata scope as getGoogleSignInClient and the callback runs; on failure only a toast
     * appears and the callback never runs.
     */
    private void handleSignInResult(Intent data, Runnable callback) {
        if (data == null) return;

        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(account -> {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                            Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
                    credential.setSelectedAccount(account.getAccount());

                    googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                            .setApplicationName(getString(R.string.app_name))
                            .setRootUrl(System.getProperty("bfnotes.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                            .build();

                    if (callback != null) callback.run();
                })
                .addOnFailureListener(e -> Toast.makeText(this, R.string.nao_foi_possivel_fazer_login_no_google_drive, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading on every start makes notes added or edited in EditNotes show up on return.
        load();
    }

    /**
     * The preloader is shown on the UI thread. The upload runs on a worker thread, and the
     * preloader is closed and the result toast shown back on the UI thread.
     */
    private void exportFileToDrive() {
        PreloaderDialog.show(this);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Date currentDate = new Date();
            // The name is the short date and short time in the device locale. listDriveFiles later
            // shows it after the date label, and two exports in the same minute share a name but
            // keep separate Drive ids.
            String filename = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(currentDate) + ' ' + SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(currentDate);

            File file = new File()
                    .setParents(Collections.singletonList("appDataFolder"))
                    .setMimeType("text/plain")
                    .setName(filename)
                    .setStarred(true);

            // The whole notes table becomes one JSON array, read from the database on this worker
            // thread.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", buildJSONArray().toString());

            // A one-element array lets the lambda below read a value that the try block sets.
            final boolean[] insertSuccess = {false};

            try {
                // Success only means create returned a non-null file; an IOException leaves the
                // flag false and the failure toast is shown.
                insertSuccess[0] = googleDriveService.files().create(file, contentStream).execute() != null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                PreloaderDialog.destroy();

                if (insertSuccess[0]) {
                    Toast.makeText(this, R.string.anotacoes_exportadas_com_sucesso, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.nao_foi_possivel_exportar_anotacoes, Toast.LENGTH_SHORT).show();
                }
            });
        });
        // shutdown lets the queued task finish and then ends the thread, and each call makes its
        // own executor.
        executor.shutdown();
    }

    /**
     * Notes load newest first. Each row gets its colour arrow and reminder icon, then the category
     * bar is rebuilt from the current rows and the selected category is applied again.
     */
    @SuppressLint("SetTextI18n")
    public void load() {
        int categoryIndex, countIndex;

        SearchableAdapter adapter = lvh.loadFromDatabase("select * from anotacoes order by anotacao_id desc", null);
        // Runs for each row view. A reminder icon shows only for a positive datahora_lembrete,
        // since 0 or empty means no reminder.
        adapter.setOnGetView((position, view, item) -> {
            String colorStr = item.get("color");
            if (colorStr != null && !colorStr.equals("")) {
                ((FilledArrow) view.findViewById(R.id.FAColor)).setFillColor(Color.parseColor(colorStr));
            } else {
                // Rows are recycled, so a row without colour or reminder clears what it held.
                ((FilledArrow) view.findViewById(R.id.FAColor)).setFillColor(0);
            }
            String reminderDate = item.get("datahora_lembrete");
            if (reminderDate != null && !reminderDate.equals("") && Long.parseLong(reminderDate) > 0) {
                view.findViewById(R.id.IVReminder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.IVReminder).setVisibility(View.GONE);
            }

            return view;
        });

        SQLiteDatabase database = SQLiteHelper.getDatabase(this);
        // Returns one row per distinct category with its note count, sorted by name. ifnull makes
        // null and empty categories both count as "", so neither gets a button.
        Cursor cursor = database.rawQuery("select distinct categoria, (select count(*) from anotacoes where categoria = a.categoria) as num_anotacoes from anotacoes as a where ifnull(categoria, '') != '' order by categoria", null);

        LinearLayout llCategoryBar = findViewById(R.id.LLCategoryBar);
        llCategoryBar.removeAllViews();

        // With no categories the bar stays empty, with no All button, and no category filter is
        // applied.
        if (cursor.getCount() > 0) {
            View.OnClickListener onClick = view -> {
                // The All button has no tag, so clicking it sets "", which filterByCategory treats
                // as every note.
                selectedCategory = view.getTag() != null ? view.getTag().toString() : "";

                updateCategoryButtons();

                filterByCategory(adapter);
            };

            LayoutInflater layoutInflater = LayoutInflater.from(this);

            TextView btnAll = (TextView) layoutInflater.inflate(R.layout.category_button, llCategoryBar, false);
            // The All label uses the adapter's item count.
            btnAll.setText(getString(R.string.all) + " (" + adapter.getCount() + ")");
            btnAll.setOnClickListener(onClick);

            llCategoryBar.addView(btnAll);

            categoryIndex = cursor.getColumnIndex("categoria");
            countIndex = cursor.getColumnIndex("num_anotacoes");

            while (cursor.moveToNext()) {
                String category = cursor.getString(categoryIndex);

                if (category != null && !category.isEmpty()) {
                    TextView categoryButton = (TextView) layoutInflater.inflate(R.layout.category_button, llCategoryBar, false);
                    categoryButton.setTag(category);
                    // The label reads like "Work (3)", with the count taken from num_anotacoes.
                    categoryButton.setText(category + " (" + cursor.getString(countIndex) + ")");
                    categoryButton.setOnClickListener(onClick);

                    llCategoryBar.addView(categoryButton);
                }
            }

            // Selects the button matching selectedCategory, or falls back to All when that
            // category no longer has notes.
            updateCategoryButtons();

            // A category chosen before the editor opened is applied again to the freshly loaded
            // adapter.
            if (!selectedCategory.isEmpty()) {
                filterByCategory(adapter);
            }
        }

        cursor.close();
        database.close();
    }

    /**
     * A category lists exactly the notes its count counts (equal, case kept, as SQLite's "=");
     * "All" ("") lists every note.
     */
    private void filterByCategory(SearchableAdapter adapter) {
        // Contains is used for "" because every string contains "", while a named category needs
        // an exact match so that "Work" does not also list "Homework".
        adapter.getFilter().setFilterType(selectedCategory.isEmpty() ? SearchableAdapter.FT_STRING_CONTAINS : SearchableAdapter.FT_STRING_EQUALS).setCaseSensitive(true).filter(selectedCategory, "categoria");
    }

    /**
     * The scope requested here matches the one the credential uses in handleSignInResult.
     */
    private GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();

        return GoogleSignIn.getClient(this, googleSignInOptions);
    }

    public void onBTAddClick(View view) {
        startActivity(new Intent(this, EditNotes.class));
    }

    /**
     * Export checks this first, so with no notes no sign-in prompt appears.
     */
    @SuppressLint("Range")
    private boolean hasNotes() {
        boolean hasNotes = false;

        SQLiteDatabase database = SQLiteHelper.getDatabase(this);

        Cursor cursor = database.rawQuery("select count(*) from anotacoes", null);
        if (cursor.moveToFirst()) {
            hasNotes = cursor.getInt(0) > 0;
        }

        cursor.close();
        database.close();

        return hasNotes;
    }

    @SuppressLint("Range")
    private JSONArray buildJSONArray() {
        JSONArray jsonArray = new JSONArray();

        try {
            SQLiteDatabase database = SQLiteHelper.getDatabase(this);
            Cursor cursor = database.rawQuery("select * from anotacoes order by anotacao_id desc", null);

            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("titulo", cursor.getString(cursor.getColumnIndex("titulo")));
                json.put("datahora", cursor.getLong(cursor.getColumnIndex("datahora")));
                json.put("datahora_lembrete", cursor.getLong(cursor.getColumnIndex("datahora_lembrete")));
                json.put("color", cursor.getString(cursor.getColumnIndex("color")));
                json.put("anotacao", cursor.getString(cursor.getColumnIndex("anotacao")));
                json.put("categoria", cursor.getString(cursor.getColumnIndex("categoria")));

                jsonArray.put(json);
            }

            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Cancels the current alarms, swaps every row in one transaction, then creates alarms and
     * reloads the list whatever the outcome.
     */
    private void importJSONArray(JSONArray jsonArray) {
        ReminderReceiver reminderReceiver = new ReminderReceiver();
        // The replaced notes' alarms go before their rows do.
        reminderReceiver.setAllAlarms(this, ReminderReceiver.ACTION_CANCEL);
        SQLiteDatabase database = SQLiteHelper.getDatabase(this);
        database.beginTransaction();

        try {
            // An empty or null backup throws before the delete, so it never wipes the notes; the
            // rollback keeps them and a toast reports the failure.
            if (jsonArray == null || jsonArray.length() == 0) throw new Exception();

            database.execSQL("delete from anotacoes");

            JSONObject jsonData;
            ContentValues values;

            // The backup lists the newest note first; inserting from the end gives it the highest
            // id, so the list shows the notes in the order they were exported.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                jsonData = jsonArray.getJSONObject(i);
                values = new ContentValues();
                // A missing titulo, datahora, datahora_lembrete or anotacao key throws and rolls
                // back the whole import. anotacao_id is not read, so rows get new ids.
                values.put("titulo", jsonData.getString("titulo"));
                values.put("datahora", jsonData.getLong("datahora"));
                values.put("datahora_lembrete", jsonData.getLong("datahora_lembrete"));
                // A note without a colour is exported without the key (a null value drops it),
                // so a missing color imports as "", no colour.
                values.put("color", jsonData.optString("color"));
                values.put("anotacao", jsonData.getString("anotacao"));
                values.put("categoria", jsonData.optString("categoria"));

                database.insert("anotacoes", null, values);
            }

            // Reached only once every row is inserted; otherwise endTransaction rolls back, and
            // the delete is undone with it.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(this, R.string.nao_foi_possivel_importar_arquivo, Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on success and failure alike, so the alarms and the list always follow what the
            // database now holds.
            database.endTransaction();
            database.close();
            reminderReceiver.setAllAlarms(this, ReminderReceiver.ACTION_CREATE);

            load();
        }
    }

    /**
     * Runs the delete on a worker thread and reports to the callback on the UI thread: true only
     * when no IOException was thrown.
     */
    private void deleteDriveFile(String id, Callback<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final boolean[] deleteSuccess = {false};

            try {
                googleDriveService.files().delete(id).execute();
                deleteSuccess[0] = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> callback.call(deleteSuccess[0]));
        });
        executor.shutdown();
    }

    /**
     * Downloads the file body on a worker thread and hands it to the callback on the UI thread, or
     * hands null after an IOException.
     */
    private void getDriveFileContents(String id, Callback<String> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final String[] fileContent = {null};

            try (InputStream inputStream = googleDriveService.files().get(id).executeMediaAsInputStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator. The export comes from
                    // JSONArray.toString, which writes no raw line breaks, and a break between
                    // JSON tokens would only be whitespace anyway.
                    stringBuilder.append(line);
                }

                fileContent[0] = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> callback.call(fileContent[0]));
        });
        executor.shutdown();
    }

    /**
     * Lists the backups in appDataFolder as a menu. Picking one downloads, parses and, after a
     * confirmation, imports it; the icon beside each entry deletes that file after its own
     * confirmation.
     */
    private void listDriveFiles() {
        PreloaderDialog.show(this);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            FileList result = null;
            try {
                result = googleDriveService.files().list()
                        .setSpaces("appDataFolder")
                        .execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A failed request or an empty response only hides the preloader, with no message.
            if (result == null || result.isEmpty()) {
                runOnUiThread(PreloaderDialog::destroy);
                return;
            }

            ArrayList<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
            for (File file : result.getFiles()) {
                // The tag carries the Drive file id, which the import and delete handlers read
                // back.
                menuItems.add(new MenuAdapter.MenuItem(getString(R.string.date) + ": " + file.getName(), R.drawable.icon_delete2, file.getId()));
            }

            runOnUiThread(() -> {
                PreloaderDialog.destroy();

                // This toast covers a response that came back with no files in it.
                if (menuItems.isEmpty()) {
                    Toast.makeText(this, R.string.nenhum_arquivo_encontrado, Toast.LENGTH_SHORT).show();
                    return;
                }

                MenuDialog dialog = new MenuDialog(this);
                dialog.setItems(menuItems);
                dialog.setTitle(getString(R.string.selecione_arquivo));
                dialog.setOnItemClickListener((item, position, view) -> {
                    PreloaderDialog.show(this);

                    getDriveFileContents(item.tag.toString(), content -> {
                        PreloaderDialog.destroy();

                        // A null body means the download failed; the preloader is already gone, so
                        // the dialog just stays open.
                        if (content == null) return;

                        try {
                            JSONArray jsonArray = new JSONArray(content);

                            // The warning names how many notes the file holds, for example 12,
                            // before anything is replaced.
                            String warningMessage = String.format(getString(R.string.msg_import_notes_from_google_drive), jsonArray.length());

                            // Only OK goes ahead with the import.
                            ContentDialog.showWarning(this, getString(R.string.atencao), warningMessage, ContentDialog.BUTTON_OKCANCEL, which -> {
                                if (which == ContentDialog.RESULT_OK) {
                                    // The file list closes only on OK; after Cancel it stays open
                                    // so another file can be picked.
                                    dialog.dismiss();
                                    importJSONArray(jsonArray);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.nao_foi_possivel_importar_arquivo, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
                dialog.create();

                MenuAdapter adapter = dialog.getAdapter();
                adapter.setOnIconClickListener(item -> {
                    // The list closes before the confirmation, so a deleted file disappears from
                    // view only when the list is opened again.
                    dialog.dismiss();

                    // Only OK goes ahead with the deletion.
                    ContentDialog.showWarning(this, getString(R.string.atencao), getString(R.string.este_arquivo_sera_excluido), ContentDialog.BUTTON_OKCANCEL, which -> {
                        if (which == ContentDialog.RESULT_OK) {
                            PreloaderDialog.show(this);

                            deleteDriveFile(item.tag.toString(), success -> {
                                PreloaderDialog.destroy();

                                if (success) {
                                    Toast.makeText(this, R.string.arquivo_excluido_com_sucesso, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(this, R.string.nao_foi_possivel_excluir_o_arquivo, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                });
                adapter.setIconPosition(MenuAdapter.POSITION_RIGHT);

                dialog.show();
            });
        });
        executor.shutdown();
    }

    public void onBTMenuClick(View view) {
        // The switch below picks the action by position, so the order here must stay export,
        // import, about.
        MenuAdapter.MenuItem[] menuItems = new MenuAdapter.MenuItem[]{
                new MenuAdapter.MenuItem(getString(R.string.exportar_anotacoes), R.drawable.icon_export),
                new MenuAdapter.MenuItem(getString(R.string.importar_anotacoes), R.drawable.icon_import),
                new MenuAdapter.MenuItem(getString(R.string.sobre), R.drawable.icon_about),
        };

        GoogleSignInClient googleSignInClient = getGoogleSignInClient();

        MenuDialog dialog = new MenuDialog(this);
        dialog.setItems(menuItems);
        dialog.setTitle(getString(R.string.selecione_acao));
        dialog.setOnItemClickListener((item, position, view1) -> {
            switch (position) {
                case 0:
                    // Nothing to export means no sign-in prompt, just a toast.
                    if (!hasNotes()) {
                        Toast.makeText(this, R.string.nenhuma_anotacao, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A sign-in is started on every export and import, and the action runs only
                    // from its success callback.
                    AppUtils.startActivityForResult(this, "EXPORT_FILE_TO_DRIVE", googleSignInClient.getSignInIntent(), result -> {
                        handleSignInResult(result, this::exportFileToDrive);
                    });
                    break;
                case 1:
                    AppUtils.startActivityForResult(this, "LIST_DRIVE_FILES", googleSignInClient.getSignInIntent(), result -> {
                        handleSignInResult(result, this::listDriveFiles);
                    });
                    break;
                case 2:
                    AboutDialog.show(this);
                    break;
            }
        });
        dialog.show();
    }

    /**
     * Marks the child whose tag equals selectedCategory; All has no tag and so matches "". With
     * selectedCategory "Work" and a bar of All and Home, nothing matches, so the value resets to
     * "" and All is selected.
     */
    private void updateCategoryButtons() {
        LinearLayout llCategoryBar = findViewById(R.id.LLCategoryBar);

        boolean hasSelected = false;
        View childView;
        for (int i = 0; i < llCategoryBar.getChildCount(); i++) {
            childView = llCategoryBar.getChildAt(i);
            childView.setSelected(selectedCategory.equals(childView.getTag() != null ? childView.getTag().toString() : ""));

            if (childView.isSelected()) {
                hasSelected = true;
            }
        }

        if (!hasSelected) {
            selectedCategory = "";

            // The category bar is empty when no note has a category
            if (llCategoryBar.getChildCount() > 0) {
                llCategoryBar.getChildAt(0).setSelected(true);
            }
        }
    }
}
