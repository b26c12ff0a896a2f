/*
 * Drives a manufacturing form screen whose header row in table ManufactureForm holds a source
 * store, a destination store and one material, while its item lines live in ManufactureFormItems
 * and are handled by BillsBase. onCreate picks a layout and calls reloadSettingBill, which reads
 * bill-pattern flags from the sync connection and then runs startSetting to wire the three pickers
 * and the base form. Saves enter through the base addRow/modifiedRow overrides, pass the checks in
 * saveBill, and end in the five-argument addRow or modifiedRow. Those write the header with a
 * prepared statement, then call saveDetails with the header GUID.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ManufactureForm extends BillsBase {
	//Stores
	private StoresEdit editStoresFrom;
	private StoresEdit editStoresTo;
	/**
	 * Material picker for the header; startSetting may filter it to the groups the item picker
	 * excludes.
	 */
	private MaterialsEdit editMaterialsForm;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try{
		// The layout must be set before reloadSettingBill, because startSetting looks up the
		// picker views with findViewById.
		if (getOrientation()== ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
		setContentView(R.layout.manufacture_form_landscape);
		else setContentView(R.layout.manufacture_form_portrait);
		reloadSettingBill();
	}
	catch(Exception ex){
	Global.addError("286", ex);}
 }
 
private void reloadSettingBill(){
	 ArbDbCursor cursor=null;
	 try{
		 // Only the first row of the pattern named by Setting.patternsRawProductsOut is read; if
		 // none matches, the flags and priceField keep their previous values.
		 String sql= " select GUID, " + Global.getFieldName() + " as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, DefPrice, " +
		 	"DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, Type from BillsPatterns" +
		 	"  where GUID = '" + Setting.patternsRawProductsOut + "' " +
		 	" order by Ord ";
		 cursor  = Global.conSync().rawQuery( sql );
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			isInput=cursor.getBool("IsInput");
			isUnity=cursor.getBool("IsUnity");
			isPrice=cursor.getBool("IsPrice");
			isNotes=cursor.getBool("IsNotes");
			priceField = Global.getPriceField(cursor.getInt("DefPrice"));
		}
	 }
	catch(Throwable ex){
	// On failure the cursor is closed, an Error is rethrown, and an Exception is logged and ends
	// the method, so startSetting is skipped and the pickers stay unwired.
	if (cursor!=null){try{cursor.close();}catch(Exception ex2){Global.addError("286", ex2);return;}}
	if (ex instanceof Error) throw (Error) ex;
	Global.addError("286", (Exception) ex);
	return;}
	try{
		if (cursor!=null){cursor.close();}
		// Runs after the pattern flags are read, so any flag startSetting assigns replaces the
		// pattern's value.
		startSetting();
		gravityLayoutView(R.id.layoutTitleMain);
		gravityLayoutView(R.id.layoutTitleItems);
		}
		catch(Exception ex){
		Global.addError("286", ex);}
 }
 
@Override
public void startSetting(){
		tableName="ManufactureForm";
		codeField="Number";
		nameField="Number";
		latinNameField="Number";
		whereField="";
		isAutoEntry=false;
		// Forced off here, so the IsNotes value just read from the pattern never takes effect.
		isNotes=false;
		titleText= Global.lang.getLang(R.string.manufacturing_form);
		// Add, modify and delete rights reuse the "move_stores" permission keys.
		isAdd=User.isAdd("move_stores");
		isModified=User.isModified("move_stores");
		isDelete=User.isDelete("move_stores");
		startButton(false);
		//stores from
		editStoresFrom=  (StoresEdit) findViewById(R.id.editStoresFrom);
		editStoresFrom.textViewID=R.id.textStoresFrom;
		editStoresFrom.execute(this);
		//stores to
		editStoresTo=  (StoresEdit) findViewById(R.id.editStoresTo);
		editStoresTo.textViewID=R.id.textStoresTo;
		editStoresTo.execute(this);
		//Materials From 
		editMaterialsForm=  (MaterialsEdit) findViewById(R.id.editMaterialsForm);
		editMaterialsForm.textViewID=R.id.textMaterialsForm;
		editMaterialsForm.execute(this);
		// The base setup runs after the three pickers are wired; the filters below are set after
		// it.
		super.startSetting();
		// Unless primaryMaterials equals this constant, both material pickers show only IsView=1
		// rows. The header picker excludes the groups from getParentGroup, and the item picker
		// editMaterials accepts only those groups.
		if (!Setting.primaryMaterials.equals("00000000-0000-0000-0000-000000000000")){
			editMaterialsForm.whereField="(IsView=1) and (GroupGUID not in (" + Global.getParentGroup(Setting.primaryMaterials) + "))";
			editMaterials.whereField="(IsView=1) and (GroupGUID in (" + Global.getParentGroup(Setting.primaryMaterials) + "))";;
		}
	}
	
 @Override
 public void clearRow(){
	 super.clearRow();
	try{
		//stores
		editStoresFrom.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
		editStoresTo.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
		//Materials From
		editMaterialsForm.clear();
		// Totals are recomputed after the fields are reset, then startChangeCard runs.
		reloadTotal();
		startChangeCard();
	}
	catch(Exception ex){
	Global.addError("509", ex);}
 }

 @Override
 public void getRecord(String guId){
	 super.getRecord(guId);
	 try{
		 // Only the three picker GUIDs are read here; Number is selected but unused.
		 final String where=" where GUID = '" +	guId + "'";
		 String sql=" select Number, StoreFromGUID, StoreToGUID, MaterialGUID from " + tableName;
		 sql+=where;
		 final ArbDbCursor cursor = Global.con().rawQuery(sql);
		 cursor.moveToFirst();
		 if (!cursor.isAfterLast()) {
			// The pickers are updated on the UI thread, and the cursor is closed there once its
			// GUIDs have been read.
			runOnUiThread(new Runnable() {
				public void run(){
					try{
							//store from, To
							editStoresFrom.setGUID(cursor.getGuid("StoreFromGUID"));
							editStoresTo.setGUID(cursor.getGuid("StoreToGUID"));
							//Materials From
							editMaterialsForm.setGUID(cursor.getGuid("MaterialGUID"));
							// Items are cleared before reloadDetails(true), so the loaded lines do
							// not mix with the previous record's lines.
							clearItems();
							if (cursor!=null){cursor.close(); }
							reloadDetails(true);
							reloadTotal();
					}
					catch(Exception ex){
					Global.addError("404", ex );}
				}
			});
		 }
		 else {cursor.close();}
	 }
	 catch(Exception ex){
		Global.addError("404", ex );}
 }

 @Override
 public void addRowMaster(View view, boolean isClearStateMaster,boolean isRunOnUI){
	 // Runs addItems(false) before the base handler, so the base save sees its effect;
	 // modifiedRowMaster and clickSave do the same.
	 addItems(false);
	 super.addRowMaster(view,isClearStateMaster, isRunOnUI);
 }
 @Override
