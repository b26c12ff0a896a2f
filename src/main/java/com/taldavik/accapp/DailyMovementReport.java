/*
 * Builds a daily movement report by collecting filters, defining result columns and handing a SQL
 * query to a preview screen. startReport binds the account, customer, group and material pickers
 * and an effect-price checkbox. reloadColumn declares 17 columns whose names and order match the
 * aliases of the query's select list. clickOK reads the pickers, the inherited date and user
 * editors and the checkbox, assembles the query, and starts DailyMovementPreview with it through
 * an Intent. startReport must run before setEndHistory or clickOK, since both use the pickers it
 * assigns.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;

public class DailyMovementReport extends GeneralReport {

	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private CheckBox checkEffectPrice;
	
	@Override
	public int getTitleID() {
		return R.string.daily_movement_report;
	}
	
	@Override
	public int getLayoutID() {
		// Assigns the inherited optionSaveGUID as a side effect, so it is set whenever the layout
		// ID is requested.
		optionSaveGUID = "bills_report";
		return R.layout.daily_movement_report;
	}

	@Override
	public void startReport(View pView) {
		super.startReport(pView);
		
		// Each picker is found in the inflated view and given this activity through execute;
		// clickOK later reads their GUIDs.
		editAccounts = (AccountsEdit) pView.findViewById(R.id.editAccounts);
		editAccounts.execute(this);		
		
		editCustomers = (CustomersEdit) pView.findViewById(R.id.editCustomers);
		editCustomers.execute(this);		
		
		editGroups = (GroupsEdit) pView.findViewById(R.id.editGroups);
		editGroups.execute(this);		

		editMaterials = (MaterialsEdit) pView.findViewById(R.id.editMaterials);
		editMaterials.execute(this);		
		
		checkEffectPrice = (CheckBox) pView.findViewById(R.id.checkEffectPrice);
		
	}
	
	@Override
	public void setEndHistory() {
		super.setEndHistory();		
		
		// Only a held GUID different from the all-zero GUID is pushed into the material picker;
		// this needs editMaterials from startReport.
		if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editMaterials.setGUID(materialHoldGUID);
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();
		
		// The count of 17 equals the columns added below, including Unity, which is added in
		// either branch.
		startColumn(17);
		addColumnGuid("Number");
		addColumnGuid("BillsPatternsGUID");
		addColumnGuid("IsInput");
		addColumnStr(2, "BillName", R.string.type_bill);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnStr(2, "CustomerName", R.string.customer);
		addColumnGuid("Code");
		addColumnStr(2.5, "Name", R.string.materials);
		addColumnQty(1, "Qty", R.string.qty);
		addColumnPrice(1, "Price", R.string.price);
		addColumnPrice(1, "Total", R.string.total);
		// With showUnityCount below 2 the unit goes in as a hidden GUID column, otherwise as a
		// string column that starts with isView false.
		if (Setting.showUnityCount < 2) {
			addColumnGuid("Unity");
		}
		else {
			addColumnStr(1.5, "Unity", R.string.unity).isView = false;
		}
		addColumnStr(1.5, "UserName", R.string.user).isView = false;
		addColumnGuid("BillGUID");
		addColumnGuid("MaterialGUID");
		addColumnGuid("BillTotal");
		addColumnGuid("BillTotalNet");
	}

	
	@Override
	public void clickOK(boolean pIsLatin) {
		super.clickOK(pIsLatin);		
		
		try {
			String nameField = Global.getFieldName();
			if (pIsLatin)
				nameField = Global.getFieldLatinName();
							
			String dateFrom = editStartDate.getDate();
			// The upper bound comes from getDateEnd while the lower uses getDate, and both are
			// compared inclusively in the where clause.
			String dateTo = editEndDate.getDateEnd();			
			String accountGUID = editAccounts.getGUID();
			String customerGUID = editCustomers.getGUID();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			
			String title = "";

			// A group name takes precedence over a material name for the title suffix; with
			// neither, the title stays empty and gets no ": " prefix.
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
				title = editGroups.getName();
			}
			else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				title = editMaterials.getName();
			}
			
			if (!title.equals("")) {
				title = ": " + title;
			}
			
			//' الجملة الاولى التى توضح الحقول المراد عرضها			
			String sql = " select ";
			sql += " Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + nameField + ", '') as BillName, Bills.Date, Coalesce(Customers." + nameField + ", '') as CustomerName, ";
			sql += " Materials.Code, Materials." + nameField + " as Name ";
			
			// Stored quantity is divided by the factor of the item's unit: Unity 1 to 4 picks
			// Unit2Fact to Unit5Fact, any other value divides by 1; for example Qty 24 with Unity
			// 1 and Unit2Fact 12 gives 2.
			sql += " , BillItems.Qty / ";
			sql += "   Case BillItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end as Qty ";
			sql += ", BillItems.Price as Price, 0 as Total ";
			
			// The unit name uses the same Unity mapping as the quantity divisor, falling back to
			// Materials.Unity.
			sql += " , Case BillItems.Unity ";
			sql += "     When 4 then Materials.Unit5 ";
			sql += "     When 3 then Materials.Unit4 ";
			sql += "     When 2 then Materials.Unit3 ";
			sql += "     When 1 then Materials.Unit2 ";
			sql += "     else Materials.Unity ";
			sql += "   end as Unity ";
			
			sql += " , Coalesce(Users." + nameField + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";
			sql += " from BillItems ";
			sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
			sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
			sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			// Accounts, customers and users are left-joined, so a bill without them (a store bill
			// has no account) keeps its rows.
			sql += " left join Accounts on Accounts.Guid = Bills.CustAccGUID ";
			sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
			sql += " left join Users on Users.Guid = BillItems.UserGUID ";

			// Dates are compared as quoted strings, so both bounds are placed straight into the
			// text.
			String where = " where Bills.Date >= '" + dateFrom + "'";
			where += " and Bills.Date <= '" + dateTo + "'";
			
			// Each filter below is appended only when its GUID differs from the all-zero GUID.
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.CustAccGUID = '" + accountGUID + "'";
			
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.CustGUID = '" + customerGUID + "'";

			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
			
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
			}			
				
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.UserGUID = '" + userGUID + "'";

			sql += where;
			// Rows come ordered by date, then bill number, then pattern order, then customer name
			// in the chosen language field.
			sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, Customers." + nameField;			
				
			Intent intent = new Intent(this, DailyMovementPreview.class);
			intent.putExtra("title", Global.getLang(R.string.daily_movement_preview) + title);
			intent.putExtra("date", Global.getDateReport(dateFrom, dateTo));
			intent.putExtra("sql", sql);
			// The checkbox state travels to the preview as a boolean extra; the query itself does
			// not depend on it.
			intent.putExtra("isEffectPrice", checkEffectPrice.isChecked());
			startActivity(intent);
			
		}
		catch (Exception e) {
			// Any exception while building the query is logged with code 296 and no preview is
			// started.
			Global.addError("296", e);
		}
		
	}
	
	public void clickCancel(View view) {
		 finish();
	}

}
