/*
 * Stand-in for the Epson ePOS2 SDK's exception (the vendor jar is not served here), not the real
 * thing: only the members the app calls.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;
    public static final int ERR_DISCONNECT = 11;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

}
