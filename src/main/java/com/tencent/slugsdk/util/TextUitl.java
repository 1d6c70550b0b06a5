package com.tencent.slugsdk.util;

public class TextUitl {
    /**
     * Each run of spaces, tabs or line breaks becomes one space, so the text fits on one line;
     * null stays null.
     */
    public static String delSpace(String text) {
        return text == null ? null : text.replaceAll("\\s+", " ");
    }
}
