/*
 * Extends ArbGlobal with helpers for the SQL client: the fixed id that ArbSQLClient uses to mark
 * packets started by the server, random request ids, and pass-throughs to ArbGlobal and ArbAES.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbGlobal;

import java.util.UUID;

public class ArbSQLGlobal extends ArbGlobal {
    public static final String nullGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Any failure yields the empty string.
     */
    public static String decrypt(String strData) {
        String encrypt = "";
        try {
            ArbAES aes = new ArbAES();
            encrypt = aes.decrypt(strData, "YOUR_ENCRYPTION_KEY");
        } catch (Exception e) {
        }
        return encrypt;
    }

    public static String currectString(String data) {
        return ArbGlobal.currectString(data);
    }

    public static String restoreCurrect(String data) {
        return ArbGlobal.restoreCurrect(data);
    }

    /**
     * The request id sent by sendClient; replies are matched with String.equals, so the server
     * must echo it unchanged.
     */
    public static String newGuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().toUpperCase();
    }
}
