/*
 * Holds the app-wide static state of a database-backed Android app: the main activity, the
 * language tables and the SQL connections. con() and conSync() choose between the online
 * connection and the offline sync connection from the offline flags. openConnection builds conApp
 * from conHold and then either runs upgrade scripts or creates and seeds a new database;
 * openConnectionDB1 does the same for a local SQLite list of databases. Uniqueness checks,
 * next-code generation and material quantity updates all query through con(), so they follow
 * whichever connection is current. Most helpers catch exceptions and report them through addError
 * with a short code rather than throwing.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbabout.ArcAbout;
import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbactivity.ArbLangActivity;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbactivity.ArbStyleActivity.ColorLayout;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;
import com.dalvevex.arbsqlserver.ArbSQLite;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArbDbGlobal extends ArbSQLGlobal {
	/**
	 * Version name written after tables are created; openConnection treats a stored version equal
	 * to this or to the database name as an existing database that only needs upgrading.
	 */
	public static final String dataNameDef = "data";
	/**
	 * The UI helpers below (toasts, getString, layout sizing and colouring) dereference this, so
	 * it must be assigned before they run.
	 */
	public static ArbDbMainActivity activity;
	public static ArbLang lang;
	/**
	 * Separate language table for printed output, loaded lazily by getLangPrinter so it can differ
	 * from the screen language.
	 */
	public static ArbLang langPrinter;
	/**
	 * Local SQLite connection holding the list of known databases, opened by openConnectionDB1.
	 */
	public static ArbSQLite conDB;
	/**
	 * Online application connection, rebuilt from conHold on each successful openConnection.
	 */
	public static ArbDbSQL conApp;
	/**
	 * Connection used for offline and sync work; con() returns it only while isConOffline is set.
	 */
	public static ArbDbSQL conSync;
	public static String userGUID = "00000000-0000-0000-0000-000000000000";
	public static String userBillGUID="00000000-0000-0000-0000-000000000000";
	public static String posPatternsGUID = "00000000-0000-0000-0000-000000000000";

	public static int countHistoryBill = 0;
	/**
	 * openConnection resets this to false on every call.
	 */
	public static boolean isSyncStartup = false;
	/**
	 * Set to true when the user accepts the offline prompt; from then on con() and conSync()
	 * return conSync instead of conApp.
	 */
	public static boolean isConOffline = false;

	/**
	 * Returns the sync connection when either the startup-sync setting or offline mode is on;
	 * otherwise returns the application connection.
	 */
	public static ArbDbSQL conSync() {
		if (ArbDbSetting.isSyncStartup() || isConOffline) {
			return conSync;
		} else {
			return conApp;
		}
	}

	/**
	 * Central connection selector; every query helper in this class goes through it, so switching
	 * isConOffline redirects all of them at once.
	 */
	public static ArbDbSQL con() {
		if (isConOffline) {
			return conSync;
		} else {
			return conApp;
		}
	}

	/**
	 * Encrypts with ArbAES and a fixed key; any exception yields an empty string, so callers see
	 * "" rather than an error.
	 */
	public static String encrypt(String text) {
		String result = "";
		try {
			ArbAES ae = new ArbAES();
			// here you put your secret code for encription
			result = ae.encrypt(text, "YOUR_ENCRYPTION_KEY");
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Mirror of encrypt with the same key; a failed decrypt also returns an empty string.
	 */
	public static String decrypt(String text) {
		String result = "";
		try {
			ArbAES ae = new ArbAES();
			// here you put your secret code for decription
			result = ae.decrypt(text, "YOUR_ENCRYPTION_KEY");
		} catch (Exception ex) {

		}
		return result;
	}

	// ---------------------------ArbConnection------------------------------
	public static ArbSQLClass.TConnection conHold = new ArbSQLClass.TConnection(0);

	/**
	 * Opens conApp from conHold and prepares its schema, returning true only when the application
	 * connection was opened and set up, or when offline Distribution mode opened the sync
	 * connection instead.
	 */
	public static boolean openConnection(ArbDbStyleActivity activity) {
		boolean result = false;
		try {
			isSyncStartup = false;
			// Sync-only app modes on a local SQLite connection skip the whole block and return
			// false without opening anything.
			if (conHold.type != ArbSQLClass.TypeSQL.SQLite2 || !isAppSync()) {
				if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
					// Distribution mode on local SQLite is only allowed offline; while online it
					// returns false here.
					if (conHold.type == ArbSQLClass.TypeSQL.SQLite2 && !isConOffline) {
						return result;
					}
					// Offline Distribution opens the sync connection through ArbDbSyncOffline and
					// reports success, leaving conApp untouched.
					if (isConOffline) {
						ArbDbSyncOffline syncActivity = new ArbDbSyncOffline();
						syncActivity.openConSync(ArbDbGlobal.activity);
						return true;
					}
				}

				ArbDbGlobal.addMes("---------------------openConnection");
				// Cached settings are cleared so they are reread from the newly opened connection.
				ArbDbSetting.clearMemorySetting();
				conApp = new ArbDbSQL(activity, conHold);
				if (conApp.open()) {
					if (isApplication1()) {
						// Application-1 modes keep files in a per-database folder; for database
						// "shop" the path becomes defPathDef + "shop//".
						ArbDbConst.defPath = ArbDbConst.defPathDef + conHold.database + "//";
					} else {
						ArbDbConst.defPath = ArbDbConst.defPathDef;
					}
					// Operation requests raised by the connection are forwarded to the main
					// activity, which builds the answer.
					conApp.setOnGetOperation(new ArbDbSQL.OnGetOperation() {
						@Override
						public String onGetOperation(String fileNumber, String err) {
							return ArbDbGlobal.activity.setGetOperationClient(fileNumber, err);
						}
					});

					showMes(R.string.arb_open_database);
					// Client-SQL connections skip the version check and the table creation
					// entirely.
					if (!conHold.isClientSQL()) {
						// res[0] is the stored version name and res[1] the stored version code as
						// text.
						String[] res = ArbDbSetting.getVersion(conApp);
						ArbDbGlobal.addMes("Version: " + res[0]);
						ArbDbGlobal.addMes("VersionCode: " + res[1]);
						String version = res[0];
						int versionCode = ArbConvert.StrToInt(res[1]);
						// A known version name means the tables already exist, so only upgrade
						// scripts run; any other name means a new database that needs full
						// creation.
						if (version.equals(conHold.database) || version.equals(dataNameDef)) {
							ArbDbGlobal.addMes("---------------setUpdateFile");
							setUpdateFile(activity, versionCode);
						} else {
							ArbDbGlobal.addMes("---------------------create Table: " + conHold.database);
							// The table script is chosen by engine; a type matching none of these
							// gets no table script but is still seeded with settings below.
							if (conHold.type == ArbSQLClass.TypeSQL.SQLite2) {
								conApp.executeFile(R.raw.tables_sqlite);
							} else if (conHold.type == ArbSQLClass.TypeSQL.MySQL1) {
								conApp.executeFile(R.raw.tables_mysql);
							} else if (conHold.type == ArbSQLClass.TypeSQL.MSSQL) {
								conApp.executeFile(R.raw.tables_mssql);
							}

							// Settings are seeded after the tables exist; default accounts are
							// added only when the app type asks for them.
							conApp.executeFile(R.raw.start_setting);
							if (ArbDbTypeApp.isAutoAccountDef) {
								conApp.executeFile(R.raw.account_def);
							}
						
							// Writing the version marks the database as created, so the next open
							// takes the upgrade path instead.
							ArbDbSetting.setVersion(dataNameDef);
							ArbDbSetting.setVersionCode(ArbGlobal.getVersionCode(activity));
						}
					}

					// After a successful online open the sync connection reference is dropped.
					conSync = null;
					result = true;
				} else {
					showMes(R.string.meg_error_in_the_database);
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the method returns false.
			addError("0059", e);
		}
		return result;
	}

	/**
	 * Opens the local SQLite file "Database", creates its tables on first use and fills the
	 * database list when it is empty.
	 */
	public static boolean openConnectionDB1(ArbDbStyleActivity activity) {
		boolean result = false;
		try {
			conDB = new ArbSQLite(activity, "Database");
			if (conDB.open()) {
				String version = conDB.getValueStr("Options", "Name", "key = 'Version'", "");
				// When the stored Version name differs from dataNameDef, the table script runs and
				// the Version row is rewritten.
				if (!version.equals(dataNameDef)) {
					conDB.executeFile(R.raw.tables_db);

					// Deleting before inserting leaves exactly one Version row.
					String sql = " delete from Options where key = 'Version' ";
					conDB.execute(sql);

					sql = " insert into Options ( key, Name) values ('Version', 'data')";
					conDB.execute(sql);
				}
				// Runs on every successful open, but loadDatabase only inserts when the db table
				// is empty.
				loadDatabase();
				result = true;
			}
		} catch (Exception e) {
			addError("0190", e);
		}
		return result;
	}

	/**
	 * Seeds the db table from the semicolon-separated names in ArbDbSetting.database1, one row per
	 * name.
	 */
	public static void loadDatabase() {
		try {
			int count = conDB.getCount("db", "");
			if (count == 0) {
				String textDBs = ArbDbSetting.database1.trim();
				// Each pass consumes the text up to the next ';'. Text after the last ';' is not
				// inserted, and a ';' at position 0 ends the loop; for example "a;b;" inserts a
				// and b, while "a;b" inserts only a.
				while (textDBs.indexOf(";") > 0) {
					int i = textDBs.indexOf(";");
					String name = textDBs.substring(0, i);
					textDBs = textDBs.substring(i + 1, textDBs.length());

					String sql = " insert into db " + " (Number, Text, Server, Database, "
							+ " Username, Password, Date, Type, IsView, GUID) values "
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					// A statement is compiled, executed and closed for each row.
					SQLiteStatement pstmt = conDB.con.compileStatement(sql);
					pstmt.bindLong(1, 1);
					pstmt.bindString(2, name);
					pstmt.bindString(3, "");
					// The database name is also stored as the display text, with empty server and
					// credentials.
					pstmt.bindString(4, name);
					pstmt.bindString(5, "");
					pstmt.bindString(6, "");
					pstmt.bindString(7, getDateNow());
					pstmt.bindLong(8, 0);

					// An entry named "-" gets IsView 0; every other entry gets 1.
					if (name.equals("-")) {
						pstmt.bindLong(9, 0);
					} else {
						pstmt.bindLong(9, 1);
					}
					pstmt.bindString(10, newGuid());
					pstmt.executeInsert();
					pstmt.close();
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0191", e);
		}
	}

	/**
	 * Brings an existing database up to the app's version code: it runs the engine's update script
	 * from the stored code, then saves the new code and runs the code-level steps.
	 */
	public static void setUpdateFile(ArbDbStyleActivity activity, int versionCode) {
		try {
			int versionCodeSetting = ArbGlobal.getVersionCode(activity);
			// When the stored code is equal or higher, nothing runs.
			if (versionCode < versionCodeSetting) {
				// ClientSQL connections use the SQLite update script.
				if (conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2 || conApp.typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
					conApp.updateFile(R.raw.update_sqlite, versionCode);
				} else if (conApp.typeSQL == ArbSQLClass.TypeSQL.MySQL1) {
					conApp.updateFile(R.raw.update_mysql, versionCode);
				} else if (conApp.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					conApp.updateFile(R.raw.update_mssql, versionCode);
				}
				// Reached only if the update script did not throw, so a failed script leaves the
				// old code stored and the update is tried again on the next open.
				ArbDbSetting.setVersionCode(versionCodeSetting);
				setUpdateSql(versionCode, versionCodeSetting);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0192", e);
		}
	}

	/**
	 * Walks every version code after the stored one up to the current one, running the step tied
	 * to a code. With stored 12050 and current 12060, i goes 12051 to 12060 and the repair runs at
	 * 12054; with a stored 12054 or higher it is skipped.
	 */
	public static void setUpdateSql(int versionCode, int versionCodeSetting) {
		int i = versionCode + 1;
		while (i <= versionCodeSetting) {
			if (i == 12054) {
				try {
					ArbDbGlobal.addMes("setUpdateSql: " + Integer.toString(i));
					new ArbDbRepairDatabase(false, true);
				} catch (Exception e) {
					addError("0193", e);
					// A failing step stops the walk without trying later codes.
					break;
				}
			}
			i++;
		}
	}

	/**
	 * Returns the larger of the Pos and EntryBonds row counts.
	 */
	public static int getCountBill() {
		int countPOS = con().getCount("Pos", "");
		int countEntry = con().getCount("EntryBonds", "");
		if (countPOS < countEntry) {
			countPOS = countEntry;
		}

		return countPOS;
	}

	public static int getMaxNumber(String table) throws Exception {
		return getMaxNumber(table, "");
	}

	/**
	 * Returns the maximum Number value in the table, filtered by the raw where clause.
	 */
	public static int getMaxNumber(String table, String where) throws Exception {
		return con().getValueMax(table, "Number", where);
	}

	// doubles single quotes so the value stays inside its SQL literal
	private static String escapeSql(String value) {
		// A null value is returned unchanged, so concatenating it writes the text null into the
		// SQL.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Returns true when no row has this Code under the extra where clause; a query error also
	 * yields false. The where text is appended as raw SQL and must not be null.
	 */
	public static boolean checkCode(String table, String code, String where) {
		boolean result = false;
		try {
			String sql = " Code = '" + escapeSql(code) + "' ";
			if (!where.equals("")) {
				sql = sql + " and " + where;
			}
			int count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	/**
	 * Rows with the given GUID are excluded, so a record being edited does not clash with its own
	 * code.
	 */
	public static boolean checkCode(String table, String code, String guid, String where) {
		boolean result = false;
		try {
			String sql = " GUID <> '" + escapeSql(guid) + "' and Code = '" + escapeSql(code) + "' ";
			if (!where.equals("")) {
				sql = sql + " and " + where;
			}
			int count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	/**
	 * Same rule as checkCode, applied to the Name column.
	 */
	public static boolean checkName(String table, String name, String where) {
		boolean result = false;
		try {
			String sql = " Name = '" + escapeSql(name) + "' ";
			if (!where.equals("")) {
				sql = sql + " and " + where;
			}
			int count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	/**
	 * Name check that excludes the record with the given GUID, for edits.
	 */
	public static boolean checkName(String table, String name, String guid, String where) {
		boolean result = false;
		try {
			String sql = " GUID <> '" + escapeSql(guid) + "' and Name = '" + escapeSql(name) + "' ";
			if (!where.equals("")) {
				sql = sql + " and " + where;
			}
			int count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	/**
	 * The barcode must not appear in any of the three barcode columns for the result to be true.
	 */
	public static boolean checkBarcode(String table, String barcode) {
		boolean result = false;
		try {
			int count = 0;
			String value = escapeSql(barcode);
			String sql = " (Barcode = '" + value + "' or Barcode2 = '" + value + "' or Barcode3 = '" + value
					+ "') ";
			count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	/**
	 * Barcode check across all three columns, excluding the record with the given GUID.
	 */
	public static boolean checkBarcode(String table, String barcode, String guid) {
		boolean result = false;
		try {
			int count = 0;
			String value = escapeSql(barcode);
			String sql = " (GUID <> '" + escapeSql(guid) + "') and (Barcode = '" + value + "' or Barcode2 = '" + value
					+ "' or Barcode3 = '" + value + "') ";
			count = con().getCount(table, sql);
			if (count == 0) {
				result = true;
			}
		} catch (Exception e) {
			addError("0079", e);
		}
		return result;
	}

	// -----------------------Lang-----------------------------------
	public static void setLayoutLang(ArbLangActivity activity, int id) {
		try {
			// The view with this id must be a LinearLayout; any other type fails the cast and is
			// logged.
			LinearLayout con = (LinearLayout) activity.findViewById(id);
			activity.setLayoutLang(lang, con);
		} catch (Exception e) {
			ArbDbGlobal.addError("0068", e);
		}
	}

	/**
	 * Without a loaded language table the key text is returned as is.
	 */
	public static String getLang(String value) {
		if (lang != null) {
			return lang.getLang(value);
		} else {
			return value;
		}
	}

	/**
	 * Falls back to the Android string resource when no language table is loaded.
	 */
	public static String getLang(int id) {
		if (lang == null) {
			return activity.getString(id);
		} else {
			return lang.getLang(id);
		}
	}

	/**
	 * The printer table is loaded on first use; if loading fails, each call falls back to the
	 * resource string and tries loading again.
	 */
	public static String getLangPrinter(int id) {
		if (langPrinter == null) {
			reloadLangPrinter(activity, ArbDbSetting.indexLangPrinter);
		}
		if (langPrinter == null) {
			return activity.getString(id);
		} else {
			return langPrinter.getLang(id);
		}
	}

	// -----------------------------StyleActivity-----------------------------------
	public static void setColorLayout(ArbStyleActivity activity, int id) {
		setColorLayout(activity, null, id, true);
	}

	public static void setColorLayout(ArbStyleActivity activity, int id, boolean isEnable) {
		setColorLayout(activity, null, id, isEnable);
	}

	public static void gravityTextView(Dialog dialog, int id) {
		activity.gravityTextView(dialog, id);
	}

	/**
	 * Applies text size, then recolours the layout from the previous style (styleIndexOld) to the
	 * current one (styleIndex). Each ColorLayout maps a source resource to a target; slot 0 maps
	 * button drawables and slots 1-5 map colours. Style 0 with old style 0 recolours nothing. For
	 * targets 1 and 2, isEnable forces mapping from the style-0 resources, so styleIndex 1 with
	 * old 2 and isEnable true maps the plain resources to blue, not green to blue.
	 */
	public static void setColorLayout(ArbStyleActivity styleActivity, Dialog dialog, int id, boolean isEnable) {
		try {
			// A non-null styleActivity is used; the dialog is used only when it is null.
			if (styleActivity != null) {
				activity.setSizeLayout(styleActivity, id, ArbDbSetting.typeSize);
			} else {
				activity.setSizeLayout(dialog, id, ArbDbSetting.typeSize);
			}
			if (ArbDbSetting.styleIndex == 0) {
				if (ArbDbSetting.styleIndexOld == 1) {
					// Slot 0 is built with no colours and then given the drawable pair, because
					// buttons are swapped as drawables rather than colours.
					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button_blue;
					color[0].colorTarget = R.drawable.arb_db_button;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title);
					color[2] = new ColorLayout(activity, R.color.arb_db_border_blue, R.color.arb_db_border);
					color[3] = new ColorLayout(activity, R.color.arb_db_background_blue, R.color.arb_db_background);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main_blue,
							R.color.arb_db_back_title_main);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				} else if (ArbDbSetting.styleIndexOld == 2) {
					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button_green;
					color[0].colorTarget = R.drawable.arb_db_button;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title);
					color[2] = new ColorLayout(activity, R.color.arb_db_border_green, R.color.arb_db_border);
					color[3] = new ColorLayout(activity, R.color.arb_db_background_green, R.color.arb_db_background);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main_green,
							R.color.arb_db_back_title_main);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				}
			} else if (ArbDbSetting.styleIndex == 1) {
				// When neither condition holds (old style 1 here, with isEnable false), the layout
				// is left as it is.
				if (ArbDbSetting.styleIndexOld == 0 || isEnable) {
					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button;
					color[0].colorTarget = R.drawable.arb_db_button_blue;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title, R.color.arb_db_back_title_blue);
					color[2] = new ColorLayout(activity, R.color.arb_db_border, R.color.arb_db_border_blue);
					color[3] = new ColorLayout(activity, R.color.arb_db_background, R.color.arb_db_background_blue);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main,
							R.color.arb_db_back_title_main_blue);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part, R.color.arb_db_back_part_blue);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				} else if (ArbDbSetting.styleIndexOld == 2) {
					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button_green;
					color[0].colorTarget = R.drawable.arb_db_button_blue;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title_green,
							R.color.arb_db_back_title_blue);
					color[2] = new ColorLayout(activity, R.color.arb_db_border_green, R.color.arb_db_border_blue);
					color[3] = new ColorLayout(activity, R.color.arb_db_background_green,
							R.color.arb_db_background_blue);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main_green,
							R.color.arb_db_back_title_main_blue);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part_blue);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				}
			} else if (ArbDbSetting.styleIndex == 2) {
				if (ArbDbSetting.styleIndexOld == 0 || isEnable) {
					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button;
					color[0].colorTarget = R.drawable.arb_db_button_green;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title, R.color.arb_db_back_title_green);
					color[2] = new ColorLayout(activity, R.color.arb_db_border, R.color.arb_db_border_green);
					color[3] = new ColorLayout(activity, R.color.arb_db_background, R.color.arb_db_background_green);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main,
							R.color.arb_db_back_title_main_green);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part, R.color.arb_db_back_part_green);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				} else if (ArbDbSetting.styleIndexOld == 1) {

					ColorLayout[] color = new ColorLayout[6];
					color[0] = new ColorLayout(activity, 0, 0);
					color[0].colorSource = R.drawable.arb_db_button_blue;
					color[0].colorTarget = R.drawable.arb_db_button_green;
					color[1] = new ColorLayout(activity, R.color.arb_db_back_title_blue,
							R.color.arb_db_back_title_green);
					color[2] = new ColorLayout(activity, R.color.arb_db_border_blue, R.color.arb_db_border_green);
					color[3] = new ColorLayout(activity, R.color.arb_db_background_blue,
							R.color.arb_db_background_green);
					color[4] = new ColorLayout(activity, R.color.arb_db_back_title_main_blue,
							R.color.arb_db_back_title_main_green);
					color[5] = new ColorLayout(activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part_green);

					if (styleActivity != null) {
						activity.setColorLayout(styleActivity, id, color);
					} else {
						activity.setColorLayout(dialog, id, color);
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0158", e);
		}
	}

	/**
	 * Replaces the screen language table. A loaded table is first reset to default and reapplied
	 * to the main layout, so its texts return to base before the new language loads. Index 0 loads
	 * without conversion, 1 converts English to Arabic, and 2 or more convert English to the
	 * chosen Latin file.
	 */
	public static void reloadLang(Context activity, int indexLang) {
		try {
			if (ArbDbGlobal.lang != null) {
				ArbDbGlobal.lang.setDefault();
				setLayoutLang(ArbDbGlobal.activity, R.id.layout_main);
			}
			ArbDbGlobal.lang = new ArbLang(activity);

			int lang_en = ArbFile.getRawID(activity, "lang_en");
			int lang_ar = ArbFile.getRawID(activity, "lang_ar");
			int lang_lat = ArbConst.getFileLang(activity, indexLang);

			if (indexLang >= 2) {
				lang.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.EngToLat);
			} else if (indexLang == 1) {
				lang.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.EngToArb);
			} else {
				lang.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.None);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0067", e);
		}
	}

	/**
	 * Same index rules as reloadLang, but only for the printer table, and without touching any
	 * layout.
	 */
	public static void reloadLangPrinter(Context activity, int indexLang) {
		try {
			ArbDbGlobal.langPrinter = new ArbLang(activity);

			int lang_en = ArbFile.getRawID(activity, "lang_en");
			int lang_ar = ArbFile.getRawID(activity, "lang_ar");
			int lang_lat = ArbConst.getFileLang(activity, indexLang);

			if (indexLang >= 2) {
				langPrinter.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.EngToLat);
			} else if (indexLang == 1) {
				langPrinter.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.EngToArb);
			} else {
				langPrinter.load(lang_en, lang_ar, lang_lat, ArbLang.TConvertType.None);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0067", e);
		}
	}

	// ------------------------------------isApp-----------------
	public static boolean isApplication1() {
		// Modes that get a per-database file folder in openConnection.
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR;
	}

	public static boolean isShowPos() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution;
	}

	/**
	 * Sync-only modes; openConnection refuses to open a local SQLite connection for them.
	 */
	public static boolean isAppSync() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1;
	}

	/**
	 * Only these modes are offered the offline prompt after repeated connection failures.
	 */
	public static boolean isAppOffline() {
		return ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue;
	}

	/**
	 * Dialog variant; the view must again be a LinearLayout.
	 */
	public static void setLayoutLang(Dialog dialog, int id) {
		try {
			LinearLayout con = (LinearLayout) dialog.findViewById(id);
			activity.setLayoutLang(lang, con);
		} catch (Exception e) {
			ArbDbGlobal.addError("0129", e);
		}
	}

	public static String getYearNow() {
		String result = "";
		try {
			Date date = new Date();
			// Locale.US keeps the digits ASCII whatever the device locale is.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0128", e);
		}
		return result;
	}

	public static String getDateNow() {
		String result = "";
		try {
			Date date = new Date();
			// The time part is the literal 00:00:00, so the value always marks the start of the
			// day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0128", e);
		}
		return result;
	}

	/**
	 * Expects text laid out as yyyy-MM-dd at the start; Calendar months are zero-based, hence
	 * month - 1. The day name uses the device's default locale, and text shorter than 10
	 * characters throws, yielding "".
	 */
	public static String getDayName(String dateMain) {
		String result = "";
		try {
			int year = ArbConvert.StrToInt(dateMain.substring(0, 4).trim());
			int month = ArbConvert.StrToInt(dateMain.substring(5, 7).trim());
			int day = ArbConvert.StrToInt(dateMain.substring(8, 10).trim());
			Calendar myCal = Calendar.getInstance();
			myCal.set(year, month - 1, day);
			Date date = myCal.getTime();
			SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
			String dayOfTheWeek = simpleDateformat.format(date);
			result = dayOfTheWeek;
		} catch (Exception e) {
			ArbDbGlobal.addError("0128", e);
		}
		return result;
	}

	/**
	 * Full timestamp in the same layout the SQL updates in this class store.
	 */
	public static String getDateTimeNow() {
		String result = "";
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0130", e);
		}
		return result;
	}

	public static String getTimeNow() {
		String result = "";
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0131", e);
		}
		return result;
	}

	/**
	 * Date-only form without a time part.
	 */
	public static String getDateNowText() {
		String result = "";
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0131", e);
		}
		return result;
	}

	public static String getTimeNowShort() {
		String result = "";
		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
			String currentDate = sdf.format(date);
			result = currentDate;
		} catch (Exception e) {
			ArbDbGlobal.addError("0131", e);
		}
		return result;
	}

	public static void showMesSupportedDemo() {
		showMes(R.string.meg_service_not_supported_demo);
	}

	public static void showMesLargerDemo() {
		showMes(R.string.meg_number_larger_demo);
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from worker threads; the text is
	 * translated once a language table is loaded.
	 */
	public static void showMes(final String mes) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (lang == null) {
							Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, ArbDbGlobal.getLang(mes), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						ArbDbGlobal.addError("0132", e);
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0132", e);
		}
	}

	/**
	 * Resource-id variant; it is translated through the language table when one is loaded.
	 */
	public static void showMes(final int mes) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (lang == null) {
							Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, ArbDbGlobal.getLang(mes), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						ArbDbGlobal.addError("0133", e);
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0133", e);
		}
	}

	/**
	 * Column used for display names: LatinName when the Latin-name setting is on, otherwise Name.
	 */
	public static String getFieldName() {
		String result = "Name";
		if (ArbDbSetting.isUseLatinName) {
			result = "LatinName";
		} else {
			result = "Name";
		}
		return result;
	}

	/**
	 * Always returns the column that getFieldName does not return.
	 */
	public static String getFieldLatinName() {
		String result = "Name";
		if (ArbDbSetting.isUseLatinName) {
			result = "Name";
		} else {
			result = "LatinName";
		}
		return result;
	}

	public static void setSizeTextView(TextView view) {
		activity.setSizeTextView(view, ArbDbSetting.typeSize);
	}

	/**
	 * Grid row background follows the current style index: 2 and 1 pick their own colours, and any
	 * other value picks the default.
	 */
	public static int getRowDefaultColor() {
		int result = 0;
		try {
			if (ArbDbSetting.styleIndex == 2) {
				result = activity.getResources().getColor(R.color.arb_db_back_grid_green);
			} else if (ArbDbSetting.styleIndex == 1) {
				result = activity.getResources().getColor(R.color.arb_db_back_grid_blue);
			} else {
				result = activity.getResources().getColor(R.color.arb_db_back_grid);
			}
		} catch (Exception e) {
			addError("0133", e);
		}
		return result;
	}

	public static int getRowSelectColor() {
		return activity.getResources().getColor(R.color.arb_db_select_row);
	}

	/**
	 * Returns the last run of digits in the text. Scanning "INV-12A" from the end skips 'A',
	 * collects "2" and then "12", marks the start at '-', and ignores any earlier digits, giving
	 * 12. Text with no digits gives 0, and an exception gives 1.
	 */
	private static int strToIntLast(String value) {
		int holdInt = 0;
		try {
			String h;
			String holdStr = "";
			int startIndex = -1;
			int endIndex = -1;
			for (int i = value.length() - 1; i >= 0; i--) {
				h = value.substring(i, i + 1);
				if (h.equals("0") || h.equals("1") || h.equals("2") || h.equals("3") || h.equals("4") || h.equals("5")
						|| h.equals("6") || h.equals("7") || h.equals("8") || h.equals("9")) {
					if (endIndex == -1) {
						endIndex = i;
					}
					if (endIndex >= 0 && startIndex == -1) {
						holdStr = h + holdStr;
					}
				} else {
					if (endIndex > i && startIndex == -1) {
						startIndex = i;
					}
				}
			}

			if (!holdStr.equals("")) {
				holdInt = ArbConvert.StrToInt(holdStr, 0);
			}
		} catch (Exception e) {
			addError("0017", e);
			holdInt = 1;
		}

		return holdInt;
	}

	/**
	 * An empty code gives "1"; otherwise the last number plus one, so "A9" becomes "10" and the
	 * prefix is not kept.
	 */
	private static String getCodeNext(String value) {
		String result = "1";
		try {
			value = value.trim();
			if (value.equals("")) {
				result = "1";
			} else if (!value.equals("")) {
				int number = strToIntLast(value);
				result = Integer.toString(number + 1);
			} else {
				result = "1";
			}
		} catch (Exception e) {
			addError("0015", e);
		}

		return result;
	}

	public static String getCode(String tableName) {
		return getCode(tableName, "Code", "");
	}

	/**
	 * When the value is taken, it counts upward numerically until a free value is found; if "5"
	 * and "6" exist and "7" does not, it returns "7". The field is compared as a quoted string.
	 */
	public static String checkCodeRepeter(String tableName, String field, String value, String where) {
		try {
			String cur = "";
			if (!where.equals("")) {
				cur = where + " and ";
			}
			cur = cur + field + " = '" + escapeSql(value) + "'";
			int c = con().getCount(tableName, cur);
			if (c != 0) {
				int int_value = ArbConvert.StrToInt(value) + 1;
				cur = "";
				if (!where.equals("")) {
					cur = where + " and ";
				}
				cur = cur + field + " = '" + Integer.toString(int_value) + "'";
				while (c > 0) {
					c = con().getCount(tableName, cur);
					if (c > 0) {
						int_value++;
						cur = "";
						if (!where.equals("")) {
							cur = where + " and ";
						}
						cur = cur + field + " = '" + Integer.toString(int_value) + "'";
					}
				}

				value = Integer.toString(int_value);
			}
		} catch (Exception e) {
			addError("0016", e);
		}
		return value;
	}

	/**
	 * Finds the row whose field, cast to an integer, equals the maximum in the table, using each
	 * engine's cast syntax. The where filter is applied both in the subquery and in the outer
	 * query. The found code is then advanced and checked for repeats; no match gives "1", and an
	 * error gives "".
	 */
	public static String getCode(String tableName, String field, String where) {
		try {
			String sql = " select " + field + " as Code from " + tableName + " where ";
			if (con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql += " (CONVERT(INTEGER, " + field + ") = (SELECT Max(COALESCE(CONVERT(INTEGER, " + field
						+ "), 0)) ";
			} else if (con().typeSQL == ArbSQLClass.TypeSQL.MySQL1) {
				sql += " (CONVERT(" + field + ", UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(" + field
						+ ", UNSIGNED INTEGER), 0)) ";
			} else {
				sql += " (CAST([" + field + "] as bigint) = (SELECT Max(COALESCE(CAST([" + field
						+ "] as bigint), 0)) ";
			}

			sql += " from " + tableName + " ";
			if (!where.equals("")) {
				sql += " where " + where;
			}
			sql += " )) ";
			if (!where.equals("")) {
				sql += " and " + where;
			}

			String code = con().getValueSQL(sql, "Code", "");
			code = getCodeNext(code);

			code = checkCodeRepeter(tableName, field, code, where);
			return code;
		} catch (Exception e) {
			addError("0016", e);
			return "";
		}
	}

	/**
	 * Only when automatic material amounts are on, it adds qty to the stock (a negative qty
	 * subtracts) and stamps ModifiedDate.
	 */
	public static void setMaterialQty(String guid, double qty) throws Exception {
		if (ArbDbSetting.isAmountMatAuto) {
			String sql = " update Materials set "
					+ "    Qty = Qty + " + Double.toString(qty) + ", "
					+ "    ModifiedDate = '" + getDateTimeNow() + "' "
					+ " where GUID = '" + escapeSql(guid) + "'";
			con().execSQL(sql);
		}
	}

	/**
	 * Reverses a document's effect on stock: each line's quantity is applied again, negated for
	 * input documents, so deleting an input line of 5 subtracts 5. The cursor is closed in
	 * finally, and errors propagate to the caller.
	 */
	public static void deleteMaterialQty(String tableName, String parentGUID, boolean isInput) throws Exception {
		if (ArbDbSetting.isAmountMatAuto) {
			String sql = " select MaterialGUID, Qty from " + tableName + " where ParentGUID = '" + escapeSql(parentGUID) + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = con().rawQuery(sql);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String key = cursor.getGuid("MaterialGUID");
					double qty = cursor.getDouble("Qty");
					if (isInput) {
						qty *= -1;
					}
					setMaterialQty(key, qty);
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Recycles the bitmap only when it is non-null and not already recycled.
	 */
	public static void freeBitmap(Bitmap map) {
		try {
			if (map != null) {
				if (!map.isRecycled()) {
					map.recycle();
				}
			}
		} catch (Exception e) {
			addError("0016", e);
		}
	}

	/**
	 * With TaxApplied 0 the value already includes tax, and the result is the negated tax part:
	 * value 115 at 15% gives 115 - 115/1.15 = 15, returned as -15. Otherwise it adds tax on top,
	 * so 100 at 15% gives 15. A percent of 0 gives 0.
	 */
	public static double getTax1(double value, double percent, int TaxApplied) {
		if (percent != 0) {
			if (TaxApplied == 0) {
				return (value - (value / ((percent / 100) + 1))) * -1;
			} else {
				return value * percent / 100;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Underscores instead of dashes and colons keep the text usable in file names.
	 */
	public static String getDateBackup() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
		return sdf.format(date);
	}

	public static String getTimeBackup() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
		return sdf.format(date);
	}

	public static void openBarcode(ArbDbStyleActivity activity) {
		openBarcode(activity, 0);
	}

	/**
	 * Only when the external barcode setting is on, it starts the ZXing scan intent and delivers
	 * the result to onActivityResult with requestCode. If starting fails, an app dialog for the
	 * scanner package is shown.
	 */
	public static void openBarcode(ArbDbStyleActivity activity, int requestCode) {
		if (ArbDbSetting.isBarcodeOut) {
			try {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				ArbInternet.openAppDialog(activity, "Barcode", "com.google.zxing.client.android");
				addError("0016", e);
			}
		}
	}

	/**
	 * Decodes the image directly when the URI path is an existing file; otherwise it loads it
	 * through ArbDbLoadImage. Returns null on error.
	 */
	public static Bitmap setImageSD(ArbDbStyleActivity activity, Intent data) {
		Bitmap result = null;
		try {
			String selectedImagePath = data.getData().getPath();
			File file = new File(selectedImagePath);
			if (file.exists()) {
				result = BitmapFactory.decodeFile(selectedImagePath);
			} else {
				ArbDbLoadImage loadImage = new ArbDbLoadImage();
				result = loadImage.execute(data.getData(), activity);
			}
		} catch (Exception e) {
			addError("0016", e);
		}
		return result;
	}

	/**
	 * Gives a non-negative colour, stored without alpha, a full FF alpha: 0x00FF00 becomes "ff00",
	 * is padded to "00ff00", then "FF00ff00", which is -16711936 as an int. Negative colours
	 * already carry alpha and are returned unchanged.
	 */
	public static int getColorHex(int color) {
		int result = color;
		try {
			if (color >= 0) {
				String hexColor = Integer.toHexString(color);
				while (hexColor.length() < 6) {
					hexColor = "0" + hexColor;
				}
				while (hexColor.length() < 8) {
					hexColor = "F" + hexColor;
				}
				result = (int) Long.parseLong(hexColor, 16);
			}
		} catch (Exception e) {
			addError("0016", e);
		}
		return result;
	}

	/**
	 * Inverse of getColorHex: it drops the alpha byte of a negative colour, so -16711936 becomes
	 * "ff00ff00", then "00ff00", which is 65280. Zero gives "0", which is too short, so it is
	 * returned unchanged.
	 */
	public static int getColorDB(int colorGrid) {
		int result = colorGrid;
		try {
			if (colorGrid <= 0) {
				String hexColor = Integer.toHexString(colorGrid);
				if (hexColor.length() == 8) {
					hexColor = hexColor.substring(2, 8);
					result = (int) Long.parseLong(hexColor, 16);
				}
			}
		} catch (Exception e) {
			addError("0016", e);
		}
		return result;
	}

	public static void addMesCon(String mes) {
		try {
			con().addMesSQL(mes);
		} catch (Exception e) {
			addError("0016", e);
		}
	}

	/**
	 * The app-type flag chooses between opening a web page and showing the about screen.
	 */
	public static void showAbout() {
		if (ArbDbTypeApp.isHAWSBH) {
			ArbInternet.openURL(activity, "http://vendor.example/");
		} else {
			new ArcAbout(activity);
		}
	}

	public static String getStartDateMigrate(String FStart) {
		// Keeps the first 11 characters (the date and its space) and appends the merge time with
		// seconds; a mergeTime of "06:30" gives yyyy-MM-dd 06:30:00.
		return FStart.substring(0, 11) + ArbDbSetting.mergeTime + ":00";
	}

	/**
	 * Asks offline-capable modes whether to work offline; OK sets isConOffline so later con()
	 * calls use the sync connection, and cancel changes nothing.
	 */
	private static void checkMesOffline(final ArbDbStyleActivity activity) {
		if (isAppOffline()) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(getLang(R.string.meg_want_work_offline));
				builder.setCancelable(false);

				builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						isConOffline = true;
					}
				});

				builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				addError("0161", e);
			}
		}
	}

	/**
	 * Number of consecutive failed connection checks.
	 */
	private static int indexConnectOffline = 0;

	/**
	 * A success resets the counter. The third consecutive failure (counter above 2) shows the
	 * offline prompt on the UI thread and resets the counter, so the prompt appears again after
	 * every three further failures.
	 */
	public static boolean isCheckConnect(final ArbDbStyleActivity activity) {
		boolean res = con().checkConnect();
		if (res) {
			indexConnectOffline = 0;
		} else {
			indexConnectOffline++;
		}
		if (indexConnectOffline > 2) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					checkMesOffline(activity);
				}
			});
			indexConnectOffline = 0;
		}
		return res;
	}
}
