/*
 * Shows per-material profit: reloadExtras reads isCost, indexCost and EndDate from the intent, and
 * endReloadAdapter computes for each row the quantity balance, the average sale price, the
 * purchase price and the profit. When isCost is set the purchase price comes from
 * Materials.getCost at indexCost and the end date instead of column 13. Rows are colored by the
 * sign of the profit, and the summed profit goes to the footer.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsProfitsPreview extends ReportPreview {
    private boolean isCost = true;
    private int indexCost = 5;
    private String endDate = "";

    @Override
    public void reloadExtras() {
        super.reloadExtras();
        try {
            isCost = getIntent().getExtras().getBoolean("isCost");
            indexCost = getIntent().getExtras().getInt("indexCost");
            endDate = getIntent().getExtras().getString("EndDate");

            // When cost pricing is used, the policy index is reported through Global.addMes.
            if (isCost)
                Global.addMes("indexCost: " + Integer.toString(indexCost));
        } catch (Exception e) {
            Global.addError("493", e);
        }
    }

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            double purQty;
            double salQty;
            double balQty;
            double sumQty;
            double sumCst;
            double sumQtyPri;
            double purPri = 0;
            double salPri;
            double profit;
            double total = 0;

            for (int row = 0; row < adapter.Row[1].length; row++) {
                purQty = ArbConvert.StrToDouble(adapter.Row[4][row]);
                salQty = ArbConvert.StrToDouble(adapter.Row[5][row]);
                // The balance is formatted with the price formatter further down, not the quantity
                // one.
                balQty = purQty - salQty;

                purPri = ArbConvert.StrToDouble(adapter.Row[13][row]);
                if (isCost) {
                    sumCst = ArbConvert.StrToDouble(adapter.Row[11][row]);
                    // The cost from Materials.getCost is multiplied by the factor in column 11.
                    purPri = Materials.getCost(adapter.Row[10][row], indexCost, true, endDate) * sumCst;
                }

                salPri = ArbConvert.StrToDouble(adapter.Row[7][row]);
                // Column 7 holds the total sale value, so 90 over 6 sold gives an average price of
                // 15; with nothing sold the price is 0.
                if (salQty != 0)
                    salPri /= salQty;
                else salPri = 0;

                // With 6 sold at 15 and a purchase price of 12, profit is 90 - 72 = 18.
                sumQty = salPri * salQty;
                sumQtyPri = purPri * salQty;
                profit = sumQty - sumQtyPri;

                // A zero profit gets a green shade, a positive one black and a negative one red.
                if (profit == 0)
                    adapter.color[row] = 0xFF009640;
                else if (profit > 0)
                    adapter.color[row] = Color.BLACK;
                else adapter.color[row] = Color.RED;

                adapter.Row[4][row] = ArbDbFormat.qty(purQty);
                adapter.Row[5][row] = ArbDbFormat.qty(salQty);
                adapter.Row[3][row] = ArbDbFormat.price(balQty);

                adapter.Row[6][row] = ArbDbFormat.price(purPri);
                adapter.Row[7][row] = ArbDbFormat.price(salPri);
                adapter.Row[8][row] = ArbDbFormat.price(profit);
                adapter.setMaterialGUID(row, adapter.Row[10][row]);

                total += profit;
            }

            setFooter(0, Global.lang.getLang(R.string.total) +
                    ": " + ArbDbFormat.price(total));
        } catch (Exception e) {
            Global.addError("059", e);
        }
    }
}
