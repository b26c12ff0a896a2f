/*
 * Keeps application settings in static fields and stores them in two places: a SharedPreferences
 * file named by getAppName, handled by reloadRegister and writeRegister, and an Options table of
 * (GUID, KeyName, Name, UserGUID) rows reached through ArbDbGlobal.con(). The typed getters and
 * setters turn values into strings and pass them to the three-argument getStr and setStr, with the
 * two-argument forms using the current ArbDbGlobal.userGUID. Reads first scan the optional
 * in-memory copy settingHOld, which reloadMemorySetting fills and clearMemorySetting drops, then
 * fall back to the table. Writes update any matching cached entry and then replace the table row.
 * The storage methods catch failures and pass them to ArbDbGlobal.addError with a code instead of
 * throwing.
 */
package com.dalvevex.arbdatabase;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Every member here is static, so the settings are shared across the process and no instance is
 * needed to read or change them.
 */
public class ArbDbSetting extends ArbDbStyleActivity {

    // Setting on Memory
    public static int indexLangDB = 0;                  // ตัวเลือกภาษา database
    /**
     * Copies indexLangDB once, when the class is initialised (so it starts at 0); later changes to
     * indexLangDB do not reach this field.
     */
    public static int indexLangUser = indexLangDB;      // ตัวเลือกภาษา user
    public static int indexLangPrinter = 0;             // ตัวเลือกภาษา printer
    public static boolean startLangDB = true;           // เริ่มต้นแอพ แปลภาษา database
    public static int portSQL = 3309;                   // พอร์ท SQL Server
    public static int portHosts = 2528;                 // พอร์ท Hosts
    public static int portClient = 2528;                // พอร์ท Client

    public static int indexScreen = 0;                  // หน้าจอ
    public static int indexStart = 0;					// รายการ start application
    public static int styleIndex = 1;        			// ตัวเลือก style ของ application
    public static int styleIndexOld = 0;                // ตัวก่อนหนา style
    public static boolean isDeveloper = false;          // Developer enable/ disable
    public static boolean isUseLatinName = false;       // สลับ ชื่อ ภาษาอาหรับ และ ภาษาอังกฤษ ใน การ แปลภาษา
    public static boolean isShowLatinName = false;      // รายการ แสดง Order ชื่อ ภาษาอาหรับ และ ภาษาอังกฤษ
    public static boolean isUseRightLang = false;       // เลือก ภาษา ไปทาง ( ขวา, ซ้าย )
    public static boolean isUseRightAutoLang = false;   // เลือก ภาษา ไปทาง ( ขวา, ซ้าย ) ตาม System
    public static boolean isNewAfterSave = true;        // รายการ New หลัง save
    public static boolean isNewAfterModified = true;     // รายการ New หลัง modified
    public static boolean isShowProcesses = false;      // Show Processes thread
    public static boolean isKeepScreen = true;          // Auto KEEP SCREEN
    public static boolean isAutoRotate = true;          // Auto rotate
    public static boolean isShowIcon = true;            // Show Icon image
    public static boolean isIconDelete = true;          // Show icon delete
    public static boolean isBarcodeOut = true;          // Show in/out
    public static boolean isSyncStartup = true;         // Sync in Startup
    public static boolean isAutoSizeImage = true;       // Auto Resize image
    public static boolean isAmountMatAuto = false;      // Auto Noinal Material
    public static boolean isHideMatStore = false;       // Hide quantity Material
    public static boolean isShowBillNumber = true;      // Show number box bill
    public static boolean isDriveBackup = false;        // Backup File to drive
    public static boolean isShowCode = true;            // Show code
    public static boolean isStartHelp = true;           // Start screen help
	public static boolean isPrintOrdersServer=true;     // พิมพ์ order ใน server
    public static ArbStyleActivity.TypeSize typeSize = ArbStyleActivity.TypeSize.Small;    // ขนาดรายการ

