/*
 * Collects the filters for an article movement report and opens ArticleMovementPreview with two
 * SQL strings. startReport binds the group, material, store, unit and effect-price widgets.
 * reloadColumn declares 21 columns, and the preview reads them by position. clickOK builds a main
 * query with one row per bill item in the date range, with in and out quantities converted to the
 * chosen unit. It also builds a second query of totals per material and store before the start
 * date. Both queries go to the preview as intent extras, together with the title, the date range
 * and the effect-price flag.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;

public class ArticleMovementReport extends GeneralReport {
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private UnitySpinner spinnerUntiy;
	private CheckBox checkEffectPrice;

	@Override
	public int getTitleID() {
		return R.string.article_movement_report;
	}

	@Override
	public int getLayoutID() {
		// Also sets optionSaveGUID as a side effect, so it is assigned whenever the layout ID is
		// requested.
		optionSaveGUID = "article_movement_report";
		return R.layout.article_movement_report;
	}
	
	@Override
	public void startReport(View thisView) {
		// Each picker is initialised with execute(this) right after lookup, before the user can
		// use it.
		super.startReport(thisView);
		editGroups = (GroupsEdit) thisView.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) thisView.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editStores = (StoresEdit) thisView.findViewById(R.id.editStores);
		editStores.execute(this);
		spinnerUntiy = (UnitySpinner) thisView.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);
		checkEffectPrice = (CheckBox) thisView.findViewById(R.id.checkEffectPrice);
	}

	@Override
	public void setEndHistory() {
		// Restores the material selection after the history loads, but only when materialHoldGUID
		// is not the placeholder GUID.
		super.setEndHistory();
		if(!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
		    editMaterials.setGUID(materialHoldGUID);
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();
		// 21 matches the number of add calls below. ArticleMovementPreview reads the columns by
		// position, for example 16 MaterialGUID, 18 StoreGUID, 19 BillTotal and 20 BillTotalNet,
		// so reordering or inserting columns needs matching index changes there.
		startColumn(21);
		addColumnGuid("Code");
		addColumnStr(2, "Name", R.string.materials);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnGuid("Number");
		addColumnGuid("BillsPatternsGUID");
		addColumnGuid("IsInput");
		addColumnStr(2, "BillName", R.string.type_bill);
		addColumnQty(1, "QtyIn", R.string.qty_in);
		addColumnPrice(1, "PriceIn", R.string.price_in);
		addColumnQty(1, "QtyOut", R.string.qty_out);
		addColumnPrice(1, "PriceOut", R.string.price_out);
		addColumnQty(1, "Balance", R.string.amount_balance);
		addColumnPrice(1, "Price", R.string.price);
		addColumnStr(1, "StoreName", R.string.store).isView = false;
		// With fewer than two units shown, Unity is added as a GUID column; otherwise it is a
		// hidden string column. Either way it stays at index 14.
		if(Setting.showUnityCount<2)
		    addColumnGuid("Unity");
		else addColumnStr(1, "Unity", R.string.unity).isView = false;
		addColumnStr(1, "UserName", R.string.user).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("BillGUID");
		addColumnGuid("StoreGUID");
		addColumnGuid("BillTotal");
		addColumnGuid("BillTotalNet");
	}

	@Override
	public void clickOK(boolean isSelect) {
		super.clickOK(isSelect);
		try {
			String fieldName = Global.getFieldName();
			// isSelect switches every name column in the queries to the Latin field.
			if (isSelect)
				fieldName = Global.getFieldLatinName();
			String dateBegin = editStartDate.getDate();
			String dateEnd = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String storeGUID = editStores.getGUID();
			String user = editUsers.getGUID();
			
			// A group filter names the title ahead of a material filter; with neither, the title
			// gets no suffix.
			String nameTitle = "";
			if(!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
			    nameTitle = editGroups.getName();
			else 
			    if(!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
			        nameTitle = editMaterials.getName();
			if(!nameTitle.equals(""))
				nameTitle = ": "+nameTitle;
			
			String sqlPreview = "";
			// BillsPatterns.IsInput splits quantities into in and out. They are divided by the
			// factor of the spinner unit: 1 to 4 pick Unit2Fact to Unit5Fact and anything else
			// gives 1, so 24 with Unit2Fact 12 and unit 1 shows 2. Prices are divided by the
			// factor of the unit the item was entered in, so 24 per item unit with factor 12 gives
			// 2. Balance and Price come back empty and the preview fills them.
			sqlPreview += " select Materials.Code, "
				+"Materials."
				+fieldName
				+" as Name, "
				+"Bills.Date, "
				+"Bills.Number, "
				+"BillsPatternsGUID, "
				+"BillsPatterns.IsInput as IsInput, "
				+"BillsPatterns."
				+fieldName
				+" as BillName, "
				+" Case BillsPatterns.IsInput "
				+"   When 1 then BillItems.Qty "
				+"   else 0 "
				+" end "
				+" / Case "+spinnerUntiy.getUnity()
				+"   When 1 then Materials.Unit2Fact "
				+"   When 2 then Materials.Unit3Fact "
				+"   When 3 then Materials.Unit4Fact "
				+"   When 4 then Materials.Unit5Fact "
				+"   else 1 "
				+" end "
				+" as QtyIn, "
				+" Case BillsPatterns.IsInput "
				+"   When 1 then BillItems.Price "
				+"   else 0 "
				+" end"
				+" / "
				+" case BillItems.Unity "
				+"   When 1 then Materials.Unit2Fact "
				+"   When 2 then Materials.Unit3Fact "
				+"   When 3 then Materials.Unit4Fact "
				+"   When 4 then Materials.Unit5Fact "
				+"   else 1 "
				+" end "
				+" as PriceIn, "
				+" Case BillsPatterns.IsInput "
				+"   When 0 then BillItems.Qty "
				+"   else 0 "
				+" end "
				+" / Case "+spinnerUntiy.getUnity()
				+"   When 1 then Materials.Unit2Fact "
				+"   When 2 then Materials.Unit3Fact "
				+"   When 3 then Materials.Unit4Fact "
				+"   When 4 then Materials.Unit5Fact "
				+"   else 1 "
				+" end "
				+" as QtyOut, "
				+" Case BillsPatterns.IsInput "
				+"   When 0 then BillItems.Price "
				+"   else 0 "
				+" end"
				+" / "
				+" case BillItems.Unity "
				+"   When 1 then Materials.Unit2Fact "
				+"   When 2 then Materials.Unit3Fact "
				+"   When 3 then Materials.Unit4Fact "
				+"   When 4 then Materials.Unit5Fact "
				+"   else 1 "
				+" end as PriceOut, "
				+" Case " +spinnerUntiy.getUnity()
				+"   When 1 then Materials.Unit2 "
				+"   When 2 then Materials.Unit3 "
				+"   When 3 then Materials.Unit4 "
				+"   When 4 then Materials.Unit5 "
				+"   else Materials.Unity "
				+" end as Unity, "
				+" '' as Balance, "
				+"'' as Price , "
				+"Stores."+fieldName+" as StoreName , "
				+"Coalesce(Users."+fieldName+", '') as UserName , "
				+"Materials.GUID as MaterialGUID, "
				+"Bills.Guid as BillGUID, "
				+"Stores.Guid as StoreGUID, "
				+"Bills.Total as BillTotal, "
				+"Bills.TotalNet as BillTotalNet "
				+" from BillItems "
				+" inner join Bills on Bills.Guid = BillItems.ParentGUID "
				+" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
				+" inner join Materials on Materials.Guid = BillItems.MaterialGUID "
				+" inner join Stores on Stores.Guid = Bills.StoreGUID "
				+" left join Users on Users.Guid = BillItems.UserGUID ";
			
			// The placeholder GUID means no filter for group, material, store and user; the group
			// filter matches every GUID returned by Global.getParentGroup.
			String wherePreview = " where Bills.Date >= '"+dateBegin+"'";
			wherePreview+=" and Bills.Date <= '"+dateEnd+"'";
			
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
			    wherePreview+=" and (Materials.GroupGUID in ("+Global.getParentGroup(groupGUID)+")) ";
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				wherePreview+=" and BillItems.MaterialGUID = '"+materialGUID+"'";
			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
				wherePreview += " and Bills.StoreGUID = '" + storeGUID + "'";
			if (!user.equals("00000000-0000-0000-0000-000000000000"))
				wherePreview+=" and Bills.UserGUID = '"+user+"'";
			
			sqlPreview+=wherePreview;
			// Excludes materials whose factor for the chosen unit is 0, so the quantity division
			// above never divides by zero.
			sqlPreview+="and (Case "+spinnerUntiy.getUnity()
					+"   When 1 then Materials.Unit2Fact "
					+"   When 2 then Materials.Unit3Fact "
					+"   When 3 then Materials.Unit4Fact "
					+"   When 4 then Materials.Unit5Fact "
					+"   else 1 "
					+" end <> 0)";
			// Ordering by material, then store, then date keeps each material/store pair
			// contiguous, and the preview's group headers depend on that.
			sqlPreview+=" order by Materials."+fieldName+", Stores."+fieldName+", Bills.Date, Bills.Number, BillsPatterns.Ord";
			
			String sqlPreview2 = "";
			// Sums input quantity, input value (quantity times price) and output quantity per
			// material and store. These totals skip the unit-factor division used in the main
			// query. The column order here is the row2 index order used by getPreviousBalance.
			sqlPreview2 += " select Materials.GUID as MaterialGUID, "
				+" sum( "
				+" Case BillsPatterns.IsInput "
				+"   When 1 then BillItems.Qty "
				+"   else 0 "
				+" end) as QtyIn, "
				+" sum( "
				+" Case BillsPatterns.IsInput "
				+"   When 1 then BillItems.Qty "
				+"   else 0 "
				+" end * "
				+" Case BillsPatterns.IsInput "
				+"   When 1 then BillItems.Price "
				+"   else 0 "
				+" end) as TotalIn, "
				+" sum( "
				+" Case BillsPatterns.IsInput "
				+"   When 0 then BillItems.Qty "
				+"   else 0 "
				+" end) as QtyOut, "
				+" Bills.StoreGUID as StoreGUID "
				+" from BillItems "
				+" inner join Bills on Bills.Guid = BillItems.ParentGUID "
				+" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
				+" inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			
			// Only the date filter applies, and it is strictly before dateBegin, so these totals
			// never overlap the main query's inclusive range.
			wherePreview = " where Bills.Date < '"+dateBegin+"'";
			sqlPreview2 += wherePreview;
			sqlPreview2 += " group by Materials.GUID, Bills.StoreGUID ";
			
			// The preview reads "sql2" and "isEffectPrice" in endReloadAdapter; isEffectPrice
			// turns on the net-to-total price scaling there.
			Intent startNewActivity = new Intent(this, ArticleMovementPreview.class);
			startNewActivity.putExtra("title", Global.getLang(R.string.article_movement_preview)+nameTitle);
			startNewActivity.putExtra("date", Global.getDateReport(dateBegin, dateEnd));
			startNewActivity.putExtra("sql", sqlPreview);
			startNewActivity.putExtra("sql2", sqlPreview2);
			startNewActivity.putExtra("isEffectPrice", checkEffectPrice.isChecked());
			startActivity(startNewActivity);
		} catch (Exception e) {
			Global.addError("212", e);
		}
	}

}
