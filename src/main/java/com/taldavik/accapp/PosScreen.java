/*
 * Customer-facing display screen that cycles through the POS materials, shows the company logo and
 * text, and scrolls the company information on an LCD view. reloadMats fills the row array from
 * Materials; showMats shows the next row, wrapping to the first. timerMat schedules a one-shot
 * five-second task whose runnable, posted through a Handler, shows the next row and schedules the
 * next task. The isEnableTimer and isRefreshMat flags, the shared indexMat and the single timer
 * field control this chain. finish and onDestroy stop it.
 */
package com.taldavik.accapp;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbViewLCD;

import java.util.Timer;
import java.util.TimerTask;

public class PosScreen extends PosBase 
{	
	/**
	 * When false, the timer chain keeps running but the shown material stays put.
	 */
	public boolean isRefreshMat = true;
	public boolean isEnableTimer = true;
	
	private ImageView imageMat;
	private ImageView imageLogo;
	public TextView textLogo;
	
	public TextView textTotal;
	private TextView textName;
	private TextView textLatinName;
	private TextView textPrice;
	private TextView textNotes;

	private ArbViewLCD viewLCD;
	
	/**
	 * Index of the row now on screen; -1 makes the next showMats start at row 0.
	 */
	private int indexMat = -1;
	private Timer timer;
	public Row[] row;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before startSetting and loadFontMat, because both look up views
		// in it.
		setContentView(R.layout.pos_display);		
		startSetting();	
		
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
		loadFontMat();
	}	
	
	@Override
	public void startSetting()
	{		
		// Set before the base startSetting runs.
		isCardOptions = false;
		super.startSetting();
		try
		{	
			textTotal = (TextView) findViewById(R.id.textTotal);
			textName = (TextView) findViewById(R.id.textName);
			textLatinName = (TextView) findViewById(R.id.textLatinName);			
			textPrice = (TextView) findViewById(R.id.textPrice);
			textNotes = (TextView) findViewById(R.id.textNotes);
			imageMat = (ImageView) findViewById(R.id.imageMat);
			imageLogo = (ImageView) findViewById(R.id.imageLogo);
			textLogo = (TextView) findViewById(R.id.textLogo);
			
			if (!Setting.isShowPrice) textPrice.setVisibility(View.GONE);
				
			// Loading the materials here also shows the first one and starts the rotation timer.
			reloadMats(Setting.groupDef);	
			
			if ((ArbDbSecurity.isDemo()) || (Setting.companyInformation.equals("")))
				textLogo.setText(R.string.golden_accounting);
			else textLogo.setText(Setting.companyInformation);			
			
			ArbImage.loadImage(this, imageLogo, ArbDbConst.defPath, Setting.companyGUID, true);
			
			viewLCD = (ArbViewLCD) findViewById(R.id.viewLCD);
			viewLCD.text = Setting.companyInformation;	
			// Empty company information hides the whole LCD area instead of running the scroll.
			if (!viewLCD.text.equals(""))
			{
				viewLCD.timeMove = 50;
				viewLCD.rowCount = 18;
				viewLCD.running = true;
				viewLCD.isRight = Setting.isUseRightAutoLang;
				viewLCD.lightOff = 0xFF47212C;
				viewLCD.lightOn = 0xFF00FF00;
				viewLCD.restart();
			}
			else
			{
				findViewById(R.id.layoutLCD).setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			Global.addError("052", e);		
		}
	}	
	
	/**
	 * Picks the bundled font by user language (index 1 selects print_ar2, any other value
	 * print_en2) and a size set by Setting.typeSize, where any value other than Small or Medium
	 * takes the largest sizes.
	 */
	public void loadFontMat()
	{
		try
		{
			Typeface typeFace = null;
			if (Setting.indexLangUser == 1) 
			{
				typeFace = Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/print_ar2.ttf"), Typeface.BOLD);
			}
			else 
			{
				typeFace = Typeface.create(Typeface.createFromAsset(getAssets(), "fonts/print_en2.ttf"), Typeface.BOLD); 
			}
				
			// Read before the changes below, so textLatinName ends up with textName's colour list.
			ColorStateList colors = textName.getTextColors();
			if (Setting.typeSize == ArbStyleActivity.TypeSize.Small)
			{						
				textName.setTextSize(50f);
				textLatinName.setTextSize(50f);
				textPrice.setTextSize(40f);				
				textNotes.setTextSize(40f);	
				textLogo.setTextSize(50f);
				textTotal.setTextSize(300f);
			}
			else if (Setting.typeSize == ArbStyleActivity.TypeSize.Medium)
			{				
				textName.setTextSize(60f);
				textLatinName.setTextSize(60f);
				textPrice.setTextSize(50f);				
				textNotes.setTextSize(50f);					
				textLogo.setTextSize(60f);
				textTotal.setTextSize(450f);
			}
			else
			{				
				textName.setTextSize(70f);
				textLatinName.setTextSize(70f);
				textPrice.setTextSize(60f);				
				textNotes.setTextSize(60f);	
				textLogo.setTextSize(70f);
				textTotal.setTextSize(600f);
			}
			textName.setTextColor(colors);
			textLatinName.setTextColor(colors);
			textPrice.setTextColor(0xFF1901FF);	
			textNotes.setTextColor(0xFF009640);	
			textLogo.setTextColor(0xFF009640);
			textTotal.setTextColor(0xFF009640);
			
			textName.setTypeface(typeFace);
			textLatinName.setTypeface(typeFace);
			textPrice.setTypeface(typeFace);	
			textNotes.setTypeface(typeFace);
			textLogo.setTypeface(typeFace);
			textTotal.setTypeface(typeFace);
		}
		catch (Exception e)
		{
			Global.addError("269", e);		
		}		
	}	
	
	/**
	 * Rebuilds the row array from visible POS materials, ordered by group and then Ord, and
	 * restarts the display from the first row. When no material matches it returns before changing
	 * the display or the timer.
	 */
	@Override
	public void reloadMats(String groupGUID)
	{
		try
		{
			String sql = "select GUID, Name, LatinName, Consumer as Price, Notes, GroupGUID from Materials";
			sql += " where (IsView = 1) and (IsViewPos=1) ";		
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))				
				sql += " and GroupGUID in (" + Global.getParentGroup(groupGUID) + ") ";			
			sql += " order by GroupGUID, Ord ";
			
			ArbDbCursor c = null;
			try
			{				
				c = Global.con().rawQuery(sql);				
				// The array is sized from the cursor's row count, and the loop fills it in cursor
				// order.
				row = new Row[c.getCountRow()];				
				c.moveToFirst();
				int i = -1;
				while (!c.isAfterLast()) 
				{
					i++;
					row[i] = new Row();
					row[i].guid = c.getStr("GUID");					
					row[i].name = c.getStr("Name");
					row[i].latinName = c.getStr("LatinName");
					row[i].price = c.getDouble("Price");
					row[i].notes = c.getStr("Notes");					
				  	c.moveToNext();
				}
			}
			finally 
			{
				if (c != null) c.close();
			}	
			
			if (row.length == 0) return;
		}
		catch (Exception e)
		{
			Global.addError("262", e);		
		}
				
		indexMat = -1;
		showMats();							
		timerMat();			
	}	
	
	/**
	 * Advances to the next row, wrapping from the last to row 0, and fills the views for it.
	 */
	public void showMats()
	{
		try
		{
			indexMat++;			
			if (indexMat >= row.length) indexMat = 0;
					
			// The "logo" image variant is tried first, then the plain image, and the default
			// material drawable is used when neither loads.
			Bitmap bmp = ArbImage.loadImage(this, Const.defPath, row[indexMat].guid, "logo", true);
			if (bmp == null) bmp = ArbImage.loadImage(this, Const.defPath, row[indexMat].guid, true);
			
			if (bmp != null) imageMat.setImageBitmap(bmp);
			else imageMat.setImageResource(R.drawable.material);
						
			textName.setText(row[indexMat].name);
			textLatinName.setText(row[indexMat].latinName);
			
			// The Latin name is hidden when it equals the name, so the same text is not shown
			// twice.
			if (row[indexMat].name.equals(row[indexMat].latinName)) textLatinName.setVisibility(View.GONE);
			else textLatinName.setVisibility(View.VISIBLE);
			
			textPrice.setText(ArbDbFormat.price(row[indexMat].price));	
			textNotes.setText(row[indexMat].notes);
			
			if (row[indexMat].notes.equals("")) textNotes.setVisibility(View.GONE);
			else textNotes.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			Global.addError("262", e);		
		}		
	}
	
	/**
	 * Shows the row with this GUID, if any; an unknown GUID leaves the display unchanged.
	 */
	public void showMats(String guid)
	{
		try
		{
			for (int i = 0; i < row.length; i++) 
			{
				if (row[i].guid.equals(guid))
				{
					// One less than the match, because showMats increments before showing.
					indexMat = i - 1;	
					showMats();						
					return;
				}
			}
		}
		catch (Exception e)
		{
			Global.addError("262", e);		
		}
	}

	/**
	 * Replaces any pending timer with a new one-shot timer. The chain continues only because each
	 * posted runnable calls timerMat again.
	 */
	private void timerMat()
	{
		// The Handler is created on the calling thread, so the runnable and its view changes run
		// there, not on the timer's own thread.
		final Handler handler = new Handler();
		if (timer != null) timer.cancel();
		timer = new Timer();
		TimerTask testing = new TimerTask()
		{
			@Override
			public void run()
			{				
				handler.post(new Runnable()
				{
					public void run()
					{
						// Clearing isEnableTimer ends the chain at the next tick without
						// rescheduling.
						if (isEnableTimer)
						{
							if (isRefreshMat) showMats();
							timerMat();
						}
					}					
				});
			}			
		};
		timer.schedule(testing, 5000);	
	}	
	
	@Override
    public void finish()
    {
		super.finish();
    	// Only clears the flag; a task already scheduled still fires once and then stops.
    	isEnableTimer = false;
    }

	@Override
	protected void onDestroy()
	{
		isEnableTimer = false;
		// Cancels the pending task as well, so no tick arrives after the activity is destroyed.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Holds one material's fields for the display; PosScreen reads the private fields directly, as
	 * its enclosing class.
	 */
	public static class Row
	{
		private String guid;
		private String name;
		private String latinName;
		private double price;
		private String notes;
	}
}
