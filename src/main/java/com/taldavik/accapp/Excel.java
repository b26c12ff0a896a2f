/*
 * Moves rows between database tables and separator-delimited text. importTable reads a file from
 * external storage or the app's assets, repairs lines that break the header's separator count,
 * matches header cells to RowSync entries, and inserts every data row through one compiled
 * statement. importFile does the same for an in-memory string whose rows end with the enter
 * separator, inside a transaction. export, exportName and exportFile write the chosen columns back
 * out in the same layout. correctTable replaces NULLs with per-type defaults, changeLanguageTable
 * rewrites Name by GUID, and importEmployee adds attendance rows to Permanences. The String
 * overloads wrap names in fresh RowSync objects, whose index is filled in while a header is
 * matched.
 */
package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Excel {
/**
 * Runs the queries, deletes and compiled inserts here. Transactions and lookups go through
 * Global.con() instead.
 */
private ArbDbSQL con;
/**
 * Default cell separator, and the one getComma prefers when both kinds appear in a header.
 */
private String comma1 = ",";
/**
 * Fallback separator, chosen only when the header holds a tab and no comma.
 */
private String comma2 = "\t";
/**
 * Row terminator for the single-string format produced by exportFile and consumed by importFile.
 */
private String enter = ";";
/**
 * Joined directly before the table name, as defPath + tableName + ".csv" under external storage,
 * so it must end with its own path separator.
 */
private String defPath = "";
/**
 * Only silences user messages. Global.addMes and Global.addError logging still happens.
 */
private boolean isMes = true;
/**
 * Read only by importTable: when true, the table is emptied just before the first data row is
 * inserted, and numbering restarts from Global.getMaxNumber.
 */
public boolean isClearSatabaseBeforeSyncing = false;

public Excel(ArbDbSQL c, String path,boolean isMes) {
	con = c;
	defPath = path;
	this.isMes = isMes;
}

/**
 * One target column. index stays -1 until a header cell matches it, then holds that cell's 0-based
 * position. Import methods change it in place, so an array should not be reused for a second
 * import.
 */
public class RowSync {
	public String name = "";
	public FieldType fieldType = FieldType.String;
	public int index = -1;
	public RowSync(String fieldName) {
		this.name = fieldName;
	}
}
public enum FieldType {
	Integer, String, Boolean, Guid
}

/**
 * Walks the column cursor twice. The first pass counts columns other than NUMBER (compared
 * case-insensitively) to size the array, and the second fills it in cursor order. Number is left
 * out because every import binds that column itself. On any failure it logs code 075 and returns
 * null.
 */
public String[] getFieldTable(String tableName) {
	int i = 0;
	String f;
	String[] nameFiled;
	ArbDbCursor c = null;
	try {
		try {
			c = con.getColumnsName(tableName);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				f = c.getStr(1);
				if (!f.toUpperCase().equals("NUMBER"))
					i++;
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		// The size comes from the first pass, so the second pass must see the same column list.
		nameFiled = new String[i];
		// Starts at -1 because the index is incremented before each store, so the first name lands
		// at 0.
		i = -1;
		c = null;
		try {
			c = con.getColumnsName(tableName);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				f = c.getStr(1);
				if (!f.toUpperCase().equals("NUMBER")) {
					i++;
					nameFiled[i] = f;
				}
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		return nameFiled;
	} catch (Exception e) {
		Global.addError("075", e);
		return null;
	}
}

public void importTable(boolean isAssets, String tableName) {
	// An empty fileCSV makes importTable read defPath + tableName + ".csv".
	importTable(isAssets, tableName, "");
}

public void importTable(boolean isAssets, String tableName,
		String fileCSV) {
	String[] rows = getFieldTable(tableName);
	importTable(isAssets, tableName, rows, fileCSV);
}



public boolean importTable(boolean isAssets, String tableName,
		String[] rows, String fileCSV) {
	try {
		RowSync[] rowsSync = new RowSync[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rowsSync[i] = new RowSync(rows[i]);
		}
		return importTable(isAssets, tableName, rowsSync, fileCSV);
	} catch (Exception e) {
		Global.addError("045", e);
		return false;
	}
}

/**
 * Every character except the last is examined, so a trailing separator is never counted. Examples:
 * "Name,Code" gives ",", "Name\tCode" gives "\t", and "Name\t" or an empty string gives ","
 * because nothing is counted.
 */
public String getComma(String s1) {
	int c1, i;
	String c;
	c1 = 0;
	for (i = 0; i <= s1.length() - 2; i++) {
		c = s1.substring(i, i + 1);
		if (c.equals(comma1))
			c1++;
	}
	if (c1 != 0)
		return comma1;
	c1 = 0;
	for (i = 0; i <= s1.length() - 2; i++) {
		c = s1.substring(i, i + 1);
		if (c.equals(comma2))
			c1++;
	}
	// This branch can only pick the tab or fall back to the comma, so comma1 is the result
	// whenever no tab was seen.
	if (c1 != 0){
		c = comma2;
	} else {
		c = comma1;
	}
	return c;
}

public void showMes(String mesID) {
	if (isMes)
		Global.showMes(mesID);
}

public void showMes(int mesID) {
	if (isMes)
		Global.showMes(mesID);
}


public boolean importTable(boolean isAssets, String tableName, RowSync[] rows,
		String fileCSV) {

	// Matched with exact case. For these tables Code and IsView are never added to the insert,
	// even when the header lacks them.
	boolean isEnableBill = 
			tableName.equals("Bills") || 
			tableName.equals("BillItems") || 
			tableName.equals("EntryBonds") || 
			tableName.equals("EntryBondsItems") || 
			tableName.equals("Bonds") || 
			tableName.equals("Pos") || 
			tableName.equals("PosItems") || 
			tableName.equals("UserOptions");
	
	// Value bound to Number, and to Code when generated. It is pre-incremented per row, so
	// starting at 0 the first row gets 1.
	int number = 0;
	int i, indexInsert;
	String s, readLine, sql;
	String comma = comma1;
	String valueField, nameField;
	ArbDbStatement insert = null;
	int indexRow;
	int countInsert=0;

	// True means the header did not supply that column, so the insert appends it with a generated
	// value.
	boolean isEnableGUID = true;
	boolean isEnableCode = true;
	boolean isEnableView = true;

	try {

		String mes = "";
		File db;
		File sd = Environment.getExternalStorageDirectory();
		// Without write access only file imports stop. Asset imports continue because they never
		// touch external storage.
		if (!sd.canWrite()) {
			if (!isAssets) {
				showMes(R.string.mes_permission_create_file);
				Global.addMes("importTable: 05");
				return false;
			}
		}

		if (fileCSV.equals("")) {
			ArbDirctory.createDir(defPath);
			String fileName = defPath + tableName + ".csv";
			db = new File(sd, fileName);
		} else {
			db = new File(fileCSV);
		}

		// Asset imports skip this check because db is never read for them.
		if (!db.exists() && !isAssets) {
			mes = "File not found :" + tableName;
			showMes(mes);
			Global.addMes("importTable: 05");
			return false;
		}

		InputStream is = null;
		InputStreamReader in = null;

		if (isAssets) {

			// Assets are read from "tables/<tableName>.csv" through Global.act, whatever fileCSV
			// holds.
			Global.addMes("importTable: tables/" + tableName + ".csv");

			in = new InputStreamReader(Global.act.getAssets().open(
					"tables/" + tableName + ".csv"));
		} else {
			is = new FileInputStream(db);
			in = new InputStreamReader(is);
		}

		String c;
		int c2, countComma = 0;
		int errorCount = 0;

		BufferedReader br = new BufferedReader(in);
		try {
			nameField = "";
			valueField = "";
			indexRow = -1;
			countInsert=0;
			
			int countLine = -1;
			// The whole input is buffered first so broken lines can be merged. A file with more
			// than 100000 lines throws here and is reported by the outer catch as a file error.
			String[] line = new String[100000];
			while ((s = br.readLine()) != null) {
				++countLine;
				line[countLine] = s;
			};

			for (int j = 0; j <= countLine; j++) {
				s = line[j];
				if (j == 0) {
					// The first line fixes both the separator and countComma for the whole file.
					// Counting skips the last character, so "Name,Code," counts 1, the same as a
					// data row "x,y," written by export.
					comma = getComma(s);

					countComma = 0;
					for (i = 0; i <= s.length() - 2; i++) {
						c = s.substring(i, i + 1);
						if (c.equals(comma))
							countComma++;
					}
				} else {
					c2 = 0;
					for (i = 0; i <= s.length() - 2; i++) {
						c = s.substring(i, i + 1);
						if (c.equals(comma))
							c2++;
					}

					// Example: with header count 2, the line "x,y" counts 1. It is joined with the
					// next line "1,2" to give "x,y1,2", which counts 2. No separator or newline is
					// put between the parts, later lines shift up one slot, and j is stepped back
					// so the merged line is checked again.
					if (c2 < countComma && j < countLine) {
						Global.addMes("i: " + Integer.toString(j));
						Global.addMes("countComma: "
								+ Integer.toString(countComma));
						Global.addMes("c1: " + Integer.toString(c2));
						Global.addMes("s1: " + s);

						// fewer separators than the header: join with the next line
						line[j] = line[j]+line[j+1];
						for(int k=j+1; k<countLine;k++){
							line[k] = line[k+1];
						}
						countLine--;
						j = j-1;
						
						errorCount++;
						// errorCount counts consecutive merges and is reset by any line whose
						// count matches, so only more than 50 joins in a row abort.
						if (errorCount > 50) {
							showMes(R.string.meg_there_error_file);
							return false;
						}
					} else if (c2 < countComma && !s.equals("")) {
						// The last line has no next line to join: separators are added up to the
						// header's count, so its missing cells are read as empty.
						line[j] = s + comma;
						// Steps back to recount the padded line. Because the final character is
						// never counted, a last line "x" under header count 2 grows to "x,,,"
						// before it passes.
						j = j - 1;
					} else if (c2 > countComma) {
						Global.addMes("i: " + Integer.toString(j));
						Global.addMes("c2: " + Integer.toString(c2));
						Global.addMes("s2: " + s);
						errorCount++;
						showMes(R.string.meg_there_error_file);
						return false;
					} else
						errorCount = 0;
				}
			}

			// first line holds the column names, the rest are data rows
			for (int j = 0; j <= countLine; j++) {
				readLine = line[j];

				indexRow++;
				// Header cells are cut at each separator, trimmed and upper-cased. A leading
				// separator yields an empty cell, and the text after the last separator becomes
				// the final cell.
				if (indexRow == 0) {
					int indexWord = -1;
					while (readLine.indexOf(comma) >= 0 || !readLine.equals("")) {
						if (readLine.indexOf(comma) >= 0) {
							if (readLine.indexOf(comma) == 0) {
								s = "";
								readLine = readLine.substring(1,
										readLine.length());
							} else {
								i = readLine.indexOf(comma);
								s = readLine.substring(0, i).trim()
										.toUpperCase();
								readLine = readLine.substring(i + 1,
										readLine.length());
							}
						} else {
							s = readLine.trim().toUpperCase();
							readLine = "";
						}

						// Empty header cells map no field but still take a column position.
						indexWord++;
						if (!s.equals("")) {

							String newField = "";
							for (int i2 = 0; i2 < rows.length; i2++) {
								// Only unmatched columns are considered, so when a header repeats
								// a name only its first occurrence maps that column.
								if (rows[i2].index == -1) {
									boolean isEnable = false;

									// Accepted matches: the name ignoring case; for the first cell
									// only, the name starting at the second character (so "XNAME"
									// maps Name); the translated name from Global.lang compared
									// with the upper-cased cell; or that translation at the first
									// cell's second character.
									if (s.toUpperCase().equals(
											rows[i2].name.toUpperCase()))
										isEnable = true;
									else if (indexWord == 0
											&& s.toUpperCase().indexOf(
													rows[i2].name.toUpperCase()) == 1)
										isEnable = true;
									else if (s.equals(Global.lang
											.getLang(rows[i2].name)))
										isEnable = true;
									else if (indexWord == 0
											&& s.indexOf(Global.lang
													.getLang(rows[i2].name)) == 1)
										isEnable = true;

									if (isEnable) {
										rows[i2].index = indexWord;
										newField = rows[i2].name;
									}
								}
							}

							// Placeholders are appended in header order, which is also the order
							// in which each data row binds its cells, so parameter positions line
							// up.
							if (!newField.equals("")) {
								if (!nameField.equals("")) {
									valueField = valueField + ", ";
									nameField = nameField + ", ";
								}
								nameField = nameField
										+ newField;
								valueField = valueField + "?";
							}
						}
					}

					// A column the file supplies must not also be generated, so its flag is turned
					// off here.
					for (int i2 = 0; i2 < rows.length; i2++) {

						if (rows[i2].name.toUpperCase().equals("GUID")
								&& (rows[i2].index != -1))
							isEnableGUID = false;

						if (rows[i2].name.toUpperCase().equals("CODE")
								&& (rows[i2].index != -1))
							isEnableCode = false;

						if (rows[i2].name.toUpperCase().equals("ISVIEW")
								&& (rows[i2].index != -1))
							isEnableView = false;
					}

				} else {
					// If no header cell matched, nameField stays empty and every data row is
					// skipped, yet the method still goes on to report success.
					if (!nameField.equals("")) {

						// Built once from the header. Example: header "Name,Code" for a table with
						// Name, Code and GUID gives "insert into T (Name, Code, GUID, IsView,
						// Number) values (?, ?, ?, ?, ?)", or without IsView for the bill-type
						// tables.
						if (indexRow == 1) {

							if (isClearSatabaseBeforeSyncing) {
								sql = " delete from " + tableName;
								con.execute(sql);
								number = Global.getMaxNumber(tableName);
							}

							sql = " insert into " + tableName;
							sql = sql + " (" + nameField;
							if (isEnableGUID)
								sql = sql + ", GUID";
							if (isEnableCode && !isEnableBill)
								sql = sql + ", Code";
							if (isEnableView && !isEnableBill)
								sql = sql + ", IsView";
							sql = sql + ", Number) ";

							sql = sql + " values ";
							sql = sql + " (" + valueField;
							if (isEnableGUID)
								sql = sql + ", ? ";
							if (isEnableCode && !isEnableBill)
								sql = sql + ", ? ";
							if (isEnableView && !isEnableBill)
								sql = sql + ", ? ";
							sql = sql + ", ?) ";

							insert = con.compileStatement(sql);
						}

						if (insert != null) {

							// Data cells are split the same way as the header but are not
							// upper-cased, and the final cell after the last separator is not
							// trimmed.
							int indexWord = -1;
							try {
								indexInsert = 0;

								while (readLine.indexOf(comma) >= 0
										|| !readLine.equals("")) {
									if (readLine.indexOf(comma) >= 0) {
										if (readLine.indexOf(comma) == 0) {
											s = "";
											readLine = readLine.substring(1, readLine.length());
										} else {
											i = readLine.indexOf(comma);
											s = readLine.substring(0, i).trim();
											readLine = readLine.substring(i + 1, readLine.length());
										}
									} else {
										s = readLine;
										readLine = "";
									}

									indexWord++;
									for (int i2 = 0; i2 < rows.length; i2++) {
										if (rows[i2].index == indexWord) {
											// A row carrying its own GUID first removes any stored
											// row with that GUID, with single quotes doubled, so
											// re-importing replaces rows instead of duplicating
											// them.
											if (rows[i2].name.toUpperCase()
													.equals("GUID")) {
												sql = " delete from "
														+ tableName
														+ " where GUID = '" + s.replace("'", "''")
														+ "'";
												con.execute(sql);
											}

											// Counts matched cells and serves as the parameter
											// position. Unmatched cells advance indexWord but bind
											// nothing.
											indexInsert++;
											// StrToInt returns -1 for unparsable text, so a
											// literal "-1" also goes to the string branch. Code,
											// Password and the Barcode columns are always bound as
											// strings. The default of 1 in the bind is never
											// reached because the value has already parsed.
											if (ArbConvert.StrToInt(s, -1) != -1
													&& !rows[i2].name
															.toUpperCase()
															.equals("CODE")
													&& !rows[i2].name
															.toUpperCase()
															.equals(
																	"PASSWORD")
													&& !rows[i2].name
															.toUpperCase()
															.equals(
																	"BARCODE")
													&& !rows[i2].name
															.toUpperCase()
															.equals(
																	"BARCODE2")
													&& !rows[i2].name
															.toUpperCase()
															.equals(
																	"BARCODE3")
													&& !rows[i2].name
															.toUpperCase()
															.equals(
																	"BARCODE4")
													&& !rows[i2].name
															.toUpperCase()
															.equals("BARCODE5")) {
												insert.bindInt(indexInsert,
														ArbConvert.StrToInt(s,
																1));
											} else if (rows[i2].name
													.toUpperCase()
													.equals("MODIFIEDDATE")) {
												insert.bindDateTime(
														indexInsert,
														Global
																.getDateTimeNow());
											} else {
												insert.bindStr(indexInsert,
														Global.restoreCurrect(s));
											}
										}
									}
								}

								// A blank or unmatched line binds nothing and is skipped.
								// Otherwise the generated values follow in the same order as the
								// SQL column list: a new GUID, Code = number, IsView = 1, then
								// Number.
								if (indexInsert != 0) {
									number++;
									if (isEnableGUID) {
										indexInsert++;
										insert.bindGuid(indexInsert,
												Global.newGuid());
									}

									if (isEnableCode && !isEnableBill) {
										indexInsert++;
										insert.bindInt(indexInsert, number);
									}

									if (isEnableView && !isEnableBill) {
										indexInsert++;
										insert.bindInt(indexInsert, 1);
									}

									indexInsert++;
									insert.bindInt(indexInsert, number);
									countInsert++;
									insert.executeInsert();
								}
							} catch (Exception e) {
								showMes(R.string.error_occurred_download);
								Global.addError("004", e);
								return false;
							}
						}
					}
				}

			}
			
			// Upper-case comparison. UserOptions is absent from this list, unlike isEnableBill, so
			// its LatinName is still filled from Name where it is NULL or empty.
			if (!tableName.toUpperCase().equals("BILLS") && 
					!tableName.toUpperCase().equals("BILLITEMS") && 
					!tableName.toUpperCase().equals("ENTRYBONDS") && 
					!tableName.toUpperCase().equals("ENTRYBONDSITEMS") && 
					!tableName.toUpperCase().equals("BONDS") && 
					!tableName.toUpperCase().equals("POS") && 
					!tableName.toUpperCase().equals("POSITEMS")
					) {
				sql = " Update " + tableName + " set  LatinName = Name "
						+ " where COALESCE(LatinName, '') = '' ";
				con.execute(sql);
			}
				
		
			if(countInsert != 0) showMes(Global.lang.getLang(R.string.synchronization_process_successfully) + " " +  Global.lang.getLang(tableName) + ": " + Integer.toString(countInsert));
			// Runs after every successful import, even one that inserted nothing, so imported rows
			// have no NULL columns left.
			correctTable(tableName);
			return true;
		} finally {
			// For asset imports is stays null, so only the reader is closed. The early returns
			// inside the try also pass through here.
			if (!isAssets) {
				is.close();
			}
			br.close();
		}

	} catch (Exception e) {
		showMes("There is an error in the file");
		Global.addError("072", e);
		return false;
	}
}

public void defaultTable(String tableName) {
	defaultTable(tableName, getFieldTable(tableName));
}

public boolean defaultTable(String tableName, String[] rows) {

	RowSync[] rowsSync = new RowSync[rows.length];
	try {
		for (int i = 0; i < rows.length; i++) {
			rowsSync[i] = new RowSync(rows[i]);
		}
	} catch (Exception e) {
		Global.addError("224", e);
	}
	return defaultTable(tableName, rowsSync);
}

/**
 * Writes only a header line, each name followed by a separator, to defPath + tableName + ".csv".
 * It refuses to overwrite an existing file, and it returns false without a message on any
 * exception.
 */
public boolean defaultTable(String tableName, RowSync[] rows) {

	int i;

	String comma = comma1;

	try {
		String fileName = defPath + tableName + ".csv";
		File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			ArbDirctory.createDir(defPath);
			File db = new File(sd, fileName);
			if (db.exists()) {
				showMes(R.string.meg_file_already_exists_complete_process);
				return false;
			}

			File root = Environment.getExternalStorageDirectory();
			File gpxfile = new File(root, fileName);

			FileOutputStream fileStream = new FileOutputStream(gpxfile);
			OutputStreamWriter writer = new OutputStreamWriter(fileStream,
					"UTF-8");

			for (i = 0; i < rows.length; i++) {
				writer.append(rows[i].name);
				writer.append(comma);
			}
			writer.append("\n");

			writer.flush();
			writer.close();

			showMes(R.string.meg_create_file_been_successfully);
			return true;
		} else
			showMes(R.string.meg_have_permission_create_file);
	} catch (Exception e) {
		return false;
	}
	return false;
}

public boolean export(String tableName) {
	return export(tableName, getFieldTable(tableName));
}

public boolean export(String tableName, String[] rows) {
	RowSync[] rowsSync = new RowSync[rows.length];
	try {
		for (int i = 0; i < rows.length; i++) {
			rowsSync[i] = new RowSync(rows[i]);
		}
	} catch (Exception e) {
		Global.addError("225", e);
	}
	return export(tableName, rowsSync);
}

/**
 * Exports just GUID and LatinName, a file that can be edited and imported back to set names by
 * GUID.
 */
public boolean exportName(String tableName) {
	RowSync[] rowsSync = new RowSync[2];
	try {
		rowsSync[0] = new RowSync("GUID");
		rowsSync[1] = new RowSync("LatinName");
	} catch (Exception e) {
		Global.addError("225", e);
	}
	return export(tableName, rowsSync);
}

/**
 * The file is refused if it already exists. The header and every row end with a separator and a
 * newline; for GUID and LatinName the output reads "GUID,LatinName,\n<guid>,<name>,\n". Because
 * importTable ignores the last character when counting, header and rows agree.
 */
public boolean export(String tableName, RowSync[] rows) {

	int i;
	String nameField;

	String comma = comma1;
	try {
		String fileName = defPath + tableName + ".csv";
		File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			ArbDirctory.createDir(defPath);
			File db = new File(sd, fileName);
			if (db.exists()) {
				showMes(R.string.meg_file_already_exists_complete_process);
				return false;
			}

			nameField = "";
			File root = Environment.getExternalStorageDirectory();
			File gpxfile = new File(root, fileName);
			FileOutputStream fileStream = new FileOutputStream(gpxfile);
			OutputStreamWriter writer = new OutputStreamWriter(fileStream,
					"UTF-8");

			for (i = 0; i < rows.length; i++) {
				if (!nameField.equals("")) {
					nameField = nameField + ", ";
				}
				nameField = nameField + rows[i].name;
				writer.append(rows[i].name);
				writer.append(comma);
			}

			// Column names are joined with ", " for the query. Values are fetched by name and
			// passed through Global.currectString before writing.
			String sql = " SELECT " + nameField + " from " + tableName;
			ArbDbCursor c = null;
			try {
				c = con.rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					writer.append("\n");
					for (i = 0; i < rows.length; i++) {
						if (!nameField.equals("")) {
							nameField = nameField + ", ";
						}
						nameField = nameField + rows[i].name;
						writer.append(Global.currectString(c
								.getStr(rows[i].name)));
						writer.append(comma);
					}
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}

			writer.append("\n");

			writer.flush();
			writer.close();

			showMes(R.string.meg_export_file_been_successfully);
			return true;
		} else
			showMes(R.string.meg_have_permission_create_file);
	} catch (Exception e) {
		Global.addError("226", e);
		showMes(R.string.meg_error_occurred_export_process);
		return false;
	}
	return false;
}

public String exportFile(String tableName) {
	return exportFile(tableName, getFieldTable(tableName));
}

public String exportFile(String tableName, String[] rows) {
	RowSync[] rowsSync = new RowSync[rows.length];
	try {
		for (int i = 0; i < rows.length; i++) {
			rowsSync[i] = new RowSync(rows[i]);
		}
	} catch (Exception e) {
		Global.addError("227", e);
	}
	return exportFile(tableName, rowsSync);
}

/**
 * Produces the same layout as export but in a string, with enter ending each row: "A,B,;1,2,;".
 * importFile needs that final terminator, since it drops text after the last one. It returns "" on
 * failure.
 */
public String exportFile(String tableName, RowSync[] rows) {
	String s = "";
	int i;

	String nameField;
	String comma = comma1;

	try {
		nameField = "";
		for (i = 0; i < rows.length; i++) {
			if (!nameField.equals("")) {
				nameField = nameField + ", ";
			}
			nameField = nameField + rows[i].name;
			s = s + rows[i].name;
			s = s + comma;
		}

		String sql = " SELECT " + nameField + " from " + tableName;
		ArbDbCursor c = null;
		try {
			c = con.rawQuery(sql);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				s = s + enter;
				for (i = 0; i < rows.length; i++) {
					if (!nameField.equals("")) {
						nameField = nameField + ", ";
					}
					nameField = nameField + rows[i].name;
					s = s + Global.currectString(c.getStr(rows[i].name));
					s = s + comma;
				}
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		s = s + enter;
	} catch (Exception e) {
		Global.addError("130", e);
		return "";
	}
	return s;
}

public void importFile(String tableName,
		String file) {
	importFile(tableName, getFieldTable(tableName), file);
}

public boolean importFile(String tableName, String[] rows,
		String file) {
	try {
		RowSync[] rowsSync = new RowSync[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rowsSync[i] = new RowSync(rows[i]);
		}
		return importFile(tableName, rowsSync, file);
	} catch (Exception e) {
		Global.addError("055", e);
		return false;
	}
}



public boolean importFile(String tableName, RowSync[] rows,
		String file) {

	boolean isEnableBill = 
			tableName.equals("Bills") || 
			tableName.equals("BillItems") || 
			tableName.equals("EntryBonds") || 
			tableName.equals("EntryBondsItems") || 
			tableName.equals("Bonds") || 
			tableName.equals("Pos") || 
			tableName.equals("PosItems") || 
			tableName.equals("UserOptions");
	
	int number = 0;
	int i, indexInsert;
	String s, readLine, sql;
	String comma = comma1;
	String valueField, nameField;
	ArbDbStatement insert = null;
	int indexRow;
	int countInsert=0;

	boolean isEnableGUID = true;
	boolean isEnableCode = true;
	boolean isEnableView = true;

	try {

		// All deletes and inserts below run inside one transaction on Global.con(), ended at the
		// bottom on every path.
		Global.con().transactionBegin();
		
		
		nameField = "";
		valueField = "";
		indexRow = -1;
		countInsert=0;
		

		while(true) {
			// A row is cut only when a terminator lies after position 0, so text without one, or a
			// row that starts with the terminator, ends the import.
			if(file.indexOf(enter) > 0){
				s = file.substring(0, file.indexOf(enter));
				file = file.substring(file.indexOf(enter) + 1, file.length());
			} else {
				break;
			}

			readLine = s.trim();

			indexRow++;
			if (indexRow == 0) {
				int indexWord = -1;
				while (readLine.indexOf(comma) >= 0 || !readLine.equals("")) {
					if (readLine.indexOf(comma) >= 0) {
						if (readLine.indexOf(comma) == 0) {
							s = "";
							readLine = readLine.substring(1,
									readLine.length());
						} else {
							i = readLine.indexOf(comma);
							s = readLine.substring(0, i).trim()
									.toUpperCase();
							readLine = readLine.substring(i + 1,
									readLine.length());
						}
					} else {
						s = readLine.trim().toUpperCase();
						readLine = "";
					}

					// Unlike importTable, indexWord advances only for non-empty header cells.
					if (!s.equals("")) {
						indexWord++;

						String newField = "";
						for (int i2 = 0; i2 < rows.length; i2++) {
							if (rows[i2].index == -1) {
								boolean isEnable = false;

								if (s.toUpperCase().equals(
										rows[i2].name.toUpperCase()))
									isEnable = true;
								else if (indexWord == 0
										&& s.toUpperCase().indexOf(
												rows[i2].name.toUpperCase()) == 1)
									isEnable = true;
								else if (s.equals(Global.lang
										.getLang(rows[i2].name)))
									isEnable = true;
								else if (indexWord == 0
										&& s.indexOf(Global.lang
												.getLang(rows[i2].name)) == 1)
									isEnable = true;

								if (isEnable) {
									rows[i2].index = indexWord;
									newField = rows[i2].name;
								}
							}
						}

						if (!newField.equals("")) {
							if (!nameField.equals("")) {
								valueField = valueField + ", ";
								nameField = nameField + ", ";
							}
							nameField = nameField
									+ newField;
							valueField = valueField + "?";
						}
					}
				}

				for (int i2 = 0; i2 < rows.length; i2++) {

					if (rows[i2].name.toUpperCase().equals("GUID")
							&& (rows[i2].index != -1))
						isEnableGUID = false;

					if (rows[i2].name.toUpperCase().equals("CODE")
							&& (rows[i2].index != -1))
						isEnableCode = false;

					if (rows[i2].name.toUpperCase().equals("ISVIEW")
							&& (rows[i2].index != -1))
						isEnableView = false;
				}

			} else {
				if (!nameField.equals("")) {

					if (indexRow == 1) {
						
						// The table is always emptied here, regardless of
						// isClearSatabaseBeforeSyncing. Unlike importTable, there is no per-GUID
						// delete and no ModifiedDate override.
						sql = " delete from " + tableName;
						con.execute(sql);
						number = Global.getMaxNumber(tableName);
						
						sql = " insert into " + tableName;
						sql = sql + " (" + nameField;
						if (isEnableGUID)
							sql = sql + ", GUID";
						if (isEnableCode && !isEnableBill)
							sql = sql + ", Code";
						if (isEnableView && !isEnableBill)
							sql = sql + ", IsView";
						sql = sql + ", Number) ";

						sql = sql + " values ";
						sql = sql + " (" + valueField;
						if (isEnableGUID)
							sql = sql + ", ? ";
						if (isEnableCode && !isEnableBill)
							sql = sql + ", ? ";
						if (isEnableView && !isEnableBill)
							sql = sql + ", ? ";
						sql = sql + ", ?) ";

						insert = con.compileStatement(sql);
					}

					if (insert != null) {

						int indexWord = -1;
						indexInsert = 0;

						while (readLine.indexOf(comma) >= 0
								|| !readLine.equals("")) {
							if (readLine.indexOf(comma) >= 0) {
								if (readLine.indexOf(comma) == 0) {
									s = "";
									readLine = readLine.substring(1, readLine.length());
								} else {
									i = readLine.indexOf(comma);
									s = readLine.substring(0, i).trim();
									readLine = readLine.substring(i + 1, readLine.length());
								}
							} else {
								s = readLine;
								readLine = "";
							}

							indexWord++;
							for (int i2 = 0; i2 < rows.length; i2++) {
								if (rows[i2].index == indexWord) {

									indexInsert++;
									if (ArbConvert.StrToInt(s, -1) != -1
											&& !rows[i2].name
													.toUpperCase()
													.equals("CODE")
											&& !rows[i2].name
													.toUpperCase()
													.equals(
															"PASSWORD")
											&& !rows[i2].name
													.toUpperCase()
													.equals(
															"BARCODE")
											&& !rows[i2].name
													.toUpperCase()
													.equals(
															"BARCODE2")
											&& !rows[i2].name
													.toUpperCase()
													.equals(
															"BARCODE3")
											&& !rows[i2].name
													.toUpperCase()
													.equals(
															"BARCODE4")
											&& !rows[i2].name
													.toUpperCase()
													.equals("BARCODE5")) {
										insert.bindInt(indexInsert,
												ArbConvert.StrToInt(s,
														1));
									} else {
										insert.bindStr(indexInsert,
												Global.restoreCurrect(s));
									}
								}
							}
						}

						if (indexInsert != 0) {
							number++;
							if (isEnableGUID) {
								indexInsert++;
								insert.bindGuid(indexInsert,
										Global.newGuid());
							}

							if (isEnableCode && !isEnableBill) {
								indexInsert++;
								insert.bindInt(indexInsert, number);
							}

							if (isEnableView && !isEnableBill) {
								indexInsert++;
								insert.bindInt(indexInsert, 1);
							}

							indexInsert++;
							insert.bindInt(indexInsert, number);
							countInsert++;
							insert.executeInsert();
						}
					}
				}
			}

		}

		// Success is only marked when at least one row was inserted. Otherwise, or on any
		// exception, the transaction is rolled back.
		if(countInsert != 0) Global.con().transactionSuccess();
		else Global.con().transactionRollback();
		// Returns true even when no row was inserted and the delete was rolled back.
		return true;
		
	} catch (Exception e) {
		Global.addError("131", e);
		Global.con().transactionRollback();
		return false;
	}

}


/**
 * For each column, the cursor's field 1 is the name and field 2 the type. int and float become 0,
 * datetime the current time, uniqueidentifier the all-zero GUID, and any other type the empty
 * string. Example: a float column Price runs "update T set Price = 0 where Price IS NULL". A
 * failure logs 066 and leaves the remaining columns untouched.
 */
public void correctTable(String tableName){
	try{
		Global.addMes("correctTable: "+tableName);
		
		String sql;
		
		ArbDbCursor fields = null;
		try {
			fields = con.getColumnsName(tableName);
			fields.moveToFirst();
			while (!fields.isAfterLast()) {
				String field = fields.getStr(1);
				String up = "''";
				
				String type = fields.getStr(2).toLowerCase();
				if(type.equals("int") || type.equals("float")) {
					up = "0";
				}else if (type.equals("datetime")) {
					up = "'" + Global.getDateTimeNow() + "'";
				}else if (type.equals("uniqueidentifier")) {
					up = "'00000000-0000-0000-0000-000000000000'"; 
				}
				
				sql = " update " + tableName + " set " + field + " = " + up
						+ " where " + field + " IS NULL ";
				
				con.execute(sql);
				
				fields.moveToNext();
			}
		} finally {
			if (fields != null)
				fields.close();
		}
	} catch (Exception e) {
		Global.addError("066", e);
	}

}

/**
 * Reads the raw resource line by line as "guid,name[,...]", always splitting on a comma. Lines
 * with no comma, or one at position 0, are skipped. The name is trimmed only when a third field
 * follows; otherwise the rest of the line is used as is.
 */
public void changeLanguageTable(String table, int file) {
	try{
		InputStream is = Global.act.getResources().openRawResource(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String guid = "";
		String name = "";
		String sql;

		String s = "";
		while ((s = br.readLine()) != null) {

			if (s.indexOf(",") > 0) {
				guid = s.substring(0, s.indexOf(",")).trim();
				s = s.substring(s.indexOf(",") + 1, s.length());

				name = s;
				if (s.indexOf(",") > 0) {
					name = s.substring(0, s.indexOf(",")).trim();
				}

				// Quotes are doubled in both values so they can sit inside the SQL literals.
				sql = " update " + table + " set  Name = '" + name.replace("'", "''")
						+ "'  where GUID = '" + guid.replace("'", "''") + "' ";
				con.execute(sql);
			}
		}

		is.close();
		br.close();
	} catch (Exception e) {
		Global.addError("131", e);
	}
}

/**
 * Returns false without any message for an empty path or a missing file. Numbering continues from
 * the highest Number already in Permanences.
 */
public boolean importEmployee(String fileCSV) {

	int number = 0;
	int i;
	String s, readLine, sql;

	String comma = comma1;
	ArbDbStatement insert = null;
	int indexRow;
	int countInsert=0;

	String code = "";
	String employeeGUID = "";
	String datetime = "";
	String where = "";
	
	if(fileCSV.equals("")){
		return false;
	}
	
	try {
		
		number = Global.con().getValueMax("Permanences", "Number", "");
		
		File db;
		File sd = Environment.getExternalStorageDirectory();
		if (!sd.canWrite()) {
			showMes(R.string.mes_permission_create_file);
			return false;
		}

		db = new File(fileCSV);

		if (!db.exists()) {
			return false;
		}

		InputStream is = null;
		InputStreamReader in = null;

		is = new FileInputStream(db);
		in = new InputStreamReader(is);

		String c;
		int c2, countComma = 0;
		int errorCount = 0;

		BufferedReader br = new BufferedReader(in);
		try {
			indexRow = -1;
			countInsert=0;
			
			int countLine = -1;
			String[] line = new String[100000];
			while ((s = br.readLine()) != null) {
				++countLine;
				line[countLine] = s;
			};
			
			for (int j = 0; j <= countLine; j++) {
				s = line[j];
				if (j == 0) {
					// The first line only sets the separator here. It is not a header and is
					// imported as data below.
					comma = getComma(s);
					countComma = 0;
					for (i = 0; i <= s.length() - 2; i++) {
						c = s.substring(i, i + 1);
						if (c.equals(comma))
							countComma++;
					}
					Global.addMes("comma: %" + comma + "%");
					Global.addMes("CountComma: " + Integer.toString(countComma));
					
				} else {
					c2 = 0;
					for (i = 0; i <= s.length() - 2; i++) {
						c = s.substring(i, i + 1);
						if (c.equals(comma))
							c2++;
					}

					// Same merge rule as importTable, but there is no padding branch: a short last
					// line is kept as it is.
					if (c2 < countComma && j < countLine) {
						Global.addMes("i: " + Integer.toString(j));
						Global.addMes("countComma: "
								+ Integer.toString(countComma));
						Global.addMes("c1: " + Integer.toString(c2));
						Global.addMes("s1: " + s);

						// fewer separators than the header: join with the next line
						line[j] = line[j]+line[j+1];
						for(int k=j+1; k<countLine;k++){
							line[k] = line[k+1];
						}
						countLine--;
						j = j-1;
						
						errorCount++;
						if (errorCount > 50) {
							showMes(R.string.meg_there_error_file);
							return false;
						}
					} else if (c2 > countComma) {
						Global.addMes("i: " + Integer.toString(j));
						Global.addMes("c2: " + Integer.toString(c2));
						Global.addMes("s2: " + s);
						errorCount++;
						showMes(R.string.meg_there_error_file);
						return false;
					} else
						errorCount = 0;
					
				}
			}

			// each line: employee code, then date and time
			for (int j = 0; j <= countLine; j++) {
				readLine = line[j];

				indexRow++;
				// The statement is compiled once on the first line, and execution then falls
				// through, so that line is also parsed and inserted.
				if (indexRow == 0) {
					sql = " insert into Permanences ";
					sql = sql + " (Number, Code, Name, LatinName, GUID, Date, DateTime, EmployeeGUID, ModifiedDate, UserGUID) ";
					sql = sql + " values ";
					sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					insert = con.compileStatement(sql);
				}



				int indexWord = -1;
				try {

					while (readLine.indexOf(comma) >= 0 || !readLine.equals("")) {
						if (readLine.indexOf(comma) >= 0) {
							if (readLine.indexOf(comma) == 0) {
								s = "";
								readLine = readLine.substring(1,
										readLine.length());
							} else {
								i = readLine.indexOf(comma);
								s = readLine.substring(0, i).trim()
										.trim();
								readLine = readLine.substring(i + 1,
										readLine.length());
							}
						} else {
							s = readLine;
							readLine = "";
						}

						// Only the first two cells are used: the employee code and the date-time.
						// Any further cells are parsed and ignored.
						indexWord++;
						if(indexWord == 0) code = s;
						if(indexWord == 1) datetime = s;
					}


					employeeGUID = Global.con().getValueGuid("Employees", "GUID", "Code = '" + code.replace("'", "''") + "'");
					// The all-zero GUID is what the lookup yields when no employee has that Code,
					// and such lines are skipped.
					if(!employeeGUID.equals("00000000-0000-0000-0000-000000000000")){
						
						where = "EmployeeGUID = '" + employeeGUID + "' and DateTime = '" + datetime.replace("'", "''") + "'";
						// A punch already stored for the same employee and DateTime is not
						// inserted again, so re-reading a file adds only new entries.
						if(Global.con().getCount("Permanences", where) == 0){
							countInsert++;
							
							number++;
							// Code, Name and LatinName all get the number as text. Example: with a
							// current maximum of 40, the next two inserted rows get 41 and 42.
							// Date comes from ArbDbFormat.date of the raw value, and UserGUID is
							// Global.userGUID.
							insert.bindInt(1, number);
							insert.bindStr(2, Integer.toString(number));
							insert.bindStr(3, Integer.toString(number));
							insert.bindStr(4, Integer.toString(number));
							insert.bindGuid(5, Global.newGuid());
							insert.bindDate(6, ArbDbFormat.date(datetime));
							insert.bindDateTime(7, datetime);
							insert.bindGuid(8, employeeGUID);
							insert.bindDateTime(9, Global.getDateTimeNow());
							insert.bindGuid(10, Global.userGUID);
							insert.executeInsert();
						}
					}
				} catch (Exception e) {
					// The first failing line stops the import. Rows already inserted are kept,
					// since no transaction is opened here.
					showMes(R.string.error_occurred_download);
					Global.addError("150", e);
					return false;
				}

			}
			if(countInsert != 0) Global.addMes("countInsert: " + Integer.toString(countInsert));
			return true;
		} finally {
			is.close();
			br.close();
		}

	} catch (Exception e) {
		showMes("There is an error in the file");
		Global.addError("072", e);
		return false;
	}
}

}
