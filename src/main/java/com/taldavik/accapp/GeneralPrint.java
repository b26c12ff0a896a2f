/*
 * Holds the page layout for a printed document and draws bordered text cells onto an Android
 * Canvas. setBigSize picks the page width and row height, and the fields it sets (pageWidth,
 * pageRowHeight, isPrintBillA4), together with previewSize, isBold and footerPrint, are read by
 * every drawing method, so they must be set before drawing. Each text-cell method follows the same
 * steps: optionally fill a black rectangle with a lighter inset over it, pick the print font and
 * size, place the baseline below the cell centre, and, when the text is too wide, shrink it or
 * split it onto two half-height lines. drawSpace, getSpaceHeight and setPageHeight turn row counts
 * into vertical pixel positions and the total page height.
 */
package com.taldavik.accapp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbprint.ArbPrinterConst;

public class GeneralPrint {

	/**
	 * Page width in pixels; setBigSize replaces it, and drawLine uses the value 500 to mean "draw
	 * no side line".
	 */
	public int pageWidth = 500;
	public int pageHeight = 10000;
	/**
	 * Height of one printed row; the default 50 matches pageWidth / 10, the same rule setBigSize
	 * applies.
	 */
	public int pageRowHeight = 50;

	/**
	 * Added to a base of 10 by getFontSize, so the default 5 gives a 15-pixel text size.
	 */
	public int previewSize = 5;

	/**
	 * Not a text size: every drawing method multiplies the measured text height by this to push
	 * the baseline below the cell's vertical centre.
	 */
	final public float fontSize = 0.4f;

	/**
	 * Number of caret rows that drawSpace draws and that getSpaceHeight counts.
	 */
	public int footerPrint = 3;

	/**
	 * When true, getBorder returns 2 instead of 1 and all text-cell methods draw in bold.
	 */
	public boolean isBold = false;
	/**
	 * Inverts the meaning of Setting.isUseRightLang inside isUseRightLang().
	 */
	public boolean isLatinName = false;
	/**
	 * Once setBigSize sets this it is never cleared there, so later calls with a roll size still
	 * end in A4 layout.
	 */
	public boolean isPrintBillA4 = false;

	/**
	 * Maps a size code to a width: -1 selects A4, 0 to 4 select 384, 500, 535, 575 or 600 pixels,
	 * and any other code leaves the width as it was.
	 */
	public void setBigSize(int sizePage) {
		try {
			if (sizePage == -1) {
				isPrintBillA4 = true;
			} else if (sizePage == 0) {
				pageWidth = 384;
			} else if (sizePage == 1) {
				pageWidth = 500;
			} else if (sizePage == 2) {
				pageWidth = 535;
			} else if (sizePage == 3) {
				pageWidth = 575;
			} else if (sizePage == 4) {
				pageWidth = 600;
			}

			// Row height is a tenth of the width with integer division, for example 384 gives 38
			// and 575 gives 57.
			pageRowHeight = pageWidth / 10;

			// The A4 check comes after the row height step so that A4 overrides both width and row
			// height, with a fixed 45-pixel row.
			if (isPrintBillA4) {
				pageWidth = ArbPrinterConst.pageWidthA4();
				pageRowHeight = 45;
			}
		} catch (Exception e) {
			Global.addError("354", e);
		}
	}

