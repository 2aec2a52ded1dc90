/*
 * Normalizes text for accent-insensitive comparison: it lower-cases the text, then replaces
 * accented a, e, i, o, u and ç with plain letters. One shared instance comes from getInstance, and
 * the static pattern and replacement arrays are read in step by index.
 */
package com.cyvavik.umovandroid.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class CleanerAccentsAndCedilla {
    private static CleanerAccentsAndCedilla instance;

    private static Pattern aAccentPattern = Pattern.compile("[áàãâä]");
    private static Pattern eAccentPattern = Pattern.compile("[éèẽêë]");
    private static Pattern iAccentPattern = Pattern.compile("[íìĩîï]");
    private static Pattern oAccentPattern = Pattern.compile("[óòõôö]");
    private static Pattern uAccentPattern = Pattern.compile("[úùũûü]");
    private static Pattern cedillaPattern = Pattern.compile("[ç]");
    private static Pattern[] accentPatterns = new Pattern[]{ aAccentPattern,
                                                             eAccentPattern,
                                                             iAccentPattern,
                                                             oAccentPattern,
                                                             uAccentPattern,
                                                             cedillaPattern };

    /**
     * Entry i replaces matches of accentPatterns[i], so both arrays must keep the same order and
     * length.
     */
    private static String[] accentReplacements = new String[]{ "a",
                                                               "e",
                                                               "i",
                                                               "o",
                                                               "u",
                                                               "c" };



    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CleanerAccentsAndCedilla getInstance(){
        if(instance==null){
            instance = new CleanerAccentsAndCedilla();
        }

        return instance;
    }

    /**
     * Null or empty input gives "". Lower-casing runs first, so capital letters such as Á become á
     * and match the lower-case classes. Each pattern is replaced only if found, e.g. "Ação"
     * becomes "ação", then "açao", then "acao". Letters not listed, such as ñ, pass through
     * unchanged.
     */
    public String getCleanAndLowerCase(String text){
        if(!TextUtils.isEmpty(text)){
            text = text.toLowerCase();
        }
        else{
            return "";
        }

        for(int i = 0 ; i < accentPatterns.length ; i++){
            Pattern accentPattern = accentPatterns[i];
            if(havePattern(accentPattern, text)){
                text = text.replaceAll(accentPattern.pattern(),accentReplacements[i]);
            }
        }

        return text;
    }

    private boolean havePattern(Pattern accentPattern, String text){
        return accentPattern.matcher(text).find();
    }
}
