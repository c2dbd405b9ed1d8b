/*
 * Provides static string helpers: joining, splitting on a literal separator, capitalising, looking
 * up a string resource with a readable fallback, MD5 hex hashing, left padding and membership
 * tests. Only getString() depends on another helper, using ucFirst() for its fallback text.
 */
package com.pelmerio.globallib.util;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class StringUtils {
    /**
     * A separator is added only once the output is non-empty, so leading empty strings vanish:
     * {"", "b"} gives "b", while {"a", "", "c"} with "," gives "a,,c".
     */
    public static String join(String[] a, String sep) {
        StringBuilder joined = new StringBuilder();

        for (String s : a) {
            if (!joined.toString().equals("")) {
                joined.append(sep);
            }
            joined.append(s);
        }

        return joined.toString();
    }

    public static String join(ArrayList<String> a, String sep) {
        return join(a.toArray(new String[0]), sep);
    }

    /**
     * Throws on an empty string, since there is no character at index 0.
     */
    public static String ucFirst(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    public static ArrayList<String> split(String str, String sep) {
        String[] pts;

        if (str != null && str.length() > 0) {
            // The separator is quoted, so it matches literally. String.split drops trailing empty
            // pieces, so "a,b,," with "," gives [a, b].
            pts = str.split(Pattern.quote(sep));
        } else {
            pts = new String[0];
        }

        return new ArrayList<>(Arrays.asList(pts));
    }

    public static String getString(Context context, String key) {
        String text = null;

        try {
            // An unknown key yields id 0, and getString(0) then throws. The catch lets the
            // fallback below turn "user_name" into "User name".
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            text = context.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (text == null || text.equals("")) {
            text = StringUtils.ucFirst(key.replaceAll("_+", " "));
        }

        return text;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset. Each digest byte becomes two hex digits, giving
            // 32 characters in total.
            digest.update(s.getBytes());

            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte hex : messageDigest) {
                String h = Integer.toHexString(0xFF & hex);

                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String leftPad(String str, int length, String charPad) {
        String strPad = "";

        // Appends charPad (length - str.length()) times, so a multi-character pad makes the result
        // longer than length. A str already at or over length is returned unchanged.
        for (int i = 0; i < (length - str.length()); i++) {
            strPad += charPad;
        }

        strPad += str;

        return strPad;
    }

    /**
     * Compares with equals on each candidate. A null search therefore returns false unless a
     * candidate is null, which throws.
     */
    public static boolean contains(String search, String... ins) {
        for (String in : ins) {
            if (in.equals(search)) return true;
        }

        return false;
    }
}
