/*
 * Writes a note row straight into the anotacoes table through SQLiteHelper, so tests can set
 * columns such as reminder time and category directly. Each call opens and closes its own database
 * handle.
 */
package com.pelmerio.bfnotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelmerio.bfnotes.database.SQLiteHelper;

/** Stores notes for the tests straight in the app's database. */
final class TestNotes {
    private TestNotes() {
    }

    /**
     * Returns the id that SQLiteDatabase.insert gives, which is -1 if the insert fails. A null
     * category is stored as SQL NULL.
     */
    static long insert(Context context, String title, String text, long datahora, long reminder, String color, String category) {
        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("titulo", title);
        cv.put("anotacao", text);
        cv.put("datahora", datahora);
        cv.put("datahora_lembrete", reminder);
        cv.put("color", color);
        cv.put("categoria", category);
        long id = db.insert("anotacoes", null, cv);
        db.close();
        return id;
    }
}
