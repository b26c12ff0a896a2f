/*
 * Adds A4 page geometry to the inherited printer constants: a full size and a margin for each
 * axis, plus helpers that return the printable size inside both margins.
 */
package com.dalvevex.arbprint;

public class ArbPrinterConst extends com.dalvevex.arbprinter.ArbPrinterConst {
    public static final  int spaceWidthA4 = 50;
    public static final  int maxWidthA4 = 1190;

    public static final  int spaceHeightA4 = 50;
    public static final  int maxHeightA4 = 1684;
    public static final  int rowHeightA4 = 45;

    public static int pageWidthA4()
    {
        // A margin is taken from each side: 1190 - 2*50 = 1090.
        return  maxWidthA4 - (spaceWidthA4*2);
    }

    public static int pageHeightA4()
    {
        // 1684 - 2*50 = 1584.
        return  maxHeightA4 - (spaceHeightA4*2);
    }
}
