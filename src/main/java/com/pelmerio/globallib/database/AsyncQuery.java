package com.pelmerio.globallib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelmerio.globallib.app.PreloaderDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a raw query on a worker thread and delivers the rows on the main thread. As with any
 * AsyncTask, an instance can be executed only once.
 */
public class AsyncQuery extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

    public interface OnResultListener {
        void onResult(ArrayList<HashMap<String, String>> result);
    }

    private final Context context;
    private String sql;
    private String[] selectionArgs;
    private SQLiteDatabase db;
    private OnResultListener onResultListener;
    /**
     * Unboxed in onPreExecute() and onPostExecute(), so it must not be null.
     */
    private Boolean showPreloader = true;

    public AsyncQuery(Context context) {
        this.context = context;
    }

    public Boolean getShowPreloader() {
        return showPreloader;
    }

    public void setShowPreloader(Boolean value) {
        showPreloader = value;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public void setSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public String getSQL() {
        return sql;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
        // Each row becomes a map from column name to string, with NULL values as "".
        return SQLiteUtils.query(sql, db, selectionArgs);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the shared PreloaderDialog, so a second query replaces the first one's dialog, and
        // whichever query finishes first closes it.
        if (showPreloader) PreloaderDialog.show(context);
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> maps) {
        super.onPostExecute(maps);
        // The loading dialog is closed before the listener receives the rows.
        if (showPreloader) PreloaderDialog.destroy();
        if (onResultListener != null) onResultListener.onResult(maps);
    }

    /**
     * Executa uma consulta de fundo.
     *
     * @param sql               O SQL da consulta.
     * @param selectionArgs     Argumentos usados na condição da cláusula WHERE.
     * @param context           Usada para exibir o carregamento.
     * @param db                A base de dados SQLite.
     * @param onResultListener  Quando o resultado for recebido no listener, será usado o método OnResultListener#onResult(ArrayList).
     */
    public static void exec(String sql, String[] selectionArgs, Context context, SQLiteDatabase db, OnResultListener onResultListener) {
        AsyncQuery query = new AsyncQuery(context);
        query.setSQLiteDatabase(db);
        query.setSQL(sql);
        query.setSelectionArgs(selectionArgs);
        query.setOnResultListener(onResultListener);
        // showPreloader stays true here, so the context must be able to show a dialog.
        query.execute();
    }

    /**
     * Executa uma consulta de fundo.
     *
     * @param sql               O SQL da consulta.
     * @param context           Usada para exibir o carregamento.
     * @param db                A base de dados SQLite.
     * @param onResultListener  Quando o resultado for recebido no listener, será usado o método OnResultListener#onResult(ArrayList).
     */
    public static void exec(String sql, Context context, SQLiteDatabase db, OnResultListener onResultListener) {
        exec(sql, null, context, db, onResultListener);
    }
}
