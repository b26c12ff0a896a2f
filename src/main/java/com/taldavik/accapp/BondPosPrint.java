/*
 * Renders a single POS bond as a printable bitmap. Excute stores the print options and loads the
 * bond's account through startSetting. It then allocates a full page canvas and calls the draw
 * steps in order: logo, top information, bond, user, bottom information and spacing. Each step
 * takes the current vertical offset and returns the new one, so their order is their order on the
 * page. The bitmap is finally cropped to the height used; on any error it is logged and null is
 * returned.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPosPrint extends PaperBillPrint {
	/**
	 * startSetting replaces this with the bond's AccountGUID; it keeps its initial value when no
	 * row matches.
	 */
	private String accountGUID = "00000000-0000-0000-0000-000000000000";

	public Bitmap Excute(String bondGUID, int size, boolean isBold,
			boolean isLatinName, int sizePage, int footerPrint) {

		Bitmap finalBitmap = null;
		try {
			setBigSize(sizePage);
			this.isBold = isBold;
			previewSize = size;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;

			startSetting(bondGUID);

			// The page height has to be set before the bitmap is created, because createBitmap
			// uses pageHeight.
			setPageHeight(2);

			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);

			int currentHeight = 0;

			currentHeight = drawLogo(canvas, currentHeight);

			currentHeight = drawInformationTop(canvas, currentHeight);

			currentHeight = drawBond(bondGUID, canvas, currentHeight);

			currentHeight = drawUser(canvas, currentHeight);

			currentHeight = drawInformationBottom(canvas, currentHeight);

			currentHeight = drawSpace(canvas, currentHeight, sizePage);

			// Cropping keeps only the rows drawn; a height above the page height makes
			// createBitmap throw, which lands in the catch and returns null.
			finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					currentHeight);

		} catch (Exception ex) {
			Global.addError("306", ex);
		}

		return finalBitmap;
	}

	public void startSetting(String guid) {
		ArbDbCursor reader = null;
		String sql = " select AccountGUID from PosBonds where GUID = '" + guid
				+ "' ";

		try {
			reader = Global.con().rawQuery(sql);
			reader.moveToFirst();
			// An empty result leaves accountGUID unchanged.
			if (!reader.isAfterLast()) {
				accountGUID = reader.getGuid("AccountGUID");
			}

		} catch (Exception ex) {
			Global.addError("047", ex);
		} finally {
			// Errors while closing are ignored so they cannot hide the outcome of the query.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex2) {
				}
			}
		}
	}

	public int drawBond(String bondGUID, Canvas canvas, int currentHeight) {
		try {
			boolean showBorder = false;

			String bondName = "";
			String number = "";
			String date = "";
			String accountName = "";
			String contraAccountName = "";
			String notes = "";
			double creditBond = 0;
			double debitBond = 0;
			String sql = " select PosBonds.Debit, PosBonds.Credit, PosBonds.Number, PosBondsPatterns."
					+ getFieldName()
					+ " as BondName, Accounts."
					+ getFieldName()
					+ " as AccountName, PosBonds.ContraAccGUID, PosBonds.Date, PosBonds.Notes from PosBonds "
					+ " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID "
					+ " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";
			sql += " where PosBonds.GUID = '" + bondGUID + "' ";

			ArbDbCursor reader = null;
			try {
				reader = Global.con().rawQuery(sql);
				reader.moveToFirst();
				if (!reader.isAfterLast()) {
					bondName = reader.getStr("BondName");
					number = reader.getStr("Number");
					// Only the first ten characters of the date are kept; a shorter value throws,
					// which is logged by the outer catch after the finally block closes the
					// reader.
					date = reader.getDate("Date").substring(0, 10);
					accountName = reader.getStr("AccountName");
					// The contra account name is a separate lookup by GUID on the sync connection,
					// and it defaults to an empty string.
					contraAccountName = Global
							.conSync()
							.getValueStr(
									"Accounts",
									getFieldName(),
									"GUID = '"
											+ reader.getGuid("ContraAccGUID")
											+ "'", "");
					notes = reader.getStr("Notes");
					creditBond = reader.getDouble("Debit");
					debitBond = reader.getDouble("Credit");
				}

				// Bonds printed while offline get an F before their number.
				if (Global.isConOffline)
					number = "F" + number;

				// In right-to-left layout the text is right-aligned, with the account in the left
				// half and the date in the right half. The other branch aligns left and swaps the
				// two halves. Notes get their own full-width row only when present.
				if (isUseRightLang()) {
					// bondName
					Rect numberRect = new Rect(0, currentHeight,
							canvas.getWidth(), currentHeight
									+ getPageRowHeightBig());
					rectTextCenter(canvas, numberRect, bondName + ": " + number,
							showBorder, 2);
					currentHeight += getPageRowHeightBig();

					if (!accountName.equals("")) {
						Rect dateRect = new Rect(0, currentHeight,
								canvas.getWidth() / 2, currentHeight
										+ pageRowHeight);
						rectTextRight(canvas, dateRect,
								getLangName(R.string.account) + ": "
										+ accountName, showBorder);
					}

					Rect dateRect = new Rect(canvas.getWidth() / 2,
							currentHeight, canvas.getWidth(), currentHeight
									+ pageRowHeight);
					rectTextRight(canvas, dateRect,
							getLangName(R.string.acc_date) + ": " + date,
							showBorder);

					currentHeight += pageRowHeight;

					if (!notes.equals("")) {
						dateRect = new Rect(0, currentHeight, canvas.getWidth(),
								currentHeight + pageRowHeight);
						rectTextRight(canvas, dateRect,
								getLangName(R.string.notes) + ": " + notes,
								showBorder);

						currentHeight += pageRowHeight;
					}
				} else {
					// bondName
					Rect numberRect = new Rect(0, currentHeight,
							canvas.getWidth(), currentHeight
									+ getPageRowHeightBig());
					rectTextCenter(canvas, numberRect, bondName + ": " + number,
							showBorder, 2);
					currentHeight += getPageRowHeightBig();

					Rect dateRect = new Rect(0, currentHeight,
							canvas.getWidth() / 2, currentHeight
									+ pageRowHeight);
					rectTextLeft(canvas, dateRect,
							getLangName(R.string.acc_date) + ": " + date,
							showBorder);

					if (!accountName.equals("")) {
						dateRect = new Rect(canvas.getWidth() / 2,
								currentHeight, canvas.getWidth(), currentHeight
										+ pageRowHeight);
						rectTextLeft(canvas, dateRect,
								getLangName(R.string.account) + ": "
										+ accountName, showBorder);
					}

					currentHeight += pageRowHeight;

					if (!notes.equals("")) {
						dateRect = new Rect(0, currentHeight, canvas.getWidth(),
								currentHeight + pageRowHeight);
						rectTextLeft(canvas, dateRect,
								getLangName(R.string.notes) + ": " + notes,
								showBorder);

						currentHeight += pageRowHeight;
					}
				}

				// The details table shows the contra account with the two amounts; notes are
				// passed empty, so its notes column is disabled.
				currentHeight = drawDetails(canvas, currentHeight,
						contraAccountName, debitBond, creditBond, "");

				currentHeight = drawTotal(canvas, currentHeight, debitBond,
						creditBond);

			} finally {
				if (reader != null)
					reader.close();
			}

		} catch (Exception ex) {
			Global.addError("049", ex);
		}

		return currentHeight;
	}

	public int drawTotal(Canvas canvas, int currentHeight, double debitAcc,
			double creditAcc) {
		try {
			Rect totalRect = new Rect(0, currentHeight, canvas.getWidth(),
					currentHeight + getPageRowHeightBig());

			// Only the net balance is printed: debit 100 with credit 30 gives "debit: 70", and
			// equal amounts print a debit of 0.
			if (debitAcc >= creditAcc)
				rectTextCenter(
						canvas,
						totalRect,
						getLangName(R.string.debit) + ": "
								+ ArbDbFormat.price(debitAcc - creditAcc), true,
						1.5f, false, false);
			else
				rectTextCenter(
						canvas,
						totalRect,
						getLangName(R.string.credit) + ": "
								+ ArbDbFormat.price(creditAcc - debitAcc), true,
						1.5f, false, false);
			// The offset advances by two normal rows, whatever the height of the big total
			// rectangle.
			currentHeight += pageRowHeight * 2;
		} catch (Exception ex) {
			Global.addError("410", ex);
		}
		return currentHeight;

	}

	/**
	 * Draws a header row of labels and then one row of values, each advancing by pageRowHeight;
	 * after an error it still advances by one row.
	 */
	public int drawDetails(Canvas canvas, int currentHeight,
			String accountName, double debitAcc, double creditAcc, String notes) {
		boolean showBorder = true;
		boolean isEnableNotes = false;
		try {
			// Notes are shown as a column only when they are not empty.
			if (!notes.equals(""))
				isEnableNotes = true;

			drawDetails(canvas, currentHeight, showBorder,
					getLangName(R.string.acc_name),
					getLangName(R.string.debit), getLangName(R.string.credit),
					getLangName(R.string.notes), isEnableNotes);

			currentHeight += pageRowHeight;

			drawDetails(canvas, currentHeight, showBorder, accountName,
					debitAcc, creditAcc, notes, isEnableNotes);

			currentHeight += pageRowHeight;

		} catch (Exception ex) {
			Global.addError("412", ex);
			currentHeight += pageRowHeight;
		}
		return currentHeight;
	}
}
