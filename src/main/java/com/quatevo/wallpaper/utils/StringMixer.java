/*
 * Maps each character to a new one using one of three integer-division formulas, chosen by its
 * index modulo 3, and returns a string of the same length.
 */
package com.quatevo.wallpaper.utils;

public class StringMixer {

    /**
     * 把一个字符串按照每3个字符进行混淆同时返回处理后的字符串
     * <p/>
     * null 返回 null，"" 返回 ""
     */
    public static String mixChars(String str) {
        if (str == null)
            return null;
        if (str == "")
            return "";

        char[] chars = str.toCharArray();
        char[] newChars = new char[chars.length];

        // Group count: for length 7 it is floor(7/3)+1 = 3, covering indices 0 to 8, and the
        // bounds checks below skip any index past the end.
        int len = chars.length >= 3 ? (int) Math.floor(chars.length / 3f) + 1 : chars.length;
        // 每组3个字符，组内按位置使用不同的变换
        for (int i = 0; i < len; i++) {
            int c1 = i * 3;
            int c2 = i * 3 + 1;
            int c3 = i * 3 + 2;
            if (c1 < chars.length)
                newChars[c1] = (char) ((((int) chars[c1] + 12) / 6) - 3);
            if (c2 < chars.length)
                newChars[c2] = (char) (((int) chars[c2] - 12 + 6) / 3);
            if (c3 < chars.length)
                newChars[c3] = (char) (((int) chars[c3] / 12 - 6) + 3);
        }
        return new String(newChars);

    }
}
