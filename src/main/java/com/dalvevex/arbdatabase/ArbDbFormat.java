/*
 * Turns numbers and numeric text into display strings for prices and quantities, and cuts
 * date-time text down to its date or time part. The string and currency overloads convert their
 * input, then pass it to price(double, boolean) or qty(double, boolean). Those read the shared
 * decimal-place settings in ArbDbSetting and hand off to priceFormat. Every numeric path first
 * runs the value through currentNumber, which nudges values with a run of 9s in their decimals
 * upward by one unit in a late decimal place. Formatting errors never escape: they come back as
 * "0", or as the input text for the date and time helpers.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.text.NumberFormat;
import java.util.Locale;

public class ArbDbFormat {

    public static String price(String strPrice) {
        double nPrice;

        nPrice = ArbConvert.StrToFloat(strPrice);
        return price(nPrice);
    }

    public static String price(String strPrice, double nCurrencyCurrent) {
        double nPrice;

        nPrice = ArbConvert.StrToFloat(strPrice);
        return price(nPrice, nCurrencyCurrent);
    }

    public static String qty(String strQty) {
        double nQty;

        nQty = ArbConvert.StrToFloat(strQty);
        return qty(nQty);
    }

    public static String qty(double nQty) {
        return qty(nQty, false);
    }

    /**
     * A zero rate is replaced by 1 so the division cannot give infinity. For example, 150 at rate
     * 3 formats as 50, and 150 at rate 0 formats as 150.
     */
    public static String price(double nPrice, double nCurrencyCurrent) {
        return price(nPrice / (nCurrencyCurrent == 0 ? 1 : nCurrencyCurrent));
    }

    public static String price(double nPrice) {
        return price(nPrice, false);
    }

    /**
     * Adds one unit in the last or second-to-last decimal place when the Double.toString text has
     * 999 in its decimals and either ends in 9 or has a 9 just before its last digit. Example:
     * 1.2999 gives decimals 2999, which end in 9, so the loop builds 0.0001 (one zero per decimal
     * after the first) and the result is about 1.3. For 1.29991 the second branch adds the same
     * 0.0001, which is one unit in the second-to-last place. Any exception leaves the value
     * unchanged.
     */
    public static double currentNumber(double nPrice) {
        int i;
        String ret1, ret2, ret;

        try {

            ret1 = Double.toString(nPrice);
            i = ret1.indexOf(".");

            if (i > 0 && ret1.indexOf("999") > 0) {
                ret2 = ret1.substring(i + 1, ret1.length());

                if ((ret2.substring(ret2.length() - 1, ret2.length())).equals("9") && ret2.indexOf("999") >= 0) {
                    ret = "0.";
                    i = 1;
                    while (i < ret2.length()) {
                        i++;
                        ret += "0";
                    }
                    ret += "1";

                    nPrice += Double.parseDouble(ret);
                } else if ((ret2.substring(ret2.length() - 2, ret2.length() - 1)).equals("9") && ret2.indexOf("999") >= 0) {
                    ret = "0.";
                    i = 2;
                    while (i < ret2.length()) {
                        i++;
                        ret += "0";
                    }
                    ret += "1";

                    nPrice += Double.parseDouble(ret);
                }
            }
        } catch (Exception e) {

        }

        return nPrice;
    }

    public static String price(double nPrice, boolean isZero) {
        int cou;

        // A negative setting is written back to the shared ArbDbSetting as 0, so later callers see
        // the corrected value too.
        if (ArbDbSetting.decimalNumberPrice < 0) {
            ArbDbSetting.decimalNumberPrice = 0;
        }
        cou = ArbDbSetting.decimalNumberPrice;

        return priceFormat(nPrice, isZero, cou);
    }

    public static String qty(double nPrice, boolean isZero) {
        int cou;

        // Same clamping as for prices, applied to the quantity setting.
        if (ArbDbSetting.decimalNumberQty < 0) {
            ArbDbSetting.decimalNumberQty = 0;
        }
        cou = ArbDbSetting.decimalNumberQty;

        return priceFormat(nPrice, isZero, cou);
    }

    /**
     * Example with cou 2 on 12.3456 in the non-system branch: the dot is at 2 and 2 < 7 - 3, so
     * the text is cut, not rounded, to 12.34. isZero decides whether a zero result shows as 0 or
     * as empty text.
     */
    private static String priceFormat(double nPrice, boolean isZero, int cou) {
        String ret;
        int i;

        nPrice = currentNumber(nPrice);
        try {
            if (ArbDbSetting.isFormatNumSystem) {
                // Rounds to cou decimals and always uses a dot separator, whatever the device
                // locale.
                ret = String.format(Locale.US, "%." + Integer.toString(cou) + "f", nPrice);
            } else {
                ret = Double.toString(nPrice);

                // Double.toString switches to scientific notation for very large or very small
                // values; NumberFormat rewrites them as plain digits without grouping separators.
                if (ret.indexOf("E") > 0) {
                    NumberFormat f = NumberFormat.getInstance(Locale.US);
                    f.setGroupingUsed(false);
                    ret = f.format(nPrice);
                }

                if (ret.indexOf(".") > 0) {
                    i = ret.indexOf(".");
                    // Cuts only when there are more than cou decimals; with cou 0 the dot is
                    // dropped as well.
                    if (i > 0 && i < ret.length() - (cou + 1)) {
                        ret = ret.substring(0, cou == 0 ? i : cou + 1 + i);
                    }
                }
            }

            // These three checks remove a trailing .0, .00 or .000, so 5.00 becomes 5.
            if (ret.indexOf(".") > 0) {
                i = ret.indexOf(".0");
                if (i == ret.length() - 2) {
                    ret = ret.replace(".0", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                i = ret.indexOf(".00");
                if (i == ret.length() - 3) {
                    ret = ret.replace(".00", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                i = ret.indexOf(".000");
                if (i == ret.length() - 4) {
                    ret = ret.replace(".000", "");
                }
            }

            // Strips the remaining trailing zeros from the end back toward the dot, stopping at
            // the first non-zero digit, so 2.50 becomes 2.5; a bare trailing dot is then removed.
            if(ret.indexOf(".") > 0) {
                boolean isEnable = true;
                int index = ret.indexOf(".");
                for(i = ret.length() - 1; i > index; i--) {
                    if (isEnable) {
                        if (ret.substring(i, i + 1).equals("0")) {
                            ret = ret.substring(0, i);
                        } else {
                            isEnable = false;
                        }
                    }
                }
                if (ret.endsWith(".")) {
                    ret = ret.substring(0, index);
                }
            }

            // Negative values that were cut to zero would otherwise show as -0; for example,
            // -0.001 with cou 2 becomes -0.00, then -0, then 0.
            if (ret.equals("-0")) {
                ret = "0";
            }
            if (ret.equals("0") && !isZero) {
                ret = "";
            }
        } catch (Exception e) {
            ret = "0";
        }

        return ret;
    }

    /**
     * Applies no decimal-place limit or system formatting: the Double.toString text is kept, so
     * 2.5 stays 2.5 and 2.0 becomes 2. Only endings of .0, .00 or .000 are dropped, and scientific
     * text such as 1.0E7 passes through unchanged.
     */
    public static String priceNone(double nPrice, boolean isZero) {
        String ret;

        try {
            ret = Double.toString(currentNumber(nPrice));

            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".0");
                if (i == ret.length() - 2) {
                    ret = ret.replace(".0", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".00");
                if (i == ret.length() - 3) {
                    ret = ret.replace(".00", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".000");
                if (i == ret.length() - 4) {
                    ret = ret.replace(".000", "");
                }
            }

            if (ret.equals("-0")) {
                ret = "0";
            }

            if (ret.equals("0") && !isZero) {
                ret = "";
            }
        } catch (Exception e) {
            ret = "0";
        }

        return ret;
    }

    /**
     * Zero is shown as 0 rather than as empty text.
     */
    public static String priceNone(double nPrice) {
        return priceNone(nPrice, true);
    }

    /**
     * Same steps as priceNone, for quantities.
     */
    public static String qtyNone(double nPrice, boolean isZero) {
        String ret;

        try {
            ret = Double.toString(currentNumber(nPrice));

            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".0");
                if (i == ret.length() - 2) {
                    ret = ret.replace(".0", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".00");
                if (i == ret.length() - 3) {
                    ret = ret.replace(".00", "");
                }
            }
            if (ret.indexOf(".") > 0) {
                int i = ret.indexOf(".000");
                if (i == ret.length() - 4) {
                    ret = ret.replace(".000", "");
                }
            }

            if (ret.equals("-0")) {
                ret = "0";
            }
            if (ret.equals("0") && !isZero) {
                ret = "";
            }
        } catch (Exception e) {
            ret = "0";
        }

        return ret;
    }

    public static String qtyNone(double nPrice) {
        return qtyNone(nPrice, true);
    }

    /**
     * Keeps the first 10 characters, the date part of a date-time text. Blank text gives empty
     * text; null input throws inside the try and comes back as null through the catch.
     */
    public static String date(String strDateTime) {
        String ret;

        try {
            if (strDateTime.trim().equals("")) {
                ret = "";
            } else {
                if (strDateTime.length() > 10) {
                    ret = strDateTime.substring(0, 10);
                } else {
                    ret = strDateTime;
                }
            }
        } catch (Exception e) {
            ret = strDateTime;
        }

        return ret;
    }

    /**
     * A null input likewise comes back as null through the catch.
     */
    public static String time(String strDateTime) {
        String ret;

        try {
            if (strDateTime.trim().equals("")) {
                ret = "";
            } else {
                // Characters 11 to 15 are the hours and minutes. Text shorter than 16 characters is
                // returned whole.
                if (strDateTime.length() >= 16) {
                    ret = strDateTime.substring(11, 16);
                } else {
                    ret = strDateTime;
                }
            }
        } catch (Exception e) {
            ret = strDateTime;
        }

        return ret;
    }
}
