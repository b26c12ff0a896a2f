/*
 * Edit field whose button drawable, the inherited bmpButton, is offered only while
 * ArbDbSetting.isIconDelete is on and the text is non-empty; clicking under the same setting
 * clears the text with setStr("").
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditText extends ArbEditBut
{
	public ArbDBEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public ArbDBEditText(Context context, AttributeSet attrs)
	{ 
		super(context, attrs);
	}
	public ArbDBEditText(Context context)
	{
		super(context);
	}
	@Override
	public Drawable getBitmap()
	{
		if(ArbDbSetting.isIconDelete)
		{
			if(getText().toString().equals("")==false)
			{
				return bmpButton;
			}
		}
		return null;
	}
	@Override
	public void clickButton()
	{
		if(ArbDbSetting.isIconDelete)setStr("");
	}
}
