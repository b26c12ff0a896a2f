/*
 * Stand-in for the Epson ePOS2 SDK's PrinterStatusInfo, not the real thing. The stand-in printer
 * knows only whether its connection is open; it reports no paper, cover, cutter or battery trouble
 * because it has no way to ask.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {

    private final int connection;

    PrinterStatusInfo(boolean isConnected) {
        connection = isConnected ? Printer.TRUE : Printer.FALSE;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return connection;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaper() {
        return Printer.PAPER_OK;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    public int getPanelSwitch() {
        return Printer.SWITCH_OFF;
    }

    public int getErrorStatus() {
        return Printer.NO_ERR;
    }

    public int getAutoRecoverError() {
        return Printer.UNKNOWN;
    }

    public int getBatteryLevel() {
        return Printer.UNKNOWN;
    }

}
