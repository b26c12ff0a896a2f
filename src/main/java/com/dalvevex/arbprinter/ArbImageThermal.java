package com.dalvevex.arbprinter;

/**
 * Raster image for thermal printers on Bluetooth (ArbPrinterESC): the same GS v 0 command as
 * ArbImageESC.
 */
public class ArbImageThermal extends ArbImageESC {
}
