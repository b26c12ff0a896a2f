/*
 * Post-processes a daily movement preview after the base adapter loads its rows. Each row is
 * coloured by its input flag, labelled, optionally rescaled by the bill's paid share, priced out,
 * formatted and linked to its bill and material GUIDs. Quantity and total sums go into two footer
 * slots.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class DailyMovementPreview extends ReportPreview {
    //------------------------------------------------------------------------------------
    @Override
    public void endReloadAdapter(PreviewAdapter ba) {
        super.endReloadAdapter(ba);
        //-----------------------------------------------------
        try {
            //-------------------------------------------------
            Bundle extras = getIntent().getExtras();
            //--------------------------------------------------
            boolean isEffectPrice = extras.getBoolean("isEffectPrice");
            //--------------------------------------------------
            double totalAll = 0;
            double qtyAll = 0;
            //--------------------------------------------------
            for (int x = 0; x < ba.Row[1].length; x++) {
                //---------------------------------------------------------------------
                boolean isInput = ArbConvert.StrToBool(ba.Row[2][x], true);
                // StrToBool defaults to true, so an unparsable flag colours the row black; a false
                // flag uses the fixed other colour value.
                if (isInput)
                    ba.color[x] = Color.BLACK;
                else
                    ba.color[x] = -13026817;
                //---------------------------------------------
                ba.Row[3][x] = ba.Row[3][x] + ": " + ba.Row[0][x];
                //---------------------------------------------
                double billTotal = ArbConvert.StrToDouble(ba.Row[15][x]);
                // With isEffectPrice, column 9 is scaled by the paid share Row[16] / Row[15]. For
                // example, total 200 and payment 50 give 25 percent, so 40 becomes 10. A zero bill
                // total skips the scaling, avoiding division by zero.
                if (billTotal != 0 && isEffectPrice) {
                    double Payment = ArbConvert.StrToDouble(ba.Row[16][x]);
                    double bestParcent = (Payment * 100) / billTotal;
                    ba.Row[9][x] = Double.toString((ArbConvert.StrToDouble(ba.Row[9][x]) * bestParcent) / 100);
                    }
                //---------------------------------------------
                if (ArbConvert.StrToDouble(ba.Row[9][x]) != 0) {
                    // Column 10 gets column 9 times column 8 only when column 9 is non-zero,
                    // computed before either is reformatted; for example, 10 and 3 give 30.
                    ba.Row[10][x] = ArbDbFormat.price(ArbConvert.StrToDouble(ba.Row[9][x]) * ArbConvert.StrToDouble(ba.Row[8][x]));
                    }
                //---------------------------------------------
                ba.Row[8][x] = ArbDbFormat.qty(ba.Row[8][x]);
                // Formatting happens after the multiplication, so the arithmetic above uses the
                // unformatted strings.
                ba.Row[9][x] = ArbDbFormat.price(ba.Row[9][x]);
                //---------------------------------------------
                if (Setting.isShowCode)
                    ba.Row[7][x] = ba.Row[6][x] + "-" + ba.Row[7][x];
                //---------------------------------------------
                ba.sourcePreview[x].billGUID = ba.Row[13][x];
                ba.sourcePreview[x].materialGUID = ba.Row[14][x];
                //---------------------------------------------
                qtyAll += ArbConvert.StrToDouble(ba.Row[8][x]);
                // Both sums take every row, including rows whose column 10 was not computed above.
                totalAll += ArbConvert.StrToDouble(ba.Row[10][x]);
                //---------------------------------------------------------------------
            }
            //--------------------------------------------------
            setFooter(0, Global.lang.getLang(R.string.qty) + ": " + ArbDbFormat.qty(qtyAll));
            // The footers are set only after the loop finishes; an exception in any row is logged
            // under 362 and leaves them unset.
            setFooter(1, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(totalAll));
            //--------------------------------------------------
        } catch (Exception er) {
            Global.addError("362", er);
        }
        //-----------------------------------------------------
    }
    //------------------------------------------------------------------------------------
}
