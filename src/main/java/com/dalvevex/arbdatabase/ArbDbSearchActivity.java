/*
 * Shows a dialog for searching one database table and reports the chosen record back to the
 * activity. dialogSearch builds the dialog and links its edit box so that each text change calls
 * setAdapterSearch again. setAdapterSearch gets its SQL from getSqlAdapter, whose column list
 * comes from getField and whose filter comes from the configured field names, then fills the list
 * with a search adapter or a box adapter depending on isSearchButton. Picking a row goes through
 * clickGetRecord to getRecord and closes the dialog. Subclasses set tableName and the field names
 * before calling dialogSearch, and may override getRecord and getwhereAdapter.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class ArbDbSearchActivity extends ArbDbChangeActivity{
	/**
	 * When true, the search box is hidden and results are listed through the box adapter, which
	 * handles row selection itself.
	 */
	public boolean isSearchButton = false;
	/**
	 * An empty field name makes getField select an empty literal under that alias, so every query
	 * still returns the same five aliased columns.
	 */
	public String tableName="", numberField ="Number", guidField="GUID", codeField="Code", nameField="Name"
				, latinNameField="LatinName", holdField="", whereField="";
	public String searchField1="", searchField2="", searchField3="",searchField4="",searchField5="";

	
	public class DeleteTables{
		String tableName="", fieldName="";
	}
	/**
	 * Never allocated here; a caller must create the array large enough before calling
	 * addDeleteTable, which writes straight into index i.
	 */
	public DeleteTables[] deleteTable;
	
	public void addDeleteTable(int i, String tableName){
		addDeleteTable(i,tableName,"");
	}
	
	public void addDeleteTable(int i, String tableName, String fieldName){
		deleteTable[i] = new DeleteTables();
		deleteTable[i].tableName = tableName;
		deleteTable[i].fieldName = fieldName;
	}
	
	/**
	 * Builds the select list as five aliased columns in a fixed order (Number, Code, Name, GUID,
	 * Hold) so adapters can read by alias; with the default fields, latin names off and holdField
	 * empty it yields "Number as Number , Code as Code , Name as Name , GUID as GUID , '' as
	 * Hold".
	 */
	private String getField(){
		String holdSql = "";
		try{
			if (!numberField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + numberField + " as Number" ;
			}else{
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + "'' as Number" ;
			}
			if (!codeField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + codeField + " as Code" ;
			}else{
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + "'' as Code" ;
			}
			// The latin name column wins only when the setting is on and latinNameField is set;
			// otherwise nameField is used, or an empty literal if that is also empty.
			if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + latinNameField + " as Name ";
			}else if (!nameField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + nameField + " as Name ";
			}else{
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + "'' as Name" ;
			}
			if (!guidField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + guidField + " as GUID ";
			}else{
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + "'' as GUID" ;
			}
			if (!holdField.equals("")){
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + holdField + " as Hold ";
			}else{
				if (!holdSql.equals("")){
					holdSql = holdSql + " , ";
				}
				holdSql = holdSql + "'' as Hold" ;
			}
		}catch (Exception e) {
			ArbDbGlobal.addError("0023",e);}
		return holdSql;
	}
	
	public void closeDialogSearch(){
		if (dialogSearch != null && dialogSearch.isShowing()){
			dialogSearch.dismiss();
		}
	}
	
	private ArbDbDialog dialogSearch;
	
	/**
	 * Builds a new dialog only when none is showing, so a call while the dialog is open does
	 * nothing and returns false; true is returned both when rows were found and when the "no
	 * details" message was shown, and false on an exception.
	 */
	public boolean dialogSearch(String strFind){
		boolean isSearch=false;
		try{
			if (dialogSearch == null || !dialogSearch.isShowing()){
				dialogSearch = new ArbDbDialog(this,R.layout.arb_db_search_table,Gravity.NO_GRAVITY);
				// The keyboard is hidden and the search box removed, leaving only the result list.
				if (isSearchButton){
					dialogSearch.hideKeyboard();
					dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
				}
				final ArbDBEditText editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
				editSearch.setText(strFind);
				// listSearch must be assigned before the listener below or setAdapterSearch runs,
				// because both use it.
				listSearch = (ListView) dialogSearch.findViewById(R.id.listArbSearch);
				editSearch.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						setAdapterSearch(editSearch.getStr());
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});

				dialogSearch.setCanceledOnTouchOutside(true);
				// The list is filled before the dialog is shown, so an empty result can be
				// detected and the dialog discarded without ever appearing.
				int rowCount=setAdapterSearch(strFind);
				if (rowCount>0){
					dialogSearch.show();
					hideKeyboard();
					isSearch=true;
				}else {
					ArbDbGlobal.showMes(R.string.meg_no_details);
					dialogSearch.dismiss();
					// Clearing the reference makes the next call build a fresh dialog.
					dialogSearch=null;
					isSearch=true;
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0024",e);
			isSearch=false;
		}
		return isSearch;
	}
		
	
	/**
	 * Empty hook that subclasses override to load the chosen record by number and GUID.
	 */
	public void getRecord(int number, String guid){
	}
	
	/**
	 * With strFind "ab", nameField Name and codeField Code, the filter becomes " where (  (Name
	 * LIKE '%ab%')  or (Code LIKE '%ab%')  or (combined code and name = 'ab')  ) ", followed by
	 * the hook condition and " order by Name"; an exception yields an empty string.
	 */
	public String getSqlAdapter(String strFind){
		String sql = "";
		try{
			// Escape quotes so the search text stays a literal
			if (strFind != null){
				strFind = strFind.replace("'", "''");
			}
			String fieldName = nameField;
			if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")){
				fieldName=latinNameField;
			}
			String where = " (" + fieldName + " LIKE '%"+ strFind + "%') ";
			if (!codeField.equals("")){
				where = where + " or (" + codeField + " LIKE '%"+ strFind + "%') ";
				where = where + " or (" + ArbDbGlobal.con().sumFieldString(codeField, "'-'", fieldName) + " = '" + strFind + "') ";
			}
			// The searchField equalities below join the search terms inside the parentheses;
			// whereField and the getwhereAdapter condition then narrow the result with and.
			// Each searchField must equal the whole search text exactly, with no wildcards.
			if (!searchField1.equals("")){
				where = where + " or (" + searchField1 + " = '"+ strFind + "')";
			}
			if (!searchField2.equals("")){
				where = where + " or (" + searchField2 + " = '"+ strFind + "')";
			}
			if (!searchField3.equals("")){
				where = where + " or (" + searchField3 + " = '"+ strFind + "')";
			}
			if (!searchField4.equals("")){
				where = where + " or (" + searchField4 + " = '"+ strFind + "')";
			}
			if (!searchField5.equals("")){
				where = where + " or (" + searchField5 + " = '"+ strFind + "')";
			}
			where = " where ( " + where + " ) ";
			if (!whereField.equals("")){
				where = where + " and " + whereField;
			}
			String holdSql = getField();
			sql = " select " + holdSql + " from " + tableName;
			sql = sql + " " + where;
			String holdWhere = getwhereAdapter();
			if (!holdWhere.equals("")){
				sql = sql + " and " + holdWhere;
			}
			// Results are sorted by the same name column that was searched.
			sql = sql + " order by " + fieldName; 
		}catch (Exception e) {
			ArbDbGlobal.addError("0135",e);
			sql = "";}
		return sql;
	}
	
	public void clickGetRecord(int number, String guid){
		getRecord(number,guid);
	}
	
	
	
	private ListView listSearch;
	/**
	 * Returns the number of rows loaded, which dialogSearch uses to decide whether to show the
	 * dialog; any exception is shown as a toast and counts as zero rows.
	 */
	private int setAdapterSearch(String strFind){
		int rowCount=0;
		try {
			String sqlSearch = getSqlAdapter(strFind);
			if (isSearchButton==false){
				// A null activity is passed, so the adapter inflates its rows from the dialog,
				// which must therefore already exist.
				final ArbDbSearchAdapter adapterSearch = getDBSearchAdapter(null, dialogSearch, sqlSearch);
				listSearch.setAdapter(adapterSearch);
				listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
						// Rows may be null, so a click on an empty slot is ignored.
						if (adapterSearch.row[position]!=null){
							clickGetRecord(adapterSearch.row[position].number,adapterSearch.row[position].guid);
							dialogSearch.dismiss();
						}
					}
				});
				rowCount=adapterSearch.rowCount;
			}else{
				ArbDbBoxAdapter adapterSearch = getDBBoxAdapter(null, dialogSearch, sqlSearch);
				listSearch.setAdapter(adapterSearch);
				rowCount=adapterSearch.rowCount;
			}
		}catch (Exception e) {
			Toast.makeText(this, " Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
			ArbDbGlobal.addError("0025",e);
			rowCount=0; }		
		return rowCount;
	}
	
	/**
	 * Hook for an extra condition appended with "and"; an empty string adds nothing.
	 */
	public String getwhereAdapter(){
		return "";
	}
	
	public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity act, Dialog dlg, String sql){
		return new ArbDbSearchAdapter(act,dlg,ArbDbGlobal.con(),sql);
	}
	
	public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act, Dialog dlg, String sql){
		ArbDbBoxAdapter adapterBox = new ArbDbBoxAdapter(act,dlg ,ArbDbGlobal.con(),sql
				, ArbDbSetting.isShowCode, ArbDbConst.defPath, nameField,-1);
		// Selecting a box row reports the record and closes the dialog, doing the same job as the
		// item click listener in setAdapterSearch.
		adapterBox.setOnSetRow(new ArbDbAdapter.OnSetRow() {
			public void onSetRow(ArbDbClass.ArRow row) {
				clickGetRecord(row.number,row.guid);
				dialogSearch.dismiss();
			} });
		return adapterBox;
	}
	
}
