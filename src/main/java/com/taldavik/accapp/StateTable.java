/*
 * Lists the visible rows of the Tables table in a ListView, each left-joined to any Pos row for
 * that table whose StateBill is below 2, and shows the summed TotalNet of those Pos rows in the
 * title. reload shows a progress dialog and runs reload2 on a worker thread, which runs the
 * queries, builds the adapter and posts it to the UI thread. onResume and the refresh icon both
 * start that cycle. Tapping a row opens a Pos screen for the table, and a long press prints its
 * Pos row or reloads.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.StateTablesAdapter;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * adapter is assigned on the worker thread in reload2 and textTitle in loadFontTotal; both are
 * read in the runnable that reload2 posts to the UI thread.
 */
public class StateTable extends ArbDbStyleActivity {
	private StateTablesAdapter adapter;
	private ListView listTable;
	private TextView textTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.state_table);

		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
		
			ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(new refresh_click());
	
			listTable = (ListView)findViewById(R.id.listTable);
			
			// This must run before reload, because the UI runnable in reload2 writes to textTitle,
			// which only loadFontTotal assigns.
			loadFontTotal();
			
			reload();
			
		} catch (Exception e) {
			Global.addError("269", e);
		}

	}

	public void loadFontTotal()
	{
		try
		{
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");
				
			this.textTitle = (TextView)findViewById(R.id.textTitle);
			
			// setTextAppearance also applies the style's text color, so the layout's colors are
			// saved here and restored below.
			ColorStateList colors = textTitle.getTextColors();
			
			// Only the Small size uses the Medium appearance; any other size uses Large.
			if(Setting.typeSize == ArbStyleActivity.TypeSize.Small)
			{
				this.textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
			else {
				this.textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}

			this.textTitle.setTextColor(colors);
			this.textTitle.setTypeface(typeFace);
			this.textTitle.setText(Global.getLang(R.string.state_tables));
		} catch (Exception e) {
			Global.addError("269", e);
		}
	}
	
	private void reload()
	{
		try
		{
			final ProgressDialog dialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true);
			
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						reload2();
					} catch (Exception e) {
						Global.addError("526", e);
					}
					finally
					{
						// Cancelling in finally closes the dialog even when reload2 throws.
						dialog.cancel();
					}
				}
			};
			
			thread.start();
		} catch (Exception e) {
			Global.addError("621", e);
		}
	}
	
	private void reload2()
	{
		try
		{
			String sql;
			
			// Sums TotalNet over every Pos row that has a table set and StateBill below 2; "0" is
			// passed to getValueSQL as the default.
			sql = " select sum(Pos.TotalNet) as Total from Pos where TableGUID <> '00000000-0000-0000-0000-000000000000' and StateBill < " + Integer.toString(2);
			final String total = Global.con().getValueSQL(sql, "Total", "0");
			
			// The left join keeps tables with no matching Pos row, and coalesce fills Hold, Time
			// and Price for them. A table with several matching Pos rows appears once per row.
			sql = " select Tables.Number, Tables.GUID, '' as Code, coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Hold,  ";
			sql += " Tables." + Global.getFieldName() + " as Name, ";
			sql += " coalesce(Pos.DateTime, '') as Time, ";
			sql += " coalesce(Pos.TotalNet, 0) as Price ";
			
			sql += " from Tables ";
			sql += " left join Pos on Pos.TableGUID = Tables.GUID and StateBill < " + Integer.toString(2);
			sql += " where IsView = 1 ";
			
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
			{
				// In Waiter mode, only tables with no host or hosted by the current user are
				// listed.
				sql += " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '" + Global.userGUID + "'))";
			}
			
			sql += " order by Ord ";
			
			// The adapter is built here on the worker thread and only attached to the list on the
			// UI thread.
			adapter = new StateTablesAdapter(this, null, Global.con(), sql, true, Const.defPath, "Name", -1);

			runOnUiThread(new Runnable(){
                    
                    @Override
                    public void run() {
                     
                    	listTable.setAdapter(adapter);
                    	
                    	// Only outside Waiter mode is the title replaced by the formatted total.
                    	if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter)
                    	{
                    		textTitle.setText(ArbDbFormat.price(total));
                    	}
                    }
                });
			
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				
				@Override
				public void onSetRow(ArbDbClass.ArRow r) {

					try
					{
						// The Pos GUID is looked up again at tap time instead of being read from
						// the Hold column, so it reflects the database as it is now.
						String guid = Global.con().getValueGuid("Pos", "GUID", "TableGUID = '" + r.guid + "' " + " and StateBill < " + Integer.toString(2));

						open(guid, r.guid);
					} catch (Exception e) {
						Global.addError("481", e);
					}
				}
			});
			
			if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
			{
				adapter.setOnSetLongRow(new ArbDbAdapter.OnSetLongRow() {
					
					@Override
					public void onSetLongRow(ArbDbClass.ArRow r) {
						String guid = Global.con().getValueGuid("Pos", "GUID", "TableGUID = '" + r.guid + "' " + " and StateBill < " + Integer.toString(2));
						
						// A result equal to the fallback GUID used in the query's coalesce only
						// reloads the list; any other GUID is printed.
						if(guid.equals("00000000-0000-0000-0000-000000000000"))
						{
							reload();
						}
						else
						{
							print(guid);
						}
					}
				});
			}
		} catch (Exception e) {
			Global.addError("464", e);
		}
	}
	
	private void open(String guid, String tableGUID)
	{
		try 
		{
			Intent intent;
			
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
			{
				intent = new Intent(this, PosWaiter.class);
			}
			else
			{
				intent = new Intent(this, PosTouchBase.class);
			}
			
			// With the fallback GUID, the Pos screen gets the table and a pattern from Global or
			// Setting. Otherwise it gets the existing Pos GUID and that row's own pattern.
			if(guid.equals("00000000-0000-0000-0000-000000000000"))
			{
				if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
				{
					intent.putExtra("PatternsGUID", Global.posPatternsGUID);
				}
				else
				{
					intent.putExtra("PatternsGUID", Setting.posPatternsWeb);
				}
				
				intent.putExtra("TableGUID", tableGUID);
			}
			else
			{
				intent.putExtra("GUID", guid);
				intent.putExtra("PatternsGUID", Global.con().getValueGuid("Pos", "PosPatternsGUID" , "GUID = '" + guid + "'"));
			}
			
			startActivity(intent);
		}
		catch(Exception ex)
		{
			Global.addError("465", ex);
		}
	}
	
	private void print(String guid)
	{
		try
		{
			// In Waiter and Admin1 modes nothing is printed or reloaded.
			if((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter) && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1))
			{
				boolean isCloseAfterPrint = false;
				
				String posPatternsGUID = Global.con().getValueGuid("Pos", "PosPatternsGUID", "GUID = '" + guid + "'");
				
				String sql = " select IsCloseAfterPrint from PosPatterns  where GUID = '" + posPatternsGUID + "' ";
				
				ArbDbCursor c = null;
				
				try
				{
					c = Global.conSync().rawQuery(sql);
					
					// Only the first row is read. With no rows, isCloseAfterPrint stays false.
					for(c.moveToFirst() ; !c.isAfterLast() ; c.moveToNext() )
					{
						isCloseAfterPrint = c.getBool("IsCloseAfterPrint");
								
						break;
					}
				}
				finally
				{
					if (c != null) {
						c.close();
					}
				}
				
				// The print settings are stored before printPOS is called.
				Global.setPrintPos(guid, isCloseAfterPrint);
				
	    		Global.printerGlobal.printPOS(this, guid, Setting.isPriceOrder, false, Global.userGUID, Setting.isPrintRemoteSystem);

				// The list is reloaded after printing so it shows the state after the print.
				reload();
			}
		}
		catch(Exception ex)
		{
			Global.addError("466", ex);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Returning from a Pos screen refreshes the list; together with the call in onCreate, the
		// first launch loads twice.
		reload();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	public class refresh_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reload();
		}
	}
}
