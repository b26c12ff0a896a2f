/*
 * Fills in the rows of a bills preview after the adapter has loaded them, then writes totals into
 * the footer. It can prefix each name with its code, derives a unit price for each row, reformats
 * the quantity and total, and copies two GUID columns onto each row's source entry. Any exception
 * is logged, and the footer is left as it was.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsPreview extends ReportPreview {
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		double Total = 0;
		double Qty = 0;
		try {
			// Row is indexed by column first and then by row; the indexes follow the column order
			// added in BillsReport.reloadColumn (3 Code, 4 Name, 5 Qty, 6 Price, 7 Total, 10
			// MaterialGUID, 11 PosGUID).
			for (int i = 0; i < adapter.Row[1].length; i++) {
				if (Setting.isShowCode) {
					adapter.Row[4][i] = adapter.Row[3][i]
							+ "-"
							+ adapter.Row[4][i];
				}

				double currentQty = ArbConvert.StrToDouble(adapter.Row[5][i]);
				double currentTotal = ArbConvert.StrToDouble(adapter.Row[7][i]);
				// Price is total over quantity, e.g. total 10 and quantity 4 give 2.5; a zero
				// quantity gives a price of 0 rather than a division by zero.
				if(currentQty == 0)
					adapter.Row[6][i] = ArbDbFormat.price(0d);
				else
					adapter.Row[6][i] = ArbDbFormat.price(currentTotal/currentQty);
				adapter.Row[5][i] = ArbDbFormat.qty(currentQty);
				adapter.Row[7][i] = ArbDbFormat.price(currentTotal);

				adapter.sourcePreview[i].materialGUID = adapter.Row[10][i];
				adapter.sourcePreview[i].posGUID = adapter.Row[11][i];
				// The sums parse the values just formatted above, so they add up what is shown on
				// screen.
				Total = Total
						+ ArbConvert.StrToDouble(adapter.Row[7][i]);
				Qty = Qty
						+ ArbConvert.StrToDouble(adapter.Row[5][i]);
			}

			setFooter(0, Global.lang.getLang(R.string.total) + ": "
					+ ArbDbFormat.price(Total));
			setFooter(1, Global.lang.getLang(R.string.qty) + ": "
					+ ArbDbFormat.qty(Qty));

		} catch (Exception ex) {
			Global.addError("366", ex);
		}
	}
}
