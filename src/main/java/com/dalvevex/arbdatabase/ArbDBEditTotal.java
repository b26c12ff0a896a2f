/*
 * Edit field built on ArbEditBut that never supplies a button drawable, since getBitmap always
 * returns null; its constructors just pass through to the superclass.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditTotal extends ArbEditBut
{
	public ArbDBEditTotal(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public ArbDBEditTotal(Context context, AttributeSet attrs)
	{ 
		super(context, attrs);
	}
	public ArbDBEditTotal(Context context)
	{
		super(context);
	}
	
	@Override
	public Drawable getBitmap()
	{
		return null;
	}
	
}
