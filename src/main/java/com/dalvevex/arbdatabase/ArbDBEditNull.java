/*
 * Button-style edit field from ArbEditBut whose getBitmap always returns null, so it never
 * supplies a button drawable; the constructors only forward to the superclass.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditNull extends ArbEditBut
{
	public ArbDBEditNull(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public ArbDBEditNull(Context context, AttributeSet attrs)
	{ 
		super(context, attrs);
	}
	public ArbDBEditNull(Context context)
	{
		super(context);
	}
	@Override
	public Drawable getBitmap()
	{
		return null;
	}

}
