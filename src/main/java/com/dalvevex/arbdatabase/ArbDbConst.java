package com.dalvevex.arbdatabase;

public class ArbDbConst {
    // Paths are relative to external storage; TypeApp sets defPathDef per app mode and
    // ArbDbGlobal.openConnection sets defPath from it.
    public static String defPathDef = "//GoldenAccount//";
    public static String defPath = defPathDef;

    // Folder of the trial counter and block flag files (ArbDbSecurity).
    public static String defSecurity = "//GoldenAccount//Security//";

    public static String defSecurityFile() {
        return "history_bill.txt";
    }

    public static String defSecurityBlock() {
        return "block.txt";
    }

    // Trial limit of bills (ArbDbLogin.checkDemo: with 100, bill 101 turns demo mode on).
    public static int maxBillsDemo() {
        return 100;
    }
}