    /**
     * reloadRegister reads keyRegister, database1, indexSelectDB, loginUser, serverDB, the two
     * login name fields and the three register contact fields from SharedPreferences; the other
     * fields in this block are not touched by it.
     */
    public static String keyRegister = "";
    public static String database1 = "Data;";
    public static int indexSelectDB = -1;
    public static String companyInformation = "";
    public static String customerRegister = "";
    public static String phoneRegister = "";
    public static String emailRegister = "";
    public static int numberMaxBox = 16;
    public static int beginYear = 2018;
    public static String loginUser = "";
    public static String serverDB ="";
    public static String loginUserName = "";
    public static String loginPassName = "";
    public static boolean isConsolidateNumberPOS = false;   // รวมเลขที่บิล POS
    public static boolean isShowImagePOS = true;            // Show Image แทน No Image
    public static String mergeTime = "00:00";               // เริ่มนับ วันรายงาน
    public static boolean isFormatNumSystem = true;         // Use Format Number use System, false : Standard
    public static int decimalNumberPrice = 2;               // จำนวนทศนิยมราคา
    public static int decimalNumberQty = 3;                 // จำนวนทศนิยม qty
    public static int showUnityCount = 3;                   // จำนวนหน่วยที่แสดง
    public static int showMaxSearch = 100;                  // จำนวนสูงสุดตอน search 
	public static int lastCountBills = 0;					// จำนวน ของ order ล่าสุด
	public static String companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";

