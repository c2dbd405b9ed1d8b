/*
 * Reads contacts from the SIM provider synchronously, and from the device contacts provider on a
 * background AsyncTask. readContacts() starts a ReadContactsTask, which keeps contacts that have
 * at least one phone number, removes duplicates by name and sorts them. It then hands the list to
 * a ContactListCallback on the main thread.
 */
package com.pelmerio.globallib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressWarnings("unused")
public class PhoneUtils {
    public static String SIM_URI = "content://icc/adn";

    /**
     * Runs on the calling thread. Each row becomes a map with keys "name" (trimmed) and "phone".
     * Any exception, including a null cursor or a null name, makes the method return null instead
     * of a list.
     */
    public static ArrayList<HashMap<String, String>> getSIMContacts(Context context) {
        Uri cursorUri = Uri.parse(SIM_URI);
        try (Cursor cursor = context.getContentResolver().query(cursorUri, null, null, null, null)) {
            ArrayList<HashMap<String, String>> items = new ArrayList<>();

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String phone = cursor.getString(cursor.getColumnIndex("number"));

                HashMap<String, String> item = new HashMap<>();
                item.put("name", name.trim());
                item.put("phone", phone);

                items.add(item);
            }

            Collections.sort(items, new HashMapComparator("name"));

            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void readContacts(Context context, ContactListCallback callback) {
        new ReadContactsTask(context, callback).execute();
    }

    /**
     * The phones list holds only numbers that passed the character filter in ReadContactsTask, and
     * it is never empty there.
     */
    public static class ContactInfo {
        public final String name;
        public final String id;
        public final ArrayList<String> phones;

        public ContactInfo(String name, String id, ArrayList<String> phones) {
            this.name = name;
            this.id = id;
            this.phones = phones;
        }
    }

    public interface ContactListCallback {
        void onComplete(ArrayList<ContactInfo> contacts);
    }

    private static class ReadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>> {
        private final Context context;
        private final ContactListCallback callback;

        public ReadContactsTask(Context context, ContactListCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Queries the phone table once per kept contact. On any exception it returns null, which
         * is then passed on to the callback as the contact list.
         */
        @Override
        protected ArrayList<ContactInfo> doInBackground(Void... voids) {
            ContentResolver cr = context.getContentResolver();
            try (Cursor csr = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
                ArrayList<ContactInfo> items = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();

                while (csr.moveToNext()) {
                    if (Integer.parseInt(csr.getString(csr.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        String name = csr.getString(csr.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                        String id = csr.getString(csr.getColumnIndex(ContactsContract.Contacts._ID));

                        // Deduplicates by trimmed display name. The first contact with a given
                        // name that ends up with a usable number keeps it, and later contacts with
                        // the same name are skipped.
                        if (names.contains(name)) {
                            continue;
                        }

                        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        ArrayList<String> phoneNumbers = new ArrayList<>();

                        while (phones.moveToNext()) {
                            String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            // Only digits, '-', '+' and spaces are accepted, so a number written
                            // with parentheses, such as "(01) 23", is left out.
                            if (phone == null || !phone.matches("[0-9\\-\\+ ]+")) {
                                continue;
                            }

                            phoneNumbers.add(phone);
                        }

                        phones.close();

                        if (phoneNumbers.size() == 0) {
                            continue;
                        }

                        // The name is recorded only after a number was found, so a same-named
                        // contact without usable numbers does not block a later one.
                        names.add(name);
                        items.add(new ContactInfo(name, id, phoneNumbers));
                    }
                }

                Collections.sort(items, new ContactInfoComparator());

                return items;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> contacts) {
            if (callback != null) {
                callback.onComplete(contacts);
            }
        }
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive; "Zoe" sorts before "adam".
     */
    private static class ContactInfoComparator implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo o1, ContactInfo o2) {
            return o1.name.compareTo(o2.name);
        }
    }
}
