package com.pelmerio.globallib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmerio.globallib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteUtils {

    // Separador de SQL para leitura de arquivo.
    private static String sqlDelimiter = ";";

    /**
     * Retorna o separador de SQL para leitura de arquivo. Padrão: ponto e vírgula (;).
     */
    public static String getSqlDelimiter() {
        return sqlDelimiter;
    }

    /**
     * Define o separador de SQL para leitura de arquivo. Padrão: ponto e vírgula (;).
     */
    public static void setSqlDelimiter(String sqlDelimiter) {
        SQLiteUtils.sqlDelimiter = sqlDelimiter;
    }

    /**
     * Verifica se a tabela existe.
     */
    public static boolean isTableExists(String table, SQLiteDatabase db) {
        boolean ret = false;
        // sqlite_master also lists indexes, views and triggers, and an index's tbl_name is its
        // table, so any of these can make this return true.
        Cursor c = db.rawQuery("select distinct tbl_name from sqlite_master where tbl_name = ?", new String[]{table});
        if (c != null) {
            if (c.getCount() > 0) {
                ret = true;
            }
            c.close();
        }
        return ret;
    }

    /**
     * Executa o conteúdo SQL de um arquivo. Returns -1 when the file cannot be read.
     */
    public static int executeSQLFromFile(Context context, SQLiteDatabase db, String file) {
        int queriesExecuted = 0;
        try {
            //Inicia a transação.
            db.beginTransaction();
            //Acessa o conteúdo do arquivo.
            InputStream is = context.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            //Pega o conteúdo SQL.
            String sql = new String(buffer, StandardCharsets.UTF_8);
            //Separa o conteúdo pelo separador de cada SQL.
            String[] queries = sql.split(sqlDelimiter);
            //Percorre os SQL.
            for (String query : queries) {
                // Empty pieces from consecutive delimiters are skipped and not counted; e.g.
                // "A;;B;" runs 2 statements.
                if (query.equals("")) continue;
                db.execSQL(query);
                queriesExecuted++;
            }
            // Only reached when every statement succeeded; otherwise endTransaction() rolls back.
            db.setTransactionSuccessful();
        } catch (IOException ex) {
            ex.printStackTrace();
            queriesExecuted = -1;
        } finally {
            db.endTransaction();
        }
        //Return.
        return queriesExecuted;
    }

    /**
     * Executa uma consulta no banco de dados e retorna o resultado.
     */
    public static ArrayList<HashMap<String, String>> query(String sql, SQLiteDatabase db, String[] selectionArgs) {
        ArrayList<HashMap<String, String>> ret = new ArrayList<>();
        Cursor c = db.rawQuery(sql, selectionArgs);
        int count = c.getColumnCount();
        while (c.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            for (int index = 0; index < count; index++) {
                // NULL is stored as "", so callers cannot tell NULL from an empty string. A
                // repeated column name overwrites the earlier value.
                map.put(c.getColumnName(index), !c.isNull(index) ? c.getString(index) : "");
            }
            ret.add(map);
        }
        c.close();
        return ret;
    }

    /**
     * Executa uma consulta no banco de dados e retorna o resultado.
     */
    public static ArrayList<HashMap<String, String>> query(String sql, SQLiteDatabase db) {
        return query(sql, db, null);
    }

    /**
     * Executa uma consulta com uma terminologia simples.
     */
    public static String selectSingle(SQLiteDatabase db, String table, String field, String[] clauses) {
        // Returns "" when no row matches, and reads only the first row.
        String result = "";
        String query = "select " + field + " from " + table + " ";
        if (clauses != null && clauses.length > 0) {
            // Clauses are inserted verbatim and joined with AND; no selection arguments are
            // passed.
            query += "where " + StringUtils.join(clauses, " and ");
        }
        // Executa a consulta
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex(field));
        }
        // Fecha o cursor
        c.close();
        //Return
        return result;
    }

    /**
     * Executa uma consulta com uma terminologia simples.
     */
    public static long count(SQLiteDatabase db, String table, String whereClause, String... whereArgs) {
        long ret = 0;
        // Executa a consulta.
        Cursor c = db.rawQuery("select count(*) from " + table + (whereClause != null && !whereClause.isEmpty() ? " where " + whereClause : ""), whereArgs);
        if (c.moveToFirst()) {
            ret = c.getLong(0);
        }
        // Fecha o cursor
        c.close();
        //Return
        return ret;
    }
}
