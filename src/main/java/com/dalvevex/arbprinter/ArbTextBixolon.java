/*
 * Turns text into printer bytes, with a separate path for text holding any of characterAR's
 * entries before its last twelve. Such text is emitted last character first, and each character is
 * mapped through one of three parallel byte tables picked by its place in its word; other text is
 * plain UTF-8. textToByte splits at line breaks, getArabic1 cuts each line into 40-character
 * pieces ending in 0x0A, and text40ToByte converts one piece.
 */
package com.dalvevex.arbprinter;

public class ArbTextBixolon {

    /**
     * These are read at the index of the matched characterAR entry. firstAr is used when the
     * character ends a word (last in the text, or followed by space or . , ? ! :), lastAr when it
     * starts a word without ending it, and middleAr otherwise.
     */
    private static byte[] firstAr = new byte[] {};
    private static byte[] lastAr = new byte[] {};
    private static byte[] middleAr = new byte[] {};

    private static String[] characterAR = new String[] { "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ",", ".", "0", "1", "2",
            "3", "4", "5", "6", "7", "8", "9" };

    /**
     * Returns true as soon as any character equals one of the entries before the final twelve.
     */
    private static boolean isArabic(String text) throws Exception {
        for (int i = text.length(); i > 0; i--) {
            String word = text.substring(i - 1, i);
            // the last 12 entries are punctuation and digits
            for (int h = 0; h < characterAR.length - 12; h++) {
                if (word.equals(characterAR[h])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Text of up to 40 characters is converted as it is, with no newline added. Longer text is cut
     * into 40-character pieces, and each piece, the remainder included, is followed by 0x0A; 95
     * characters give pieces of 40, 40 and 15 and three newlines. The scratch buffer is twice the
     * character count and is trimmed to index + 1.
     */
    private static byte[] getArabic1(String text) throws Exception {

        byte[] res;

        if (text.length() <= 40) {
            return text40ToByte(text);
        } else {

            byte[] data = new byte[text.length() * 2];
            int index = -1;

            while (text.length() > 40) {

                String w = text.substring(0, 40);
                text = text.substring(40, text.length());

                byte[] b = text40ToByte(w);

                for (int i = 0; i < b.length; i++) {
                    index++;
                    data[index] = b[i];
                }
                index++;
                data[index] = 0x0A;
            }

            byte[] b = text40ToByte(text);

            for (int i = 0; i < b.length; i++) {
                index++;
                data[index] = b[i];
            }

            index++;
            data[index] = 0x0A;

            res = new byte[index + 1];
            for (int i = 0; i < res.length; i++) {
                res[i] = data[i];
            }
            return res;

        }
    }

    /**
     * Text that isArabic rejects is returned as UTF-8. Other text yields exactly one byte per
     * char, written from the last char to the first, so a buffer of text.length() is always big
     * enough.
     */
    public static byte[] text40ToByte(String text) throws Exception {

        byte[] res;

        if (!isArabic(text)) {

            res = text.getBytes("UTF-8");

        } else {

            byte[] data = new byte[text.length()];

            int index = -1;

            // isEnd carries over from the char handled just before, which is the next one in the
            // text. It starts true because the last char ends its word.
            boolean isEnd = true;
            boolean isStart;
            for (int i = text.length(); i > 0; i--) {

                String c1 = text.substring(i - 1, i);

                // isStart looks one char back: the first char, or one after space or . , ? ! :,
                // starts a word.
                if (i == 1) {
                    isStart = true;
                } else {
                    String c2 = text.substring(i - 2, i - 1);
                    if (c2.equals(" ") || c2.equals(".") || c2.equals(",") || c2.equals("?") || c2.equals("!")
                            || c2.equals(":")) {
                        isStart = true;
                    } else {
                        isStart = false;
                    }
                }

                byte b = 0x00;

                if (c1.equals(" ")) {

                    b = (byte) 0xFFFFFFFF;

                } else {

                    for (int h = 0; h < characterAR.length; h++) {
                        if (c1.equals(characterAR[h])) {
                            // For a three-letter word X Y Z after a space, Z is handled first with
                            // isEnd true and takes firstAr, Y takes middleAr, and X, preceded by
                            // the space, takes lastAr.
                            if (!isEnd && !isStart) {
                                b = middleAr[h];
                            } else if (!isEnd && isStart) {
                                b = lastAr[h];
                            } else if (isEnd) {
                                b = firstAr[h];
                            }
                        }
                    }

                }

                if (c1.equals(" ") || c1.equals(".") || c1.equals(",") || c1.equals("?") || c1.equals("!")
                        || c1.equals(":")) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }

                // When no table byte was found, or the table held zero, only the first UTF-8 byte
                // of the char is kept.
                if (b != 0x00) {
                    index++;
                    data[index] = b;
                } else {

                    byte[] dd = c1.getBytes("UTF-8");

                    index++;
                    data[index] = dd[0];
                }

            }

            res = new byte[index + 1];
            for (int i = 0; i < res.length; i++) {
                res[i] = data[i];
            }

        }

        return res;

    }

    /**
     * Each line before a \n is trimmed, converted by getArabic1 and followed by 0x0A; a \n at the
     * current start yields just 0x0A, a blank line. The last segment also gets 0x0A. Text with no
     * \n goes straight to getArabic1, with no trailing newline when it is 40 characters or fewer.
     * Any exception falls back to the UTF-8 bytes of text.
     */
    public static byte[] textToByte(String text) throws Exception {

        byte[] res;

        try {

            if (text.indexOf("\n") < 0) {

                res = getArabic1(text);

            } else {

                byte[] data = new byte[text.length() * 2];
                int index = -1;

                while (text.indexOf("\n") >= 0) {

                    int ii = text.indexOf("\n");
                    if (ii == 0) {
                        text = text.substring(ii + 1, text.length());
                    } else {
                        String w = text.substring(0, ii).trim();
                        text = text.substring(ii + 1, text.length());

                        byte[] b = getArabic1(w);

                        for (int i = 0; i < b.length; i++) {
                            index++;
                            data[index] = b[i];
                        }
                    }

                    index++;
                    data[index] = 0x0A;

                }

                byte[] b = getArabic1(text);

                for (int i = 0; i < b.length; i++) {
                    index++;
                    data[index] = b[i];
                }

                index++;
                data[index] = 0x0A;

                res = new byte[index + 1];
                for (int i = 0; i < res.length; i++) {
                    res[i] = data[i];
                }

            }
        } catch (Exception e) {
            res = text.getBytes("UTF-8");
        }

        return res;

    }

}
