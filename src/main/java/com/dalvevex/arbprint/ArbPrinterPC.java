/*
 * Fills a series spinner with the PC printer list by handing that resource and 0 to the inherited
 * loadModel2.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.widget.Spinner;

public class ArbPrinterPC extends ArbPrinterBase  {

    public ArbPrinterPC(Activity activity) {
        super(activity);
    }

    public void loadModel(Spinner mSpnSeries)  {
        loadModel2(mSpnSeries,  R.array.printer_list_pc,    0);
    }

}