public void modifiedRowMaster(View view, boolean isClearStateMaster,boolean isRunOnUI){
	 addItems(false);
	 super.modifiedRowMaster( view, isClearStateMaster, isRunOnUI);
 }

 @Override
 public void clickSave(View v){
	 addItems(false);
	 super.clickSave(v);
 }
 
 @Override
 public String getTableBillsAdapter(){
	 return "ManufactureFormItems";
 }
 
 public boolean addRow(final boolean isClearState,final boolean isRunOnUI,
	 String storeFromGUID, String storeToGUID, String materialGUID){
	boolean  ret=false;
		try {
			// The new number is one above the current maximum, e.g. a maximum of 41 gives 42.
			int number=ArbDbGlobal.getMaxNumber(tableName,whereField)+1;
			String guid= Global.newGuid();
			String sql=" insert into " + tableName +  "  (Number, GUID, StoreFromGUID, StoreToGUID, " +
				"MaterialGUID, ModifiedDate, UserGUID) ";
			sql+=" values ";
			sql+=" (?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement insert = Global.con().compileStatement(sql);
			// The bind order must follow the column list above: Number, GUID, stores, material,
			// date, user.
			int index=1;
			insert.bindInt(index, number);index++;
			insert.bindGuid(index, guid);index++;
			insert.bindGuid(index,storeFromGUID);index++;
			insert.bindGuid(index, storeToGUID); index++;
			insert.bindGuid(index, materialGUID); index++;
			insert.bindDateTime(index, Global.getDateTimeNow()); index++;
			insert.bindGuid(index, Global.userGUID);
			insert.executeInsert();
			// Details are saved under the new GUID. currentGuid changes only after that, so if
			// saveDetails throws, currentGuid keeps its old value and false is returned.
			saveDetails(guid, false, isInput);
			currentGuid=guid;		
			runOnUiThread(new Runnable() {
			public void run() {
				// The form is cleared only when the caller asked for it and
				// ArbDbSetting.isNewAfterSave is on.
				if (isClearState && ArbDbSetting.isNewAfterSave)clearRow();
			}});
			Global.showMes(R.string.meg_added_successfully);
			ret=true;
		} catch (Exception e) {
		Global.addError("647", e);
		}
		return ret;
	}
 
 public boolean modifiedRow(final boolean isClearState, final boolean isRunOnUI,
	 String storeFromGUID, String storeToGUID, String materialGUID) {
	boolean  ret=false;
		try {
			// Number is left unchanged; the row is chosen by currentGuid, the record loaded or
			// last added.
			String sql=" update " + tableName + " set  StoreFromGUID = ?, StoreToGUID = ?, " +
					"MaterialGUID = ?, ModifiedDate = ?, UserGUID = ? " +
					" where GUID = ? ";
			ArbDbStatement insert = Global.con().compileStatement(sql);
			 int index=1;
			insert.bindGuid(index, storeFromGUID);index++;
			insert.bindGuid(index, storeToGUID); index++;
			insert.bindGuid(index, materialGUID); index++;
			insert.bindDateTime(index, Global.getDateTimeNow()); index++;
			insert.bindGuid(index, Global.userGUID); index++;
			insert.bindGuid(index, currentGuid);
			insert.executeUpdate();
			saveDetails(currentGuid,false, isInput);
			runOnUiThread(new Runnable() {
				public void run(){
                    if (isClearState && ArbDbSetting.isNewAfterModified)clearRow();}
			});
			Global.showMes(R.string.meg_update_successfully);
			ret=true;
		} catch (Exception e) {
		Global.addError("648", e);
			}
		return ret;
	}
 
 public boolean saveBill(boolean isClearState, boolean isRunOnUI, boolean isAdd){
		boolean  ret=false;
		try {
			// Checks run in order: item rows, material, source store, destination store, then
			// duplicate material. The first failure shows its message and returns false without
			// writing.
			if (getTotalRows()==0){Global.showMes(R.string.meg_no_details);}
			else {
				final String storeFromGUID=editStoresFrom.getGUID();
				final String storeToGUID=editStoresTo.getGUID();
				final String materialGUID=editMaterialsForm.getGUID();
				if (materialGUID.equals("00000000-0000-0000-0000-000000000000")){
					Global.showMes(R.string.meg_check_material);
				}
				else if (storeFromGUID.equals("00000000-0000-0000-0000-000000000000")){
					Global.showMes(R.string.meg_check_store);
				}
				else if (storeToGUID.equals("00000000-0000-0000-0000-000000000000")){
					Global.showMes(R.string.meg_check_store);
				}
				else if (Global.con().getCount(tableName," GUID <> '" +
                        currentGuid + "' and MaterialGUID = '" + editMaterialsForm.getGUID() + "' ")>0){
					ArbDbGlobal.showMes(R.string.repeater_material);
				}
				else{
					if (isAdd){ret=addRow(isClearState, isRunOnUI, storeFromGUID, storeToGUID, materialGUID);}
					else{ret=modifiedRow(isClearState, isRunOnUI, storeFromGUID, storeToGUID, materialGUID);}
				}
			}
		} catch (Exception e) {
		Global.addError("402", e);
		}
		return ret;
	}
 
 @Override
 public boolean addRow(boolean isClearState,boolean isRunOnUI)throws Exception{
	 // The base result is ignored; the return value comes from saveBill in add mode.
	 super.addRow(isClearState,isRunOnUI);
	 return saveBill(isClearState, isRunOnUI, true);
 }
 @Override
 public boolean modifiedRow(boolean isClearState, boolean isRunOnUI)throws Exception{
	// As in addRow, the base result is dropped and saveBill runs in modify mode, updating the row
	// at currentGuid.
	super.modifiedRow(isClearState, isRunOnUI);
	return saveBill(isClearState, isRunOnUI, false);
}
 
 @Override
 public void deleteRow() throws Exception{
	 super.deleteRow();
 }
 
 @Override
 public void clickPrint(View v){
		clickPrintBill(false);
	}
 
 public void clickPrintBill(boolean isLatinName){
		try{
			// Runs addItems(false) before showing the wait dialog.
			addItems(false);
			final ProgressDialog dialog = ProgressDialog.show(this, "" ,
				ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
			new Thread() {
				public void run() {
					try{
				   		sleep(1);dialog.cancel();
					}
					catch (Exception e){Global.addError("479", e);}
				}
			}.start();
		}
		catch(Exception ex){
			Global.addError("275", ex);
		}		
	}

 @Override
 public String getSqlAdapter(String find){
	 super.getSqlAdapter(find);
	 String ret="";
	 try{
		final String whereFieldAdapter =	getwhereAdapter();
		String where="";
		// One search text matches either part of the material name or the exact form number.
		if (!find.equals("")){
			// quotes are doubled so the search text stays inside the SQL literal
			where=" ((Materials." + Global.getFieldName() + " LIKE '%" + find.replace("'", "''") + "%') ";
			where+= " or (ManufactureForm.Number = '" + find.replace("'", "''") + "')) ";
		}
		ret=" select ManufactureForm.Number as Number, ManufactureForm.GUID as GUID, ManufactureForm.Number as Code,  ";
		ret+=" Materials." + Global.getFieldName() + " as Name ";
		ret+=" from ManufactureForm ";
		ret+=" inner join Materials on Materials.GUID = ManufactureForm.MaterialGUID";
		// The search filter and the adapter filter from getwhereAdapter are joined with "and" when
		// both exist; otherwise whichever one exists becomes the where clause.
		if (!where.equals("")){ret+=" where " + where;
				if (!whereFieldAdapter.equals("")){
					ret+= " and " + whereFieldAdapter;
				}
			}
		else {if (!whereFieldAdapter.equals(""))
					ret+=" where " + whereFieldAdapter;}
			ret+=" order by Materials." + Global.getFieldName();
			// The built SQL is passed to Global.addMes; if building fails, an empty string is
			// returned.
			Global.addMes(ret);
	 }
		catch(Exception ex){
		Global.addError("259", ex);
	}
	 return ret; 
 }



}
