/*
 * Computes a material's unit cost from purchase bill lines, and its last selling price, by
 * building SQL text and running it through Global.con(). getCost maps a numeric cost method to one
 * of four cost queries. Each query joins BillItems to Bills, BillsPatterns and Materials, keeps
 * only rows whose pattern flag allows them, and can stop at a bill date. Cost prices are brought
 * to the base unit by dividing by a factor column chosen from BillItems.Unity. Each public method
 * logs failures with Global.addError and returns 0 instead of throwing.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class Materials {
	/**
	 * Maps indexCost to a query: 1 or 5 gives the average, 0 the highest, 3 the last purchase net
	 * of bill deductions, and any other value (such as 2, 4 or -1) the plain last purchase. Any
	 * exception is logged and 0 is returned.
	 */
	public static double getCost(String matGUID, int indexCost, boolean isVat, String date) {
		try {
			if (indexCost == 1 || indexCost == 5) // average purchase cost
				return getCostMiddle(matGUID, isVat, date);
			else if (indexCost == 0) // highest purchase price
				return getCostMaximum(matGUID, isVat, date);
			else if (indexCost == 3) // last purchase price net of bill deductions
				return getCostLastPurchaseDeductions(matGUID, isVat, date);
			else // last purchase price
				return getCostLastPurchase(matGUID, isVat, date);
		} catch (Exception err) {
			Global.addError("088", err);
		}
		try {
			return 0;
		} catch (Exception err) {
			Global.addError("088", err);
		}
		return 0;
	}
	/**
	 * Weighted average purchase cost: the query sums each row's amount in base units and sums the
	 * raw quantities, then divides the two. With factor 1, rows at price 10 qty 3 and price 16 qty
	 * 1 give 46 / 4 = 11.5. With isVat, each row's stored VAT is added to its amount before
	 * summing.
	 */
	public static double getCostMiddle(String matGUID, boolean isVat, String date) {
		double result = 0;
		ArbDbCursor crs = null;
		try {
			String sql = " select ";
			sql += " sum( ";
			if (isVat)
				sql += " BillItems.VAT + ";
			// The Case picks the factor from BillItems.Unity: 1 to 4 select Unit2Fact to
			// Unit5Fact, and any other unity divides by 1, so those rows pass through unchanged.
			sql += " BillItems.Price "
					+ " *  BillItems.Qty / "
					+ " Case BillItems.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact "
					+ "   else 1 "
					+ " end  ) as Total "
					+ ", sum(BillItems.Qty) as Qty "
					+ "from BillItems "
					+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
					+ " where BillItems.MaterialGUID = '" + sqlText(matGUID) + "' "
					+ " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			// An empty date adds no cutoff, and a non-empty one keeps bills dated on or before it.
			// A null date throws here, so the method logs the error and returns 0.
			if (!date.equals(""))
				sql += " and (Bills.Date <= '" + sqlText(date) + "') ";
			crs = Global.con().rawQuery(sql);
			crs.moveToFirst();
			// If the cursor has no row, result stays 0.
			if (!crs.isAfterLast()) {
				double qty = crs.getDouble("Qty");
				double total = crs.getDouble("Total");
				// A summed quantity of 0 would divide by zero, so the last purchase price is used
				// instead.
				if (qty == 0)
					result = getCostLastPurchase(matGUID, isVat, date);
				else
					result = total / qty;
			}
		} catch (Exception err) {
			Global.addError("088", err);
		} finally {
			// Errors while closing are swallowed, so they cannot replace a result that was already
			// computed.
			try {
				if(crs!=null)
					crs.close();
			} catch (Exception err) {
			}
		}
		return result;
	}
	// highest purchase price per base unit
	public static double getCostMaximum(String matGUID, boolean isVat, String date) {
		double result = 0;
		try {
			// Max runs over each row's price per base unit. With isVat, each row also adds its VAT
			// divided by Qty and by the same factor. For example, price 120 with unity 1 and
			// Unit2Fact 12 counts as 10.
			String sql = " select Max(";
			if (isVat)
				sql += " BillItems.VAT"
						+ " / BillItems.Qty/ "
						+ " Case BillItems.Unity " + "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact " + "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end + ";
			sql += " BillItems.Price"
					+ " /  Case BillItems.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact "
					+ "   else 1 "
					+ " end  ) as Price "
					+ " from BillItems "
					+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
					+ " where BillItems.MaterialGUID = '" + sqlText(matGUID) + "' "
					+ " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			if (!date.equals(""))
				sql += " and (Bills.Date <= '" + sqlText(date) + "') ";
			// Reads the Price column, passing 0 as the fallback value.
			result = Global.con().getDoubleSQL(sql, "Price", 0);
		} catch (Exception err) {
			Global.addError("088", err);
		}
		return result;
	}
	/**
	 * Price per base unit from the single newest qualifying purchase row. With isVat, the row's
	 * VAT is divided by its quantity and unit factor and then added.
	 */
	public static double getCostLastPurchase(String matGUID, boolean isVat, String date) {
		double result = 0;
		try {
			String sql = " select ";
			// The row limit depends on the SQL dialect. MSSQL takes top 1 right after select and
			// other engines take LIMIT 1 at the end. Both checks test the same condition, so only
			// one of the two forms is ever emitted.
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";
			if (isVat) {
				sql = sql + " BillItems.VAT"
						+ " / BillItems.Qty/ "
						+ " Case BillItems.Unity " + "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact " + "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end + ";
			}
			sql = sql + " BillItems.Price"
					+ " /  Case BillItems.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end  as Price " + " from BillItems "
					+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
					+ " where (BillItems.MaterialGUID = '" + sqlText(matGUID) + "') "
					+ " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) ";
			if (!date.equals(""))
				sql = sql + " and (Bills.Date <= '" + sqlText(date) + "') ";
			// Bills on the same date are ordered by higher Number first, so a tie goes to the
			// later-numbered bill.
			sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";
			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql = sql + " LIMIT 1 ";
			result = Global.con().getDoubleSQL(sql, "Price", 0);
		} catch (Exception err) {
			Global.addError("088", err);
		}
		return result;
	}
	/**
	 * Picks the same newest row as getCostLastPurchase. It also reads the bill's Total and
	 * TotalNet, so the price can be scaled by how much the whole bill was reduced.
	 */
	public static double getCostLastPurchaseDeductions(String matGUID, boolean isVat, String date) {
		double result = 0;
		try {
			String sql = " select ";
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";
			if (isVat) {
				sql = sql + " BillItems.VAT"
						+ " / BillItems.Qty/ "
						+ " Case BillItems.Unity " + "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact " + "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end + ";
			}
			sql = sql + " BillItems.Price"
					+ " /  Case BillItems.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end  as Price, "
					+ "Bills.Total as BillTotal, " + "Bills.TotalNet as BillTotalNet " + " from BillItems "
					+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
					+ " where BillItems.MaterialGUID = '" + sqlText(matGUID) + "' "
					+ " and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			if (!date.equals(""))
				sql = sql + " and (Bills.Date <= '" + sqlText(date) + "') ";
			sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";
			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql = sql + " LIMIT 1 ";
			ArbDbCursor crs = null;
			try {
				crs = Global.con().rawQuery(sql);
				crs.moveToFirst();
				if (!crs.isAfterLast()) {
					double priceValue = crs.getDouble("Price");
					double totalValue = crs.getDouble("BillTotal");
					double totalNetValue = crs.getDouble("BillTotalNet");
					// scale the price by the bill's net-to-total ratio
					if (totalValue != 0) {
						// Example: price 10 on a bill with Total 200 and TotalNet 180 gives
						// percent 90 and a result of 9. A zero Total skips the scaling and returns
						// the price unchanged.
						double percent = totalNetValue * 100 / totalValue;
						result = (priceValue * percent) / 100;
					} else
						result = priceValue;
				}
			} finally {
				// The cursor is closed even when reading fails, and the failure still reaches the
				// outer catch, which sets result to 0.
				if (crs != null)
					crs.close();
			}
		} catch (Exception err) {
			Global.addError("088", err);
			result = 0;
		}
		return result;
	}
	/**
	 * Last selling price of the material in the given unity. It reads sale rows (IsInput = 0)
	 * whose pattern affects customer price, takes the newest by bill Number, and returns the
	 * stored price without any unit conversion.
	 */
	public static double getLastCustSales(String matGUID, int unity, String custGUID) {
		double result = 0;
		try {
			String sql = " select ";
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";
			sql = sql + "  BillItems.Price as Price from BillItems "
					+ " inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
					+ " where BillItems.MaterialGUID = '" + sqlText(matGUID) + "' "
					+ " and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1)" + " and (BillItems.Unity = "
					+ Integer.toString(unity) + ") ";
			// Only a custGUID other than the fixed all-zero GUID narrows the rows to that
			// customer's bills. A null custGUID throws here, so the method returns 0.
			if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql = sql + " and (Bills.CustGUID = '" + sqlText(custGUID) + "') ";
			sql = sql + " order by Bills.Number DESC ";
			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql = sql + " LIMIT 1 ";
			result = Global.con().getDoubleSQL(sql, "Price", 0);
		} catch (Exception err) {
			Global.addError("088", err);
		}
		return result;
	}
	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, turning a'b into
	 * a''b. String.valueOf turns null into the text null.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
