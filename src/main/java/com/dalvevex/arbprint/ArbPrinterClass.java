/*
 * Shared value types for the printing package: a mutable text entry, enums for alignment, text
 * layout, connection kind and printer maker, and a helper that turns a stored integer code into a
 * connection kind.
 */
package com.dalvevex.arbprint;

public class ArbPrinterClass {


    /**
     * Mutable record of one text item; it starts with empty strings, Left layout and all three
     * flags false.
     */
    public static class PrintText {
        public String title ="";
        public String name = "";
        public TypePrintText type = TypePrintText.Left;
        public boolean isLine = false,
                isBig=false,
                isEnter=false;
        public PrintText()
        {
            title="";
            name="";

        }
    }


    public enum TAlignment
    {
        None,
        Left,
        Center,
        Right
    }

    public enum TypePrintText
    {
        Left,
        Center,
        Right,
        MatLeft,
        MatRight
    }


    public enum TypeConnection
    {
        Bluetooth,
        Network,
        USB
    }

    public enum PrinterCompany
    {
        General,
        Golden,
        Epson,
        Bixolon,
        ESC
    }

    public static TypeConnection getTypeConnection(int typeConnection)
    {
         TypeConnection rs = TypeConnection.Bluetooth; // 0
        // Only 2 (USB) and 1 (Network) are matched; any other value, such as 0, 5 or -1, keeps the
        // Bluetooth default.
        if (typeConnection == 2)
            rs = TypeConnection.USB;
        else
        if (typeConnection == 1)
            rs = TypeConnection.Network;
        return rs;
    }

}
