/*
 * Lists the transports that ArbPrinterMHM branches on when opening, sending and disconnecting.
 */
package com.dalvevex.arbprinter;

public class ArbPrinterMHMClass {
    public enum ConnectionPrinter {
        Bluetooth, Network, USB
    }

}
