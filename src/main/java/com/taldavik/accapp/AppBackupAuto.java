/*
 * Runs an automatic database backup from its constructor. Each call increments and saves the
 * backup index, then backs up only when isAutoBackup is set, the connection is SQLite2 and the app
 * mode is one of the listed modes. The file name joins the given prefix, the database name, and a
 * time or date part. The backup is posted to the UI thread when isDelete is set or no such .gbak
 * file exists yet, and a Drive upload can be started afterwards.
 */
package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.io.File;

public class AppBackupAuto {
  public AppBackupAuto(boolean isDelete, boolean isAutoBackup, boolean isDriveBackup, String fileName, boolean enableTime) {
    try {
      // The index is bumped and saved on every call, even when no backup follows.
      Setting.indexBackup++;
      Setting.setIndexBackup();

      boolean enableBackup = false;
      if (isAutoBackup) {
        if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
          if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR
                  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
            enableBackup = true;
          }
        }
      }
      if (enableBackup) {
        // Example: prefix "Auto_" and database "shop" give "Auto_shop_" plus the time or date
        // part.
        String fileNameTemp = fileName + Global.conApp.connection.database +"_";
        String timePart;
        if (enableTime)
          timePart = Global.getTimeBackup();
        else
          timePart = Global.getDateBackup();
        fileName = fileNameTemp + timePart;
        final String backupName = fileName;

        File sd = Environment.getExternalStorageDirectory();
        String backupDBPath = Const.defPath + "Backup//" + fileName + ".gbak";
        File backupDB = new File(sd, backupDBPath);
        // With a date-only name and isDelete false, an existing file for that date skips the
        // backup, so at most one is made per day.
        if (isDelete || !backupDB.exists()) {
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              try {
                Global.conApp.backupDB(Const.defPath, backupName, Global.getLang(R.string.backup_successfully_process));
              } catch (Exception ex) {
                Global.addError("350", ex);//350 AppBackupAuto - AppBackupAuto
              }
            }
          };
          // Posted rather than run inline, so the constructor and the Drive step can finish before
          // the backup completes.
          Global.act.runOnUiThread(runnable);

          if (isDriveBackup) {
            new AppGoogleDrive();
          }
        }
      }
    } catch (Exception ex) {
      Global.addError("361", ex);//361 AppBackupAuto - AppBackupAuto
    }
  }
}
