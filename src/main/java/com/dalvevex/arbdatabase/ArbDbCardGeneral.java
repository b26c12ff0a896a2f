/*
 * Edits one record of a table with the columns Number, GUID, Code, Name, LatinName, Notes and
 * IsView. It can also carry optional Ord and Color columns, one general column, and subclass
 * columns registered through addField. onCreate calls setStartFields, where subclasses add their
 * columns, and then loadCreate, which hides the layouts of unused options. getRecord, addRow and
 * modifiedRow build their SELECT, INSERT and UPDATE text from the same flags and field list. The
 * subclass binding hooks must bind values in the same order the SQL lists the columns.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbCardGeneral extends ArbDbCardActivity {
	/**
	 * Type tag stored with each registered field.
	 */
	public enum TTypeField {
		None, String, Int, Qty, Price, Boolean, Guid, Time, Date, DateTime
	}

	public class TField {
		public String name = "";
		public TTypeField type = TTypeField.None;
	}

	/**
	 * Extra columns in registration order; while null, the SQL builders add no extra columns.
	 */
	public TField fields[];

	public boolean isOrderCard = false;

	/**
	 * When false, an empty LatinName is saved as a copy of Name.
	 */
	public boolean isNullLatinName = false;

	/**
	 * Column name of one extra text column, or empty for none; loadCreate also uses it as the
	 * language key for the column's label.
	 */
	public String fieldGeneral = "";

	@Override
	public void startSetting() {
		super.startSetting();
	}

	public void loadCreate() {
		try {

			setContentView(R.layout.arb_db_card_general);

			startSetting();

			if (isOrderCard == false)
				findViewById(R.id.layoutOrder).setVisibility(View.GONE);
			
			if(isImageCard==false)
				findViewById(R.id.layoutImage).setVisibility(View.GONE);

			if (fieldGeneral.equals(""))
				findViewById(R.id.layoutField).setVisibility(View.GONE);
			else
			{
				TextView text = (TextView)findViewById(R.id.textField);
				text.setText(ArbDbGlobal.getLang(fieldGeneral));
			}
				

		} catch (Exception e) {
			ArbDbGlobal.addError("0121", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setStartFields();

			loadCreate();

		} catch (Exception e) {
			ArbDbGlobal.addError("0122", e);
		}
	}

	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);

		startChangeCard();
	}

	/**
	 * Returns ", col1, col2", with a leading comma before each registered field, for appending
	 * after the fixed SELECT columns; empty when no field is registered.
	 */
	public String getRecordSql() {
		try {
			if (fields != null) {
				String s = "";
				for (int i = 0; i < fields.length; i++) {
					s += ", " + fields[i].name;
				}
				return s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0123", e);
		}
		return "";
	}

	/**
	 * Hook called inside getRecord's UI-thread block before the cursor is closed, so subclasses
	 * can read their extra columns there.
	 */
	public void getRecordFiled(final ArbDbCursor c) {

	}

	public String getFieldGeneral(final ArbDbCursor c) {
		try {
			return c.getStr(fieldGeneral);
		} catch (Exception e) {
			ArbDbGlobal.addError("0048", e);
		}
		return "";
	}

	/**
	 * Runs the query on the calling thread and fills the editors. nameHold and latinNameHold
	 * capture the loaded names for the LatinName rule in modifiedRow.
	 */
	@Override
	public void getRecord(final String guid) {
		try {
			currentGuid = guid;
			// quotes are doubled so the GUID cannot break out of the SQL literal
			String where = " where GUID = '" + guid.replace("'", "''") + "'";

			String sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView ";
			if (isOrderCard)
				sql += " , Ord ";
			if (isColorCard)
				sql += " , Color ";
			if (fieldGeneral.equals("") == false)
				sql += " , " + fieldGeneral;

			sql += getRecordSql();
			sql += " from " + tableName;
			sql += where;

			// When a row matches, the cursor is read and closed on the UI thread. When no row
			// matches, currentNumber becomes -1.
			final ArbDbCursor c = ArbDbGlobal.con().rawQuery(sql);
			c.moveToFirst();
			if (c.isAfterLast() == false) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							currentNumber = c.getInt("Number");
							setEditNumber(currentNumber, false);
							if(editCode!=null)
								editCode.setText(c.getStr("Code"));

							editName.setText(c.getStr("Name"));
							editLatinName.setText(c.getStr("LatinName"));

							nameHold = c.getStr("Name");
							latinNameHold = c.getStr("LatinName");

							editNotes.setText(c.getStr("Notes"));
							checkIsView.setChecked(c.getBool("IsView"));

							if (isOrderCard)
								editOrder.setText(Integer.toString(c
										.getInt("Ord")));

							if (isColorCard)
								setColor(c.getColor("Color"));

							if (fieldGeneral.equals("") == false)
								editField.setText(getFieldGeneral(c));

							getRecordFiled(c);

							if (isImageCard)
								loadImage(guid);

							startChangeCard();

						} catch (Exception e) {
							ArbDbGlobal.addError("0189", e);

						} finally {
							try {
								if (c != null)
									c.close();
							} catch (Exception e) {
								ArbDbGlobal.addError("0189", e);
							}
						}
					}
				});
			} else {
				c.close();
				currentNumber = -1;
				startChangeCard();
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0049", e);
		}
	}

	/**
	 * Column names for the registered fields; must match addRowSqlAfter one for one so the INSERT
	 * column and value lists stay the same length.
	 */
	public String addRowSqlBefore() {
		try {
			if (fields != null) {
				String s = "";
				for (int i = 0; i < fields.length; i++) {
					s += ", " + fields[i].name;
				}
				return s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0124", e);
		}
		return "";
	}

	public String addRowSqlAfter() {
		try {
			if (fields != null) {
				String s = "";
				for (int i = 0; i < fields.length; i++) {
					s += ", ? ";
				}
				return s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0125", e);
		}
		return "";
	}

	/**
	 * Hook shared by insert and update. index is the last parameter already bound, so an override
	 * must add one before each bind and return the last index it used.
	 */
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		return index;
	}

	/**
	 * Insert-only hook that receives the index returned by addAndModifiedRowFiled; nothing reads
	 * any result from it.
	 */
	public void addRowFiled(ArbDbStatement insert, int index){
		
	}
	public String setfieldGeneral()
	{
		return editField.getText().toString();
	}

	/**
	 * Runs only when the base class accepts the add. The new Number is the current maximum for
	 * whereField plus one, and the GUID is created and passed to addHistoryGUID before the checks
	 * below.
	 */
	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {

		if (super.addRow(isClear, isRefresh) == true) {
			
			int number = ArbDbGlobal
					.getMaxNumber(tableName, whereField) + 1;
			
			lastSaveGuid = ArbDbGlobal.newGuid();
			addHistoryGUID(lastSaveGuid);

			String code = "";
			if(editCode!=null)
				code = editCode.getText().toString().trim();
			String name = editName.getText().toString().trim();
			String latinName = editLatinName.getText().toString().trim();
			if(isNullLatinName==false)
			 if(latinName.equals("")) latinName = name;

			String notes = editNotes.getText().toString();
			boolean isView = checkIsView.isChecked();
			int ord = 0;

			// Checks run in this order and stop at the first failure with a message: empty code,
			// empty name, duplicate code, duplicate name. Code checks are skipped when there is no
			// code editor.
			if (editCode!=null && code.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_code);
				return false;
			} else if (name.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_name);
				return false;
			} else if (editCode!=null && ArbDbGlobal.checkCode(tableName, code,
					whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_code);
				return false;
			} else if (ArbDbGlobal.checkName(tableName, name,
					whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_name);
				return false;
			} else {

				String sql = "";
				sql = " insert into " + tableName;
				sql += "  (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID ";
				if (isOrderCard)
					sql += ", Ord ";
				if (isColorCard)
					sql += ", Color ";
				if (fieldGeneral.equals("") == false)
					sql += ", " + fieldGeneral;
				sql += addRowSqlBefore();

				sql += " )values( ";
				sql += " ?, ?, ?, ?, ?, ?, ?, ?, ? ";
				if (isOrderCard)
					sql += ", ? ";
				if (isColorCard)
					sql += ", ? ";
				if (fieldGeneral.equals("") == false)
					sql += ", ? ";
				sql += addRowSqlAfter();
				sql += " ) ";

				ArbDbStatement insert = ArbDbGlobal.con().compileStatement(sql);

				// Binding follows the column list: the nine fixed values take parameters 1 to 9,
				// and Ord, Color and the general field take the next ones only when enabled. With
				// Ord and Color on and no general field, the hooks receive index 11.
				int index = 1;
				insert.bindInt(index, number);			
				index += 1;
				insert.bindGuid(index, lastSaveGuid);
				index += 1;
				insert.bindStr(index, code);
				index += 1;
				insert.bindStr(index, name);
				index += 1;
				insert.bindStr(index, latinName);
				index += 1;
				insert.bindStr(index, notes);
				index += 1;
				insert.bindBool(index, isView);
				index += 1;
				insert.bindDateTime(index, ArbDbGlobal.getDateTimeNow());
				index += 1;
				insert.bindGuid(index, ArbDbGlobal.userGUID);

				if (isOrderCard) {
					index += 1;
					ord = ArbConvert
							.StrToInt(editOrder.getText().toString());
					insert.bindInt(index, ord);
				}
				if (isColorCard) {
					index += 1;
					insert.bindInt(index, colorCard);
				}
				if (fieldGeneral.equals("") == false) {
					index += 1;
					insert.bindStr(index, setfieldGeneral());
				}
				
				index = addAndModifiedRowFiled(insert, index);
				addRowFiled(insert, index);


				insert.executeInsert();
				
				// Image and details are saved after the insert under the same GUID.
				if (isImageCard)
					saveImage(lastSaveGuid);

				saveDetails(lastSaveGuid);

				ArbDbGlobal.showMes(R.string.meg_added_successfully);

				return true;
			}
		} else
			return false;

	}

	/**
	 * With isClear and isNewAfterSave both set, the form is cleared for a new entry. Otherwise,
	 * with isRefresh set and isNewAfterSave off, the saved row is reloaded by its GUID.
	 */
	@Override
	public void afterAdd(boolean isClear, boolean isRefresh) {
		super.afterAdd(isClear, isRefresh);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isClear && ArbDbSetting.isNewAfterSave) {
						clearRow();
						startChangeCard();
					} else {
						if (isRefresh && ArbDbSetting.isNewAfterSave == false) {
							getRecord(lastSaveGuid);
							stateButton();
							startChangeCard();
						}
					}

				} catch (Exception e) {
					ArbDbGlobal.addError("0126", e);
				}
			}
		});
	}

	public void saveDetails(String guid) {

	}

	/**
	 * Produces ", col = ? " for each registered field, placed after the fixed SET list and before
	 * the WHERE.
	 */
	public String modifiedRowSql() {
		try {
			if (fields != null) {
				String s = "";
				for (int i = 0; i < fields.length; i++) {
					s += ", " + fields[i].name + " = ? ";
				}
				return s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0126", e);
		}
		return "";
	}

	public int modifiedRowFiled(ArbDbStatement insert, int index) {
		return index;
	}

	/**
	 * Same flow as addRow, but the duplicate checks also receive currentGuid, and the update
	 * targets the row with that GUID.
	 */
	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh)
			throws Exception {
		if (super.modifiedRow(isClear, isRefresh) == true) {
			String code = "";
			if(editCode!=null)
				code = editCode.getText().toString().trim();
			String name = editName.getText().toString().trim();
			String latinName = editLatinName.getText().toString().trim();
			if(isNullLatinName==false)
			 if(latinName.equals("")) latinName = name;
			// If the loaded Name and LatinName were equal and only Name was changed, LatinName
			// follows the new Name. For example, loaded "A"/"A" edited to "B"/"A" saves "B"/"B".
			if(nameHold.equals(latinNameHold))
				if(nameHold.equals(name)==false)
					if(latinNameHold.equals(latinName))
						latinName = name;

			String notes = editNotes.getText().toString();
			boolean isView = checkIsView.isChecked();
			int ord = 0;

			if (editCode!=null && code.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_code);
				return false;
			} else if (name.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_name);
				return false;
			} else if (editCode!=null && ArbDbGlobal.checkCode(tableName, code,
					currentGuid, whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_code);
				return false;
			} else if (ArbDbGlobal.checkName(tableName, name,
					currentGuid, whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_name);
				return false;
			} else {
				lastSaveGuid = currentGuid;

				String sql = "";
				sql = " update " + tableName;
				sql += " set ";
				sql += " Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, ModifiedDate = ?, UserGUID = ? ";
				if (isOrderCard)
					sql += " , Ord = ? ";
				if (isColorCard)
					sql += " , Color = ? ";
				if (fieldGeneral.equals("") == false)
					sql += " , " + fieldGeneral + " = ? ";
				sql += modifiedRowSql();
				sql += " where GUID = ?";

				addHistoryGUID(currentGuid);

				ArbDbStatement insert = ArbDbGlobal.con().compileStatement(sql);

				// The seven SET values take parameters 1 to 7, optional columns and hook values
				// follow, and the WHERE GUID takes the next index. Hooks must therefore return the
				// last index they bound; with nothing optional, the GUID is parameter 8.
				int index = 1;
				insert.bindStr(index, code);
				index += 1;
				insert.bindStr(index, name);
				index += 1;
				insert.bindStr(index, latinName);
				index += 1;
				insert.bindStr(index, notes);
				index += 1;
				insert.bindBool(index, isView);
				index += 1;
				insert.bindDateTime(index, ArbDbGlobal.getDateTimeNow());
				index += 1;
				insert.bindGuid(index, ArbDbGlobal.userGUID);

				if (isOrderCard) {
					ord = ArbConvert
							.StrToInt(editOrder.getText().toString());
					index += 1;
					insert.bindInt(index, ord);
				}
				if (isColorCard) {
					index += 1;
					insert.bindColor(index, colorCard);
				}
				if (fieldGeneral.equals("") == false) {
					index += 1;
					insert.bindStr(index, setfieldGeneral());
				}
				
				index = addAndModifiedRowFiled(insert, index);
				index = modifiedRowFiled(insert, index);
				

				index += 1;
				insert.bindGuid(index, currentGuid);

				insert.executeUpdate();
				


				if (isImageCard)
					saveImage(currentGuid);

				saveDetails(currentGuid);

				ArbDbGlobal.showMes(R.string.meg_update_successfully);

				return true;
			}
		} else
			return false;
	}

	@Override
	public void afterModified(boolean isClear, boolean isRefresh) {
		super.afterModified(isClear, isRefresh);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isClear && ArbDbSetting.isNewAfterModified) {
						clearRow();
						startChangeCard();
					} else
						startChangeCard();

				} catch (Exception e) {
					ArbDbGlobal.addError("0126", e);
				}
			}
		});
	}

	public void setStartFields() {

	}

	/**
	 * Grows the array by one, copying existing entries into new TField objects, and appends the
	 * new field last; the call order fixes the column and placeholder order.
	 */
	public void addField(String name, TTypeField type) {
		try {
			if (fields == null) {
				fields = new TField[1];

			} else {
				int count = fields.length;
				TField[] f = new TField[count];
				int i;
				for (i = 0; i < count; i++) {
					f[i] = new TField();
					f[i].name = fields[i].name;
					f[i].type = fields[i].type;
				}

				fields = new TField[count + 1];
				for (i = 0; i < count; i++) {
					fields[i] = new TField();
					fields[i].name = f[i].name;
					fields[i].type = f[i].type;
				}
			}

			int i = fields.length - 1;
			fields[i] = new TField();
			fields[i].name = name;
			fields[i].type = type;
		} catch (Exception e) {
			ArbDbGlobal.addError("0157", e);
		}
	}

	/**
	 * After closing, calls the refreshData hook when isRefreshData is set.
	 */
	@Override
	public void finish() {
		super.finish();

		if(isRefreshData)
		refreshData();
		
	}

	public void refreshData() {

	}
	
	private String nameHold = "";
	private String latinNameHold = "";


}
