/*
 * Decides whether the app runs as a demo by matching a stored registration key against keys
 * derived from this device. A mode prefix plus the device id is encrypted into a device string,
 * which is encrypted again, either alone or with a year or bill count appended, and the first
 * match is recorded in the shared buyApp. isDemo, getTitleActive and getOrderID then read buyApp,
 * while chackCurrentKey runs the same matching for a candidate key without touching it. Separate
 * files on external storage hold a running bill total and a block flag, each read and rewritten
 * whole.
 */
package com.dalvevex.arbdatabase;

import android.os.Environment;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ArbDbSecurity
{
    /**
     * Shared licence state: filled by chackKey, replaced with a fresh instance when chackKey
     * fails, and read by the status methods.
     */
    public static ArbDbClass.BuyApp buyApp=new ArbDbClass.BuyApp();
    public static int isDemoMarket1=0;

    public static boolean isDemo() {
        return  isDemo(true);
    }
    /**
     * Starts from demo and clears it when any licence applies; an exception keeps whatever was
     * decided before it.
     */
    public static boolean isDemo(boolean isCount) {
        boolean res=true;
        try {

            // A yearly flag counts only while the current year is not past it, so year2018 stops
            // applying from 2019 on.
            if (buyApp.isFull)res= false;
            else if (buyApp.year2019 && ArbConvert.StrToInt(ArbDbGlobal.getYearNow()) <= 2019)res= false;
            else if (buyApp.year2018 && ArbConvert.StrToInt(ArbDbGlobal.getYearNow()) <= 2018)res= false;

            // billCount stays at the demo limit unless a bill-count key matched and raised it by a
            // multiple of 500, so this test passes only then; callers passing false skip it.
            if (isCount) {
                if (buyApp.billCount > ArbDbConst.maxBillsDemo())res= false;
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return res;

    }
    /**
     * Checks the full, 2019 and 2018 licences in the same order as isDemo and returns the matching
     * localized label; bill-count licences, no licence or an error give an empty string.
     */
    public static String getTitleActive() {
        String res="";
        try {

            if (buyApp.isFull) res=ArbDbGlobal.getLang(R.string.full_version_lifetime);
            else if (buyApp.year2019 && ArbConvert.StrToInt(ArbDbGlobal.getYearNow()) <= 2019) res=ArbDbGlobal.getLang(R.string.activate_2019);
            else if (buyApp.year2018 && ArbConvert.StrToInt(ArbDbGlobal.getYearNow()) <= 2018)res= ArbDbGlobal.getLang(R.string.activate_2018);

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return res;
    }
    /**
     * The 2019 order id wins when both flags are set; with neither it returns an empty string.
     */
    public static String getOrderID()
    {
        String res="";
        if(buyApp.year2019)
            res=ArbDbGlobal.activity.orderId2019;
        else if(buyApp.year2018)
            res=ArbDbGlobal.activity.orderId2018;
        return  res;
    }
    /**
     * Encrypts with ArbAES under a fixed passphrase and trims the result; on failure the error is
     * logged and an empty string is returned, so a non-empty key cannot match it.
     */
    public static String getKey(String val)
    {
        String res="";
        try {
            ArbAES aes = new ArbAES();
            res=aes.encrypt(val, "AES_KEY_PLACEHOLDER").trim();

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return res;
    }
    /**
     * Appends the number in decimal before encrypting, so modStr "X" with 2019 encrypts "X2019";
     * embedded newlines are removed before callers compare the result.
     */
    public static String getKeyBill(String modStr, int countBill)
    {
        String res="";
        try {

            res = getKey(modStr + Integer.toString(countBill));
            res=res.replace("\n", "");

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return res;
    }
    /**
     * Maps the app mode to a prefix that is mixed into the device string, so expected keys are
     * derived per mode; a mode with no branch falls back to "mhm".
     */
    public static String getStartApp() {

        String star="mhm";
        if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Account)
            star="acc";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Distribution)
            star="distribution";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Waiter)
            star="waiter";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Pocket)
            star="pocket";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Catalogue)
            star="catalogue";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Part)
            star="part";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.EMR)
            star="emr";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.HR)
            star="hr";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.POS)
        {
            star="pos";

            // The HAWSBH variant of POS yields "poshawsbh", distinct from plain "pos".
            if(ArbDbTypeApp.isHAWSBH)
                star+="hawsbh";
        }
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1)
            star="business";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified)
            star="simplified";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Admin1)
            star="admin";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Manager)
            star="manager";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Customer)
            star="customer";
        else if(ArbDbTypeApp.modeApp== ArbDbTypeApp.ModeApp.Display)
            star="display";

        return star;

    }
    /**
     * Builds the same string that chackKey and chackCurrentKey derive as modStr, so the expected
     * keys are getKey or getKeyBill applied to this output.
     */
    public static String getIMEI(ArbDbStyleActivity activity)
    {
        String res;
        res = getStartApp();
        res += ArbSecurity.getIMEI(activity);
        res = ArbDbGlobal.encrypt(res);
        res = res.trim();
        res = res.replace("\n", "");
        return res;
    }
    /**
     * Order matters: defaults and purchase flags are set first, then the stored key is tested as a
     * full key, then as yearly keys, then as bill-count keys, returning at the first match.
     */
    public static void chackKey(ArbDbStyleActivity activity)
    {

        try {

            // Starts at the demo limit so the bill test in isDemo fails unless a bill key raises
            // it.
            buyApp.billCount=ArbDbConst.maxBillsDemo();
            // Purchase flags from the activity are applied before the key checks and stay set even
            // when no key matches.
            if(ArbDbGlobal.activity.isBuying2019)buyApp.year2019=true;
            if(ArbDbGlobal.activity.isBuying2018)buyApp.year2018=true;

            String keyVal= ArbDbSetting.keyRegister;
            String modStr = getStartApp();
            modStr+=ArbSecurity.getIMEI(activity);


            modStr=ArbDbGlobal.encrypt(modStr) ;
            modStr=modStr.trim();
            modStr=modStr.replace("\n", "");


            String marCool = getKey(modStr);
            if (!keyVal.equals(marCool)) {

                // Not a full key: try yearly keys, then bill-count keys
                int year=2017;

                // Tries 2018 through 2022; only 2018 and 2019 set a flag and return, so a match on
                // 2020 to 2022 falls through to the bill-count search.
                for (int i = 0; i < 5; i++) {
                    year++;
                    if (keyVal.equals(getKeyBill(modStr, year))) {

                        if (year == 2018) {
                            buyApp.year2018 = true;
                            return;
                        }
                        else if (year == 2019) {
                            buyApp.year2019 = true;
                            return;
                        }
                    }
                }

                // With demo limit M the candidates are M+500, M+1000 and so on up to M+25000 after
                // 50 steps; a key made for M+1500 matches on the third pass and becomes billCount.
                year =  ArbDbConst.maxBillsDemo();
                for (int i = 0; i < 50; i++) {
                    year += 500;
                    if (keyVal.equals(getKeyBill(modStr, year))) {
                        buyApp.billCount = year;
                        return;
                    }
                }
            } else {
                buyApp.isFull = true;
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);

            // A failure discards everything, including purchase flags already set, leaving a plain
            // demo state.
            try
            {
                buyApp =new ArbDbClass.BuyApp();
                buyApp.billCount=ArbDbConst.maxBillsDemo();

            } catch (Exception e) {
                ArbDbGlobal.addError("0056", e);
            }
        }
    }
    /**
     * Runs the same matching as chackKey but only reports whether the key fits this device and
     * mode; any yearly value from 2018 to 2022 counts, and an exception gives false.
     */
    public static boolean chackCurrentKey(ArbDbStyleActivity activity,String key)
    {
        boolean res=false;

        try {

            // Set before the checks so an exact full-key match leaves it true; both loops return
            // true early, and only a complete miss reaches the reset to false.
            res=true;
            String keyVal= key;
            String modStr = getStartApp();
            modStr+=ArbSecurity.getIMEI(activity);

            modStr=ArbDbGlobal.encrypt(modStr) ;
            modStr=modStr.trim();
            modStr=modStr.replace("\n", "");


            String marCool = getKey(modStr);
            if (!keyVal.equals(marCool)) {

                int year=2017;

                for (int i = 0; i < 5; i++) {
                    year++;
                    if (keyVal.equals(getKeyBill(modStr, year)))return true;
                }

                year =  ArbDbConst.maxBillsDemo();
                for (int i = 0; i < 50; i++) {
                    year += 500;
                    if (keyVal.equals(getKeyBill(modStr, year)))return true;

                }

                res=false;
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);

            try
            {
                res=false;

            } catch (Exception e) {
                ArbDbGlobal.addError("0056", e);
            }
        }

        return res;

    }
    /**
     * Returns the integer on the file's last line, or 0 when storage is not writable, the file is
     * missing or empty, or an error occurs.
     */
    public static int loadHistoryBill() {
        int res = 0;
        try
        {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {
                String defPath = ArbDbConst.defSecurity;
                String defFile = ArbDbConst.defSecurityFile();
                String fileCSV = defPath + defFile;
                File fileFrom = new File(sdCard, fileCSV);
                InputStream inputStream;
                InputStreamReader inputStreamReader;
                BufferedReader input;
                if (fileFrom.exists()) {
                    inputStream = new FileInputStream(fileFrom);
                    inputStreamReader =
                            new InputStreamReader(inputStream);
                    input = new BufferedReader(inputStreamReader);
                    try {
                        String line= "";
                        while ( (line = input.readLine()) != null) {

                            res=ArbConvert.StrToInt(line);
                        }
                    } finally {
                        inputStream.close();
                        input.close();
                    }
                }

            }
        }
        catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return res;
    }
    /**
     * Adds only the growth since ArbDbSetting.lastCountBills to the stored total: a stored 40, a
     * last count of 10 and countMaxBill 15 give 45, while countMaxBill 8 leaves 40.
     */
    public static int saveHistoryBill(int countMaxBill) {


        int count = loadHistoryBill();
        if (countMaxBill > ArbDbSetting.lastCountBills) {
            count += countMaxBill - ArbDbSetting.lastCountBills;
        }
        try
        {
            String defPath = ArbDbConst.defSecurity;
            String defFile = ArbDbConst.defSecurityFile();

            String fileName = defPath + defFile;
            File sdCard = Environment.getExternalStorageDirectory();
            // The file is overwritten with the total, and the computed count is returned even when
            // storage is not writable and nothing is saved.
            if (sdCard.canWrite()) {

                ArbDirctory.createDir(defPath);
                File sdCardTo = Environment.getExternalStorageDirectory();
                File gpxfile = new File(sdCardTo, fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(gpxfile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");


                outputStreamWriter.append(Integer.toString(count));

                outputStreamWriter.flush();

                outputStreamWriter.close();
            }
        }
        catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }

        return count;
    }
    /**
     * Blocked only when the block file's last line parses to 1; a missing file or unwritable
     * storage means not blocked.
     */
    public static boolean isBlockApp() {

        int ress = 0;
        try
        {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {
                String defPath = ArbDbConst.defSecurity;
                String defFile = ArbDbConst.defSecurityBlock();
                String fileCSV = defPath + defFile;
                File fileFrom = new File(sdCard, fileCSV);
                InputStream inputStream;
                InputStreamReader inputStreamReader;
                BufferedReader input;
                if (fileFrom.exists()) {
                    inputStream = new FileInputStream(fileFrom);
                    inputStreamReader =
                            new InputStreamReader(inputStream);
                    input = new BufferedReader(inputStreamReader);
                    try {
                        String line= "";
                        while ( (line = input.readLine()) != null) {

                            ress=ArbConvert.StrToInt(line);
                        }

                    } finally {
                        inputStream.close();
                        input.close();
                    }
                }

            }
        }
        catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
        return ress == 1;
    }
    /**
     * Unblocking deletes the file, and blocking overwrites it with "1" and a newline, the form
     * isBlockApp reads back; nothing happens when storage is not writable.
     */
    public static void setBlockApp(boolean isBlock) {
        try
        {
            String defPath = ArbDbConst.defSecurity;
            String defFile = ArbDbConst.defSecurityBlock();
            String fileName = defPath + defFile;
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.canWrite()) {

                ArbDirctory.createDir(defPath);
                File sdCardTo = Environment.getExternalStorageDirectory();
                File gpxfile = new File(sdCardTo, fileName);

                if (!isBlock) {
                    if (gpxfile.exists()) gpxfile.delete();


                } else {

                    FileOutputStream fileOutputStream = new FileOutputStream(gpxfile);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    outputStreamWriter.append(Integer.toString(1));
                    outputStreamWriter.append("\n");
                    outputStreamWriter.flush();

                    outputStreamWriter.close();
                }
            }
        }
        catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }
    }

}
