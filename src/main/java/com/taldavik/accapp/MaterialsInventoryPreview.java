/*
 * Material stock report preview that reformats quantity, price and line total for each loaded row.
 * It can replace each price with a computed cost, colours rows by the sign of their quantity, and
 * writes quantity and value totals to the footers. The cost options it uses come from the intent
 * extras read in reloadExtras.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsInventoryPreview extends ReportPreview {
	private boolean isCost = false;
	private int indexCost = 0;
	private String endDate = "";
	public void reloadExtras() {
		super.reloadExtras();
		try {
			// If the intent has no extras bundle, this call throws, the error is logged, and the
			// field defaults stay.
			isCost = getIntent().getExtras().getBoolean("isCost");
			indexCost = getIntent().getExtras().getInt("indexCost");
			endDate = getIntent().getExtras().getString("EndDate");
			if (isCost) {
				Global.addMes("indexCost: " + Integer.toString(indexCost));
			}
		} catch (Exception err) {
			Global.addError("493", err);
		}
	}
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		double totalQty = 0d;
		double totalAll = 0d;
		try {
			for (int index = 0; index < adapter.Row[1].length; index++) {
				Global.addMes(adapter.Row[2][index]);
				double qty = ArbConvert.StrToDouble(adapter.Row[2][index]);
				double price = ArbConvert.StrToDouble(adapter.Row[3][index]);
				// With isCost, the listed price is replaced by getCost, with VAT included and
				// bills capped at endDate, multiplied by the row's column 8. Column 7 holds the
				// material GUID.
				if (isCost)
					price = Materials.getCost(adapter.Row[7][index], indexCost, true, endDate)
							* ArbConvert.StrToDouble(adapter.Row[8][index]);
				// Each row gets one of three colours, depending on whether its quantity is zero,
				// positive or negative.
				if (qty == 0)
					adapter.color[index] = 0xff009640;
				else if (qty > 0)
					adapter.color[index] = 0xff000000;
				else
					adapter.color[index] = 0xffff0000;
				adapter.Row[2][index] = ArbDbFormat.qty(qty);
				adapter.Row[3][index] = ArbDbFormat.price(price);
				// Example: qty 4 at price 2.5 shows 10 in column 4 and adds 4 and 10 to the footer
				// totals.
				adapter.Row[4][index] = ArbDbFormat.price(price * qty);
				adapter.setMaterialGUID(index, adapter.Row[7][index]);
				totalQty += qty;
				totalAll += price * qty;
			}
			setFooter(0, Global.lang.getLang(R.string.qty) + ": " + ArbDbFormat.qty(totalQty));
			setFooter(1, Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(totalAll));
		} catch (Exception err) {
			Global.addError("059", err);
		}
	}
}
