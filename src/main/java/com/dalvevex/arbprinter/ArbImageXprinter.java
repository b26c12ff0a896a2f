package com.dalvevex.arbprinter;

/**
 * Raster image for Xprinter models (ArbPrinterMHM models 1 and 7): the same GS v 0 command as
 * ArbImageESC.
 */
public class ArbImageXprinter extends ArbImageESC {
}