    /**
     * The returned text is the SharedPreferences file name, so Business1 and Simplified share the
     * "Business" file, and any mode not listed falls to "Test". Changing a string here makes
     * reloadRegister read a different file, where every key is missing.
     */
    public static String getAppName() {
        return (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) ? "Account" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) ? "Distribution" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) ? "Waiter" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) ? "Pocket" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) ? "Catalogue" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) ? "Part" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) ? "EMR" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) ? "HR" :
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) ? "Pos" :
                        (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) ? "Business" :
                                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) ? "Business" :
                                        (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) ? "Admin" :
                                                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Manager) ? "Manager" :
                                                        (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) ? "Customer" :
                                                                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) ? "Display" :
                                                                        "Test";


    }



    public static void reloadRegister(AppCompatActivity activity) {

        try {
            // This mode-based default is set before the preferences are read, so a stored
            // isAutoRotate still wins; for example, in Account mode it stays false unless the file
            // holds isAutoRotate=true.
            isAutoRotate = (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                    ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1) ? true : false;                       // ให้ auto rotate

            // Mode 0 is Context.MODE_PRIVATE. Most reads below pass the field's current value as
            // the default, so a missing key leaves that field unchanged.
            SharedPreferences myPrefs = activity.getSharedPreferences(getAppName(), 0);
            keyRegister = myPrefs.getString("keyRegister", keyRegister);
            database1 = myPrefs.getString("database", database1);
            isStartHelp = myPrefs.getBoolean("isStartHelp", isStartHelp);

            indexSelectDB = myPrefs.getInt("indexSelectDB", indexSelectDB);
            loginUser = myPrefs.getString("login_user", loginUser);
            serverDB = myPrefs.getString("serverDB", serverDB);
            // Unlike the reads around them, these two default to "", so a missing key clears any
            // name held in memory.
            loginUserName = myPrefs.getString("loginUserName", "");
            loginPassName = myPrefs.getString("loginPassName", "");

            isAutoRotate = myPrefs.getBoolean("isAutoRotate", isAutoRotate);

            customerRegister = myPrefs.getString("customerRegister", customerRegister);
            phoneRegister = myPrefs.getString("phoneRegister", phoneRegister);
            emailRegister = myPrefs.getString("emailRegister", emailRegister);

            // Not stored in the preferences; it is recomputed from the activity on every reload.
            isUseRightAutoLang = ArbConst.isAutoArabic(activity);


        } catch (Exception ex) {
            // When a read throws, fields already read keep their new values and the remaining ones
            // keep their old values.
            ArbDbGlobal.addError("0065", ex);
        }

    }

    /**
     * Uses ArbDbGlobal.activity rather than a parameter, so that field must be set before the
     * first write.
     */
    public static boolean writeRegister() {

        try {
            SharedPreferences myPrefs = ArbDbGlobal.activity.getSharedPreferences(getAppName(), 0);
            SharedPreferences.Editor e = myPrefs.edit();
            // write
            e.putString("keyRegister", keyRegister);
            e.putBoolean("isStartHelp", isStartHelp);

            e.putInt("indexSelectDB", indexSelectDB);
            e.putString("login_user", loginUser);
            e.putString("serverDB", serverDB);
            e.putString("loginUserName", loginUserName);
            e.putString("loginPassName", loginPassName);

            e.putBoolean("isAutoRotate", isAutoRotate);

            e.putString("customerRegister", customerRegister);
            e.putString("phoneRegister", phoneRegister);
            e.putString("emailRegister", emailRegister);

            // commit writes synchronously on the calling thread, so the values are on disk when
            // this returns.
            e.commit();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0066", ex);
        }
        return true;
    }

    public static String getUser(String def) {
        // An empty login falls back to def; for example, getUser("guest") returns "guest" until
        // setUser stores a name.
        return (!loginUser.equals("")) ? loginUser : def;
    }

    public static void setUser(String user) {
        // writeRegister rewrites every register key, not only login_user, so the other in-memory
        // register fields are saved at the same time.
        loginUser = user;
        writeRegister();
    }

    public static void saveLanguage() {
        // save setting and language
        setInt("indexLangDB", indexLangDB, "00000000-0000-0000-0000-000000000000");
        setBool("startLangDB", false, "00000000-0000-0000-0000-000000000000");
    }
	
    public static void setLastCountBills(int count) {
        // The count is kept in memory and also written through setStr, so it reaches the table
        // unless the cached copy already holds the same value.
        lastCountBills = count;
        setInt("lastCountBills", lastCountBills, "00000000-0000-0000-0000-000000000000");
    }

    public static String getStr(String key, String defaultValue) {
        return getStr(key, defaultValue, getUserGUID());
    }

    public static String getGUID(String key, String defaultValue) {
        String res = getStr(key, defaultValue, getUserGUID());
        // Under MSSQL the result is upper-cased, which matches setGUID storing upper case there;
        // other SQL types return the value as stored.
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            res = res.toUpperCase();
        }
        return res;
    }

    ////////////


    public static String[][] settingHOld = null;// ( keyName, Name, userGUID)

    static public void clearMemorySetting(){
        try{
            // After clearing, reads query the table until reloadMemorySetting runs again.
            settingHOld = null;
        }catch(Exception ex) {
            ArbDbGlobal.addError("0075", ex);
        }

    }

    static public void reloadMemorySetting() {
        try{
            // Loads the whole table for every user, not only the current one.
            String sql = " select KeyName, Name, UserGUID from Options"  ;
            ArbDbCursor c = null;

            try {
                c = ArbDbGlobal.con().rawQuery(sql);
                ArbDbGlobal.addMes("reloadMemorySetting");
                int count = c.getCountRow();
                ArbDbGlobal.addMes("count: " + Integer.toString(count));

                // The array is sized from getCountRow, and the loop writes one entry per cursor
                // row, so the two counts must agree.
                settingHOld = new String[count][3];
                c.moveToFirst();

                // Starting at -1 and incrementing before each write puts the first row at index 0.
                int index = -1;
                while (!c.isAfterLast()) {
                    index++;

                    settingHOld[index][0] = c.getStr("KeyName");
                    settingHOld[index][1] = c.getStr("Name");
                    settingHOld[index][2] = c.getGuid("UserGUID");

                    c.moveToNext();
                }

            }
            finally {
                // The cursor is closed even when a read throws. The outer catch then logs the
                // error, and settingHOld may be left holding a partly filled array.
                if(c!=null) c.close();
            }



        }catch(Exception ex) {
            ArbDbGlobal.addError("0080", ex);
        }

    }



    public static String getUserGUID() {
        return ArbDbGlobal.userGUID;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String s) {
        return (s == null) ? null : s.replace("'", "''");
    }

    public static String getStr(String key, String defaultValue, String userGUID) {

        String str;

        try{
            if(settingHOld!=null) {
                for(int i = 0; i < settingHOld.length; i++) {

                    // The match is exact and case-sensitive on both key and userGUID, and the
                    // first match is returned. A null entry throws here, which the catch below
                    // logs before the lookup falls through to the table.
                    if(settingHOld[i][0].equals( key) &&  settingHOld[i][2].equals(userGUID) ) {
                        str = settingHOld[i][1];
                        return str;
                    }
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0144", ex);
        }

        ArbDbCursor c = null;
        try {
            try {
                String sql = " select Name from Options  where KeyName = '" + escapeSql(key) + "' and UserGUID = '" + escapeSql(userGUID) + "' ";
                c = ArbDbGlobal.con().rawQuery(sql);
                c.moveToFirst();
                // A row found in the table is returned but not copied into settingHOld, so the
                // next read of that key queries the table again.
                if (!c.isAfterLast()) {
                    str = c.getStr("Name");
                    return str;
                }
                else {
                    // On a miss, the default is inserted so that later reads find a row, except
                    // under the all-zero UserGUID. For example, getStr("x", "5", u) with no row
                    // inserts ("x", "5", u) and returns "5".
                    if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = " insert into  Options  ( GUID, KeyName, Name, UserGUID) values ('"+ArbDbGlobal.newGuid()+"', '" + escapeSql(key) + "', '" + escapeSql(defaultValue) + "', '" + escapeSql(userGUID) + "')" ;
                        ArbDbGlobal.con().execute(sql);
                    }
                }
            } finally {
                if(c!=null) c.close();
            }
        }catch(Exception ex) {
            ArbDbGlobal.addError("0141", ex);
        }


        // Reached when no row exists and after any database error; in both cases the caller's
        // default is returned.
        return defaultValue;
    }

    //----------------------------

    public static int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, getUserGUID());
    }

    public static int getInt(String key, int defaultValue, String userGUID) {
        // The default is turned into text so that getStr can insert it as the stored value;
        // getInt("k", 5) on a new key stores "5".
        String res = getStr(key, Integer.toString(defaultValue), userGUID);
        return ArbConvert.StrToInt(res);
    }

    //----------------------------

    public static double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, getUserGUID());
    }

    public static double getDouble(String key, double defaultValue, String userGUID) {
        // Double.toString renders 2 as "2.0", which is the text stored as the default on a first
        // read.
        String res = getStr(key, Double.toString(defaultValue), userGUID);
        return ArbConvert.StrToDouble(res);
    }

    //----------------------------

    public static Boolean getBool(String key, Boolean defaultValue) {
        return getBool(key, defaultValue, getUserGUID());
    }

    public static Boolean getBool(String key, Boolean defaultValue, String userGUID) {
        // defaultValue is unboxed for Boolean.toString(boolean), so a null default throws
        // NullPointerException here, before any lookup.
        String res = getStr(key, Boolean.toString(defaultValue), userGUID);
        return ArbConvert.StrToBool(res);
    }

    //----------------------------

    public static void setStr(String key, String value) {
        setStr(key, value, getUserGUID());
    }

    public static void setGUID(String key, String value) {
        // Upper-cases under MSSQL, matching getGUID on the read side.
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            setStr(key, value.toUpperCase(), getUserGUID());
        } else {
            setStr(key, value, getUserGUID());
        }
    }

    public static void setStr(String key, String value, String userGUID) {
        try{
            if(settingHOld!=null) {
                for(int i = 0; i < settingHOld.length; i++) {

                    // When the cached value already equals the new one, the method returns before
                    // any database write. Otherwise every matching entry is updated. A key that is
                    // not in the cache is not added to it, and only the table is written.
                    if(settingHOld[i][0].equals(key) && settingHOld[i][2].equals(userGUID) ) {
                        if(settingHOld[i][1].equals(value)) return;

                        settingHOld[i][1] = value;
                    }
                }
            }
        }catch(Exception ex) {
            ArbDbGlobal.addError("0155", ex);
        }
        // Always targets ArbDbGlobal.con(); use the four-argument overload to write through
        // another connection.
        setStr(key, value,userGUID, ArbDbGlobal.con());
    }


    /**
     * Skips settingHOld entirely, so a cached copy of this key is not updated by this overload.
     */
    public static void setStr(String key, String value, String userGUID, ArbDbSQL con) {
        try{
            // Delete-then-insert leaves exactly one row per key and user, with a fresh GUID, and
            // removes any duplicates. If the delete succeeds and the insert throws, the key has no
            // row until the next write.
            String sql = " delete from Options where KeyName = '" + escapeSql(key) + "' and UserGUID = '" + escapeSql(userGUID) + "'";
            con.execute(sql);

            sql = " insert into  Options ( GUID, KeyName, Name, UserGUID) values ('" + ArbDbGlobal.newGuid() + "', '" + escapeSql(key) + "', '" + escapeSql(value) + "', '" + escapeSql(userGUID) + "')";
            con.execute(sql);
        }catch(Exception ex) {
            ArbDbGlobal.addError("0156", ex);
        }
    }





    public static void setInt(String key, int value) {
        setInt(key, value, getUserGUID());
    }

    public static void setInt(String key, int value, String userGUID) {
        // Values are stored as text; getInt parses them back with ArbConvert.StrToInt.
        setStr(key, Integer.toString(value), userGUID);
    }

    public static void setDouble(String key, double value) {
        setDouble(key, value, getUserGUID());
    }

    public static void setDouble(String key, double value, String userGUID) {
        setStr(key, Double.toString(value), userGUID);
    }

    public static void setBool(String key, Boolean value) {
        setBool(key, value, getUserGUID());
    }

    public static void setBool(String key, Boolean value, String userGUID) {
        setStr(key, Boolean.toString(value), userGUID);
    }

    //------------------

    public static void setVersion(String version) {
        // Stored under the all-zero UserGUID; getVersion reads it back into slot 0.
        setStr("Version", version, "00000000-0000-0000-0000-000000000000");
    }

    public static void setVersionCode(int versionCode) {
        setInt("VersionCode", versionCode, "00000000-0000-0000-0000-000000000000");
    }

    //--------------

    public static boolean isStartDemo() {
        // Returns true until setStartDemo stores false. On a miss nothing is inserted, because the
        // UserGUID is the all-zero one.
        return getBool("isStartDemo", true, "00000000-0000-0000-0000-000000000000");
    }

    public static void setStartDemo() {
        setBool("isStartDemo",  false,"00000000-0000-0000-0000-000000000000");
    }

    //--------------


	public static int setStartApp() {
		// Wraps above one million: 1000000 becomes 1000001, which is reset to 10 before it is
		// saved.
		indexStart++;
		if( indexStart > 1000000) indexStart = 10;
		setInt("indexStart", indexStart,"00000000-0000-0000-0000-000000000000");
		return indexStart;
	}

    //--------------

    public static boolean isDemoDB() {
        return getBool("isDemoDB", false, "00000000-0000-0000-0000-000000000000");
    }

    public static void setDemoDB(boolean isDemo) {
        setBool("isDemoDB", isDemo, "00000000-0000-0000-0000-000000000000");
    }

    //--------------

    public static void setStartHelp() {
        // Saved in SharedPreferences through writeRegister, not in the Options table.
        isStartHelp = false;
        writeRegister();
    }

    public static  boolean checkIndexCorrect(int correct) {
        boolean res = false;

        // Returns true only when the stored value differs, and stores the new value so that a
        // second call with the same number returns false. With nothing stored the read gives 0, so
        // checkIndexCorrect(0) returns false at once.
        int ver = getInt("IndexCorrect", 0, "00000000-0000-0000-0000-000000000000");
        if (ver != correct) {
            setInt("IndexCorrect", correct, "00000000-0000-0000-0000-000000000000");
            res = true;
        }

        return res;

    }

    //--------  Get Version -------------
    public static String[] getVersion(ArbDbSQL con) {

        // Slot 0 holds Version and slot 1 holds VersionCode; either stays "" when its row is
        // missing or the query fails.
        String[] res = new String[2];
        for (int i = 0; i < res.length; i++) {
            res[i] = "";
        }

        try {
            // No UserGUID filter is applied, so if several rows share a key, the last one the
            // cursor yields wins.
            String sql = " select Name, KeyName from Options where (KeyName = 'Version') or (KeyName = 'VersionCode')";
            ArbDbCursor c = null;
            try {
                c = con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String key = c.getStr("KeyName");
                    if (key.equals("Version"))
                        res[0] = c.getStr("Name");
                    if (key.equals("VersionCode"))
                        res[1] = c.getStr("Name");
                    c.moveToNext();
                }
            } finally {
                if(c!=null) c.close();
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0108", ex);
        }


        return res;
    }

    //----------------------
    public static boolean isSyncStartup() {
        // Reads ArbDbGlobal.isSyncStartup, not this class's field of the same name, and also
        // requires conApp not to be SQLite2 and conSync to be set.
        boolean b = ArbDbGlobal.isSyncStartup &&
                ArbDbGlobal.conApp.typeSQL != ArbSQLClass.TypeSQL.SQLite2 &&
                ArbDbGlobal.conSync != null;

        return b;
    }

    //--------------

    public static int getPortApp () {
        // These five modes use portHosts (2528 by default); every other mode uses portSQL (3309 by
        // default).
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
            return portHosts;
        } else {
            return portSQL;
        }
    }


}
