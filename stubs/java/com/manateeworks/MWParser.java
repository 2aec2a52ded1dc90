// Stand-in for the Manatee Works result parser (com.manateeworks.MWParser): parses nothing.
package com.manateeworks;

public class MWParser {

    public static String MWPgetJSON(int parserType, byte[] input) {
        return null;
    }
}
