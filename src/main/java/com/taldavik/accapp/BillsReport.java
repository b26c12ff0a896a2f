/*
 * Builds the bills report screen and, on OK, assembles one grouped SQL query over point-of-sale
 * items that is handed to BillsPreview. startReport binds the filter widgets and a group option
 * list, and reloadColumn defines the twelve columns. clickOK reads the filters and the show-by
 * radios, then hides columns. It writes the SELECT, WHERE and GROUP BY clauses so that a column
 * switched off is returned as a blank literal. It also leaves that column out of the grouping,
 * which merges rows across it. Errors in clickOK are logged and no preview starts.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.WaitersEdit;

public class BillsReport extends GeneralReport {
	private PartsEdit editParts;
	private MaterialsEdit editMaterials;
	private GroupsEdit editGroups;
	private WaitersEdit editWaiters;
	private StateBillSpinner spinnerState;
	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowDaily;
	private RadioButton radioMaterials;
	private RadioButton radioGroups;
	private RadioButton radioParts;

	public int getTitleID() {
		return R.string.parts_report;
	}

	public int getLayoutID() {
		// The option save key is set here as a side effect, so it is in place whenever the layout
		// is requested.
		optionSaveGUID = "bills_report";
		return R.layout.bills_report;
	}

	public void startReport(View LayoutView) {
		super.startReport(LayoutView);
		editWaiters = (WaitersEdit) LayoutView.findViewById(R.id.editWaiters);
		editWaiters.execute(this);
		editGroups = (GroupsEdit) LayoutView.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) LayoutView
				.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editParts = (PartsEdit) LayoutView.findViewById(R.id.editParts);
		editParts.execute(this);
		spinnerState = (StateBillSpinner) LayoutView
				.findViewById(R.id.spinnerState);
		spinnerState.execute(this, true);
		checkShowIntegratedBills = (CheckBox) LayoutView
				.findViewById(R.id.checkShowIntegratedBills);
		checkShowDaily = (CheckBox) LayoutView.findViewById(R.id.checkShowDaily);
		radioMaterials = (RadioButton) LayoutView.findViewById(R.id.radioMaterials);
		radioGroups = (RadioButton) LayoutView.findViewById(R.id.radioGroups);
		radioParts = (RadioButton) LayoutView.findViewById(R.id.radioParts);
		
		// Lists the viewable groups for the option picker; getOption in clickOK later returns the
		// picked GUIDs as a list ready for an IN clause.
		String sql = " select GUID, " + Global.getFieldName() + " as Name from Groups "
				+ " where IsView = 1 "
				+ " order by Ord, " + Global.getFieldName() + "";
		
		startOption(Global.conSync(), sql, R.string.groups);
	}

	public void reloadColumn() {
		super.reloadColumn();
		// The count passed here matches the twelve columns added below, and their order sets the
		// Row indexes that BillsPreview reads.
		startColumn(12);
		addColumnStr(1.5, "GroupName", R.string.group);
		addColumnStr(1.5, "PartName", R.string.part);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnGuid("Code");
		addColumnStr(1, "Name", R.string.material);
		addColumnQty(1, "Qty", R.string.qty);
		addColumnPrice(1, "Price", R.string.price);
		addColumnPrice(1, "Total", R.string.total);

		// With a unit-count setting below 2 the unit is a hidden GUID column; otherwise it is a
		// string column that is added but not shown.
		if (Setting.showUnityCount < 2)
			addColumnGuid("Unity");
		else
			addColumnStr(1, "Unity", R.string.unity).isView = false;

		addColumnStr(1, "UserName", R.string.user).isView = false;

		addColumnGuid("MaterialGUID");
		addColumnGuid("PosGUID");

	}

	public void clickOK(boolean isLatin) {
		super.clickOK(isLatin);

		try {
			boolean isShowIntegratedBills = checkShowIntegratedBills
					.isChecked();
			boolean isShowDaily = checkShowDaily.isChecked();
			boolean isShowoMaterials = radioMaterials.isChecked();
			boolean isShowGroups = radioGroups.isChecked();
			boolean isShowParts = radioParts.isChecked();

			boolean isShowUsers;
			CheckBox cbUsers = getCheckBoxPart(Global.getLang(R.string.user));
			// If no user checkbox is found, users are shown by default.
			isShowUsers = (cbUsers != null) ? cbUsers.isChecked() : true;

			// These visibility rules mirror the blank literals chosen below, so a hidden column is
			// also empty in the query.
			if (!isShowDaily)
				this.getColumn("Date").isView = false;

			if (!isShowGroups && !isShowoMaterials)
				this.getColumn("GroupName").isView = false;

			if (!isShowParts && !isShowoMaterials)
				this.getColumn("PartName").isView = false;

			if (!isShowoMaterials)
				this.getColumn("Name").isView = false;

			// The column set must be handed to ReportPreview before the preview activity starts.
			ReportPreview.setColumn(colReport);

			String fieldName = Global.getFieldName();
			if (isLatin)
				fieldName = Global.getFieldLatinName();

			String strStartDate = editStartDate.getDate();
			String strEndDate = editEndDate.getDateEnd();
			String strGroupGUID = editGroups.getGUID();
			String strMaterialsGUID = editMaterials.getGUID();
			String strPartsGUID = editParts.getGUID();
			String strUsersGUID = editUsers.getGUID();
			int intStateBill = spinnerState.getIndex();
			String strWaiterGUID = editWaiters.getGUID();

			// The title names the chosen group if one is set, otherwise the chosen material.
			String strTitleReport = "";
			if (!strGroupGUID.equals("00000000-0000-0000-0000-000000000000"))
				strTitleReport = editGroups.getName();
			else if (!strMaterialsGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				strTitleReport = editMaterials.getName();

			if (!strTitleReport.equals(""))
				strTitleReport = ": " + strTitleReport;

			String sql = " select ";

			if (!isShowGroups && !isShowoMaterials)
				sql += " '' as GroupName, ";
			else
				sql += " Groups." + fieldName + " as GroupName, ";

			if (!isShowParts && !isShowoMaterials)
				sql += " '' as PartName, ";
			else
				sql += " Coalesce(Parts." + fieldName + ", '') as PartName, ";

			if (isShowDaily)
				sql += " Pos.Date, ";
			else
				sql += " '' as Date, ";

			if (isShowoMaterials)
				sql += " Materials.Code, Materials." + fieldName + " as Name ";
			else
				sql += " '' as Code, '' as Name ";

			// Converts each item quantity to the base unit by dividing by the factor of its unit,
			// e.g. Unity 1 with Unit2Fact 12 and Qty 24 gives 2; Unity 0 or any other value
			// divides by 1.
			sql += " , sum( ";
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end) as Qty ";
			// Price is left blank here because BillsPreview computes it from Total and Qty.
			sql += " , '' as Price ";
			// The same converted quantity is multiplied by the item price, e.g. 24 / 12 * 5 gives
			// 10.
			sql += " , sum( ";
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end * PosItems.Price) as Total ";

			// Picks the unit name that matches the unit index of each item.
			sql += " , Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5 ";
			sql += "     When 3 then Materials.Unit4 ";
			sql += "     When 2 then Materials.Unit3 ";
			sql += "     When 1 then Materials.Unit2 ";
			sql += "     else Materials.Unity ";
			sql += "   end as Unity ";

			if (isShowUsers)
				sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
			else
				sql += " , '' as UserName ";

			if (isShowoMaterials)
				sql += " , Materials.GUID as MaterialGUID ";
			else
				sql += " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";
			sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

			sql += " from PosItems ";
			sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql += " inner join Groups on Groups.Guid = Materials.GroupGUID ";
			sql += " left join Parts on Parts.Guid = Materials.PartGUID ";
			sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
			// The Users join is added only when UserName reads from it, and the GROUP BY below
			// uses the same condition.
			if (isShowUsers)
				sql += " left join Users on Users.Guid = PosItems.UserGUID ";

			// The dates are inclusive, with the end taken from getDateEnd.
			String where = " where Pos.Date >= '" + strStartDate + "'";
			where += " and Pos.Date <= '" + strEndDate + "'";
			// getParentGroup supplies the list for the IN clause, so a group filter can match more
			// than one group GUID.
			if (!strGroupGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and (Materials.GroupGUID in ("
						+ Global.getParentGroup(strGroupGUID) + ")) ";
			}
			if (!strPartsGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Materials.PartGUID = '" + strPartsGUID + "' ";
			}
			if (!strMaterialsGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and PosItems.MaterialGUID = '" + strMaterialsGUID
						+ "'";

			if (!strUsersGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.UserGUID = '" + strUsersGUID + "'";
			}
			if (!strWaiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.HostGUID = '" + strWaiterGUID + "' ";
			}
			// Spinner index 0 adds no state filter; otherwise the stored state is the index minus
			// one, e.g. index 2 filters StateBill = 1.
			if (intStateBill > 0) {
				where += " and Pos.StateBill = "
						+ Integer.toString(intStateBill - 1);
			}

			// Unless integrated bills are requested, only bills with IsExport = 0 are kept.
			if (!isShowIntegratedBills) {
				where += " and Pos.IsExport = 0 ";
			}

			String groupWehere = getOption();
			if (!groupWehere.equals("")) {
				groupWehere = " and Materials.GroupGUID in (" + groupWehere
						+ ")";

				where += groupWehere;
			}

			sql += where;

			// Every non-aggregated selected column must be grouped, so each condition here matches
			// the one that put a real column into the SELECT; blank literals need no grouping.
			sql += " group by PosItems.Unity ";
			sql += " , Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5 ";
			sql += "     When 3 then Materials.Unit4 ";
			sql += "     When 2 then Materials.Unit3 ";
			sql += "     When 1 then Materials.Unit2 ";
			sql += "     else Materials.Unity ";
			sql += "   end  ";
			if (isShowGroups || isShowoMaterials)
				sql += " , Groups." + fieldName;
			if (isShowParts || isShowoMaterials)
				sql += " , Parts." + fieldName;
			if (isShowoMaterials)
				sql += " , Materials.Code, Materials." + fieldName
						+ ", Materials.GUID ";
			if (isShowUsers)
				sql += " , Users." + fieldName;
			if (isShowDaily)
				sql += ", Pos.Date ";

			sql += " order by Materials." + fieldName + "";

			// The title, formatted date range and finished SQL travel to BillsPreview as intent
			// extras.
			Intent intent = new Intent(this, BillsPreview.class);
			intent.putExtra("title",
					Global.getLang(R.string.parts_preview) + strTitleReport);
			intent.putExtra("date", Global.getDateReport(strStartDate,
					strEndDate));
			intent.putExtra("sql", sql);
			startActivity(intent);

		} catch (Exception ex) {
			Global.addError("288", ex);
		}

	}

}
