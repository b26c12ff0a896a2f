/*
 * Holds process-wide static flags for the app mode and chooses the text size setting from the
 * device type.
 */
package com.dalvevex.arbdatabase;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbTypeApp {
    public enum ModeApp {Account,Waiter,Pocket,Catalogue,Part,EMR,HR,Manager,Distribution,Display,Customer,Admin1,POS,Business1,Simplified}
    public static boolean isAutoAccountDef=false;
    public static ArbDbTypeApp.ModeApp modeApp= ArbDbTypeApp.ModeApp.Account;
    public static String base64PublicKey="";
    public static boolean isHAWSBH=false;

    /**
     * Tablets get the Medium size and all other devices Small. The result goes into the shared
     * ArbDbSetting.typeSize.
     */
    public static void startTypeAppMain(AppCompatActivity act) {
        if(ArbGlobal.isTab(act)){
            ArbDbSetting.typeSize= ArbStyleActivity.TypeSize.Medium;
        }else{
            ArbDbSetting.typeSize= ArbStyleActivity.TypeSize.Small;
        }
    }
}
