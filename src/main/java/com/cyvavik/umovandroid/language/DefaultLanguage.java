package com.cyvavik.umovandroid.language;

import java.util.HashMap;

/**
 * Built-in texts of one language, used when the language table is empty or lacks a key. The
 * dictionary is built on the first getDictionary call and kept for this instance.
 */
public abstract class DefaultLanguage {

    private HashMap<String, String> dictionary;

    public HashMap<String, String> getDictionary() {
        if (dictionary == null) {
            dictionary = loadDictionary();
        }
        return dictionary;
    }

    protected abstract HashMap<String, String> loadDictionary();
}