	/**
	 * Index 0 uses the system default font; any other index loads fonts/print_ar<N>.ttf when the
	 * user language index is 1, otherwise fonts/print_en<N>.ttf, from Global.act's assets. A new
	 * Typeface is created on every call, and a failed asset load surfaces as an exception inside
	 * the caller's try block.
	 */
	public Typeface getPrintFont() {
		if (Setting.printFontIndex == 0) {
			return Typeface.DEFAULT;
		} else if (Setting.indexLangUser == 1)// arabic
		{
			return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar"
					+ Integer.toString(Setting.printFontIndex) + ".ttf");
		} else {
			return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en"
					+ Integer.toString(Setting.printFontIndex) + ".ttf");
		}
	}

	/**
	 * With the default previewSize of 5 this returns 15; rectTextCenter multiplies it by its
	 * ratio.
	 */
	public int getFontSize() {
		return 10 + previewSize;
	}

	/**
	 * Border thickness in pixels, used both as stroke width and as how far the white inset is
	 * pulled in from the black rectangle.
	 */
	public int getBorder() {
		if (isBold) {
			return 2;
		} else {
			return 1;
		}
	}

	// ==== ==== ==== ==== DRAW ITEMS ==== ==== ==== ====

	public void rectTitle(Canvas c, Rect rc, String txt, boolean isTotal, boolean isBlack) {
		// Draws a header cell that always auto-fits its text: a black rectangle, a fill inset by
		// one pixel (black when isBlack, light grey when isTotal, otherwise blue-grey), then
		// centred text that is white except on the light grey total fill.
		try {

			float left;

			Paint paint = new Paint();

			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(10);
			// Paint fills by default, so this paints the whole cell black; the inset fill drawn
			// next leaves a one-pixel black frame.
			c.drawRect(rc, paint);

			if (isBlack) {
				paint.setColor(Color.BLACK);
			} else if (isTotal) {
				paint.setColor(0xFFEEEEEE);
			} else {
				paint.setColor(0xFF7788AA);
			}

			paint.setStrokeWidth(10);
			// This changes the caller's Rect in place, so a caller that reuses the same Rect for
			// another cell gets a cell that is one pixel smaller on each side.
			rc.set(rc.left + 1, rc.top + 1, rc.right - 1, rc.bottom - 1);

			c.drawRect(rc, paint);

			paint.setTypeface(getPrintFont());
			paint.setTextAlign(Paint.Align.CENTER);

			paint.setTextSize(getFontSize());
			if (isBlack) {
				paint.setColor(Color.WHITE);
			} else if (isTotal) {
				paint.setColor(Color.BLACK);
			} else {
				paint.setColor(Color.WHITE);
			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			// The variable holds the baseline y. Example: a cell from 0 to 50 has centreY 25, and
			// text 15 pixels high gives 25 + 15 × 0.4 = 31.
			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);

			// text too wide: shrink it, and split it into two lines at the first space after a third of it
			if (rcText.width() > rc.width())
			{
				int pos = -1;

				// The search for a space starts a third of the way into the string, so a split
				// never leaves a very short first line. For "Total amount due" (16 chars) it
				// starts at index 5, which is the space.
				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;

						break;
					}
				}

				if (pos != -1) {
					// With a space available the text is first shrunk by 1.35, for example 15
					// becomes about 11.1, and split only if it is still too wide.
					float h = (float) ((float) getFontSize() / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					// The width is measured again at the smaller size; only if the whole string
					// still overflows is it broken at pos.
					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						// The second part starts at pos, so it keeps the leading space.
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						// Each line gets its own half of the cell: for a cell from 0 to 50 the
						// upper half is 0 to 25 (centre 12) and the lower half is 25 to 50 (centre
						// 37), and both baselines use the height of the whole string at the
						// reduced size.
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						left = rcText.centerY() + (float) rcText1.height() * fontSize;

						c.drawText(strRet1, rcText.left + ((rcText.right - rcText.left) / 2), left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize;

						c.drawText(strRet2, rcText.left + ((rcText.right - rcText.left) / 2), left, paint);
					} else {
						// The shrunk text now fits, but the baseline is still the one computed at
						// full size.
						c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
					}
				} else {
					// With no space after the first third, the text is shrunk by 1.2 instead (15
					// becomes 12.5) and drawn on one line even if it still overflows.
					float h = (float) ((float) getFontSize() / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
				}
			} else {
				c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
			}
		} catch (Exception e) {
			Global.addError("151", e);
		}
	}

	/**
	 * Chooses alignment from Setting.isUseRightLang directly, not from isUseRightLang(), so
	 * isLatinName has no effect here.
	 */
	public void rectItem(Canvas c, Rect rc, String txt, int cl, int clFont) {
		if (Setting.isUseRightLang) {
			rectItemRight(c, rc, txt, cl, clFont);
		} else {
			rectItemLeft(c, rc, txt, cl, clFont);
		}
	}

	/**
	 * Left-aligned item cell: a black rectangle with an inner fill of colour cl one pixel in, and
	 * text in clFont. Bold comes only from the isBold field. Overflow is handled as in rectTitle,
	 * always auto-fitting.
	 */
	public void rectItemLeft(Canvas c, Rect rc, String txt, int cl, int clFont) {
		try {
			float left;

			Paint paint = new Paint();

			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(1);
			c.drawRect(rc, paint);

			paint.setColor(cl);
			paint.setStrokeWidth(1);

			// The caller's Rect is shrunk by one pixel on each side here as well.
			rc.set(rc.left + 1, rc.top + 1, rc.right - 1, rc.bottom - 1);

			c.drawRect(rc, paint);

			paint.setTypeface(getPrintFont());
			paint.setColor(clFont);
			paint.setTextAlign(Paint.Align.LEFT);

			paint.setTextSize(getFontSize());
			if (isBold) {
				paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);
			
			
			// Text that fits starts one pixel in from the inner left edge, while the split and
			// shrink-to-fit lines start at the edge itself.
			if (rcText.width() > rc.width())
			{
				int pos = -1;

				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;

						break;
					}
				}

				if (pos != -1) {
					float h = (float) ((float) getFontSize() / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						left = rcText.centerY() + (float) rcText1.height() * fontSize;

						c.drawText(strRet1, rcText.left, left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize;

						c.drawText(strRet2, rcText.left, left, paint);
					} else {
						c.drawText(txt, rc.left, left, paint);
					}
				} else {
					float h = (float) ((float) getFontSize() / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.left + 1, left, paint);
				}
			} else {
				c.drawText(txt, rc.left + 1, left, paint);
			}
		} catch (Exception e) {
			Global.addError("152", e);
		}
	}

	/**
	 * Mirror of rectItemLeft with right-aligned text anchored at the inner right edge; it reports
	 * errors under the same code, 152.
	 */
	public void rectItemRight(Canvas c, Rect rc, String txt, int cl, int clFont) {
		try {
			float left;

			Paint paint = new Paint();

			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(1);
			c.drawRect(rc, paint);

			paint.setColor(cl);
			paint.setStrokeWidth(1);

			rc.set(rc.left + 1, rc.top + 1, rc.right - 1, rc.bottom - 1);

			c.drawRect(rc, paint);

			paint.setTypeface(getPrintFont());
			paint.setColor(clFont);
			// With right alignment, the x passed to drawText is where the text ends, so rc.right
			// and rc.right - 1 mark the end of the line.
			paint.setTextAlign(Paint.Align.RIGHT);

			paint.setTextSize(getFontSize());
			if (isBold) {
				paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);
			
			
			if (rcText.width() > rc.width())
			{
				int pos = -1;

				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;

						break;
					}
				}

				if (pos != -1) {
					float h = (float) ((float) getFontSize() / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						left = rcText.centerY() + (float) rcText1.height() * fontSize;

						c.drawText(strRet1, rcText.right, left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize;

						c.drawText(strRet2, rcText.right, left, paint);
					} else {
						c.drawText(txt, rc.right, left, paint);
					}
				} else {
					float h = (float) ((float) getFontSize() / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.right - 1, left, paint);
				}
			} else {
				c.drawText(txt, rc.right - 1, left, paint);
			}
		} catch (Exception e) {
			Global.addError("152", e);
		}
	}

	/**
	 * All shorter overloads pass ratio 1, and isAutoFit and isUnderline default to false.
	 */
	public void rectTextCenter(Canvas c, Rect rc, String txt, boolean isBck) {
		rectTextCenter(c, rc, txt, isBck, 1, false, false);
	}

	public void rectTextCenter(Canvas c, Rect rc, String txt, boolean isBck, boolean isAutoFit) {
		rectTextCenter(c, rc, txt, isBck, 1, isAutoFit, false);
	}

	public void rectTextCenter(Canvas c, Rect rc, String txt, boolean isBck, boolean isAutoFit, boolean isUnderline) {
		rectTextCenter(c, rc, txt, isBck, 1, isAutoFit, isUnderline);
	}
	

	/**
	 * The int ratio is widened to float for the full overload.
	 */
	public void rectTextCenter(Canvas c, Rect rc, String txt, boolean isBck, int ratio) {
		rectTextCenter(c, rc, txt, isBck, ratio, false, false);
	}

	/**
	 * Centred text cell whose border and text size are scaled by ratio. Overflow handling runs
	 * only when isAutoFit is true; otherwise wide text is drawn as is and may spill past the cell.
	 */
	public void rectTextCenter(Canvas c, Rect rc, String txt, boolean isBck, float ratio, boolean isAutoFit,
			boolean isUnderline) {
		try {
			float left;

			Paint paint = new Paint();

			// Without isBck nothing is filled and rc is left unchanged, so the text sits on
			// whatever is already drawn.
			if (isBck) {
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(10);
				c.drawRect(rc, paint);

				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(10);

				// The inset is the border times ratio, cast to int: with isBold set and a ratio of
				// 2 the white area starts 4 pixels in from each side.
				rc.set((int) (rc.left + (getBorder() * ratio)), (int) (rc.top + (getBorder() * ratio)),
						(int) (rc.right - (getBorder() * ratio)), (int) (rc.bottom - (getBorder() * ratio)));

				c.drawRect(rc, paint);
			}

			paint.setTypeface(getPrintFont());
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);

			// Shrinking below uses this scaled size as its base, so a ratio of 2 with the default
			// font gives 30, then about 22.2 or 25.
			paint.setTextSize(getFontSize() * ratio);

			if (isBold) {
				paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);

			if ((rcText.width() > rc.width()) && (isAutoFit == true))
			{
				int pos = -1;

				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;
						break;
					}
				}

				if (pos != -1) {
					float h = (float) ((float) (getFontSize() * ratio) / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						// The split baseline follows the scaled text height and is raised by one pixel.
						left = rcText.centerY() + (float) rcText1.height() * fontSize - 1.0f;

						c.drawText(strRet1, rcText.left + ((rcText.right - rcText.left) / 2), left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize - 1.0f;

						c.drawText(strRet2, rcText.left + ((rcText.right - rcText.left) / 2), left, paint);
					} else {
						c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
					}
				} else {
					float h = (float) ((float) (getFontSize() * ratio) / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
				}
			} else {
				c.drawText(txt, rc.left + ((rc.right - rc.left) / 2), left, paint);
			}

			// paint.descent() uses the size in effect at this point, so after shrinking the line
			// sits closer to the text.
			if (isUnderline) {
				// The line goes beneath the last drawn text line, 5 pixels in from each
				// side.
				float top = left + paint.descent();

				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.STROKE);

				c.drawLine(rc.left + 5, top, rc.right - 5, top, paint);
			}
		} catch (Exception e) {
			Global.addError("151", e);
		}
	}

	public void rectTextLeft(Canvas c, Rect rc, String txt, boolean isBck) {
		rectTextLeft(c, rc, txt, isBck, false, false);
	}

	public void rectTextLeft(Canvas c, Rect rc, String txt, boolean isBck, boolean isAutoFit) {
		rectTextLeft(c, rc, txt, isBck, false, isAutoFit);
	}

	/**
	 * The isBold parameter hides the field of the same name; bold is used when either of them is
	 * true. The border uses getBorder, and text starts exactly at the inner left edge.
	 */
	public void rectTextLeft(Canvas c, Rect rc, String txt, boolean isBck, boolean isBold, boolean isAutoFit) {
		try {
			float left;

			Paint paint = new Paint();

			if (isBck) {
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(getBorder());
				c.drawRect(rc, paint);

				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(getBorder());

				// The caller's Rect is shrunk by the border width here, but only when isBck is
				// true.
				rc.set(rc.left + getBorder(), rc.top + getBorder(), rc.right - getBorder(), rc.bottom - getBorder());

				c.drawRect(rc, paint);
			}

			paint.setTypeface(getPrintFont());
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);

			if ((isBold == true) || (this.isBold == true)) {
				paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
				paint.setTextSize(getFontSize());
			} else {
				paint.setTextSize(getFontSize());

			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);

			// Without isAutoFit, text that is too wide is drawn at full size from the left edge.
			if (rcText.width() > rc.width() && (isAutoFit == true))
			{
				int pos = -1;

				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;

						break;
					}
				}

				if (pos != -1) {
					float h = (float) ((float) getFontSize() / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						left = rcText.centerY() + (float) rcText1.height() * fontSize;

						c.drawText(strRet1, rcText.left, left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize;

						c.drawText(strRet2, rcText.left, left, paint);
					} else {
						c.drawText(txt, rc.left, left, paint);
					}
				} else {
					float h = (float) ((float) getFontSize() / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.left, left, paint);
				}
			} else {
				c.drawText(txt, rc.left, left, paint);
			}
		} catch (Exception e) {
			Global.addError("152", e);
		}
	}

	public void rectTextRight(Canvas c, Rect rc, String txt, boolean isBck) {
		rectTextRight(c, rc, txt, isBck, false, false);
	}

	public void rectTextRight(Canvas c, Rect rc, String txt, boolean isBck, boolean isAutoFit) {
		rectTextRight(c, rc, txt, isBck, false, isAutoFit);
	}

	/**
	 * Right-aligned version of rectTextLeft: it ends the text at the inner right edge, has the
	 * same either-flag bold rule, and reports errors under code 153.
	 */
	public void rectTextRight(Canvas c, Rect rc, String txt, boolean isBck, boolean isBold, boolean isAutoFit) {
		try {
			float left;

			Paint paint = new Paint();

			if (isBck) {
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(getBorder());
				c.drawRect(rc, paint);

				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(getBorder());

				rc.set(rc.left + getBorder(), rc.top + getBorder(), rc.right - getBorder(), rc.bottom - getBorder());

				c.drawRect(rc, paint);
			}

			paint.setTypeface(getPrintFont());
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);

			paint.setTextSize(getFontSize());

			if ((isBold == true) || (this.isBold == true)) {
				paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
			}

			Rect rcTxt = new Rect();
			paint.getTextBounds(txt, 0, txt.length(), rcTxt);

			left = rc.centerY() + (float) rcTxt.height() * fontSize;

			Rect rcText = new Rect();

			paint.getTextBounds(txt, 0, txt.length(), rcText);

			if (rcText.width() > rc.width() && (isAutoFit == true))
			{
				int pos = -1;

				for (int indx = txt.length() / 3; indx < txt.length(); ++indx) {
					if (txt.substring(indx, indx + 1).equals(" ")) {
						pos = indx;

						break;
					}
				}

				if (pos != -1) {
					float h = (float) ((float) getFontSize() / 1.35);
					paint.setTextSize(h);

					paint.getTextBounds(txt, 0, txt.length(), rcText);

					if (rcText.width() > rc.width()) {
						String strRet1 = txt.substring(0, pos);
						String strRet2 = txt.substring(pos, txt.length());

						Rect rcText1 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText1);

						Rect rcNow1 = new Rect(rc);
						rcNow1.bottom -= rcNow1.height() / 2;

						rcText = rcNow1;
						left = rcText.centerY() + (float) rcText1.height() * fontSize;

						c.drawText(strRet1, rcText.right, left, paint);

						Rect rcText2 = new Rect();
						paint.getTextBounds(txt, 0, txt.length(), rcText2);

						Rect rcNow2 = new Rect(rc);
						rcNow2.top += rcNow2.height() / 2;

						rcText = rcNow2;
						left = rcText.centerY() + (float) rcText2.height() * fontSize;

						c.drawText(strRet2, rcText.right, left, paint);
					} else {
						c.drawText(txt, rc.right, left, paint);
					}
				} else {
					float h = (float) ((float) getFontSize() / 1.2);
					paint.setTextSize(h);

					c.drawText(txt, rc.right, left, paint);
				}
			} else {
				c.drawText(txt, rc.right, left, paint);
			}
		} catch (Exception e) {
			Global.addError("153", e);
		}
	}

	/**
	 * Returns Setting.isUseRightLang, inverted when isLatinName is true: a Latin name with a
	 * right-language setting gives false.
	 */
	public boolean isUseRightLang() {
		if (isLatinName == true) {
			return (Setting.isUseRightLang == false) ? true : false;
		} else {
			return (Setting.isUseRightLang == true) ? true : false;
		}
	}

	/**
	 * Draws the gap below the content and returns the new top. Non-A4 pages drop 1.4 rows and then
	 * draw footerPrint centred rows of 1, 2, 3… carets without borders. Example: top 1000, row
	 * height 50, footerPrint 3 gives rows at 1070, 1120 and 1170, and the method returns 1220. A4
	 * pages return top unchanged.
	 */
	public int drawSpace(Canvas c, int top, int curSize) {
		int topT = top;

		if (isPrintBillA4 == false) {
			try {
				// The cast truncates: a 38-pixel row gives a 53-pixel drop.
				topT += (int) (pageRowHeight * 1.4);
				for (int indx = 0; indx < footerPrint; ++indx) {
					Rect rc = new Rect(0, topT, c.getWidth(), topT + pageRowHeight);

					// Row indx gets indx + 1 carets, so each footer row is one caret longer than
					// the one above.
					String txt = "";
					for (int indxP = 0; indxP <= indx; ++indxP) {
						txt += "^";
					}

					rectTextCenter(c, rc, txt, false);

					topT += pageRowHeight;
				}

				// The side line runs from the page top (0) to the end of the footer, and only when
				// curSize is non-zero.
				if (curSize != 0) {
					drawLine(c, 0, topT);
				}
			} catch (Exception e) {
				Global.addError("042", e);
			}
		}

		return topT;
	}

	/**
	 * A4 pages reserve a single row; other pages reserve footerPrint rows, so with row height 50
	 * and footerPrint 3 this returns 150. The sum covers the footer rows alone.
	 */
	public int getSpaceHeight() {
		int h = 0;

		if (isPrintBillA4 == true) {
			h = pageRowHeight;
		} else {
			try {
				for (int indx = 0; indx < footerPrint; ++indx) {
					h += pageRowHeight;
				}
			} catch (Exception e) {
				Global.addError("042", e);
				h = 0;
			}
		}

		return h;
	}

	/**
	 * Draws a one-pixel vertical bar from startLine to YPos along one page edge, but only on
	 * non-A4 pages whose width is not exactly 500.
	 */
	public void drawLine(Canvas c, int startLine, int YPos) {
		try {
			if (isPrintBillA4 == false) {
				if (pageWidth != 500) {
					Paint paint = new Paint();

					paint.setColor(Color.BLACK);
					paint.setStrokeWidth(getBorder());

					Rect rc;

					// Uses isUseRightLang(), so isLatinName decides which edge: true puts the bar
					// at the left, false at the right edge of the canvas.
					if (isUseRightLang()) {
						rc = new Rect(0, startLine, 1, YPos); // left side
					} else {
						rc = new Rect(c.getWidth() - 1, startLine, c.getWidth(), YPos);
					}

					c.drawRect(rc, paint);
				}
			}
		} catch (Exception e) {
			Global.addError("168", e);
		}
	}

	/**
	 * Reserves 50 extra rows beyond the content: with a row height of 50 and 20 rows the page is
	 * 50 × 20 + 50 × 50 = 3500 pixels. It reads pageRowHeight, so it must run after setBigSize.
	 */
	public void setPageHeight(int RowCount) {
		pageHeight = (pageRowHeight * RowCount) + (pageRowHeight * 50);
	}
}
