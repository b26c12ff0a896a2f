/*
 * Post-processes the rows of a materials preview: it can prefix each name with its code, derives
 * each row's price as total divided by quantity, formats the numbers, copies the material and pos
 * GUIDs into sourcePreview and totals value and quantity into two footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            double qty = 0;
            double total = 0;
            double totalALL = 0;
            double qtyALL = 0;
            // Row is indexed by column then row, and the row count is taken from column 1.
            for (int row = 0; row < adapter.Row[1].length; row++) {
                if (Setting.isShowCode)
                    adapter.Row[7][row] = adapter.Row[6][row] + "-" + adapter.Row[7][row];

                qty = ArbConvert.StrToDouble(adapter.Row[8][row]);
                total = ArbConvert.StrToDouble(adapter.Row[10][row]);

                // A total of 50 over a quantity of 4 gives a price of 12.5; a zero quantity leaves
                // the price as loaded.
                if (qty != 0)
                    adapter.Row[9][row] = ArbDbFormat.price(total / qty);

                adapter.Row[8][row] = ArbDbFormat.qty(adapter.Row[8][row]);
                adapter.Row[10][row] = ArbDbFormat.price(adapter.Row[10][row]);
                adapter.sourcePreview[row].materialGUID = adapter.Row[13][row];
                adapter.sourcePreview[row].posGUID = adapter.Row[14][row];

                // The footer sums re-read the already formatted strings rather than the raw
                // values.
                totalALL += ArbConvert.StrToDouble(adapter.Row[10][row]);
                qtyALL += ArbConvert.StrToDouble(adapter.Row[8][row]);
            }

            setFooter(0, Global.lang.getLang(R.string.total) +
                    ": " + ArbDbFormat.price(totalALL));
            setFooter(1, Global.lang.getLang(R.string.qty) +
                    ": " + ArbDbFormat.qty(qtyALL));
        } catch (Exception e) {
            Global.addError("366", e);
        }
    }
}
