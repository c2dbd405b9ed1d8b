/*
 * Serves a text-processing request: on API 23 and later, it reads EXTRA_PROCESS_TEXT, flips the
 * letter case and returns the new text as the activity result, then finishes at once. Below API
 * 23, or when no text arrives, no result is set.
 */
package com.pelmerio.bfnotes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ToggleCaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

            if (text != null) {
                boolean containsLowerCase = false;
                boolean containsUpperCase = false;

                // First pass only records which cases occur among the letters, so the second pass
                // can pick one direction for the whole text.
                for (int i = 0; i < text.length(); i++) {
                    char current = text.charAt(i);
                    if (Character.isLetter(current)) {
                        if (Character.isLowerCase(current)) containsLowerCase = true;
                        if (Character.isUpperCase(current)) containsUpperCase = true;
                    }
                }

                StringBuilder result = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    char current = text.charAt(i);
                    if (Character.isLetter(current)) {
                        // Mixed or all-upper text becomes lower case, and all-lower text becomes
                        // upper case: "Hello" and "HELLO" both give "hello", while "hello" gives
                        // "HELLO". Text with no cased letters is returned unchanged.
                        if (containsLowerCase && containsUpperCase) {
                            current = Character.toLowerCase(current);
                        } else if (containsUpperCase) {
                            current = Character.toLowerCase(current);
                        } else if (containsLowerCase) {
                            current = Character.toUpperCase(current);
                        }
                    }
                    result.append(current);
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra(Intent.EXTRA_PROCESS_TEXT, result.toString());
                setResult(RESULT_OK, resultIntent);
            }
        }

        // Runs on every path, so the activity never shows its own screen.
        finish();
    }
}
