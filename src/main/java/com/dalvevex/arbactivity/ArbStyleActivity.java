/*
 * Walks an activity or dialog view tree down from a root LinearLayout, through nested scroll,
 * frame, tab and linear containers, and runs one of two passes over it. The colour pass swaps a
 * layout's solid background colour for a target colour from a table of source/target pairs, and
 * gives buttons a background from the first pair; subclasses can claim leaf views through
 * setStyleView. The size pass applies one of three platform text appearances to text-bearing
 * leaves and keeps their existing text colours and typeface. Mutually recursive overloads, one per
 * container type, carry the table or size down the tree. Each overload catches and logs its own
 * errors, so a failing child does not stop the parent's loop.
 */
package com.dalvevex.arbactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * 1. Details
 * Style activity: recolours and resizes the views of a layout.
 * 
 * 2. How To Apply Style?
 * Override setStyleView(View v) and return true for views that were styled
 * by the subclass, so the default button colouring is skipped for them.
 */

///////////////////////////////////////////////////////////////////////////////////////////////////

public class ArbStyleActivity extends ArbLangActivity{
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static class ColorLayout{
		// source color to change
		public int colorSource = 0;
		// target color
		public int colorTarget = 0;
		
		/**
		 * Resolves both resource IDs to colour values, and an ID of 0 leaves that field at 0. If a
		 * lookup throws, the error is logged and the field stays 0, so a bad target ID gives a
		 * pair that maps its source to 0.
		 */
		public ColorLayout(Activity activity, int iSourceID, int iTargetID) {
			
			try{
			  if(iSourceID != 0)
				  colorSource = activity.getResources().getColor(iSourceID);
			  
			  if(iTargetID != 0)
			    colorTarget = activity.getResources().getColor(iTargetID);
			}
			catch(Exception e){
				ArbLangGlobal.addError("ArbActivity 005", e);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayout(final ScrollView scroll, final ColorLayout [] colorLayout){
		
		// runOnUiThread runs the walk at once when called on the UI thread and posts it otherwise,
		// so from a background thread the recolouring happens after this method returns. Only this
		// overload switches threads; the others touch views directly on the caller's thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				
				try{
			        int nCount = scroll.getChildCount();
			        for(int n=0;n < nCount;n++){
			           View v = scroll.getChildAt(n);
			           
			           // Only LinearLayout children are followed, so any other direct child of the
			           // scroll view is left unstyled.
			           if(v instanceof LinearLayout){
			        	   LinearLayout layoutHold = (LinearLayout) v;
			        	   setColorLayout(layoutHold, colorLayout);
			           }
                   }
				}
				catch(Exception e){
					ArbLangGlobal.addError("ArbActivity 005", e);
				}
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayout(TabHost tab, ColorLayout [] colorLayout){
		
		try{
	        int nCount = tab.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = tab.getChildAt(n);
	           
	           // The tab strip is handed to setElement rather than to the colour pass, so the
	           // pairs table is not applied to it on this path.
	           if(v instanceof TabWidget){
	        	   TabWidget tabHold = (TabWidget)v;
	        	   setElement(tabHold);
	           }
	           else{
		           	// Frame children of the tab host, such as tab content, continue the colour
		           	// walk.
		           	if(v instanceof FrameLayout){
		           		FrameLayout frameHold = (FrameLayout)v;
		           		setColorLayout(frameHold, colorLayout);
		           	}
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayout(TabWidget tab, ColorLayout [] colorLayout){
		
		try{
	        int nCount = tab.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = tab.getChildAt(n);
	           
	           // Only FrameLayout children of the tab widget are followed; all its other children
	           // are ignored.
	           if(v instanceof FrameLayout){
	        	   FrameLayout frameHold = (FrameLayout) v;
	        	   setColorLayout(frameHold, colorLayout);
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayout(FrameLayout frame, ColorLayout [] colorLayout){
		
		try{
	        int nCount = frame.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = frame.getChildAt(n);
	           
	           // A frame's children that are not LinearLayouts are skipped, so a button placed
	           // directly in a frame is not coloured.
	           if(v instanceof LinearLayout){
	        	   LinearLayout layoutHold = (LinearLayout) v;
	        	   setColorLayout(layoutHold, colorLayout);
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayoutValue(LinearLayout layout, ColorLayout [] colorLayout){
		
		try{
	        // A background that is not a ColorDrawable (an image, a shape or none) leaves nColor
	        // at 0, so a pair whose colorSource is 0, for example one built with source ID 0, also
	        // matches those layouts.
	        int nColor = 0;
	        // Get background Color
	        Drawable bg = layout.getBackground();
	        if(bg instanceof ColorDrawable)
	           nColor = ((ColorDrawable)bg).getColor();
	        
	        // Change background Color
	        for(int c=0;c < colorLayout.length;c++){
	        	// Every pair is compared against the original colour, not the one just set, so
	        	// pairs do not chain: with red→blue and blue→green, a red layout ends up blue.
	        	// When several pairs share a source, the last one wins.
	        	if(colorLayout[c].colorSource == nColor)
	               layout.setBackgroundColor(colorLayout[c].colorTarget);
	        }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setColorLayout(LinearLayout layout, ColorLayout [] colorLayout){
		
		try{
			// The layout's own background is handled before its children, and each nested layout
			// is then checked independently against its own original colour.
			setColorLayoutValue(layout, colorLayout);
			
	        int nCount = layout.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = layout.getChildAt(n);
	           
	           // TabHost is tested before FrameLayout because TabHost is a FrameLayout subclass;
	           // in the other order, tab hosts would take the frame path and their tab strips
	           // would be skipped.
	           if(v instanceof TabHost){
	              TabHost tabHold = (TabHost)v;
	              
	              setColorLayout(tabHold, colorLayout);
	           }
	           else if(v instanceof FrameLayout){
	              FrameLayout frameHold = (FrameLayout)v;
	              setColorLayout(frameHold, colorLayout);
	           }
	           else if(v instanceof TabWidget){
	              TabWidget tabHold = (TabWidget)v;
	              setColorLayout(tabHold, colorLayout);
	           }
	           else if(v instanceof ScrollView){
	              ScrollView scrollHold = (ScrollView)v;
	              setColorLayout(scrollHold, colorLayout);
	           }
			   else if(v instanceof LinearLayout){
			      LinearLayout layoutHold = (LinearLayout)v;
			      setColorLayout(layoutHold, colorLayout);
			   }
			   else{
				  // it doesn't apply to the following elements.
				  if(setStyleView(v))
					  continue;
				  
				  // Radio Button
				  if(v instanceof RadioButton){
					  continue;
				  }				  
				  else if(v instanceof CheckBox){
					  continue;
				  }				  
				  else if(v instanceof RadioGroup){
					  continue;
				  }
			      // Color Button
			      else if(v instanceof Button){
			      		 Button button = (Button)v;
			      		 // This inner try keeps the sibling loop running when one button fails,
			      		 // for example when colorLayout is empty and index 0 throws. The outer
			      		 // catch would end the loop for the remaining siblings.
			      		 try{
			      		   // Takes the first pair's target whatever the button's current look is.
			      		   button.setBackgroundResource(colorLayout[0].colorTarget);
			      		 }
						 catch(Exception e){
							ArbLangGlobal.addError("ArbActivity 005", e);
						 }
			      }
                }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public boolean setStyleView(View v) {
		// Default hook that claims no view. An override returning true makes the colour pass skip
		// that view.
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setColorLayout(ArbLangActivity activity, final int ID, final ColorLayout [] colorLayout){
		// The cast throws ClassCastException out of this method when the ID names a
		// non-LinearLayout. A missing ID gives null, and the resulting NullPointerException is
		// caught and logged inside the walk. The walk runs on the caller's thread.
		LinearLayout layout = (LinearLayout)activity.findViewById(ID);
        setColorLayout(layout, colorLayout);					        
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setColorLayout(Dialog dialog, final int ID, final ColorLayout [] colorLayout){
		// Behaves the same as the activity version, but looks the root up in the dialog's views.
		LinearLayout layout = (LinearLayout)dialog.findViewById(ID);
        setColorLayout(layout, colorLayout);					        
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public enum TypeSize{
		/**
		 * Each constant selects the platform TextAppearance_Small, _Medium or _Large style in the
		 * setSize methods.
		 */
		Small,
		Medium,
		Large
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setSizeLayout(ScrollView scroll, final TypeSize typeSize){
		
		// Unlike the colour pass's ScrollView overload, this one runs directly on the caller's
		// thread.
		try{
	        int nCount = scroll.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = scroll.getChildAt(n);
	           
	           if(v instanceof LinearLayout){
	        	   LinearLayout layoutHold = (LinearLayout) v;
	        	   setSizeLayout(layoutHold, typeSize);
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setSizeLayout(TabWidget tab, final TypeSize typeSize){
		
		try{
	        int nCount = tab.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = tab.getChildAt(n);
	           
	           if(v instanceof FrameLayout){
	        	   FrameLayout frameHold = (FrameLayout) v;
	        	   setSizeLayout(frameHold, typeSize);
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setSizeLayout(FrameLayout frame, final TypeSize typeSize){
		
		try{
	        int nCount = frame.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = frame.getChildAt(n);
	           
	           if(v instanceof LinearLayout){
	        	   LinearLayout layoutHold = (LinearLayout) v;
	        	   setSizeLayout(layoutHold, typeSize);
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setSizeLayout(TabHost tab, final TypeSize typeSize){
		
		try{
	        int nCount = tab.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = tab.getChildAt(n);
	           
	           // As in the colour pass, a TabWidget reached through a TabHost goes to setElement
	           // rather than to setSizeLayout(TabWidget).
	           if(v instanceof TabWidget){
	        	   TabWidget tabHold = (TabWidget)v;
	        	   setElement(tabHold);
	           }
	           else{
		           	if(v instanceof FrameLayout){
		           		FrameLayout frameHold = (FrameLayout)v;
		           		setSizeLayout(frameHold, typeSize);
		           	}
	           }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void setSizeLayout(LinearLayout layout, final TypeSize typeSize){
		
		try{
	        int nCount = layout.getChildCount();
	        for(int n=0;n < nCount;n++){
	           View v = layout.getChildAt(n);
	           
	           // The order of these tests matters because of subclassing: TabHost before
	           // FrameLayout, TabWidget before LinearLayout, and RadioButton and CheckBox before
	           // Button, which comes before TextView. The most specific type is matched first.
	           if(v instanceof TabHost){
	              TabHost tabHold = (TabHost)v;
	              setSizeLayout(tabHold, typeSize);
	           }
	           else if(v instanceof FrameLayout){
	              FrameLayout frameHold = (FrameLayout)v;
	              setSizeLayout(frameHold, typeSize);
	           }
	           else if(v instanceof TabWidget){
	              TabWidget tabHold = (TabWidget)v;
	              setSizeLayout(tabHold, typeSize);
	           }
	           else if(v instanceof ScrollView){
	              ScrollView scrollHold = (ScrollView)v;
	              setSizeLayout(scrollHold, typeSize);
	           }
			   else if(v instanceof LinearLayout){
			      LinearLayout layoutHold = (LinearLayout)v;
			      setSizeLayout(layoutHold, typeSize);
			   }
			   else if(v instanceof RadioButton){
				  RadioButton radioButton = (RadioButton)v;
				  setSizeRadioButton(radioButton, typeSize);
			   }
			   else if(v instanceof CheckBox){
				   CheckBox checkBox = (CheckBox)v;
				   setSizeCheckBox(checkBox, typeSize);
			   }
			   else if(v instanceof RadioGroup){
				  // radio groups are left unchanged
			   }
			   else if(v instanceof Button){
				  Button button = (Button)v;
				  setSizeButton(button, typeSize);
			   }
			   else if(v instanceof TextView){
				  TextView textView = (TextView)v;
				  setSizeTextView(textView, typeSize);
			   }
          }
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeRadioButton(RadioButton radioButton, final TypeSize typeSize){
		
		try{
			// Text colours and typeface are saved first because setTextAppearance replaces them
			// with the style's values. They are put back afterwards, so only the size-related
			// attributes change. A null typeSize matches no branch and simply reapplies the saved
			// values.
			ColorStateList colors = radioButton.getTextColors();
			Typeface t = radioButton.getTypeface();
			
			if(typeSize == TypeSize.Large){
				radioButton.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}
			else if(typeSize == TypeSize.Medium){
				radioButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
			else if(typeSize == TypeSize.Small){
				radioButton.setTextAppearance(this, android.R.style.TextAppearance_Small);
			}					   
			// Restores the colours saved before the appearance was applied.
			radioButton.setTextColor(colors);
			radioButton.setTypeface(t);
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}					   
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeCheckBox(CheckBox checkBox, final TypeSize typeSize){
		
		try{
			// Saves and restores colours and typeface the same way as the radio button version.
			ColorStateList colors = checkBox.getTextColors();
			Typeface t = checkBox.getTypeface();
			
			if(typeSize == TypeSize.Large){
				checkBox.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}
			else if(typeSize == TypeSize.Medium){
				checkBox.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
			else if(typeSize == TypeSize.Small){
				checkBox.setTextAppearance(this, android.R.style.TextAppearance_Small);
			}					   
			checkBox.setTextColor(colors);
			checkBox.setTypeface(t);
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}					   
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeButton(Button button, final TypeSize typeSize){
		
		try{
			// Saves the button's colours and typeface so that only the size from the chosen
			// appearance takes effect.
			ColorStateList colors = button.getTextColors();
			Typeface t = button.getTypeface();
			
			if(typeSize == TypeSize.Large){
				button.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}
			else if(typeSize == TypeSize.Medium){
				button.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
			else if(typeSize == TypeSize.Small){
				button.setTextAppearance(this, android.R.style.TextAppearance_Small);
			}					   
			button.setTextColor(colors);
			button.setTypeface(t);
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}					   
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeTextView(TextView textView, final TypeSize typeSize){
		
		try{
			// Plain text views, and any TextView subclass not matched earlier in the walk, end up
			// here and keep their colours and typeface the same way.
			ColorStateList colors = textView.getTextColors();
			Typeface t = textView.getTypeface();
			
			if(typeSize == TypeSize.Large){
				textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}
			else if(typeSize == TypeSize.Medium){
				textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
			else if(typeSize == TypeSize.Small){
				textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
			}					   
			textView.setTextColor(colors);
			textView.setTypeface(t);
		}
		catch(Exception e){
			ArbLangGlobal.addError("ArbActivity 005", e);
		}					   
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeLayout(ArbLangActivity activity, final int ID, final TypeSize typeSize){
		// The cast throws ClassCastException out of this method for a non-LinearLayout ID. A null
		// root fails inside the walk, where the error is caught and logged.
		LinearLayout layout = (LinearLayout)activity.findViewById(ID);
        setSizeLayout(layout, typeSize);					        
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setSizeLayout(Dialog dialog, final int ID, final TypeSize typeSize){
		// Behaves the same as the activity version, but looks the root up in the dialog.
		LinearLayout layout = (LinearLayout)dialog.findViewById(ID);
        setSizeLayout(layout, typeSize);					        
	}
}
