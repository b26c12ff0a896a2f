/*
 * Loads report query results into an in-memory grid and shows them as rows of a ListView, with
 * column headers and widths set from ColReport entries. The constructor runs the query once,
 * formats each cell by its column type, then sizes the per-row colour and source arrays through
 * setRowCount. Callers may then fill each row's source GUIDs; a second tap on the selected row
 * opens a dialog with one button per non-empty source, and each button launches the matching
 * screen. selectRow is shared by click handling, search and getView, and refresh re-renders from
 * any thread.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbFile;

public class PreviewAdapter extends BaseAdapter {

	/**
	 * Sentinel compared against each source GUID in showSource; the same literal is the default
	 * for every SourcePreview field.
	 */
	private static final String NULL_GUID="00000000-0000-0000-0000-000000000000";

	public ReportPreview act;
	private ListView list;
	public int rowCount=0;
	/**
	 * Cell text indexed as Row[column][row], so Row.length is the column count and Row[f].length
	 * is the row count.
	 */
	public String[][] Row;
	/**
	 * Per-row overrides used by getView; -1 means no override, so the alternating default colours
	 * apply.
	 */
	public int[] background;
	public int[] color;
	/**
	 * Index of the highlighted row, or -1 for none; getView, the click listener, setSearch and
	 * setPosRow all read or change it.
	 */
	private int selectRow=-1;
	public ColReport[] colReport;
	public String sql2;
	
	/**
	 * Column indexes whose text gets a fixed red, green or blue colour in LayoutView.setTextColor;
	 * -1 matches no column.
	 */
	private int colorRed=-1;
	private int colorGreen=-1;
	private int colorBlue=-1;
	
	private int rowColor=-1;
	private int selectColor=-1;
	
	/**
	 * Any failure is logged together with the SQL text, so a bad query leaves the adapter without
	 * its rows rather than throwing to the caller.
	 */
	public PreviewAdapter(ReportPreview act, ListView list, ColReport[] colReport, String sql, String sql2) {
		try {
			this.list=list;
			this.act = act;
			this.colReport=colReport;
			// Passing null makes setColumn look up header views in the activity and also write the
			// column names into them.
			setColumn(null);
			this.sql2=sql2;
			rowColor=Global.getRowDefaultColor();
			selectColor=Global.getRowSelectColor();
			
			ArbDbCursor cur=null;
			int i=-1;
			try {
				cur=Global.con().rawQuery(sql);
				
				int Count=cur.getCountRow();
				// Every cell starts as "" so getView and setSearch can call methods on cells that
				// the loop below does not reach.
				Row=new String[colReport.length][Count];
				for(int f=0;f<Row.length;f++)
					for(int t=0;t<Row[0].length;t++)
						Row[f][t]="";
				cur.moveToFirst();
				while(!cur.isAfterLast()){
					// i is the zero-based index of the current row; after an empty result it stays
					// -1, which gives rowCount 0 below.
					i++;
					for(int f=0;f<colReport.length;f++) {
						Row[f][i]=cur.getStr(colReport[f].field);
						// Only Date, Price and Qty columns are reformatted; the String default in
						// ColReport keeps the raw cursor text.
						if(colReport[f].type==ArbDbCardGeneral.TTypeField.Date)
							Row[f][i]=ArbDbFormat.date(Row[f][i]);
						else if(colReport[f].type==ArbDbCardGeneral.TTypeField.Price)
							Row[f][i]=ArbDbFormat.price(Row[f][i]);
						else if(colReport[f].type==ArbDbCardGeneral.TTypeField.Qty)
							Row[f][i]=ArbDbFormat.qty(Row[f][i]);
						//Blue
						if(colReport[f].field.toUpperCase().equals("AMOUNT"))
							colorBlue=f;
					}
					cur.moveToNext();
				}
			}finally {
				if(cur!=null)cur.close();
			}
			// Example: a three-row result leaves i at 2, so rowCount becomes 3.
			this.rowCount=i+1;
			
			// a second click on the selected row opens its sources
			this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
					// The check runs before selectRow is updated, so the first tap only selects
					// the row and a second tap on the same row opens its sources.
					if(selectRow==position)showSource(position);
					selectRow=position;
					notifyDataSetChanged();
				}               
			});
			
			// Must run after rowCount is known, because it sizes color, background and
			// sourcePreview to exactly that many rows.
			setRowCount(rowCount);
			
			// Reports the finished adapter back to the activity only after the rows and the
			// per-row arrays exist.
			act.endReloadAdapter(this);
		}catch(Exception e){Global.addError("005", e);Global.addMes(sql);}
	}
	
	/**
	 * Replaces every per-row array, so colours and source GUIDs set earlier are lost; a caller
	 * that changes the count must set them again afterwards.
	 */
	public void setRowCount(int rowCount) {
		this.rowCount=rowCount;
		color=new int[this.rowCount];
		for(int f=0;f<this.rowCount;f++) color[f]=-1;
		background=new int[this.rowCount];
		for(int f=0;f<this.rowCount;f++) background[f]=-1;
		sourcePreview=new SourcePreview[this.rowCount];
		for(int i=0;i<this.rowCount;i++) sourcePreview[i]=new SourcePreview();
	}
	
	public SourcePreview[] sourcePreview;
	/**
	 * GUIDs of the records behind one report row; showSource offers a button for each one that is
	 * neither NULL_GUID nor empty.
	 */
	public static class SourcePreview {
		public String materialGUID="00000000-0000-0000-0000-000000000000";
		public String accountGUID="00000000-0000-0000-0000-000000000000";
		public String customerGUID="00000000-0000-0000-0000-000000000000";
		public String enterGUID="00000000-0000-0000-0000-000000000000";
		public String posGUID="00000000-0000-0000-0000-000000000000";
		public String billGUID="00000000-0000-0000-0000-000000000000";
		public String bondGUID="00000000-0000-0000-0000-000000000000";
		public String employeeGUID="00000000-0000-0000-0000-000000000000";
		public String permanenceGUID="00000000-0000-0000-0000-000000000000";
	}
		
	/**
	 * Shows and sizes the header or row cells for visible columns with a non-zero size1; with a
	 * row view it only sizes cells and leaves their text alone.
	 */
	public void setColumn(View img){
		try {
			for(int f=0;f<colReport.length;f++){
				if(colReport[f].isView)
				if(colReport[f].size1!=0){

					String name="layout";
					// Pads to two digits, for example column 3 looks up "layout03" and column 12
					// looks up "layout12".
					if(f<=9)name+="0";
					name+=Integer.toString(f);
					int id=ArbFile.getLayoutID(act,name);
					if(id!=0){
						LinearLayout layoutCol;
						if(img==null)
							layoutCol = (LinearLayout)act.findViewById(id);
						else
							layoutCol = (LinearLayout)img.findViewById(id);
						layoutCol.setVisibility(LinearLayout.VISIBLE);
						// A size1 of 1 keeps the layout's own params; any other value becomes the
						// cell weight, with zero width so the weights share the row.
						if(colReport[f].size1!=1){
							LinearLayout.LayoutParams childParam1=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
							childParam1.weight=(float)colReport[f].size1;
							layoutCol.setLayoutParams(childParam1);
						}
					}
					String name2="text";
					if(f<=9)name2+="0";
					name2+=Integer.toString(f);
					int id2=ArbFile.getLayoutID(act,name2);
					if(id2!=0){
						TextView txt;
						if(img==null)
							txt = (TextView)act.findViewById(id2);
						else
							txt = (TextView)img.findViewById(id2);
						if(img==null)txt.setText(colReport[f].name);
						Global.setSizeTextView(txt);
					}
				}
			}
		} catch (Exception e) {Global.addError("135", e);}
	}
	
	/**
	 * Only rowCount rows are shown, even when Row holds more columns than the layout has cells.
	 */
	public int getCount() {
		return this.rowCount;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Positions past the end of sourcePreview are ignored; a negative position throws and is
	 * logged instead.
	 */
	public void setPosGUID(int pos, String GUID){
		try{ 
			if(sourcePreview.length>pos) sourcePreview[pos].posGUID=GUID;
		}catch(Exception e){Global.addError("043", e);}
	}

	public void setBillGUID(int pos, String GUID){
		try{ 
			if(sourcePreview.length>pos) sourcePreview[pos].billGUID=GUID;
		}catch(Exception e){Global.addError("043", e);}
	}
	
	public void setMaterialGUID(int pos, String GUID){
		try{ 
			if(sourcePreview.length>pos) sourcePreview[pos].materialGUID=GUID;
		}catch(Exception e){Global.addError("043", e);}
	}
	
	/**
	 * Per-row holder kept as the row view's tag, so recycled views reuse their TextView lookups.
	 */
	private class LayoutView {
		TextView[] text;
		
		public void setBackgroundColor(int color, int count){
			for(int f=0;f<count;f++)
				text[f].setBackgroundColor(color);
		}
		
		/**
		 * A column matching colorRed, colorGreen or colorBlue keeps that fixed colour, in that
		 * order of priority, whatever colour the row asks for.
		 */
		public void setTextColor(int color, int count){
			for(int f=0;f<count;f++)
				if(colorRed==f)
					text[f].setTextColor(Color.RED);
				else if(colorGreen==f)
					text[f].setTextColor(Color.GREEN);
				else if(colorBlue==f)
					text[f].setTextColor(Color.BLUE);
				else
					text[f].setTextColor(color);
		}
	}
	
	/**
	 * Builds or recycles a row view, fills its cells from Row, then picks colours with selection
	 * taking priority over per-row overrides.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		View row = null;
		try{
			LayoutInflater inflater = act.getLayoutInflater();
	
			LayoutView img;
			// Only a new view pays for inflating and looking up views; a recycled one brings its
			// LayoutView through the tag.
			if(convertView == null){
				img = new LayoutView();
				img.text=new TextView[Row.length];
				row = inflater.inflate(R.layout.box_preview, null);
				for(int f=0;f<Row.length;f++){
					String name="text";
					if(f<=9)name+="0";
					name+=Integer.toString(f);
					int id=ArbFile.getLayoutID(act,name);
					if(id!=0)
						img.text[f]=(TextView)row.findViewById(id);
					else {
						// A column with no "textNN" view in the row layout is bound to the
						// "text00" view, so several columns can write to the same cell.
						id=ArbFile.getLayoutID(act,"text00");
						img.text[f]=(TextView)row.findViewById(id);
					}
				}
				// Applies the column weights and visibility to this row so its cells line up with
				// the headers.
				setColumn(row);
	
				row.setTag(img);
			}
			else {
				row = convertView;
				img=(LayoutView)row.getTag();	
			}
			
			for(int f=0;f<Row.length;f++)
				if(Row[f][position]!=null)
					img.text[f].setText(Row[f][position]);
				else
					img.text[f].setText("");
			// Example: position 3, not selected and with background[3] equal to -1, is odd and
			// gets rowColor; position 4 gets white.
			if(selectRow==position)
				img.setBackgroundColor(selectColor, Row.length);
			else if(background[position]!=-1) 
				img.setBackgroundColor(background[position], Row.length);
			else if(position % 2 == 0) 
				img.setBackgroundColor(Color.WHITE, Row.length);
			else
				img.setBackgroundColor(rowColor, Row.length);
			
			// A selected row always uses black text, apart from the fixed-colour columns in
			// setTextColor.
			if(selectRow==position)
				img.setTextColor(Color.BLACK, Row.length);
			else if(color[position]!=-1) 
				img.setTextColor(color[position], Row.length);
			else 
				img.setTextColor(Color.BLACK, Row.length);
		}catch(Exception e){			
			Global.addError("302", e);
		}
		return row;
	}

	private Dialog dialog;
	/**
	 * Row whose sources are shown in the open dialog; source_clicker reads the GUIDs from
	 * sourcePreview at this index.
	 */
	private int sourceID=-1;
	
	public void showSource(int pos){
		try{
			// Set before the early returns, so sourceID can move to this row even when no dialog
			// opens.
			sourceID=pos;
			String materialGUID=sourcePreview[pos].materialGUID;
			String accountGUID=sourcePreview[pos].accountGUID;
			String customerGUID=sourcePreview[pos].customerGUID;
			String enterGUID=sourcePreview[pos].enterGUID;
			String posGUID=sourcePreview[pos].posGUID;
			String billGUID=sourcePreview[pos].billGUID;
			String bondGUID=sourcePreview[pos].bondGUID;
			String employeeGUID=sourcePreview[pos].employeeGUID;
			String permanenceGUID=sourcePreview[pos].permanenceGUID;
			
			// No dialog when every GUID is NULL_GUID or every GUID is empty; a row that mixes the
			// two kinds still goes on to open one.
			if((customerGUID.equals(NULL_GUID) && materialGUID.equals(NULL_GUID) && accountGUID.equals(NULL_GUID) && 
					permanenceGUID.equals(NULL_GUID) && employeeGUID.equals(NULL_GUID) && 
					enterGUID.equals(NULL_GUID) && posGUID.equals(NULL_GUID) && billGUID.equals(NULL_GUID) && 
					bondGUID.equals(NULL_GUID)) ||
					(customerGUID.equals("") && materialGUID.equals("") && accountGUID.equals("") && permanenceGUID.equals("") &&
					employeeGUID.equals("") && enterGUID.equals("") && posGUID.equals("") && billGUID.equals("") && bondGUID.equals("")))
				return;

			// Stops a second dialog from opening over a dialog that is already showing.
			if(dialog!=null && dialog.isShowing())return;
			
            dialog = new Dialog(act);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  			dialog.setContentView(R.layout.source_preview);
			Global.setLayoutLang(dialog, R.id.layout_main);
  			Global.setColorLayout(null, dialog, R.id.layout_main, true);

  			TextView textTitle=(TextView)dialog.findViewById(R.id.textTitle);
  			textTitle.setText(Global.act.getLang(R.string.resources));
  			
  			// Each section is hidden when its GUID is NULL_GUID or empty; card, bill and entry
  			// sections are also hidden in Admin1 mode, while the reports and POS are not.
  			if(enterGUID.equals(NULL_GUID) || enterGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutEntryBonds).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butEntryBonds);
  				// The tag holds one of the ID constants below, and source_clicker uses it to pick
  				// the screen to open.
  				but.setTag(entryBondsID);
  				but.setOnClickListener(new source_clicker());
  			}
  			
  			if(accountGUID.equals(NULL_GUID) || accountGUID.equals(""))
  				dialog.findViewById(R.id.layoutTrialBalance).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butTrialBalance);
  				but.setTag(trialBalanceID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(accountGUID.equals(NULL_GUID) || accountGUID.equals(""))
  				dialog.findViewById(R.id.layoutLedgerReport).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butLedgerReport);
  				but.setTag(ledgerReportID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(accountGUID.equals(NULL_GUID) || accountGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutCardAccounts).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butCardAccounts);
  				but.setTag(cardAccountsID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(employeeGUID.equals(NULL_GUID) || employeeGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutCardEmployees).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butCardEmployees);
  				but.setTag(cardEmployeesID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(permanenceGUID.equals(NULL_GUID) || permanenceGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutCardPermanence).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butCardPermanence);
  				but.setTag(cardPermanenceID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(customerGUID.equals(NULL_GUID) || customerGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutCardCustomers).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butCardCustomers);
  				but.setTag(cardCustomersID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(materialGUID.equals(NULL_GUID) || materialGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutCardMaterials).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butCardMaterials);
  				but.setTag(cardMaterialsID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(billGUID.equals(NULL_GUID) || billGUID.equals("") || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
  				dialog.findViewById(R.id.layoutBill).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butBill);
  				but.setTag(billID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(materialGUID.equals(NULL_GUID) || materialGUID.equals(""))
  				dialog.findViewById(R.id.layoutMaterialsInventory).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butMaterialsInventory);
  				but.setTag(materialsInventoryID);
  				but.setOnClickListener(new source_clicker());
  			}
  				
  			if(materialGUID.equals(NULL_GUID) || materialGUID.equals(""))
  				dialog.findViewById(R.id.layoutArticleMovementReport).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butArticleMovementReport);
  				but.setTag(articleMovementReportID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			if(posGUID.equals(NULL_GUID) || posGUID.equals(""))
  				dialog.findViewById(R.id.layoutPOS).setVisibility(View.GONE);
  			else {
  	  			Button but=(Button)dialog.findViewById(R.id.butPOS);
  				but.setTag(posID);
  				but.setOnClickListener(new source_clicker());
  			}
  					
  			// The dialog stays referenced in the dialog field so the check above can see whether
  			// it is still showing.
  			dialog.setCanceledOnTouchOutside(true);
  			dialog.show();
  		    
		}catch(Exception e){Global.addError("273", e);}
	}
	
	/**
	 * Button tags for the source dialog; they need only be distinct, since source_clicker compares
	 * them by equality.
	 */
	private final int entryBondsID=1;
	private final int trialBalanceID=2;
	private final int ledgerReportID=3;
	private final int cardAccountsID=4;
	private final int cardMaterialsID=5;
	private final int billID=6;
	private final int materialsInventoryID=7;
	private final int posID=8;
	private final int cardCustomersID=9;
	private final int articleMovementReportID=10;
	private final int cardEmployeesID=11;
	private final int cardPermanenceID=12;
	
	/**
	 * Opens the screen for the tapped source of row sourceID; the finally block dismisses the
	 * dialog even if launching fails.
	 */
	private class source_clicker implements View.OnClickListener {
  		public void onClick(View block){
  			try{
  	  			// Unboxes the Integer tag set in showSource; any button without a tag would throw
  	  			// here and be logged.
  	  			int id=(Integer)block.getTag();
  	  			if(id==entryBondsID){
  	  				int type=Const.typeEntryGeneral;
  	  				// Single quotes are doubled so the GUID stays one SQL string literal.
  	  				int number=Global.con().getValueInt("EntryBonds","Number","GUID = '"+sourcePreview[sourceID].enterGUID.replace("'", "''")+"'",0);
  	  				// When the entry's Number lookup returns 0, the entry screen opens as a start
  	  				// entry instead of a general one.
  	  				if(number==0) type=Const.typeEntryStart;
  	  				Intent intent = new Intent(act, EntryBonds.class);
  				    intent.putExtra("GUID", sourcePreview[sourceID].enterGUID);
  				    intent.putExtra("type", type);
  				    act.startActivity(intent);
  	  			}
  	  			else if(id==cardAccountsID){
  				    Intent intent = new Intent(act, CardAccounts.class);
  				    intent.putExtra("GUID", sourcePreview[sourceID].accountGUID);
  				    act.startActivity(intent);
  	  			}
  	  			else if(id==cardEmployeesID){
  				    Intent intent = new Intent(act, CardEmployees.class);
  				    intent.putExtra("GUID", sourcePreview[sourceID].employeeGUID);
  				    act.startActivity(intent);
  	  			}
  	  			else if(id==cardPermanenceID){
  				    Intent intent = new Intent(act, CardPermanences.class);
  				    intent.putExtra("GUID", sourcePreview[sourceID].permanenceGUID);
  				    act.startActivity(intent);
  	  			}
  	  			else if(id==cardCustomersID){
  				    Intent intent = new Intent(act, CardCustomers.class);
  				    intent.putExtra("GUID", sourcePreview[sourceID].customerGUID);
  				    act.startActivity(intent);
  	  			}
  	  			else if(id==trialBalanceID){
  	  				Intent intent=new Intent(act,TrialBalanceReport.class);
  	  				intent.putExtra("AccountGUID",sourcePreview[sourceID].accountGUID);
   					act.startActivity(intent);
  	  			}
  	  			else if(id==ledgerReportID){
  	  				Intent intent=new Intent(act,LedgerReport.class);
  	  				intent.putExtra("AccountGUID",sourcePreview[sourceID].accountGUID);
   					act.startActivity(intent);
  	  			}
  	  			else if(id==cardMaterialsID){
  					Intent intent = new Intent(act, CardMaterials.class);
  					intent.putExtra("GUID", sourcePreview[sourceID].materialGUID);
  					act.startActivity(intent);
  	  			}
  	  			else if(id==billID){
  					Intent intent = new Intent(act, Bills.class);
  					intent.putExtra("GUID", sourcePreview[sourceID].billGUID);
  					// The bill screen also needs the bill's pattern, read from the Bills table
  					// before launching.
  					intent.putExtra("PatternsGUID",Global.con().getValueGuid("Bills","BillsPatternsGUID","GUID = '"+sourcePreview[sourceID].billGUID.replace("'", "''")+"'"));
  					act.startActivity(intent);
  	  			}
  	  			else if(id==materialsInventoryID){
  	  				Intent intent = new Intent(act, MaterialsInventoryReport.class);
  	  			    intent.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID);
  	  			    act.startActivity(intent);
  	  			}
  	  			else if(id==articleMovementReportID){
  					Intent intent = new Intent(act, ArticleMovementReport.class);
  					intent.putExtra("MaterialGUID", sourcePreview[sourceID].materialGUID);
  					act.startActivity(intent);
  	  			}
  	  			else if(id==posID){// POS
  	  				// POS needs a pattern lookup to choose its activity, so it goes through
  	  				// showPOS instead of a direct Intent.
  	  				showPOS(sourcePreview[sourceID].posGUID);
  	  			}
  			}catch(Exception e){Global.addError("273", e);}
  			finally{dialog.dismiss();}
  		}
	}

	/**
	 * Looks up the POS record's pattern type and pattern GUID, then opens the screen for that
	 * type; nothing opens when the query returns no row.
	 */
	private void showPOS(String GUID){
		try{
			String sql="";
			sql+=" ";
			sql+="select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID ";
			sql+="from Pos ";   
			sql+=" inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
			sql+=" where Pos.GUID = '"+GUID.replace("'", "''")+"' ";
			
			Global.addMes(sql);
			
			ArbDbCursor cur=null;
			try {
				cur=Global.con().rawQuery(sql);
			 	cur.moveToFirst();
			 	if(!cur.isAfterLast()){
					int type=cur.getInt("Type");
 					String patternsGUID=cur.getGuid("PatternsGUID");
 					Intent intent = null;
 					// The quick and touch2 types both open PosTouchBase, while the sales type
 					// opens PosSales.
 					if(type==Const.typePosQuick)
 						intent = new Intent(act, PosTouchBase.class);
 					else if(type==Const.typePosSales)
 						intent = new Intent(act, PosSales.class);
 					else if(type==Const.typePosTouch2)
 						intent = new Intent(act, PosTouchBase.class);
 			 	    intent.putExtra("GUID", GUID);
 			 	    intent.putExtra("PatternsGUID", patternsGUID);
 			 	    act.startActivity(intent);
			 	}
			}finally {
				if(cur!=null)cur.close();
			}
		}catch(Exception e){Global.addError("273", e);}
	}
	
	/**
	 * Returns true and selects the first row with a visible cell equal to str; only when none is
	 * equal does it look for a cell containing str.
	 */
	public boolean setSearch(String str){
		boolean ok=false;
		try{
			// exact match first, then partial match
			for(int i=0;i<this.rowCount;i++){
				for(int c=0;c<colReport.length;c++){
					if(colReport[c].isView)
					if(Row[c][i].equals(str)){
						setPosRow(i);
						ok=true;
						return ok;
					}
				}
			}
			// Example: with rows "112" then "12", searching "12" picks the second row in the exact
			// pass; a search for "1" has no exact hit, so it picks "112" here.
			for(int i=0;i<this.rowCount;i++){
				for(int c=0;c<colReport.length;c++){
					if(colReport[c].isView)
					if(Row[c][i].indexOf(str)>=0){
						setPosRow(i);
						ok=true;
						return ok;
					}
				}
			}
			// With no match the selection is cleared and false is returned.
			selectRow=-1;
			refresh();
		}catch(Exception e){Global.addError("222", e);}
		return ok;
	}

	/**
	 * Scrolls the list to row i as well as highlighting it.
	 */
	public void setPosRow(int i){
		try {
			selectRow=i;
			refresh();
			list.setSelection(i);
		} catch (Exception e) {
			Global.addError("222", e);
		}
	}	
	
	/**
	 * Posts notifyDataSetChanged to the UI thread, so search and selection can call it from any
	 * thread.
	 */
	public void refresh(){
	    try{
	    	act.runOnUiThread(new Runnable() {
	    		public void run() {
	    		    try{
	    				notifyDataSetChanged();
	    			}catch(Exception e){Global.addError("345", e);}
	    		}
	    	});
	    }catch(Exception e){Global.addError("218", e);}
	}	
	
	/**
	 * Describes one report column: field names the cursor column, name is the header text, size1
	 * is its width weight, where 0 leaves the column out of the layout, and isView limits search.
	 */
	public static class ColReport{
		public double size1=0;
		public String name="";
		public String field="";
		ArbDbCardGeneral.TTypeField type=ArbDbCardGeneral.TTypeField.String;
		public boolean isView=true;
	}
}
