/*
 * Runs PhoneUtils against one fake ContentProvider class that answers for both the SIM phonebook
 * and the contacts authority, telling them apart by URI path. SIM contacts come back trimmed and
 * ordered by name, or null when no provider is registered. Phone contacts reach a callback. Rows
 * flagged as having no number and null numbers are left out, and a name that repeats once trimmed
 * keeps a single row.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.pelmerio.bfnotes.MainActivity;

import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {
    /** The SIM phonebook and the contacts provider of a phone, with fixed rows. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Picks rows by path: "/adn" gives the SIM rows, "/contacts" the contact rows, and any
         * other path the phone rows whose contact id equals args[0]. Phone queries must therefore
         * pass the contact id as the first selection argument.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c;
            if (uri.getPath().equals("/adn")) {
                c = new MatrixCursor(new String[]{"_id", "name", "number"});
                // The padded name, which also sorts after Amy, tests both trimming and ordering.
                c.addRow(new Object[]{1, " Zed ", "123"});
                c.addRow(new Object[]{2, "Amy", "555"});
            } else if (uri.getPath().equals("/contacts")) {
                c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{1, "Bob", 1});
                c.addRow(new Object[]{2, "amy", 1});
                // Ids 1, 3 and 5 all read Bob once trimmed, and id 4 has its has-phone flag at 0.
                c.addRow(new Object[]{3, " Bob ", 1});
                c.addRow(new Object[]{4, "Nophone", 0});
                c.addRow(new Object[]{5, "Bob", 1});
            } else {
                c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
                // Contact 2 has one null number and contact 3 has two numbers, in this row order.
                String[][] phones = {{"1", "(12) 345"}, {"2", "555 1234"}, {"2", null}, {"3", "+12 345-678"},
                        {"3", "999"}, {"4", "777"}, {"5", "111"}};
                for (String[] p : phones) if (p[0].equals(args[0])) c.addRow(p);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsSimAndPhoneContactsSortedAndFiltered() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No SIM phonebook: the null cursor gives null.
        assertNull(PhoneUtils.getSIMContacts(activity));

        // Registered only after the null check, so that check sees no SIM provider.
        Robolectric.buildContentProvider(PhoneBook.class).create("icc");
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");

        ArrayList<HashMap<String, String>> sim = PhoneUtils.getSIMContacts(activity);
        assertEquals(2, sim.size());
        assertEquals("Amy", sim.get(0).get("name"));
        assertEquals("555", sim.get(0).get("phone"));
        assertEquals("Zed", sim.get(1).get("name"));

        List<List<PhoneUtils.ContactInfo>> got = new ArrayList<>();
        PhoneUtils.readContacts(activity, got::add);
        // The list may arrive after readContacts returns, so the test waits until the callback has
        // run.
        MainLooper.idleUntil(() -> !got.isEmpty());
        List<PhoneUtils.ContactInfo> contacts = got.get(0);
        assertEquals(2, contacts.size());
        assertEquals("Bob", contacts.get(0).name);
        // Of the three Bob rows only id 3 is kept, and its two numbers stay in row order.
        assertEquals("3", contacts.get(0).id);
        assertEquals(Arrays.asList("+12 345-678", "999"), contacts.get(0).phones);
        assertEquals("amy", contacts.get(1).name);
        assertEquals(Arrays.asList("555 1234"), contacts.get(1).phones);
    }
}
