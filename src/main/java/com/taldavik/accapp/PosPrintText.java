/*
 * Builds the printable text of one point-of-sale bill as an array of PrintText rows for
 * ArbPrinterClass. Excute runs the sections in a fixed order (top information, bill header, item
 * lines, totals, bottom information) over one shared buffer. Each draw method takes the index of
 * the last filled slot, appends its rows after it and returns the new last index. Excute then
 * copies only the used slots into a right-sized array. The header, items and totals each read the
 * database by the bill GUID: the Pos row for the header and totals, and the PosItems rows whose
 * ParentGUID matches for the items.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PosPrintText extends PaperBillPrintText 
{
	/**
	 * Returns only the filled rows, or null if any step throws, for example when more than 10000
	 * rows would overflow the buffer.
	 */
	public ArbPrinterClass.PrintText[] Excute(String guid)
	{
		try
		{
			ArbPrinterClass.PrintText[] billText = new ArbPrinterClass.PrintText[10000];
			
			// -1 means no slot is filled yet, so each section's first increment writes slot 0.
			int index = -1;	
			
			index = drawInformationTop(billText, index);
			index = drawBill(guid, billText, index);
			index = drawDetails(guid, billText, index);
			index = drawTotal(guid, billText, index);
			index = drawInformationBottom(billText, index);
			
			// index is the last filled slot, so index + 1 rows are copied; a bill with a single
			// row gives length 1.
			ArbPrinterClass.PrintText[] aux = new ArbPrinterClass.PrintText[index + 1];
			for (int i = 0; i < aux.length; ++i) 
			{
				aux[i] = billText[i];
			}
			return aux;
		}
		catch (Exception e)
		{
			Global.addError("611", e);		
		}
		return null;
	}
	
	/**
	 * Adds the bill header and labelled info rows, and returns index unchanged when no Pos row
	 * matches. On an exception it logs and returns the index reached so far, so rows written
	 * before the failure stay in place.
	 */
	public int drawBill(String guid, ArbPrinterClass.PrintText[] billText, int index)
	{
		try
		{		
			String where = " where Pos.GUID = '"+ guid +"'";	
			// The left joins keep the bill when it has no customer, table or host, and coalesce
			// turns the missing name into '', which the empty checks below use to skip that row.
			String sql = 
				" select Pos.Number, Pos.NumberDay, coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName"
				+", coalesce(Tables." + Global.getFieldName() + ", '') as TableName"
				+", coalesce(Hosts." + Global.getFieldName() + ", '') as HostName"
				+", Pos.Date, Pos.Notes from Pos "	
				+" left join Customers on Customers.GUID = Pos.CustomerGUID "
				+" left join Tables on Tables.GUID = Pos.TableGUID "
				+" left join Hosts on Hosts.GUID = Pos.HostGUID ";				
			sql += where;

			ArbDbCursor c = null;
			try
			{
				c = Global.con().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) 
				{	
					String number = c.getStr(c.getColumnIndex("Number"));	
					String no_daily = c.getStr(c.getColumnIndex("NumberDay"));					
						
					String date = c.getDate(c.getColumnIndex("Date"));
					// Keeps the first ten characters of the formatted date; a shorter string
					// throws here, before any row has been added.
					date = date.substring(0, 10);					
										
					String customer = c.getStr(c.getColumnIndex("CustomerName"));	
					String table = c.getStr(c.getColumnIndex("TableName"));	
					String host = c.getStr(c.getColumnIndex("HostName"));					
					String notes = c.getStr(c.getColumnIndex("Notes"));					
										
					index++; 
					billText[index] = new ArbPrinterClass.PrintText();					
											
					// With this setting on, the number and the label swap places between title and
					// name.
					if (Setting.isUseRightLang)
					{							
						billText[index].title = number;
						billText[index].name = Global.getLang(R.string.bill);											
					}
					else
					{							
						billText[index].title = Global.getLang(R.string.bill);
						billText[index].name = number;
					}
					billText[index].type = ArbPrinterClass.TypePrintText.Center;					
					billText[index].isBig = true;
					billText[index].isEnter = true;									
					
					index++; 
					billText[index] = new ArbPrinterClass.PrintText();					
					billText[index].title = Global.getLang(R.string.no_daily);
					billText[index].name = no_daily;
					billText[index].type = alignment();					

					
					// Each following row is printed only when its value is non-empty, so a bill
					// without table, waiter, customer or notes has just the two rows above.
					if (!table.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = Global.getLang(R.string.table); 
						billText[index].name = table;
						billText[index].type = alignment();					
					}				
					
					if (!date.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = Global.getLang(R.string.acc_date); 		
						billText[index].name = date;
						billText[index].type = alignment();
					}
					
					if (!host.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = Global.getLang(R.string.waiter); 
						billText[index].name = host;
						billText[index].type = alignment();
					}
					
					if (!customer.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = Global.getLang(R.string.customer); 
						billText[index].name = customer;
						billText[index].type = alignment();						
					}
					
					if (!notes.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = Global.getLang(R.string.notes); 
						billText[index].name = notes;
						billText[index].type = alignment();						
					}					
				}
			}
			finally
			{
				if (c != null) c.close();
			}
		}
		catch (Exception e)
		{
			Global.addError("610", e);		
		}		
		return index;
	}
	
	/**
	 * Appends the adjustment rows and the net amount. If anything throws, index is reset to start,
	 * so the caller ignores any rows this call wrote past it.
	 */
	public int drawTotal(String guid, ArbPrinterClass.PrintText[] billText, int index)
	{
		int start = index;
		try
		{
			// These defaults are kept when no Pos row matches, so only the net label and a net
			// amount of 0 are printed.
			String disc = "0";
			double extra = 0;
			String tax = "0";
			double total = 0;
			double totalNet = 0;
						
			String where = " where Pos.GUID = '"+ guid +"'";				
			// Disc and Tax come back as text: when the percentage column is non-zero it is
			// returned with '%' appended (DiscCelsius 10 gives "10%"), otherwise the plain amount
			// (Disc 5 gives "5").
			String sql = 
				" select Coalesce(Extra, 0) as Extra "
				+", Coalesce(Total, 0) as Total "
				+", Case Coalesce(Pos.DiscCelsius, 0)  "
				+"	When 0 then Coalesce(Pos.Disc, 0)  "
				+"	else Coalesce(Pos.DiscCelsius, 0) || '%'  " 
				+" end as Disc "
				+", Case Coalesce(Pos.TaxCelsius, 0)  "
				+"	When 0 then Coalesce(Pos.Tax, 0)  "
				+"	else Coalesce(Pos.TaxCelsius, 0) || '%' "
				+" end as Tax "
				+", sum(Coalesce(TotalNet, 0)) as TotalNet "
				+" from Pos ";	
			sql += where;

			ArbDbCursor c = null;
			try
			{
				c = Global.con().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) 
				{	
					disc = c.getStr(c.getColumnIndex("Disc"));	
					extra = c.getDouble(c.getColumnIndex("Extra"));					
					tax = c.getStr(c.getColumnIndex("Tax"));				
					total = c.getDouble(c.getColumnIndex("Total"));
					totalNet = c.getDouble(c.getColumnIndex("TotalNet"));
				}
			}
			finally
			{
				if (c != null) c.close();
			}					
			
			// The gross total is shown only when there is a discount, extra or tax to explain the
			// gap to the net amount.
			if ((!disc.equals("0")) || (extra != 0) || (!tax.equals("0")))			
			{	
				index++; 
				billText[index] = new ArbPrinterClass.PrintText();					
				billText[index].title = Global.getLang(R.string.total);
				billText[index].name = ArbDbFormat.price(total);
				billText[index].type = alignment();
			}
			
			// A discount or tax is treated as absent only when its text is exactly "0".
			if (!disc.equals("0")) 
			{	
				index++; 
				billText[index] = new ArbPrinterClass.PrintText();					
				billText[index].title = Global.getLang(R.string.discount1);
				billText[index].name = ArbDbFormat.price(disc);
				billText[index].type = alignment();
			}
			
			if (extra != 0) 
			{	
				index++; 
				billText[index] = new ArbPrinterClass.PrintText();					
				billText[index].title = Global.getLang(R.string.acc_extra);
				billText[index].name = ArbDbFormat.price(extra);
				billText[index].type = alignment();
			}
			
			if (!tax.equals("0")) 
			{	
				index++; 
				billText[index] = new ArbPrinterClass.PrintText();					
				billText[index].title = Global.getLang(R.string.tax);
				billText[index].name = ArbDbFormat.price(tax);
				billText[index].type = alignment();
			}
			
			// The net label and the large net amount are always appended, on two centred rows.
			index++; 
			billText[index] = new ArbPrinterClass.PrintText();					
			billText[index].title = Global.getLang(R.string.net);
			billText[index].type = ArbPrinterClass.TypePrintText.Center;	
			
			index++; 
			billText[index] = new ArbPrinterClass.PrintText();					
			billText[index].title = ArbDbFormat.price(totalNet);
			billText[index].type = ArbPrinterClass.TypePrintText.Center;
			billText[index].isBig = true;	
			billText[index].isEnter = true;
		}
		catch (Exception e)
		{
			Global.addError("068", e);
			index = start;
		}		
		return index;
	}

	/**
	 * Appends a column header, one block per item and a closing separator line. On an exception it
	 * logs and returns the index reached so far, without resetting.
	 */
	public int drawDetails(String guid, ArbPrinterClass.PrintText[] billText, int index)
	{
		try
		{		
			index++; 
			billText[index] = new ArbPrinterClass.PrintText();					
			billText[index].title = Global.getLang(R.string.acc_name);
			billText[index].name = Global.getLang(R.string.total);			
			billText[index].type = alignmentMat();					
			// This header row and the blank row after it carry isLine, giving separator lines
			// around the column titles.
			billText[index].isLine = true;
				
			index++; 
			billText[index] = new ArbPrinterClass.PrintText();					
			billText[index].isLine = true;							
			
			String where = " where PosItems.ParentGUID = '"+ guid +"'";
			
			// Unity 1 to 4 selects the name and conversion factor of Unit2 to Unit5. Any other
			// value gives no unit name and a factor of 1.
			String sql = 
				" select Materials." + Global.getFieldName() + " as MaterialName, PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes" 
					+" ,PosItems.Unity as UnityID "
					+" ,case PosItems.Unity  "
					+"   When 1 then Materials.Unit2  "
					+"   When 2 then Materials.Unit3  "
					+"   When 3 then Materials.Unit4  "
					+"   When 4 then Materials.Unit5  "
					+"   else ''  "
					+" end as UnityName "
					+" ,case PosItems.Unity  "
					+"   When 1 then Materials.Unit2Fact  "
					+"   When 2 then Materials.Unit3Fact  "
					+"   When 3 then Materials.Unit4Fact  "
					+"   When 4 then Materials.Unit5Fact  "
					+"   else 1  "
					+" end as Fact "
					+ " from PosItems " 
					+ " left join Materials on Materials.GUID = PosItems.MaterialGUID " ;
			sql += where;
		
			ArbDbCursor c = null;
			try
			{
				c = Global.con().rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) 
				{				
					String material = c.getStr(c.getColumnIndex("MaterialName"));
					double fact = c.getDouble(c.getColumnIndex("Fact"));
					// A missing factor of 0 is treated as 1, so the quantity is not divided by
					// zero.
					if (fact == 0) fact = 1;
					// The stored Qty is divided by the factor: Qty 24 with Fact 12 prints as 2,
					// and the line amount is price * 2.
					double qty = c.getDouble(c.getColumnIndex("Qty")) / fact;
					double price = c.getDouble(c.getColumnIndex("Price"));
					String notes = c.getStr(c.getColumnIndex("Notes"));
					String unityName = c.getStr(c.getColumnIndex("UnityName"));	
					// The unit name is folded into the notes: with no notes it becomes the unity
					// label, ": " and the name, otherwise "name / notes".
					if (!unityName.equals("")) 
					{					
						if (notes.equals("")) notes = Global.getLang(R.string.unity) + ": " + unityName;
						else notes = unityName + " / " + notes;											
					}
				
					// Each item takes two rows (name with amount, then quantity X price) plus a
					// third only when it has notes.
					index++; 
					billText[index] = new ArbPrinterClass.PrintText();					
					billText[index].title = material;
					billText[index].name = ArbDbFormat.price(price * qty);		
					billText[index].type = alignmentMat();	
							
					index++; 
					billText[index] = new ArbPrinterClass.PrintText();					
					billText[index].title = ArbDbFormat.qty(qty) + " X " + ArbDbFormat.price(price);
					// The second row's name is a single space rather than empty.
					billText[index].name = " ";	
					billText[index].type = alignmentMat();	
						
					if (!notes.equals("")) 
					{
						index++; 
						billText[index] = new ArbPrinterClass.PrintText();					
						billText[index].title = notes;
					}
									
					c.moveToNext();
				}
				
				index++; 
				billText[index] = new ArbPrinterClass.PrintText();			
				billText[index].isLine = true;
			}
			finally
			{
				if (c != null) c.close();
			}
		}
		catch (Exception e)
		{
			Global.addError("070", e);		
		}
		return index;
	}
}
