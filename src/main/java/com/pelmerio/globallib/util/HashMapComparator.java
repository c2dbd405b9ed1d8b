package com.pelmerio.globallib.util;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders HashMap items by the value of one key.
 */
public class HashMapComparator implements Comparator<HashMap<String, String>> {
    private final String key;

    public HashMapComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
        return a.get(key).compareTo(b.get(key));
    }
}
