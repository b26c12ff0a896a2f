/*
 * Builds the materials profits report. startReport binds the user, group, material and store
 * pickers and the price, price policy and unit spinners, and loads a list of bill patterns to
 * choose from. clickOK reads these choices and builds one grouped SQL query over bill items with
 * quantity and sales sums per unit. It hands that query, with the title, date range and cost
 * flags, to MaterialsProfitsPreview through an Intent. reloadColumn declares the columns the query
 * feeds. getUnity is used by every unit-dependent CASE, so quantities, unit name, factor and price
 * all follow the same unit.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsProfitsReport extends GeneralReport
{
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private UsersEdit editUsers;
	private PriceSpinner spinnerPrice;
	private PricePolicySpinner spinnerPricePolicy;
	private UnitySpinner spinnerUntiy;
	private TextView textPricePolicy;
	
	public int getTitleID()
	{
		return R.string.materials_profits_report;
	}
	
	public int getLayoutID() {
			// optionSaveGUID is set as a side effect each time the layout ID is requested, before
			// the layout is returned.
			optionSaveGUID = "materials_profits_report";
		return R.layout.materials_profits_report;
	}
	
	public void startReport(View mainView)
	{
		super.startReport(mainView);
		
		editUsers = (UsersEdit)mainView.findViewById(R.id.editUsers);
		editUsers.execute(this);
		
		editGroups = (GroupsEdit)mainView.findViewById(R.id.editGroups);
		editGroups.execute(this);
		
		editMaterials = (MaterialsEdit)mainView.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		
		editStores = (StoresEdit)mainView.findViewById(R.id.editStores);
		editStores.execute(this);
		
		textPricePolicy = (TextView)mainView.findViewById(R.id.textPricePolicy);
		spinnerPrice = (PriceSpinner)mainView.findViewById(R.id.spinnerPrice);
		spinnerPrice.execute(this, true);
		spinnerPrice.setSelection(0);
		// Each selection change of the price spinner re-runs changePrice, so the price policy
		// controls follow the chosen price entry.
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View mainView, int position, long id) {
				changePrice();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		}); 
		
		spinnerPricePolicy = (PricePolicySpinner) mainView.findViewById(R.id.spinnerPricePolicy);
		spinnerPricePolicy.execute(this);
		spinnerPricePolicy.setSelection(5);
		
		spinnerUntiy = (UnitySpinner)mainView.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);
		// The unit chooser is hidden when Setting.showUnityCount is below 2. getUnity still reads
		// the spinner's index.
		if (Setting.showUnityCount < 2) {
			mainView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		}

		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			mainView.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		}

		// Only patterns with IsView = 1 are offered. In Simplified mode the list is limited
		// further to Type 1, or Type 2 with Number 3 or 4, and the stores picker is hidden as
		// well.
		String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 ";
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
		}
		sql += " order by Ord, " + Global.getFieldName();
		startOption(Global.conSync(), sql, R.string.bills_patterns);
	}
	
	public void setEndHistory() {
		super.setEndHistory();
		// After the base history is restored, the material picker is set only when
		// materialHoldGUID differs from the all-zero GUID.
		if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editMaterials.setGUID(materialHoldGUID);
		}			
	}
	
	public void reloadColumn()	{
		super.reloadColumn();
		// Sixteen columns are added below, matching the argument 16. Their names match the aliases
		// selected in clickOK.
		startColumn(16);
		addColumnStr(1.0, "Code", R.string.code).isView = false;
		addColumnStr(2.0, "Name", R.string.acc_name);
		addColumnStr(1.0, "Unity", R.string.unity);
		addColumnQty(1.0, "Balance", R.string.balance);
		addColumnQty(1.0, "PurchasesQty", R.string.purchases_qty).isView = false;
		addColumnQty(1.0, "SalesQty", R.string.sales_qty).isView = false;
		addColumnQty(1.0, "PurchasesCost", R.string.purchases_cost).isView = false;
		addColumnPrice(1.0, "SalesCost", R.string.sales_cost).isView = false;
		addColumnPrice(1.0, "Profit", R.string.profit);
		addColumnStr(1.0, "UserName", R.string.users).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("UnitFact");
		// In Simplified mode StoreName is added with addColumnGuid rather than as a string column.
		// The query returns StoreName in both modes.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			addColumnGuid("StoreName");
		}	else {
			addColumnStr(1.0, "StoreName", R.string.store).isView = false;
		}
		addColumnGuid("MaterialPrice");
		addColumnGuid("TaxPrice");
		addColumnGuid("TaxType");
	}
	
	public void clickOK(boolean isLatin) {
		// Any exception while reading inputs or building the query is caught at the end and logged
		// with code 460, so no preview is started.
		super.clickOK(isLatin);
		try
		{
			String fieldName = Global.getFieldName();
			
			if (isLatin) {
				fieldName = Global.getFieldLatinName();
			}
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String storeGUID = editStores.getGUID();
			String userGUID = editUsers.getGUID();
	    	String titleName = "";
	    	// The group name takes precedence over the material name for the title. A non-empty
	    	// name gets a ": " prefix.
	    	if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
	    		titleName = editGroups.getName();
	    	} else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
	    		titleName = editMaterials.getName();
	    	} 
	    	if (!titleName.equals("")) {
	    		titleName = ": " + titleName;	    		
	    	}	    	
	    	// Stays true when no part checkbox labelled with the users string is found.
	    	boolean isShowUsers = true;
	    	CheckBox checkBox = getCheckBoxPart(Global.getLang(R.string.users));
	    	if (checkBox != null) {
	    		isShowUsers = checkBox.isChecked();
	    	}
    		String fieldPrice = spinnerPrice.getGUID();
    		int indexCost = spinnerPricePolicy.getIndex();
	    	boolean isCost = false;
    		// An empty GUID from the price spinner selects the Consumer column and sets isCost.
    		// Any other GUID is used as a Materials column name.
    		if (fieldPrice.equals("")) {
	  			fieldPrice = "Materials.Consumer";
	  			isCost = true;
    		} else {
	  			fieldPrice = "Materials." + fieldPrice;
    		}
    		// The price column of the chosen unit, as the inventory report takes it
    		fieldPrice = " Case " + getUnity() + " When 1 then " + fieldPrice + "2 When 2 then " + fieldPrice + "3 When 3 then "
    				+ fieldPrice + "4 When 4 then " + fieldPrice + "5 else " + fieldPrice + " end ";
        	String sql = " select ";
	    	sql += " Materials.Code, Materials." + fieldName + " as Name";
	    	sql += ", 0 as Balance";
	    	// Sums quantities of items whose pattern has a nonzero IsInput, divided by the factor
	    	// of the chosen unit. For example, Qty 24 with Unit3Fact 12 and getUnity returning 2
	    	// gives 2.
	    	sql += " ,sum(  Case BillsPatterns.IsInput   " + 
	    			" When 0 then 0   " + 
	    			" else BillItems.Qty " + 
	    			" end  /  " + 
	    			" Case " + getUnity() + 
	    			"  When 1 then Materials.Unit2Fact   " + 
	    			" When 2 then Materials.Unit3Fact   " + 
	    			" When 3 then Materials.Unit4Fact   " + 
	    			" When 4 then Materials.Unit5Fact   " + 
	    			" else 1 " + 
	    			" end ) as PurchasesQty";
	    	// Same as PurchasesQty, but it counts only items whose pattern has IsInput = 0.
	    	sql += ",sum(  Case BillsPatterns.IsInput   " + 
	    			" When 0 then BillItems.Qty   " + 
	    			" else 0 " + 
	    			" end  /  " + 
	    			" Case " + getUnity() + 
	    			"  When 1 then Materials.Unit2Fact   " + 
	    			" When 2 then Materials.Unit3Fact   " + 
	    			" When 3 then Materials.Unit4Fact   " + 
	    			" When 4 then Materials.Unit5Fact   " + 
	    			" else 1 " + 
	    			" end ) as SalesQty ";
	    	sql += " , 0 as PurchasesCost";
	    	// By SQL precedence VAT is added once per sold item, outside the product: quantity
	    	// divided by the item's own unit factor, then multiplied by the item price. The sales
	    	// amount does not depend on the chosen unit.
	    	sql += " ,sum(  Case BillsPatterns.IsInput When 0 then BillItems.VAT else 0 end + " + 
	    			" Case BillsPatterns.IsInput " + 
	    			"  When 0 then BillItems.Qty " + 
	    			"  else 0 " + 
	    			" end  / " + 
	    			" Case BillItems.Unity " + 
	    			"  When 1 then Materials.Unit2Fact " + 
	    			" When 2 then Materials.Unit3Fact " + 
	    			" When 3 then Materials.Unit4Fact " + 
	    			" When 4 then Materials.Unit5Fact " + 
	    			" else 1 " + 
	    			" end  " + 
	    			" * BillItems.Price " + 
	    			") as SalesCost " + 
	    			" "; 
	    	
	    	// Balance, PurchasesCost and Profit are returned by the query as constant 0.
	    	sql += " , 0 as Profit";
	    	sql += " ,Case " + getUnity() + 
	    			"  When 1 then Materials.Unit2 " + 
	    			" When 2 then Materials.Unit3 " + 
	    			" When 3 then Materials.Unit4 " + 
	    			" When 4 then Materials.Unit5 " + 
	    			" else Materials.Unity " + 
	    			" end as Unity ";
	    	// When users are shown, UserName is also added to the group by, so rows split per
	    	// user. Otherwise every user shares one row.
	    	if (isShowUsers) {
	    		sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
	    	} else {
	    		sql += " , '' as UserName ";
	    	}
	    	sql += " , Materials.Guid as MaterialGUID ";
	    	sql += " ,Case " + getUnity() + 
	    			"  When 1 then Materials.Unit2Fact " + 
	    			" When 2 then Materials.Unit3Fact " + 
	    			" When 3 then Materials.Unit4Fact " + 
	    			" When 4 then Materials.Unit5Fact " + 
	    			" else 1 " + 
	    			" end as UnitFact";
	    	sql += " , Coalesce(Stores." + fieldName + ", '') as StoreName ";
	    	sql += " , " + fieldPrice + " as MaterialPrice ";
	    	sql += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
	    	sql += " , Coalesce(Taxes.Type, 0) as TaxType ";
	    	// The inner join on Stores drops items whose bill store has no Stores row. The left
	    	// joins keep items without a user or tax, and Coalesce turns those into '' or 0.
	    	sql += " from BillItems " +
	    			" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
	    			" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
	    			" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
	    			" inner join Stores on Stores.Guid = Bills.StoreGUID " +
	    			" left join Users on Users.Guid = BillItems.UserGUID " +
	    			" left join Taxes on Taxes.GUID = TaxGUID ";
	    	// Both dates are compared as strings. The end comes from getDateEnd, while the start
	    	// comes from getDate.
	    	sql += " where Bills.Date >= '" + startDate + "'";
	    	sql += " and Bills.Date <= '" + endDate + "'";
	    	if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
		    	// The group filter uses the GUID list built by Global.getParentGroup for the
		    	// chosen group.
		    	sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
	    	} 
	    	if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
		    	sql += " and BillItems.MaterialGUID = '" + materialGUID + "'";
	    	} 
	    	if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
		    	sql += " and Bills.UserGUID = '" + userGUID + "'";
	    	}
	    	if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
		    	sql += " and Bills.StoreGUID = '" + storeGUID + "'";
	    	}
				// getOption returns the chosen pattern GUIDs. An empty result adds no pattern
				// filter.
				String patternsWehere = getOption();
				if (!patternsWehere.equals("")) {
					patternsWehere = " and BillsPatternsGUID in (" + patternsWehere + ")";
			    	sql += patternsWehere;
				}
	    	// Grouping by Bills.StoreGUID and the tax columns gives one row per material, store
	    	// and tax combination. Every non-aggregated column has to be listed here, including
	    	// the unit CASE inputs.
	    	sql += " group by Taxes.Price, Taxes.Type, Materials.Guid, Materials.Code, Bills.StoreGUID, Materials." + fieldName + " "; 
			sql += " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Stores." + fieldName;
				// The whole price CASE expression is grouped on, so MaterialPrice is a plain
				// grouped value.
				sql += " , " + fieldPrice;
		    	if (isShowUsers) {
		    		sql += " , Users." + fieldName;
		    	}
	    	sql += " order by Materials." + fieldName + "";
		        Intent trans = new Intent(this, MaterialsProfitsPreview.class);
		        trans.putExtra("title", Global.getLang(R.string.materials_profits_preview) + titleName);
		        trans.putExtra("date", Global.getDateReport(startDate, endDate));	
		        trans.putExtra("sql", sql);
		        // isCost and indexCost let the preview tell the Consumer fallback apart and know
		        // the chosen price policy index.
		        trans.putExtra("isCost", isCost);
		        trans.putExtra("indexCost", indexCost);
		        trans.putExtra("EndDate", endDate);
		        startActivity(trans);
		}
		catch (Exception e)
	    {
	    	Global.addError("460", e);
	    }
	}

	// Unit used in the query: the material's default unit or the chosen unit index
	private String getUnity() {
		int indexUnity = spinnerUntiy.getIndex();
		return (indexUnity == 0) ? "Materials.DefUnit" : Integer.toString(indexUnity - 1);
	}
	
	private void changePrice() {
		try {
			// Index 0 enables the policy spinner and its label in black text. Any other index
			// disables both and greys the text to 0xFFA0A0A0.
			if (spinnerPrice.getIndex() == 0) {
				spinnerPricePolicy.setEnabled(true);
				textPricePolicy.setEnabled(true);
				spinnerPricePolicy.adapter.setColorText(Color.BLACK);
			} else {
				spinnerPricePolicy.setEnabled(false);
				textPricePolicy.setEnabled(false);
				spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
			}			
		} catch (Exception e)
	    {
	    	Global.addError("460", e);
	    }
	}
}
