/*
 * Tests SQLiteUtils and AsyncQuery against an in-memory database. The first test runs an SQL file
 * from the app's assets, then checks query, selectSingle and count on inserted rows. The second
 * checks that AsyncQuery shows a preloader, returns its rows on the main looper and then closes
 * the preloader.
 */
package com.pelmerio.globallib.database;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SQLiteUtilsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * SQLiteDatabase.create(null) opens an in-memory database, new for each test instance.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Test
    public void sqlFileFromAssetsThenQueriesSelectSingleAndCount() {
        // A missing asset returns -1 and leaves no transaction open.
        assertEquals(-1, SQLiteUtils.executeSQLFromFile(activity, db, "missing.sql"));
        assertFalse(db.inTransaction());
        assertFalse(SQLiteUtils.isTableExists("anotacoes", db));
        // db_create.sql returns 1 and creates the anotacoes table.
        assertEquals(1, SQLiteUtils.executeSQLFromFile(activity, db, "db_create.sql"));
        assertFalse(db.inTransaction());
        assertTrue(SQLiteUtils.isTableExists("anotacoes", db));
        db.execSQL("insert into anotacoes (titulo, anotacao, color) values (?, ?, ?), (?, ?, ?)",
                new Object[]{"First", "one", "red", "Second", null, "red"});

        List<HashMap<String, String>> rows = SQLiteUtils.query(
                "select titulo, anotacao from anotacoes where color = ? order by titulo", db, new String[]{"red"});
        // Rows come back as column-to-string maps in query order, and a NULL column becomes an
        // empty string.
        assertEquals(List.of(Map.of("titulo", "First", "anotacao", "one"), Map.of("titulo", "Second", "anotacao", "")), rows);
        // Only Second matches both conditions: red, and a null anotacao.
        assertEquals("Second", SQLiteUtils.selectSingle(db, "anotacoes", "titulo", new String[]{"color = 'red'", "anotacao is null"}));
        // No matching row gives an empty string.
        assertEquals("", SQLiteUtils.selectSingle(db, "anotacoes", "titulo", new String[]{"color = 'blue'"}));
        // A null where clause counts every row; a clause with ? takes the trailing arguments.
        assertEquals(2, SQLiteUtils.count(db, "anotacoes", null));
        assertEquals(1, SQLiteUtils.count(db, "anotacoes", "titulo = ?", "First"));
    }

    @Test
    public void asyncQueryDeliversRowsOnMainThreadAndClosesPreloader() throws Exception {
        db.execSQL("create table t (v text)");
        db.execSQL("insert into t values ('a'), ('b')");
        List<Object> got = new ArrayList<>();
        // Only 'b' passes v > 'a'. The callback records the looper it runs on.
        AsyncQuery.exec("select v from t where v > ?", new String[]{"a"}, activity, db, result -> {
            got.add(Looper.myLooper());
            got.add(result);
        });
        // The preloader is already showing when exec returns.
        Dialog preloader = ShadowDialog.getLatestDialog();
        assertTrue(preloader.isShowing());
        // Pumps the main looper until the callback has run.
        MainLooper.idleUntil(() -> !got.isEmpty());
        assertSame(getMainLooper(), got.get(0));
        assertEquals(List.of(Map.of("v", "b")), got.get(1));
        assertFalse(preloader.isShowing());
    }
}
