/*
 * Post-processes the rows of a POS sales report after the preview adapter has loaded them.
 * Negative VAT is folded into the total, and every row is added into the footer sums. Money and
 * time cells are then formatted, the close-type cell is replaced by a user name or a host name,
 * and each row is tagged with its POS GUID. The index constants fix where each value is read in
 * every row, so they must stay aligned with the columns the adapter is loaded with. The
 * "isShowVAT" extra decides whether the VAT step runs.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesPosPreview extends ReportPreview {

    // Variable Defile
    // Column indexes
    private final int dateID = 2;
    private final int timeID = 3;
    private final int hostNameID = 6;
    private final int totalID = 7;
    private final int discID = 8;
    private final int extraID = 9;
    private final int taxID = 10;
    private final int vatID = 11;
    private final int paymentID = 12;
    private final int netID = 13;
    private final int closeTypeID = 19;
    private final int userNameID = 20;
    private final int posGUIDID = 21;
    /**
     * Overwritten on every reload by the "isShowVAT" extra, which Bundle.getBoolean reads as false
     * when the key is absent.
     */
    private boolean isShowVAT = true;

    @Override
    public void endReloadAdapter( PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        // Event handler after load adapter
        try {
            double total = 0;
            double disc = 0;
            double extra = 0;
            double tax = 0;
            double net = 0;
            double vat = 0;
            double vatTemp = 0;

            Bundle b =getIntent().getExtras();
            isShowVAT = b.getBoolean("isShowVAT");
            // Row is indexed [column][row], and the row count is the length of column 0; an empty
            // result skips the loop and leaves only the net footer, showing zero.
            for( int i = 0; i < adapter.Row[0].length; i ++ ) {
                if( isShowVAT ) {
                    vatTemp = ArbConvert.StrToDouble( adapter.Row[vatID][i] );
                    // Negative VAT is moved into the total
                    if( vatTemp < 0 )  {
                        // Example: total 50 with VAT -5 becomes total 45 with VAT 5, and 5 is
                        // added to the VAT sum before the total is summed below.
                        double totalTemp = ArbConvert.StrToDouble( adapter.Row[totalID][i] );
                        adapter.Row[totalID][i] = Double.toString(totalTemp + vatTemp);
                        adapter.Row[vatID][i] = Double.toString( -1 * vatTemp);
                        vat +=  -1 * vatTemp;
                    }
                    else
                        vat += vatTemp;
                }

                // Every row is added with a positive sign; unlike SalesBillPreview, no IsInput
                // column is read to subtract any rows.
                total += ArbConvert.StrToDouble(adapter.Row[totalID][i]);
                disc += ArbConvert.StrToDouble(adapter.Row[discID][i]);
                extra += ArbConvert.StrToDouble(adapter.Row[extraID][i]);
                tax += ArbConvert.StrToDouble(adapter.Row[taxID][i]);
                net += ArbConvert.StrToDouble(adapter.Row[netID][i]);
                // Format
                adapter.Row[timeID][i] = ArbDbFormat.time(adapter.Row[timeID][i]);
                adapter.Row[totalID][i] = ArbDbFormat.price(adapter.Row[totalID][i]);
                adapter.Row[discID][i] = ArbDbFormat.price(adapter.Row[discID][i]);
                adapter.Row[extraID][i] = ArbDbFormat.price(adapter.Row[extraID][i]);
                adapter.Row[taxID][i] = ArbDbFormat.price(adapter.Row[taxID][i]);
                adapter.Row[paymentID][i] = ArbDbFormat.price(adapter.Row[paymentID][i]);
                adapter.Row[netID][i] = ArbDbFormat.price(adapter.Row[netID][i]);
                // VAT
                adapter.Row[vatID][i] = ArbDbFormat.price(adapter.Row[vatID][i]);
                // Pos Close ?
                int closeBill = ArbConvert.StrToInt(adapter.Row[closeTypeID][i]);
                // A close type of 0 puts the row's user name into that cell, and any other value
                // puts the host name there. The cell is overwritten after the sums, and the user
                // name and host name cells keep their own values.
                if( closeBill == 0 )
                    adapter.Row[closeTypeID][i] = adapter.Row[userNameID][i];
                else
                    adapter.Row[closeTypeID][i] = adapter.Row[hostNameID][i];
                // Set POS GUID To Item
                adapter.setPosGUID(i, adapter.Row[posGUIDID][i]);
            }
            // Footer totals
            if( disc != 0 || extra != 0 || tax != 0 )
                setFooter(0, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
            // Slot 0 shows the gross total only when discount, extra or tax is non-zero. Slots 1
            // to 4 each depend on their own sum being non-zero, and the net in slot 5 is always
            // set.
            if( disc != 0 )
                setFooter(1, Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(disc));
            if( extra != 0 )
                setFooter(2, Global.getNameExtra() + ": " + ArbDbFormat.price(extra));
            if( tax != 0 )
                setFooter(3, Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax));
            if( vat != 0 )
                setFooter(4, Global.lang.getLang(R.string.vat) + ": " + ArbDbFormat.price(vat));
            setFooter(5, Global.lang.getLang(R.string.net) + ": " + ArbDbFormat.price(net));
        }
        catch( Exception e) {
            Global.addError("020", e);
        }
    }

}
