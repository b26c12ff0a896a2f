/*
 * Integer identifiers for printer kinds and one print mode, numbered 0 through 8 with no gaps or
 * repeats.
 */
package com.dalvevex.arbprinter;

public class ArbPrinterConst {
    public final static int escID = 0;
    public final static int xprinterID = 1;

    public final static int thermalID = 2;
    public final static int bixolonID = 3;
    public final static int epsonID = 4;
    /**
     * This one names a mode rather than a printer, yet it takes the next number in the same
     * sequence.
     */
    public final static int printFast = 5;

    public final static int sunmiV1ID = 6;
    public final static int sunmiT1miniID = 7;
    public final static int sunmiT1miniCutID = 8;

}
