/*
 * Post-processes the rows of the sales bill report after the preview adapter has loaded them. It
 * folds negative VAT into each bill's total, accumulates signed sums for the footer, formats the
 * money cells and tags every row with its bill GUID. The index constants below line up with the
 * order in which SalesBillReport.reloadColumn adds its sixteen columns, for example Total at 4,
 * VAT at 8, IsInput at 13 and BillGUID at 15. A change to that column order must be mirrored here.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesBillPreview extends ReportPreview {

    // Variable Defile
    private final int dateID = 1;
    private final int totalID = 4;
    private final int discID = 5;
    private final int extraID = 6;
    private final int taxID = 7;
    private final int vatID = 8;
    private final int paymentID = 9;
    private final int netID = 10;
    private final int isInputID = 13;
    private final int userNameID = 14;
    private final int billGUIDID = 15;
    /**
     * Replaced on each reload by the "isShowVAT" extra; Bundle.getBoolean returns false when the
     * key is absent, so the initial true does not survive a reload.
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

            // Row is indexed [column][row], so the row count comes from the length of column 0;
            // with no rows the loop is skipped, every sum stays 0 and only the net footer is set.
            for( int i = 0; i < adapter.Row[0].length; i ++ ) {

				if( isShowVAT ) {
					vatTemp = ArbConvert.StrToDouble( adapter.Row[vatID][i] );
                    // Negative VAT is moved into the total
					if( vatTemp < 0 )  {
						// Example: total 100 with VAT -15 becomes total 85 with VAT 15, and 15 is
						// added to the VAT sum; the sums below then read the adjusted total.
						double totalTemp = ArbConvert.StrToDouble( adapter.Row[totalID][i] );
						adapter.Row[totalID][i] = Double.toString(totalTemp + vatTemp);
						adapter.Row[vatID][i] = Double.toString( -1 * vatTemp);
						vat +=  -1 * vatTemp;
					}
					else
						vat += vatTemp;
				}

                // Rows whose IsInput is 1 are subtracted and all others are added, so a sale of
                // 500 and an input bill of 200 give a net footer of 300. The VAT sum above is
                // accumulated without this sign.
                if( ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1 ) {
                    total -= ArbConvert.StrToDouble(adapter.Row[totalID][i]);
                    disc -= ArbConvert.StrToDouble(adapter.Row[discID][i]);
                    extra -= ArbConvert.StrToDouble(adapter.Row[extraID][i]);
                    tax -= ArbConvert.StrToDouble(adapter.Row[taxID][i]);
                    net -= ArbConvert.StrToDouble(adapter.Row[netID][i]);
                }
                else {
                    total += ArbConvert.StrToDouble(adapter.Row[totalID][i]);
                    disc += ArbConvert.StrToDouble(adapter.Row[discID][i]);
                    extra += ArbConvert.StrToDouble(adapter.Row[extraID][i]);
                    tax += ArbConvert.StrToDouble(adapter.Row[taxID][i]);
                    net += ArbConvert.StrToDouble(adapter.Row[netID][i]);
                }
                // Format
                adapter.Row[totalID][i] = ArbDbFormat.price(adapter.Row[totalID][i]);
                // Cells are formatted only after they were parsed into the sums above, so the
                // arithmetic works on the raw values rather than on formatted text.
                adapter.Row[discID][i] = ArbDbFormat.price(adapter.Row[discID][i]);
                adapter.Row[extraID][i] = ArbDbFormat.price(adapter.Row[extraID][i]);
                adapter.Row[taxID][i] = ArbDbFormat.price(adapter.Row[taxID][i]);
                adapter.Row[paymentID][i] = ArbDbFormat.price(adapter.Row[paymentID][i]);
                adapter.Row[netID][i] = ArbDbFormat.price(adapter.Row[netID][i]);
                // Set Bill GUID To Item
                adapter.setBillGUID(i, adapter.Row[billGUIDID][i]);
            }
            // Footer totals
            if( disc != 0 || extra != 0 || tax != 0 )
                setFooter(0, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
            // Slot 0 shows the gross total only when discount, extra or tax is non-zero. Slots 1
            // to 4 each appear only when their own sum is non-zero, while slot 5 always shows the
            // net.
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
            Global.addError("025", e);
        }
    }
}
