/*
 * Stand-in for the Epson ePOS2 SDK's callback result codes (the vendor jar is not served here), not
 * the real thing: only the members the app calls.
 */
package com.epson.epos2;

public class Epos2CallbackCode {

    public static final int CODE_SUCCESS = 0;

}
