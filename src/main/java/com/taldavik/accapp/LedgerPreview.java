/*
 * Post-processes the rows of a ledger report preview after the base class loads them: it may
 * insert a previous-balance row at the top, then fills a running balance and formats the amounts.
 * adapter.Row is indexed by column then row, and columns 2, 3 and 4 hold the two amount columns
 * and the balance.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class LedgerPreview extends ReportPreview
{
	@Override
	public void endReloadAdapter(PreviewAdapter adapter)
	{
		super.endReloadAdapter(adapter);
		try
		{
			double previousBalance = Global.con().getDoubleSQL(sql2,"Balance",0);
			// The extra row is added only for a nonzero previous balance; a positive one goes in
			// column 2 and a negative one in column 3 as a positive amount, e.g. -50 is shown as
			// 50 in column 3.
			if (previousBalance!=0)
			{
				// Insert a leading row holding the previous balance
				String tempRow[][] = new String[adapter.Row.length][] ;
				
				for (int i=0; i<adapter.Row.length; i++)
					tempRow[i] = new String[adapter.Row[0].length+1]; 

				for (int i=0; i<adapter.Row.length; i++)
					tempRow[i][0] = "";

				tempRow[1][0] = Global.getLang(R.string.previous_balance);
				if (previousBalance>0)
					tempRow[2][0] = ArbDbFormat.price(previousBalance);
				else
					tempRow[3][0] = ArbDbFormat.price(-1*previousBalance);
				
				// Copies each old row one position down, so old row 0 becomes row 1, and
				// setRowCount then gets the new count.
				for (int i=0; i<adapter.Row[0].length; i++)
					for (int j=0; j<adapter.Row.length; j++)
						tempRow[j][i+1] = adapter.Row[j][i];
				
				adapter.Row = new String[tempRow.length][tempRow[0].length];
				
				for (int i=0; i<adapter.Row[0].length; i++)
					for (int j=0; j<adapter.Row.length; j++)
						adapter.Row[j][i] = tempRow[j][i];
				
				adapter.setRowCount(tempRow[0].length);
			}
			
    	double balance=0;
			// The balance adds column 2 and subtracts column 3 before either is formatted, e.g.
			// rows 100/30 then 0/20 give 70 then 50.
			for (int i=0; i<adapter.Row[0].length; i++)
 			{
				balance += ArbConvert.StrToDouble(adapter.Row[2][i]);
				balance -= ArbConvert.StrToDouble(adapter.Row[3][i]);

				adapter.Row[2][i] = ArbDbFormat.price(adapter.Row[2][i]);
				adapter.Row[3][i] = ArbDbFormat.price(adapter.Row[3][i]);
				adapter.Row[4][i] = ArbDbFormat.price(balance);
				if (adapter.Row[2][i].equals("")) 
					adapter.background[i] = -1644826;
				if (adapter.Row[3][i].equals("")) 
					adapter.background[i] = -2;
				if (adapter.Row[4][i].equals("")) 
					adapter.background[i] = -3153765;
				
				adapter.sourcePreview[i].enterGUID = adapter.Row[7][i];
				adapter.sourcePreview[i].accountGUID = adapter.Row[8][i];
 			}
		}
		catch (Exception e)
		{
			Global.addError("472",e);
		}
	}

}
