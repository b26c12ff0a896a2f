/*
 * Reads the rows of an SQL query into an array of ArRow records and shows them as a grid, where
 * each list item is one grid row holding columnCount boxes. The constructor looks in the query
 * text for aliases such as "as Notes" or "as Price" to decide which optional columns to read and
 * show. It then fills the array and pads it with nulls up to a whole number of grid rows. getView
 * builds one box per column through getBoxAds, puts it in its slot and binds cell
 * position*columnCount+k with setBoxInfo. A click passes the cell index from the view tag to
 * setBox or setBoxLong, which store it in indexSelect, call the clickCell hooks with the record's
 * GUID and redraw so the highlight moves.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbImage;

public class ArbDbBoxAdapter extends ArbDbAdapter {

    /**
     * Background for padding cells that hold no record; setBoxInfo paints every part of such a box
     * with it.
     */
    public int colorDefault = -1118482; // цвет по умолчанию
    /**
     * Cell index into row of the selected box; the constructor resets it to -1, so nothing is
     * highlighted until setBox or setBoxLong runs.
     */
    public int indexSelect = 0; //текущий выделенный
    /**
     * When false, setBoxInfo never paints the selected cell with selectColor, so it keeps the same
     * pressed-state selector as every other cell.
     */
    public boolean isSelectRow = true; //выбор строки Да / Нет
    /**
     * Boxes per grid row; RowAds has slots for ten. Values of zero or less are raised to 1 in the
     * constructor.
     */
    public int columnCount = 4; //количество столбцов
    /**
     * Number of records actually read, without the null padding cells; rowCount instead counts
     * grid rows.
     */
    public int rowCountFull = 0; //Количество строк
    /**
     * Read in the constructor; used both for the selected cell and for the pressed state built by
     * makeSelector.
     */
    public int selectColor = 0; //цвет выделения

    public ArbDbStyleActivity act;//-Текущая активити
    /**
     * Resource shown in a box whose record has no bitmap; 0 hides the image instead.
     */
    public int imageID = 0;

    /**
     * Layout inflated for each box; the constructor's rowID argument replaces it unless that
     * argument is -1.
     */
    public int rowID = 	R.layout.arb_db_row;
    /**
     * Layout for one grid row, holding the containers linearLayout1..10 and linearLayoutIn1..10
     * that getView fills.
     */
    public int boxID =	R.layout.arb_box_db;

    /**
     * true stretches the record bitmap over the box background; false shows it in imageView and
     * enables the selection colouring in setBoxInfo.
     */
    public boolean isBackground = false; //Изображение на фоне или слева

    private boolean isShowCode = true ;// показать код?
    private boolean isShowNotes = false ;//показать примечание из поля Notes?
    private boolean isShowPrice = false ;
    private boolean isShowDate = false ;
    private boolean isShowTime = false ;

    /**
     * true when a box layout other than arb_db_row is used; the image is then set as the ImageView
     * background rather than as its image content.
     */
    private boolean isTouch = false;

    /**
     * Hook run first in the constructor, before columnCount is checked and before the query runs,
     * so an override can set columnCount, isBackground, imageID and similar fields.
     */
    public void startSetting() {

    };
    /**
     * Hook: a subclass returns true to have each record's bitmap loaded by its GUID from defPath,
     * as long as ArbDbSetting.isShowImagePOS is also on.
     */
    public boolean isLoadImage() {
        return false;
    };

    private ArbDbSQL con;

	/**
	 * If nameField is "Date", Name is formatted as a date. The steps run in a fixed order: hooks,
	 * query, padding, then setStartSetting. When the query fails, rowCount becomes 0 and the
	 * adapter shows nothing.
	 */
	public ArbDbBoxAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String nameField , int rowID) {

        int ih=0;

        startSetting(); //Стандартные настройки
        if (rowID != -1) this.rowID = rowID;
        isTouch = (this.rowID != R.layout.arb_db_row);

        //Проверить какие поля отображать
        boolean isShowHold = (sql.indexOf("as Hold")>0);
        // A flag is true only when its alias appears after the first character of the SQL text,
        // and the match is case-sensitive. getBoxAds and setBoxInfo use these flags to choose
        // which TextViews to show and fill.
        isShowNotes = (sql.indexOf("as Notes")>0);
        isShowPrice = (sql.indexOf("as Price")>0);
        isShowDate = (sql.indexOf("as Date")>0);
        isShowTime = (sql.indexOf("as Time")>0);
        boolean isFieldColor =  (sql.indexOf("as Color")>0);

        // This keeps the division in the padding step and the position*columnCount index in
        // getView valid.
        if (columnCount <=0) columnCount = 1;


		this.act = act;
        this.dlg = dlg;
        this.con = con;
        this.isShowCode = isShowCode;

		try {
            selectColor = ArbDbGlobal.getRowSelectColor();

            indexSelect = -1;
            ArbDbCursor cursor = null;
            try
            {

                cursor = getConnection().rawQuery(sql);

                // The array has columnCount spare slots. Padding never needs more than
                // columnCount-1 extra cells, so the nulls added below always fit.
                rowCount =  cursor.getCountRow() + columnCount;

                row = new ArbDbClass.ArRow[rowCount];
                // ih holds the index of the last filled slot; it stays -1 when the query returns
                // no records.
                ih=-1;

                // Declared outside the loop, so with a Color column each record takes its own
                // colour; without one, every record stays white.
                int clr = Color.WHITE;

                cursor.moveToFirst();
                String guid, name, code;
                int number;
                while (!cursor.isAfterLast()) {


                    guid = cursor.getGuid("GUID");
                    number = cursor.getInt("Number");


                    if (isShowCode) {
                        code = cursor.getStr("Code");

                    } else {
                        code = "";
                    }

                    // Turns the two-character text "/n" stored in names into a real line break.
                    name = cursor.getStr("Name").replace("/n", "\n");

                    if (isFieldColor) {
                        clr = ArbDbGlobal.getColorHex(cursor.getInt("Color"));
                    }


                    if (nameField.equals("Date")) {
                        name = ArbDbFormat.date(name);
                    }

                    ih++;

                    row[ih] = new ArbDbClass.ArRow();


                    row[ih].setRow(number, code, name, guid);


                    if (isShowHold) {
                        row[ih].hold = cursor.getStr("Hold");
                    }

                    if (isShowNotes) {
                        row[ih].notes = cursor.getStr("Notes");
                    }

                    if (isShowPrice) {
                        row[ih].price = ArbDbFormat.price(cursor.getDouble("Price"));
                    }

                    if (isShowDate) {
                        row[ih].date = ArbDbFormat.date(cursor.getDateTime("Date"));
                    }

                    if (isShowTime) {
                        row[ih].time = ArbDbFormat.time(cursor.getDateTime("Time"));
                    }


                    if (isLoadImage()) {
                        if (ArbDbSetting.isShowImagePOS){
                            row[ih].bmp = ArbImage.loadImage(ArbDbGlobal.activity, defPath, row[ih].guid,true);
                        }
                    }
                    row[ih].color = clr;

                    // Updated on every pass, so it ends as the number of records read even if a
                    // later step throws.
                    rowCountFull = ih + 1;
                    cursor.moveToNext();
                }


            } finally
            {   if(cursor != null)
                cursor.close();
            }
		} catch (Exception e) {
			// The query failed, so the SQL text is logged with the error; rowCount 0 makes
			// getCount report an empty list.
			ArbDbGlobal.addError("0034", e);
            ArbDbGlobal.addMes(sql);

			rowCount = 0;
			return;
		}


        //Проверить на целостность
		try {
			// Turns the last index into a record count. Example: 10 records and columnCount 4 give
			// ih = 10 and rowCount = 10/4 = 2. Since 2*4 < 10, rowCount becomes 3, and the loop
			// nulls row[10] and row[11], which fit in the 14-slot array. With no records, ih is 0
			// and rowCount stays 0.
			ih++;
            rowCount = ih / columnCount;
			if (rowCount * columnCount < ih) rowCount = rowCount + 1;


			// Every index below rowCount*columnCount must exist in row, because getView reads all
			// of them for the last grid row.
			while (rowCount * columnCount > ih) {
				row[ih] = null;
				ih++;
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0027", e);
		}

        // Inherited; runs only after row and rowCount are final.
        setStartSetting();

		if (rowCount < 1) rowCount = 0;

	}

    public ArbDbSQL getConnection() {
        return con;
    }


	@Override
	public int getCount() {

		// Counts grid rows, not records; each list item draws columnCount cells.
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a record; records are reached through row and through
		// the tags set in setBoxInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Holds the views of one box. getBoxAds fills the text and image views, while linearBorder and
	 * linearIn come from the grid row layout and are set later in getView; setBoxInfo needs both.
	 */
	public class BoxAds {
        public LinearLayout linearLayout;
        public LinearLayout linearIn;
        public LinearLayout linearBorder;
        public TextView textName;
        public TextView textHold;
        public TextView textNotes;
        public ImageView imageView;
	}
	/**
	 * View holder stored as the tag of a grid row view, with one BoxAds per column; slots beyond
	 * columnCount stay null.
	 */
	private class RowAds {
        public BoxAds ads1;
		public BoxAds ads2;
		public BoxAds ads3;
		public BoxAds ads4;
		public BoxAds ads5;
		public BoxAds ads6;
		public BoxAds ads7;
		public BoxAds ads8;
		public BoxAds ads9;
		public BoxAds ads10;
	}

	/**
	 * Inflates a new box layout on each call and returns null if that fails, after logging the
	 * error.
	 */
	public BoxAds getBoxAds() {

        try {
            BoxAds ads = new BoxAds();

            LayoutInflater inflater;
            // When the adapter runs inside a dialog, the dialog's inflater is used; otherwise the
            // activity's is used.
            if (dlg != null) {
                inflater = dlg.getLayoutInflater();
            } else {
                inflater = act.getLayoutInflater();
            }


            View convertView = inflater.inflate(rowID, null);


            ads.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

            ads.textName = (TextView) convertView.findViewById(R.id.textName);
            ads.textHold = (TextView) convertView.findViewById(R.id.textHold);
            ads.textNotes = (TextView) convertView.findViewById(R.id.textNotes);

            ArbDbGlobal.setSizeTextView(ads.textName);
            ArbDbGlobal.setSizeTextView(ads.textHold);
            ArbDbGlobal.setSizeTextView(ads.textNotes);

            // textHold carries notes or price and textNotes carries date or time; each keeps the
            // layout's visibility unless a matching column was found.
            if (isShowNotes || isShowPrice) ads.textHold.setVisibility(View.VISIBLE);
            if (isShowDate || isShowTime) ads.textNotes.setVisibility(View.VISIBLE);

            ads.imageView = (ImageView) convertView.findViewById(R.id.imageView);


            return ads;
        } catch (Exception e) {
            ArbDbGlobal.addError("0107", e);
        }
        return null;
	}


    /**
     * Order matters: StateListDrawable picks the first state set that matches, and the empty set
     * matches every state, so pressed must be added first.
     */
    public StateListDrawable makeSelector( int color) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selectColor));      // pressed
        res.addState(new int[] {}, new ColorDrawable(color));                                            // default
        return res;
    }

	/**
	 * arRow null marks a padding cell. pos is the cell index written into the tag, so a click can
	 * find its record.
	 */
	public void setBoxInfo(BoxAds box, ArbDbClass.ArRow arRow, int pos) {
        try {
            if (arRow != null) {
                // The code prefix, as "code- name", appears only when a code is present and
                // isShowCode is on; with isShowCode off, the constructor already stored an empty
                // code.
                if (arRow.code.equals("") || !isShowCode) {

                        box.textName.setText(arRow.name);

                } else {
                    box.textName.setText(arRow.code + "- " + arRow.name);
                }


                if (isShowNotes) {
                    box.textHold.setText(arRow.notes); //примечания
                }

                // Price goes into the same textHold as notes, so when the query has both, the
                // price replaces the notes; in the same way, time replaces date in textNotes
                // below.
                if (isShowPrice) {
                    box.textHold.setText(arRow.price); // цены
                }
                if (isShowDate) {
                    box.textNotes.setText(arRow.date); // даты
                }

                if (isShowTime) {
                    box.textNotes.setText(arRow.time); // времена
                }


                // The listeners read the index from the tag at click time, so a recycled view
                // always reports the cell it shows now.
                box.linearBorder.setTag(pos);
                box.linearBorder.setOnClickListener(new box_click());
                box.linearBorder.setOnLongClickListener(new box_long_click());

                box.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);

                // In this mode no selection colour is painted and no border resource is set.
                if (isBackground) {
                    //картинку на весь экран
                    if (ArbDbSetting.isShowImagePOS) if (arRow.bmp != null){
                        BitmapDrawable ob = new BitmapDrawable(arRow.bmp);
                        box.linearLayout.setBackgroundDrawable(ob);
                    }

                } else {
                    //картинку слева
                    if (ArbDbSetting.isShowImagePOS) {
                        box.imageView.setVisibility(View.VISIBLE);
                        // Custom box layouts take the picture as the ImageView background; the
                        // default row layout takes it as the image content.
                        if (isTouch) {

                            if (arRow.bmp != null) {
                                BitmapDrawable myBitmapDrawable = new BitmapDrawable(ArbDbGlobal.activity.getResources(),arRow.bmp);
                                box.imageView.setBackgroundDrawable(myBitmapDrawable);
                            } else if (imageID != 0) {
                                box.imageView.setBackgroundResource(imageID);
                            } else {
                                box.imageView.setVisibility(View.GONE);
                            }

                        } else {
                            if (arRow.bmp != null) {
                                box.imageView.setImageBitmap(arRow.bmp);
                            } else if (imageID != 0) {
                                box.imageView.setImageResource(imageID);
                            } else {
                                box.imageView.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        box.imageView.setVisibility(View.GONE);
                    }


                    // The selected cell gets flat selectColor on three views. Other cells get a
                    // selector in their own colour that shows selectColor while pressed.
                    if (indexSelect == pos && isSelectRow) {

                        box.linearLayout.setBackgroundColor(selectColor);
                        box.linearIn.setBackgroundColor(selectColor);
                        box.textName.setBackgroundColor(selectColor);

                    } else {

                        box.linearLayout.setBackgroundDrawable(makeSelector(arRow.color));
                        box.linearIn.setBackgroundDrawable(makeSelector(arRow.color));
                        box.textName.setBackgroundDrawable(makeSelector(arRow.color));
                    }
                    box.linearBorder.setBackgroundResource(R.drawable.arb_db_border_box);

                }

            } else {
                // All texts and backgrounds are reset, because a recycled view may have shown a
                // record before.
                box.textName.setText("");
                box.textHold.setText("");
                box.textNotes.setText("");

                box.textName.setBackgroundColor(colorDefault);
                box.textHold.setBackgroundColor(colorDefault);
                box.textNotes.setBackgroundColor(colorDefault);

                if (ArbDbSetting.isShowImagePOS) {
                    if (imageID != 0) {
                        if (isTouch) {
                            box.imageView.setBackgroundResource(R.drawable.arb_db_row_clear);
                        } else {
                            box.imageView.setImageResource(R.drawable.arb_db_row_clear);
                        }
                    } else {
                        box.imageView.setVisibility(View.GONE);
                    }

                } else {
                    box.imageView.setVisibility(View.GONE);
                }

                // Tag -1 fails the range check in setBox and setBoxLong, so clicks on empty cells
                // do nothing.
                box.linearBorder.setTag(-1);
                box.linearBorder.setOnClickListener(new box_click());
                box.linearBorder.setOnLongClickListener(new box_long_click());

                box.linearLayout.setBackgroundColor(colorDefault);
                box.linearBorder.setBackgroundColor(colorDefault);
                box.linearIn.setBackgroundColor(colorDefault);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0108", e);
        }

	}

	/**
	 * Hooks for subclasses; each receives the GUID of the clicked record before the redraw and
	 * before the current row is set.
	 */
	public void clickCell(String s) {

    }
	public void clickLongCell(String s) {

	}

    /**
     * Indexes outside row are ignored. notifyDataSetChanged redraws so the highlight moves, then
     * setCurrentRow from ArbDbAdapter receives the record.
     */
    public void setBox(int index) {
        try {
            if (index >= 0 && index < row.length) {
                indexSelect = index;
                clickCell(row[indexSelect].guid);
                this.notifyDataSetChanged();

                setCurrentRow(row[indexSelect]);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0109", e);
        }
    }
    /**
     * When nothing is selected, indexSelect is -1, so the array access throws; the error is logged
     * and the preset string is returned.
     */
    public String getGUID() {
        String ret = "00000000-0000-0000-0000-000000000000";
        try {
            ret = row[indexSelect].guid;
        } catch (Exception e) {
            ArbDbGlobal.addError("0109", e);
        }
        return ret;
    }

    /**
     * Works like setBox but calls clickLongCell and setCurrentLongRow.
     */
    public void setBoxLong(int index) {
        try {
            if (index >= 0 && index < row.length) {
                indexSelect = index;

                clickLongCell(row[indexSelect].guid);
                this.notifyDataSetChanged();
                setCurrentLongRow(row[indexSelect]);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0109", e);
        }

    }


	/**
	 * position is a grid row index, not a record index.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        try {
            LayoutInflater inflater;
            if (dlg != null) {
                inflater = dlg.getLayoutInflater();
            } else {
                inflater = act.getLayoutInflater();
            }


            RowAds v;
            // Boxes are built only when a row view is first inflated. A recycled view reuses the
            // holder from its tag, so its number of boxes is fixed by columnCount at that time.
            if (convertView == null)
            {
                // получаем лейаут по id
                v = new RowAds();

                convertView = inflater.inflate(boxID, null);
                // находим нужные контролы и работаем с ними
                //1
                v.ads1 = getBoxAds();
                v.ads1.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
                v.ads1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn1);
                // Puts the box's root inside this slot's inner container; the box cannot be bound
                // before linearBorder and linearIn are set here.
                v.ads1.linearIn.addView(v.ads1.linearLayout);


                //2
                if (columnCount >= 2) {
                    // Slots 2 to 10 are made visible only when columnCount reaches them; the rest
                    // keep the layout's visibility.
                    v.ads2 = getBoxAds();
                    v.ads2.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
                    v.ads2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn2);
                    v.ads2.linearIn.addView(v.ads2.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout2)).setVisibility(View.VISIBLE);
                }

                //3
                if (columnCount >= 3) {
                    v.ads3 = getBoxAds();
                    v.ads3.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout3);
                    v.ads3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn3);
                    v.ads3.linearIn.addView(v.ads3.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout3)).setVisibility(View.VISIBLE);
                }

                //4
                if (columnCount >= 4) {
                    v.ads4 = getBoxAds();
                    v.ads4.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout4);
                    v.ads4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn4);
                    v.ads4.linearIn.addView(v.ads4.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout4)).setVisibility(View.VISIBLE);
                }

                //5
                if (columnCount >= 5) {
                    v.ads5 = getBoxAds();
                    v.ads5.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout5);
                    v.ads5.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn5);
                    v.ads5.linearIn.addView(v.ads5.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout5)).setVisibility(View.VISIBLE);
                }

                //6
                if (columnCount >= 6) {
                    v.ads6 = getBoxAds();
                    v.ads6.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout6);
                    v.ads6.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn6);
                    v.ads6.linearIn.addView(v.ads6.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout6)).setVisibility(View.VISIBLE);
                }

                //7
                if (columnCount >= 7) {
                    v.ads7 = getBoxAds();
                    v.ads7.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout7);
                    v.ads7.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn7);
                    v.ads7.linearIn.addView(v.ads7.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout7)).setVisibility(View.VISIBLE);
                }

                //8
                if (columnCount >= 8) {
                    v.ads8 = getBoxAds();
                    v.ads8.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout8);
                    v.ads8.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn8);
                    v.ads8.linearIn.addView(v.ads8.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout8)).setVisibility(View.VISIBLE);
                }
                //9
                if (columnCount >= 9) {
                    v.ads9 = getBoxAds();
                    v.ads9.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout9);
                    v.ads9.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn9);
                    v.ads9.linearIn.addView(v.ads9.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout9)).setVisibility(View.VISIBLE);
                }

                //10
                if (columnCount >= 10) {
                    v.ads10 = getBoxAds();
                    v.ads10.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearLayout10);
                    v.ads10.linearIn = (LinearLayout) convertView.findViewById(R.id.linearLayoutIn10);
                    v.ads10.linearIn.addView(v.ads10.linearLayout);
                    ((LinearLayout) convertView.findViewById(R.id.linearLayout10)).setVisibility(View.VISIBLE);
                }


                // сохраняем контролы в convertView
                convertView.setTag(v);
            } else {
                v = (RowAds) convertView.getTag();
            }

            //начинаем рисовать данные в строке

            int i = position * columnCount;
            //1
            setBoxInfo(v.ads1,row[i], i);
            //2
            if (columnCount >= 2) {
                // The cell index grows by one per column: with columnCount 3, position 2 binds
                // cells 6, 7 and 8.
                i++;
                setBoxInfo(v.ads2,row[i], i);
            }
            //3
            if (columnCount >= 3) {
                i++;
                setBoxInfo(v.ads3,row[i], i);
            }
            //4
            if (columnCount >= 4) {
                i++;
                setBoxInfo(v.ads4,row[i], i);
            }
            //5
            if (columnCount >= 5) {
                i++;
                setBoxInfo(v.ads5,row[i], i);
            }
            //6
            if (columnCount >= 6) {
                i++;
                setBoxInfo(v.ads6,row[i], i);
            }
            //7
            if (columnCount >= 7) {
                i++;
                setBoxInfo(v.ads7,row[i], i);
            }
            //8
            if (columnCount >= 8) {
                i++;
                setBoxInfo(v.ads8,row[i], i);
            }
            //9
            if (columnCount >= 9) {
                i++;
                setBoxInfo(v.ads9,row[i], i);
            }
            //10
            if (columnCount >= 10) {
                i++;
                setBoxInfo(v.ads10,row[i], i);
            }
        } catch (Exception e) {
            // Any failure is logged and the view is still returned, partly bound.
            ArbDbGlobal.addError("0110", e);
        }

		return convertView;
	}
	/**
	 * The tag holds the cell index, which is -1 for padding cells.
	 */
	public class box_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            try {
                int index = (Integer) v.getTag();
                setBox(index);
            } catch (Exception e) {
                ArbDbGlobal.addError("0109", e);
            }
		}
	}
	/**
	 * Returning true consumes the long press, so no ordinary click follows it.
	 */
	private class box_long_click implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
            try {
                int index = (Integer) v.getTag();
                setBoxLong(index);
            } catch (Exception e) {
                ArbDbGlobal.addError("0109", e);
            }
			return true;
		}
	}


}
