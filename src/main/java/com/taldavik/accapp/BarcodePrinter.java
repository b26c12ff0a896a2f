/*
 * Screen for printing a barcode. It fills four input fields, taking the barcode from the launching
 * intent and fixed defaults for width, height and count, then passes their values to the shared
 * printer when printing is requested.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BarcodePrinter extends ArbDbStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_printer);

        try {

            Global.setLayoutLang(this, R.id.layout_main);

            TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
            textViewTitle.setText(Global.getLang(R.string.barcode_printer));

            ImageView imageViewMenu = (ImageView) findViewById(R.id.imageMenu);

            // Tapping the menu image only closes the screen.
            imageViewMenu.setOnClickListener(new BarcodePrinter.menu_click());

            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            // The edit fields are assigned here, so clickPrint relies on onCreate having got this
            // far. If onCreate threw earlier, a null field makes clickPrint fail into its catch
            // block.
            editBarcode.setText(getBarcode());

            editWidth = (ArbDBEditText) findViewById(R.id.editWidth);
            editWidth.setText("2");

            editHeight = (ArbDBEditText) findViewById(R.id.editHeight);
            editHeight.setText("100");

            editCount = (ArbDBEditText) findViewById(R.id.editCount);
            editCount.setText("1");

            Global.setColorLayout(this, R.id.layout_main, true);

            gravityTextView(R.id.layoutCards);
        } catch (Exception e) {
            Global.addError("337", e);
        }
    }

    private ArbDBEditText editBarcode;
    private ArbDBEditText editWidth;
    private ArbDBEditText editHeight;
    private ArbDBEditText editCount;

    /**
     * Returns the Barcode string extra. It returns an empty string when there are no extras, the
     * key is absent or reading throws, so it never returns null.
     */
    @SuppressWarnings("WeakerAccess")
    public String getBarcode() {
        try {
            if (getIntent().getExtras() != null) {
                Bundle b = getIntent().getExtras();
                String barcode = b.getString("Barcode");
                if (barcode != null) return barcode;
            }
        } catch (Exception ignored) {}

        return "";
    }

    public void clickPrint(View v){
        try{
            String barcode = editBarcode.getStr().trim();

            // A blank or whitespace-only barcode prints nothing. Width, height and count are read
            // only after this check, so they are not parsed either.
            if(!barcode.equals("")) {
                int width = editWidth.getInt();
                int height = editHeight.getInt();
                int count = editCount.getInt();

                Global.printerGlobal.printBarcode(this, barcode, width, height, count);
            }
        }
        catch(Exception e){
            // Errors in reading the fields or printing are logged under the same code as onCreate.
            Global.addError("337", e);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="menu_click">
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    // </editor-fold>
}
