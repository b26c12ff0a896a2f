/*
 * Shows a payment keypad dialog for the POS screen. The bill total is fixed, and the cashier
 * builds the paid amount with digit keys or banknote images. After every handled key press,
 * editNumber changes and reloadRemaining shows paid minus total in editRemaining. Confirming
 * passes that remaining amount back to the POS activity, asks it to print and closes the dialog; a
 * long press on OK first fills in the exact total.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class Calculator {

    private Dialog dialog;
    private POS act;
    /**
     * editNumber holds the amount paid, editTotal the bill total set once in the constructor, and
     * editRemaining the computed difference shown to the cashier.
     */
    private ArbDBEditTotal editNumber ,editTotal,editRemaining;
    /**
     * view, isLatinName and isCloseBill are only stored here and passed unchanged to
     * act.clickPrintPos2 when the payment is confirmed.
     */
    public View view;
    public boolean isLatinName;
		public boolean isCloseBill;

    /**
     * Builds and shows the dialog at once. The total is formatted into editTotal and
     * reloadRemaining runs before any key is wired, so the change field starts from whatever
     * editNumber holds in the layout. Any exception is logged under code 545, which can leave the
     * dialog only partly set up.
     */
    public Calculator(POS act, double total, View view, boolean isLatinName,boolean isCloseBill) {
        try {
            if (dialog == null || !dialog.isShowing()) {
                this.act = act;
                this.view = view;
                this.isLatinName = isLatinName;
    						this.isCloseBill = isCloseBill;
                dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.calculator);
                Global.setLayoutLang(dialog, R.id.layout_main);
                Global.setColorLayout(null, dialog, R.id.layout_main, true);
                TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
                textTitle.setText(Global.getLang(R.string.calculator));

								editNumber = (ArbDBEditTotal) dialog.findViewById(R.id.editNumber);
                editTotal = (ArbDBEditTotal) dialog.findViewById(R.id.editTotal);
                editRemaining = (ArbDBEditTotal) dialog.findViewById(R.id.editRemaining);
                editTotal.setText(ArbDbFormat.price(total));
                reloadRemaining();

                ImageView imageDollar1 = (ImageView) dialog.findViewById(R.id.imageDollar1);
                // Each banknote image carries its value as an Integer tag, which dollar_clicker
                // casts back to int and adds to the paid amount.
                imageDollar1.setTag(1);
                imageDollar1.setOnClickListener(new dollar_clicker());
                ImageView imageDollar2 = (ImageView) dialog.findViewById(R.id.imageDollar2);
                imageDollar2.setTag(2);
                imageDollar2.setOnClickListener(new dollar_clicker());
                ImageView imageDollar5 = (ImageView) dialog.findViewById(R.id.imageDollar5);
                imageDollar5.setTag(5);
                imageDollar5.setOnClickListener(new dollar_clicker());
                ImageView imageDollar10 = (ImageView) dialog.findViewById(R.id.imageDollar10);
                imageDollar10.setTag(10);
                imageDollar10.setOnClickListener(new dollar_clicker());
                ImageView imageDollar20 = (ImageView) dialog.findViewById(R.id.imageDollar20);
                imageDollar20.setTag(20);
                imageDollar20.setOnClickListener(new dollar_clicker());
                ImageView imageDollar50 = (ImageView) dialog.findViewById(R.id.imageDollar50);
                imageDollar50.setTag(50);
                imageDollar50.setOnClickListener(new dollar_clicker());

                Button but = (Button) dialog.findViewById(R.id.butNumber0);
                // Digit keys carry String tags that num_clicker appends as text, which is how "00"
                // and "." can share the same handler as single digits.
                but.setTag("0");
                but.setOnClickListener(new num_clicker());
                Button but1 = (Button) dialog.findViewById(R.id.butNumber1);
                but1.setTag("1");
                but1.setOnClickListener(new num_clicker());
                Button but2 = (Button) dialog.findViewById(R.id.butNumber2);
                but2.setTag("2");
                but2.setOnClickListener(new num_clicker());
                Button but3 = (Button) dialog.findViewById(R.id.butNumber3);
                but3.setTag("3");
                but3.setOnClickListener(new num_clicker());
                Button but4 = (Button) dialog.findViewById(R.id.butNumber4);
                but4.setTag("4");
                but4.setOnClickListener(new num_clicker());
                Button but5 = (Button) dialog.findViewById(R.id.butNumber5);
                but5.setTag("5");
                but5.setOnClickListener(new num_clicker());
                Button but6 = (Button) dialog.findViewById(R.id.butNumber6);
                but6.setTag("6");
                but6.setOnClickListener(new num_clicker());
                Button but7 = (Button) dialog.findViewById(R.id.butNumber7);
                but7.setTag("7");
                but7.setOnClickListener(new num_clicker());
                Button but8 = (Button) dialog.findViewById(R.id.butNumber8);
                but8.setTag("8");
                but8.setOnClickListener(new num_clicker());
                Button but9 = (Button) dialog.findViewById(R.id.butNumber9);
                but9.setTag("9");
                but9.setOnClickListener(new num_clicker());
                Button but10 = (Button) dialog.findViewById(R.id.butNumber00);
                but10.setTag("00");
                but10.setOnClickListener(new num_clicker());
                Button but11 = (Button) dialog.findViewById(R.id.butComma);
                but11.setTag(".");
                but11.setOnClickListener(new num_clicker());

                Button butClear = (Button) dialog.findViewById(R.id.butClear);
                butClear.setOnClickListener(new clear_clicker());

                Button butOK = (Button) dialog.findViewById(R.id.butOK);
                butOK.setOnClickListener(new ok_clicker());

                // A long press on OK pays the exact total, while a normal click confirms whatever
                // amount was typed.
                butOK.setOnLongClickListener(new ok_clicker2());

                Button butDeleteNum = (Button) dialog.findViewById(R.id.butDeleteNum);
                butDeleteNum.setOnClickListener(new delete_clicker());

                dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // Taps outside the dialog are ignored, so a stray touch cannot discard the entered
                // amount.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            Global.addError("545", e);
        }
    }

		/**
		 * Reads the change from editRemaining, hands it to the POS activity and triggers printing
		 * with the stored view and flags. Dismiss comes last, so if setRemaining or the print call
		 * throws, the error is logged as 638 and the dialog stays open with the amount intact.
		 */
		private void setOK(){
			try{
				act.setRemaining(editRemaining.getDouble());
				act.clickPrintPos2(view, isLatinName,isCloseBill);
				dialog.dismiss();
			}catch(Exception e){
				Global.addError("638", e);
			}
		}

		private class ok_clicker2 implements View.OnLongClickListener {
			@Override
			public boolean onLongClick(View v) {
					// Copies the total text into the paid field and recomputes before confirming,
					// so the remaining amount passed on is total minus total, which is zero.
					editNumber.setText(editTotal.getStr());
					reloadRemaining();
					setOK();
					// Returning true consumes the long press so the normal click listener does not
					// also fire.
					return true;
			}
		}
	
     private class ok_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
					setOK();
        }
     }
		 
		 private class delete_clicker implements View.OnClickListener {
			 @Override
			 public void onClick(View v) {
				 try{
				 	// Works as backspace by dropping the last character: "12.5" becomes "12." and
				 	// then "12"; a single character becomes empty, and an empty field stays empty.
				 	String s=editNumber.getStr();
					 if(s.length()==1)
					 	s="";
					 else if(s.length()>1)
					 	s=s.substring(0,s.length()-1);
					 editNumber.setText(s);
					reloadRemaining();
				 }catch(Exception e){
        	Global.addError("640", e);
				 }
			 }
		 }
		 
	private class clear_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				// Empties only the paid amount; the total is left untouched.
				editNumber.setText("");
				reloadRemaining();
			} catch (Exception e) {
				Global.addError("642", e);
			}
		}
	}

    private class dollar_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Adds the banknote value to the current paid amount and reformats it, so starting
                // from 5, pressing 10 and then 20 gives 35.
                int tag = (int) v.getTag();
                double num=editNumber.getDouble();
                num+=tag;
                editNumber.setText(ArbDbFormat.price(num));
                reloadRemaining();
            } catch (Exception e) {
                Global.addError("639", e);
            }
        }
    }

    private class num_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
              String tag = (String) v.getTag();
              String num=editNumber.getStr();
              // A second decimal point is ignored by returning before any change. A lone "0" is
              // replaced rather than extended, so "0" plus "7" gives "7", not "07". On an empty
              // field "00" collapses to "0" and "." becomes "0.", while "12" plus "." gives "12.".
              if(tag.equals(".") && num.indexOf(".")>=0) return;
              if(num.equals("0")) num=tag;
              else num+=tag;
							if(num.equals("00")) num="0";
							if(num.equals("."))	num="0.";
							editNumber.setText(num);
							reloadRemaining();
            } catch (Exception e) {
                Global.addError("639", e);
            }
        }
    }

		private void reloadRemaining(){
			try{
				String str1=editTotal.getStr();
				String str2=editNumber.getStr();
				// Remaining is paid minus total, both parsed from the fields' text, so it is
				// negative while underpaid; a total of 37.50 paid with 50 gives 12.50. On error
				// the failure is logged as 641 and the previous value stays shown.
				editRemaining.setText(ArbDbFormat.price(ArbConvert.StrToDouble(str2)-ArbConvert.StrToDouble(str1)));
			}catch(Exception e){
				Global.addError("641", e);
			}
		}

}
