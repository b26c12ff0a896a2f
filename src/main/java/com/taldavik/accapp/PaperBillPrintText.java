/*
 * Builds printer text rows for a paper bill. The alignment methods pick right or left variants
 * from the right-to-left language setting. The two draw methods split the company or printer
 * information text into centered rows, appended to the caller's array after a running index.
 */
package com.taldavik.accapp;

import com.dalvevex.arbprint.ArbPrinterClass;

public class PaperBillPrintText {
	public	boolean isBold = false;

	/**
	 * Right-to-left languages align text to the right, others to the left.
	 */
	public ArbPrinterClass.TypePrintText alignment() {
		return Setting.isUseRightLang ? ArbPrinterClass.TypePrintText.Right : ArbPrinterClass.TypePrintText.Left;
	}
	
	/**
	 * Same choice as alignment, but with the material-line variants.
	 */
	public ArbPrinterClass.TypePrintText alignmentMat() {
		return Setting.isUseRightLang ? ArbPrinterClass.TypePrintText.MatRight : ArbPrinterClass.TypePrintText.MatLeft;
	}
	
	public String getLangName(int id) {			
		return Global.getLang(id);
	}

	/**
	 * Appends each non-empty line of companyInformation after index and returns the last filled
	 * index. Returns it unchanged when the text is empty or on error. The caller's array must
	 * have room for every line.
	 */
	public int drawInformationTop(ArbPrinterClass.PrintText[] billText, int index) {		
		int start = index;
		try{		
			String codeLine = "\n";
			String s = Setting.companyInformation;
			if (s.equals(""))
				return index;
			// each non-empty line becomes a centered print row
		    while(s.indexOf(codeLine) >= 0) {                    
		    	int lineEnd = s.indexOf(codeLine);
		        String line = s.substring(0,lineEnd);
		        s = s.substring(lineEnd + codeLine.length(),s.length());
		        if(!line.equals("")) {
		        	index++;
		        	billText[index] = new ArbPrinterClass.PrintText();
					billText[index].title = line;
					billText[index].type = ArbPrinterClass.TypePrintText.Center;
		        }
		    }
		    // The last segment has no newline after it, so it is added here. Example: "A\n\nB"
		    // yields rows A and B and returns index + 2.
		    if (!s.equals("")) {
		    	index++;
	        	billText[index] = new ArbPrinterClass.PrintText();
				billText[index].title = s;
				billText[index].type = ArbPrinterClass.TypePrintText.Center;
			}
		}catch(Exception e){
			Global.addError("052", e);            
			index = start;
		}
		return index;
	}	
	
	/**
	 * Works like drawInformationTop but reads Setting.printerInformation. On error it returns the
	 * starting index, though rows already written stay in the array.
	 */
	public int drawInformationBottom(ArbPrinterClass.PrintText[] billText, int index) {		
		int start = index;
		try{		
			String codeLine = "\n";
			String s = Setting.printerInformation;
			if (s.equals(""))
				return index;
		    while(s.indexOf(codeLine) >= 0) {                    
		        int lineEnd = s.indexOf(codeLine);
		        String line = s.substring(0,lineEnd);
		        s = s.substring(lineEnd + codeLine.length(),s.length());
		        if(!line.equals("")) {
		        	index++;
		        	billText[index] = new ArbPrinterClass.PrintText();
					billText[index].title = line;
					billText[index].type = ArbPrinterClass.TypePrintText.Center;
		        }	            
		    }
		    if (!s.equals("")) {
		    	index++;
	        	billText[index] = new ArbPrinterClass.PrintText();
				billText[index].title = s;
				billText[index].type = ArbPrinterClass.TypePrintText.Center;
			}
		}catch(Exception e){
			Global.addError("073", e);            
			index = start;
		}
		return index;
	}

}
