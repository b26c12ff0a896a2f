/*
 * Lets the user edit one line of a material-details list in a dialog and write the changes back
 * into the row array. editRow fills the dialog from row[selectRow] and wires listeners that keep
 * quantity, price and total consistent and reload the units when the material changes. row_clicker
 * copies the edited values back on OK. isLoadStartRow keeps every listener idle while the dialog
 * is being filled, and isChangeDetails stops the text watchers from re-triggering each other. row,
 * selectRow and act1 must be set before editRow runs, and getTaxOut and isDeleteDetails read the
 * same row array together with the deleteDetailsRow list.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class DetailsMaterialAdapter extends BaseAdapter{
    /**
     * Line items; rowCount is how many leading entries getTaxOut walks.
     */
    public ArbDbClass.MaterialItems[] row;
    public int rowCount, sqlCount;
    /**
     * selectRow indexes the row the dialog edits; indexDeleteDetails is the last filled slot of
     * deleteDetailsRow, so -1 means the list is empty.
     */
    public int selectRow, rowColor, selectColor, indexDeleteDetails;
    /**
     * GUIDs of rows marked as deleted, scanned by isDeleteDetails from slot 0 through
     * indexDeleteDetails inclusive.
     */
    public String[] deleteDetailsRow;
    public ArbDbStyleActivity act1;
    /**
     * isInput decides which field the total watcher rewrites: price when true, quantity when
     * false; isEnableTax is passed to udateVAT on OK.
     */
    public boolean isShowUnity, isShowNotes, isEnableTax, isShowPrice, isInput, isShowBarcode;
    /**
     * priceField names the Materials column used for prices in changeMaterial, in the OK query and
     * by UnitsAdapter; custGUID is passed on to UnitsAdapter.
     */
    public String priceField, custGUID;
    public ListView list;
    private Spinner spinnerUnity;
    private ArbDBEditText editQty, editPrice, editTotal;
    private MaterialsEdit editMaterials;
    private ArbDbDialog dialogDetails;
    private UnitsAdapter unitsAdapter;
    /**
     * Index of the unit chosen in the spinner, or -1; OK copies unit data into the row only when
     * it is not -1.
     */
    private int posUnity;
    /**
     * isLoadStartRow is true while editRow fills the dialog so listeners ignore programmatic
     * changes; isChangeDetails blocks watcher recursion.
     */
    private boolean isChangeDetails, isLoadStartRow;
    /**
     * Last material handled by changeMaterial, so a repeated notification for the same GUID does
     * nothing.
     */
    private String guidHoldMaterial;

    public DetailsMaterialAdapter() {
        selectRow = -1;
        isShowUnity = true;
        isShowBarcode = false;
        isShowPrice = true;
        isShowNotes = true;
        isInput = false;
        priceField = "";
        rowCount = 0;
        sqlCount = 0;
        rowColor = 0;
        selectColor = -1;
        indexDeleteDetails = -1;
        deleteDetailsRow = new String[1000];
        custGUID = "00000000-0000-0000-0000-000000000000";
        isEnableTax = true;
        posUnity = -1;
        isChangeDetails = false;
        isLoadStartRow = true;
        guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void refresh() {

    }
    
    public void reloadTotal() {
        
    }

    public void editRow() {
        try {
            // A new dialog is built only when none is showing, so a second call while the dialog
            // is open has no effect.
            if (dialogDetails == null || !dialogDetails.isShowing()) {
                // Reset per-dialog state and silence the listeners until the dialog is shown.
                isLoadStartRow = true;
                posUnity = -1;
                guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
                dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_material, R.string.details);
                dialogDetails.gravityTextView(R.id.layoutTexts);
                editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
                editMaterials.execute(act1);
                editMaterials.setGUID(row[selectRow].matGUID);

                editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
                // The quantity field's tag carries the unit factor; it starts at 1 and changeUnity
                // replaces it with the chosen unit's factor.
                editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));
                editQty.setTag(1);

                editPrice = (ArbDBEditText) dialogDetails.findViewById(R.id.editPrice);
                editPrice.setText(ArbDbFormat.priceNone(row[selectRow].price));

                editTotal = (ArbDBEditText) dialogDetails.findViewById(R.id.editTotal);
                // Total is shown as qty times price, e.g. 3 × 2.5 gives 7.5.
                editTotal.setText(ArbDbFormat.priceNone(row[selectRow].qty * row[selectRow].price));

                // In Waiter mode, removing the key listener keeps price and total from being typed
                // into.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                    editPrice.setKeyListener(null);
                    editTotal.setKeyListener(null);
                }

                if (!isShowPrice) {
                    dialogDetails.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                    dialogDetails.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
                }

                if (!isShowNotes)
                    dialogDetails.findViewById(R.id.layoutNotes).setVisibility(View.GONE);

                if (isShowUnity) {
                    spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
                    // spinnerUnity has to be assigned first because reloadUnits sets its adapter.
                    reloadUnits(row[selectRow].matGUID);
                } else {
                    dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                }

                // setGUID has already run above, so this listener only reacts to materials the
                // user picks after loading ends.
                editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                    @Override
                    public void onSetGuid(String guid, String find) {
                        if (!isLoadStartRow) {
                            Global.addMes("changeMaterial: " + guid);
                            changeMaterial(guid, find);
                        }
                    }
                });

                if (isShowUnity) {
                    spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            if (!isLoadStartRow) {
                                changeUnity(pos);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Pre-selects the unit whose name matches the row; if several match, the last
                    // one wins. Setting posUnity here means the later selection callback finds no
                    // change and does not overwrite the price.
                    for (int i = 0; i < unitsAdapter.rowCount; i++) {
                        if (unitsAdapter.row[i].name.equals(row[selectRow].unityName)) {
                            posUnity = i;
                            spinnerUnity.setSelection(i);
                        }
                    }
                }

                final EditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
                editNotes.setText(row[selectRow].notes);

                // Quantity edits recompute the total as qty × price.
                editQty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!isLoadStartRow && !isChangeDetails) {
                            isChangeDetails = true;
                            double qty = editQty.getDouble();
                            double price = editPrice.getDouble();
                            double total = qty * price;
                            Global.addMes("qty: " + Double.toString(qty));
                            Global.addMes("price: " + Double.toString(price));
                            Global.addMes("total: " + Double.toString(total));
                            editTotal.setText(ArbDbFormat.priceNone(qty * price));
                            isChangeDetails = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // Price edits recompute the total the same way.
                editPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!isLoadStartRow && !isChangeDetails) {
                            isChangeDetails = true;
                            double qty = editQty.getDouble();
                            double price = editPrice.getDouble();
                            double total = qty * price;
                            editTotal.setText(ArbDbFormat.priceNone(total));
                            isChangeDetails = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // Total edits work backwards: with isInput the price becomes total/qty, otherwise
                // the quantity becomes total/price, e.g. total 10 and qty 4 give price 2.5. A zero
                // divisor leaves the other field unchanged, and isChangeDetails stops that set
                // from recomputing the total.
                editTotal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!isLoadStartRow && !isChangeDetails) {
                            isChangeDetails = true;
                            if (isInput) {
                                double qty = editQty.getDouble();
                                double total = editTotal.getDouble();
                                if (qty != 0)
                                    editPrice.setText(ArbDbFormat.priceNone(total / qty));
                            } else {
                                double price = editPrice.getDouble();
                                double total = editTotal.getDouble();
                                if (price != 0)
                                    editQty.setText(ArbDbFormat.priceNone(total / price));
                            }
                            isChangeDetails = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                Button butOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
                // Tag 1 marks OK and tag 0 marks Cancel for the shared row_clicker.
                butOK.setTag(1);
                butOK.setOnClickListener(new row_clicker());

                Button butCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
                butCancel.setTag(0);
                butCancel.setOnClickListener(new row_clicker());

                // Outside touches cannot close the dialog, so it ends only through OK or Cancel.
                dialogDetails.setCanceledOnTouchOutside(false);
                dialogDetails.show();
                // From here on the listeners respond to user changes.
                isLoadStartRow = false;
            }
        } catch (Exception e) {
            Global.addError("222", e);
        }
    }

    /**
     * Runs only for a new material. It resets quantity to 1 and takes the price from the
     * priceField column, falling back to 0 when no column is set or the lookup fails. It then
     * reloads the units and selects the first unit whose barcode equals the search text, stopping
     * at that match.
     */
    private void changeMaterial(String guid, String find) {
        if (!guidHoldMaterial.equals(guid)) {
            guidHoldMaterial = guid;
            posUnity = -1;
            double price = 0;
            double qty = 1;
            try {
                if (!priceField.equals("")) {
                    // Single quotes are doubled so the GUID stays a valid SQL string literal.
                    price = Global.con().getValueDouble("Materials", priceField, "GUID = '" + guid.replace("'", "''") + "'", 0);
                }
            } catch (Exception e) {
                Global.addError("491", e);
            }
            try {
                editPrice.setText(ArbDbFormat.priceNone(price));
                editQty.setText(ArbDbFormat.qtyNone(qty));
                editQty.setTag(1);

                reloadUnits(guid);

                if (unitsAdapter != null) {
                    for (int i = 0; i < unitsAdapter.rowCount; i++) {
                        if (unitsAdapter.row[i].barcode.equals(find)) {
                            spinnerUnity.setSelection(i);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Global.addError("491", e);
            }
        }
    }

    /**
     * Each call builds a fresh UnitsAdapter for the material and moves the selection to its
     * default row when that row is not 0; failures are logged.
     */
    private void reloadUnits(String guid) {
        try {
            unitsAdapter = new UnitsAdapter(act1, guid, priceField, custGUID);
            spinnerUnity.setAdapter(unitsAdapter);
            if (unitsAdapter.rowDef != 0)
                spinnerUnity.setSelection(unitsAdapter.rowDef);
        } catch (Exception e) {
            Global.addError("508", e);
        }
    }

    /**
     * Acts only when the position actually changes. The unit factor goes into the quantity tag,
     * and the unit price replaces the current price only when both factor and price are non-zero;
     * quantity is not rescaled.
     */
    private void changeUnity(int pos) {
        if (posUnity != pos && unitsAdapter != null) {
            posUnity = pos;
            double price = unitsAdapter.row[pos].price;
            double fact = unitsAdapter.row[pos].fact;
            editQty.setTag(fact);

            if (fact != 0 && price != 0) {
                editPrice.setText(ArbDbFormat.priceNone(price));
            }
        }
    }

    /**
     * Returns the slot index of guid in the delete list, or -1 when it is absent or the scan
     * throws.
     */
    public int isDeleteDetails(String guid) {
        try {
            for (int i = 0; i <= indexDeleteDetails; i++) {
                if (deleteDetailsRow[i].equals(guid))
                    return i;
            }
        } catch (Exception e) {
            Global.addError("220", e);
        }
        return -1;
    }

    /**
     * Sums the positive vat of the first rowCount rows that are not in the delete list, e.g. vats
     * 5, 0 and 3 with the third row deleted give 5.
     */
    public double getTaxOut() {
        double tax = 0;
        try {
            for (int i = 0; i < rowCount; i++) {
                if (isDeleteDetails(row[i].guid) == -1 && row[i].vat > 0)
                    tax = tax + row[i].vat;
            }
        } catch (Exception e) {
            Global.addError("506", e);
        }
        return tax;
    }
    
    public void sendCustomer() {
        
    }

    /**
     * Handles both dialog buttons, told apart by their tag.
     */
    private class row_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if ((int) v.getTag() == 1) {
                    String matGUID = editMaterials.getGUID();
                    // Without a chosen material a message is shown and the dialog stays open.
                    if (matGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        Global.showMes(R.string.meg_check_material);
                        return;
                    }

                    // Reads the material's name from the column Global.getFieldName returns, plus
                    // barcode and price, so the row stores current names.
                    String sql = " select GUID, " + Global.getFieldName() + " as Name, Barcode, ";
                    if (priceField.equals(""))
                        sql = sql + " 0 as Price ";
                    else
                        sql = sql + priceField + " as Price ";
                    sql = sql + " from Materials ";
                    sql = sql + " where GUID = '" + matGUID.replace("'", "''") + "' ";
                    ArbDbCursor c = null;
                    try {
                        c = Global.con().rawQuery(sql);
                        c.moveToFirst();
                        // If no Materials row matches, the previous material fields stay, but
                        // quantity and price below are still overwritten.
                        if (!c.isAfterLast()) {
                            row[selectRow].matGUID = c.getGuid("GUID");
                            row[selectRow].matName = c.getStr("Name");
                            row[selectRow].barcode = c.getStr("Barcode");
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                    row[selectRow].qty = editQty.getDouble();
                    row[selectRow].price = editPrice.getDouble();

                    // Unit data, including its barcode, overrides the material barcode read above.
                    if (posUnity != -1) {
                        row[selectRow].unityID = unitsAdapter.row[posUnity].id;
                        row[selectRow].fact = unitsAdapter.row[posUnity].fact;
                        row[selectRow].unityName = unitsAdapter.row[posUnity].name;
                        row[selectRow].barcode = unitsAdapter.row[posUnity].barcode;
                    }

                    // VAT is recomputed after quantity and price are stored so it reflects the new
                    // values.
                    row[selectRow].udateVAT(isEnableTax);
                    final ArbDBEditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
                    row[selectRow].notes = editNotes.getStr();
                    // Totals are recalculated before sending and refreshing the list, and the
                    // dialog closes last.
                    reloadTotal();
                    sendCustomer();
                    refresh();
                    dialogDetails.dismiss();
                } else {
                    dialogDetails.dismiss();
                }
                // The keyboard is hidden on both the OK and Cancel paths.
                if (act1 != null)
                    act1.hideKeyboard();
            } catch (Exception e) {
                // If any step throws, the error is logged and the dialog may stay open with the
                // row partly updated.
                Global.addError("223", e);
            }
        }
    }
}
