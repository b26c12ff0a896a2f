/*
 * Drives a single-record data-entry card for one table: it shows a record, creates, modifies or
 * deletes it, and steps through the table's records. The table, number and GUID column names come
 * from the superclass. Navigation buttons build a one-row SQL query, which getSqlMaster runs on a
 * background thread; getSql and getRecord then load the record. Saves run on worker threads inside
 * a connection transaction, with hook methods that subclasses can override. currentNumber and
 * currentGuid hold the shared position: -1 and the all-zero GUID mean an unsaved card. Most view
 * updates are posted back through runOnUiThread. Optional card image and colour sections keep a
 * picked bitmap and a delete flag until saveImage writes them out.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbColorPickerDialog;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

/**
 * The Class ArbDbCardActivity.
 */
public class ArbDbCardActivity extends ArbDbSearchActivity  {

	/**
	 * Gives the navigation and action buttons consecutive tag IDs, starting at Menu.NONE (0): add
	 * is 1, grid 2, last 3, next 4, prior 5, first 6, delete 7, modified 8 and new 9. card_click
	 * compares view tags against these values. The image tags (add 0, delete 1) overlap these
	 * numbers, which causes no clash because image_click handles them separately.
	 */
	public ArbDbCardActivity() {
		menuID = Menu.NONE;
		addID = menuID + 1;
		gridID = addID + 1;

		lastID = gridID + 1;
		nextID = lastID + 1;
		priorID = nextID + 1;
		firstID = priorID + 1;
		deleteID = firstID + 1;
		modifiedID = deleteID + 1;
		newID = modifiedID + 1;

		titleText = "";

		addButton = true;
		modifiedButton = true;
		deleteButton = true;
		firstButton = true;
		priorButton = true;
		nextButton = true;
		lastButton = true;

		addImageID = 0;
		deleteImageID = addImageID + 1;

		isDeleteImage = false;
	}

	/** The title text. */
	public String titleText;

	/** The is new. */
	public boolean isNew = true;

	/** The is add. */
	public boolean isAdd = true;

	/** The is modified. */
	public boolean isModified = true;

	/** The is delete. */
	public boolean isDelete = true;

	/** The is new to save. */
	public boolean isNewSave = true;

	/** if need refresh data. */
	public boolean isRefreshData = false;
	/**
	 * Comma-separated list of quoted, escaped GUIDs built by addHistoryGUID, in a form that can go
	 * inside an SQL IN (...) list.
	 */
	public String historyGUID = "";
	/** The number record. */
	public int currentNumber = -1;

	/** The GUID. */
	public String currentGuid = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Starts as the all-zero GUID.
	 */
	public String lastSaveGuid = "00000000-0000-0000-0000-000000000000";

	/** The code. */
	public ArbDBEditText editCode;

	/** The name. */
	public ArbDBEditText editName;
	/**
	 * Shows the record number in the number box, or an empty box when the number is -1. Red marks
	 * a number proposed for a new, unsaved card (clearRow passes isClear true), and black marks a
	 * loaded record. The method does nothing when the card layout has no number box, which happens
	 * when isCardOptions is false.
	 */
	public void setEditNumber(int number, boolean isClear) {
		try {
			if (editNumber != null) {
				if(number == -1){
					editNumber.setText("");
				}else{
					editNumber.setText(Integer.toString(number));
				}
				if (isClear) {
					editNumber.setTextColor(Color.RED);
				} else {
					editNumber.setTextColor(Color.BLACK);
				}
			}
			
		} catch (Exception e) {
			ArbDbGlobal.addError("0045", e);
		}		
	}
	/** The latin name. */
	public ArbDBEditText editLatinName;

	/** The notes. */
	public ArbDBEditText editNotes = null;

	/** The order. */
	public ArbDBEditText editOrder;

	/** The field. */
	public ArbDBEditText editField;

	/** The check is view. */
	public CheckBox checkIsView;

	/** The image grid. */
	public ImageView imageGrid;
	/**
	 * The button views below are looked up only when isCardOptions is true; otherwise they stay
	 * null. stateButton therefore checks imageFirst before touching any of them.
	 */
	private ImageView imageAdd;
	private ImageView imageDelete;
	private ImageView imageNew;
	private ImageView imageModified;
	private ImageView imageLast;
	private ImageView imageNext;
	private ArbDBEditTotal editNumber;
	private ImageView imagePrior;
	private ImageView imageFirst;

	/** The is check guid. */
	private boolean isCheckGUID = false;

	/** The is image card. */
	public boolean isImageCard = false;

	/** The image card. */
	private ImageView imageCard;

	/** The bmp card. */
	private Bitmap bmpCard;

	/** The is color card. */
	public boolean isColorCard = false;

	/** The is latin card. */
	public boolean isLatinCard = true;

	/** The color card. */
	public int colorCard = Color.WHITE;

	/** The buttont color. */
	private Button buttontColor;
	
	/**
	 * Wires up the layout. It then resets the card to a new blank record and finally applies any
	 * record or name passed in the Intent. Each view's integer tag tells the shared card_click
	 * listener which action to run.
	 */
	@Override
	public void startSetting() {

		ArbDbGlobal.setLayoutLang(this, R.id.layout_main);

		ArbDbGlobal.setColorLayout(this, R.id.layout_main);
		
		setChangeLayout(this,R.id.layout_main);

		try {
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setTag(menuID);
			imageMenu.setOnClickListener(new card_click());
			// Buttons and edit fields are looked up only when the card has options. Later null
			// checks on these fields depend on this.
			if (isCardOptions) {
				imageGrid = (ImageView) findViewById(R.id.imageGrid);
				imageGrid.setTag(gridID);
				imageGrid.setOnClickListener(new card_click());

				imageAdd = (ImageView) findViewById(R.id.imageAdd);
				imageAdd.setTag(addID);
				imageAdd.setOnClickListener(new card_click());

				imageDelete = (ImageView) findViewById(R.id.imageDelete);
				imageDelete.setTag(deleteID);
				imageDelete.setOnClickListener(new card_click());

				imageNew = (ImageView) findViewById(R.id.imageNew);
				imageNew.setTag(newID);
				imageNew.setOnClickListener(new card_click());

				imageModified = (ImageView) findViewById(R.id.imageModified);
				imageModified.setTag(modifiedID);
				imageModified.setOnClickListener(new card_click());

				editCode = (ArbDBEditText) findViewById(R.id.editCode);

				editName = (ArbDBEditText) findViewById(R.id.editName);

				editLatinName = (ArbDBEditText) findViewById(R.id.editLatinName);

				editNotes = (ArbDBEditText) findViewById(R.id.editNotes);

				editOrder = (ArbDBEditText) findViewById(R.id.editOrder);

				editField = (ArbDBEditText) findViewById(R.id.editField);

				checkIsView = (CheckBox) findViewById(R.id.checkIsView);

				imageLast = (ImageView) findViewById(R.id.imageLast);
				imageLast.setTag(lastID);
				imageLast.setOnClickListener(new card_click());

				imageNext = (ImageView) findViewById(R.id.imageNext);
				imageNext.setTag(nextID);
				imageNext.setOnClickListener(new card_click());

				editNumber = (ArbDBEditTotal) findViewById(R.id.editNumber);

				imagePrior = (ImageView) findViewById(R.id.imagePrior);
				imagePrior.setTag(priorID);
				imagePrior.setOnClickListener(new card_click());

				imageFirst = (ImageView) findViewById(R.id.imageFirst);
				imageFirst.setTag(firstID);
				imageFirst.setOnClickListener(new card_click());

				// When image support is on, clicking the card image opens or views a picture and a
				// second view clears it. Both views report to image_click through their tags.
				if (isImageCard) {
					imageCard = (ImageView) findViewById(R.id.imageCard);
					imageCard.setTag(addImageID);
					imageCard.setOnClickListener(new image_click());

					ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
					imageDeleteImage.setTag(deleteImageID);
					imageDeleteImage.setOnClickListener(new image_click());

					loadImage("00000000-0000-0000-0000-000000000000");
					TextView textCardImage = (TextView) findViewById(R.id.textCardImage);
					textCardImage.setText("400*400");
				}
				// setColor needs buttontColor, so the button must be assigned before the initial
				// white colour is applied.
				if (isColorCard) {
					findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);
					buttontColor = (Button) findViewById(R.id.buttontColor);
					buttontColor.setOnClickListener(new color_clicker());
					setColor(Color.WHITE);
				}
				// In a synced app or in Admin1 mode, adding, modifying and deleting are all turned
				// off. This happens before the layout visibility checks below, so those buttons
				// get hidden.
				if (ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
					isAdd = false;
					isModified = false;
					isDelete = false;
				}
				if (!isNew) {
					findViewById(R.id.layoutNew).setVisibility(View.GONE);
				}
				if (!isAdd) {
					findViewById(R.id.layoutAdd).setVisibility(View.GONE);
				}
				if (!isModified) {
					findViewById(R.id.layoutModified).setVisibility(View.GONE);
				}
				// When none of new, add or modified is allowed, the three layouts are made
				// INVISIBLE instead of GONE. This overrides the GONE set just above and keeps
				// their space in the bar.
				if ((!isNew) && (!isAdd) && (!isModified)) {
					findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutModified)
							.setVisibility(View.INVISIBLE);
				}
				if (!isDelete) {
					findViewById(R.id.layoutDelete).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0001", e);
		}

		try {
			// Any exception here is ignored, so the card still opens.
			if ((!ArbDbSetting.isShowLatinName) && isLatinCard) {
				findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		// Starts on a blank card numbered with the next free number. loadExtras runs last so that
		// a GUID passed by the caller replaces this blank card.
		clearRow();

		startChangeCard();

		reloadTitle();

		try {
			gravityTextView(R.id.layoutCards);
		} catch (Exception e) {
			ArbDbGlobal.addError("0045", e);
		}

		loadExtras();

	}
	
	/**
	 * Adds one GUID to historyGUID, escaping any quotes it contains. Example: with an empty list,
	 * "a" gives 'a'; then "b" gives 'a', 'b'.
	 */
	public void addHistoryGUID(String guidTemp)
	{
		if (historyGUID.equals(""))
		{
			historyGUID = "'"+ sqlText(guidTemp) + "'";
		}
		else
		{
			historyGUID = historyGUID + ", '" + sqlText(guidTemp) + "'";
		}
	}

	/**
	 * Reads the launching Intent. A non-empty, non-zero "GUID" extra loads that record behind a
	 * wait dialog. Without one, a non-empty "Name" extra is trimmed and placed in the name box of
	 * the blank card. Any failure is ignored.
	 */
	public void loadExtras() {
		try {
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("GUID");
				if ((guid != null) && (!guid.equals(""))
						&& (!guid.equals("00000000-0000-0000-0000-000000000000"))) {
					getRecordMaster(guid, true);
				} else {
					if (editName != null) {
						String name = getIntent().getExtras().getString(
								"Name");
						if ((name != null) && (!name.equals(""))) {
							editName.setText(name.trim());
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * A short click on the title clears the processor messages, and a long click opens
	 * ArbDbProcessorActivity. The title text is applied only when titleText is non-empty.
	 */
	public void reloadTitle() {
		try {
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			if ((titleText != null) && (!titleText.equals(""))) {
				// A red title shows that the connection is offline.
				if (ArbDbGlobal.isConOffline) {
					textTitle.setTextColor(Color.RED);
				}
				textTitle.setText(titleText);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0036", e);
		}
	}

	public void showProcessorMes() {
		try {
			Intent mInt = new Intent(this, ArbDbProcessorActivity.class);
			startActivity(mInt);
		} catch (Exception e) {
			ArbDbGlobal.addError("0076", e);
		}
	}

	public class clear_mes_click implements View.OnClickListener {

		public void onClick(View v) {
			ArbDbProcessorActivity.clearMes();
		}

	} // END CLASS

	public class processor_click implements
			android.view.View.OnLongClickListener {

		public boolean onLongClick(View v) {
			showProcessorMes();
			return true;
		}
	}

	/**
	 * Sends every card button click to its action by matching the view's integer tag against the
	 * IDs set in the constructor.
	 */
	private class card_click implements View.OnClickListener {

		public void onClick(View v) {
			try {
				// The tag must be an Integer: each view this listener is attached to gets one in
				// startSetting.
				int id = (Integer) v.getTag();
				if (id == menuID) close(); else
				if (id == addID) addRowMaster(null, true, true); else
				if (id == gridID) clickDialogSearch(); else
				if (id == firstID) first(); else
				if (id == priorID) prior(); else
				if (id == nextID) next(); else
				if (id == lastID) last(); else
				if (id == newID) newRow(); else
				if (id == modifiedID) modifiedRowMaster(null, true, true); else
				if (id == deleteID) clickDeleteRow();
			} catch (Exception e) {
			ArbDbGlobal.addError("0117", e);
			}
		}

	} // END CLASS
	/** The is delete hold. */
	public boolean isDeleteHold = true;

	/** The is card options. */
	public boolean isCardOptions = true;

	public void clickDialogSearch() {

		dialogSearch("");

	}

	/**
	 * Asks for confirmation before deleting. The dialog is shown only when isCheckBeforeDelete
	 * finds no dependent rows. The dialog cannot be cancelled by touching outside it; OK runs
	 * deleteRowMaster and Cancel only closes the dialog.
	 */
	public void clickDeleteRow() {
		try {
			if (isCheckBeforeDelete()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
				ArbDbGlobal.getLang(R.string.meg_delete_record));
				builder.setCancelable(false);
				builder.setPositiveButton(
				ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										deleteRowMaster();
									}
								});
				builder.setNegativeButton(
				ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {	
			ArbDbGlobal.addError("0029",e);
		}
	}

	/**
	 * Blocks deletion when any table listed in deleteTable still refers to the current GUID. The
	 * first table with a matching row shows the "used" message and returns false. If the check
	 * itself throws, the error is logged and the method returns true.
	 */
	public boolean isCheckBeforeDelete() {
		try {
			if (deleteTable != null) {
				String field = "";
				for(int i=0;i<deleteTable.length;i++){
					field = deleteTable[i].fieldName;
					if(field.equals("")){
						// An empty field name is derived from this table's name: the last
						// character is dropped and "GUID" is added. For example, "Customers" gives
						// "CustomerGUID".
						field = this.tableName.substring(0, this.tableName.length() - 1) + "GUID";
					}
					if (ArbDbGlobal.con().getCount(
							deleteTable[i].tableName,
							field + " = '" + sqlText(currentGuid) + "'") > 0) {
						ArbDbGlobal.showMes(R.string.meg_card_can_not_delete_used);
						return false;
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0117",e);
		}
		return true;
	}

	public void clearRow() {
		clearRow(true);
	}

	/**
	 * Empties every edit field that exists, fills the code box with the next code from
	 * ArbDbGlobal.getCode, and ticks the view box. It then resets the position to a new card and
	 * proposes max number + 1 in red. The second try block still refreshes the buttons and focus
	 * even if clearing failed. isFull is not read here.
	 */
	public void clearRow(boolean isFull) {

		try {
			if (editCode != null) {
				editCode.setText("");
				editCode.setText(ArbDbGlobal.getCode(tableName, codeField,
						whereField));
			}
			if (editName != null) {
				editName.setText("");
			}
			if (editLatinName != null) {
				editLatinName.setText("");
			}
			if (editNotes != null) {
				editNotes.setText("");
			}
			if (editOrder != null) {
				editOrder.setText("");
			}
			if (editField != null) {
				editField.setText("");
			}
			if (checkIsView != null) {
				checkIsView.setChecked(true);
			}
			currentNumber = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			// getNewNumber queries the database, so this call throws if the connection fails; the
			// catch below logs it.
			setEditNumber(getNewNumber(), true);

			if (isImageCard) {
				loadImage("00000000-0000-0000-0000-000000000000");
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0002", e);
		}
		try {
			stateButton();
			if (editName != null) {
				editName.requestFocus();
			}
			startChangeCard();
		} catch (Exception e) {
			ArbDbGlobal.addError("0033", e);
		}

	}

	/**
	 * Button enable flags. stateButton computes these, partly off the UI thread, and then applies
	 * them to the views in a posted runnable.
	 */
	private boolean addButton = true;

	private boolean modifiedButton = true;

	private boolean deleteButton = true;

	private boolean firstButton = true;

	private boolean priorButton = true;

	private boolean nextButton = true;

	private boolean lastButton = true;

	/**
	 * Tag IDs for card_click, assigned once in the constructor.
	 */
	private final int menuID;

	private final int addID;

	private final int gridID;

	private final int lastID;

	private final int nextID;

	private final int priorID;

	private final int firstID;

	private final int deleteID;

	private final int modifiedID;

	private final int newID;

	/**
	 * Saves a new record. deforeSave runs first on the caller's thread, then addRow runs on a
	 * worker thread inside a transaction. On success afterAdd runs on that worker thread. On
	 * failure or exception the error message is shown, and an exception also rolls back and
	 * rechecks the connection. The wait dialog tied to view closes last in either case.
	 */
	public void addRowMaster(final View view, final boolean isClear,
			final boolean isRefresh) {
		deforeSave();
		showDialogWait(view,R.string.meg_add_please_wait);
		new Thread() {
			@Override
			public void run() {
				boolean isAddTrue = false;
				try {
					ArbDbGlobal.con().transactionBegin();
					isAddTrue = addRow(isClear, isRefresh);
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception ex) {
					ArbDbGlobal.addError("0205", ex);
					isAddTrue = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally {
					// This runs in finally, so exactly one of afterAdd or the error message
					// follows each attempt.
					if (isAddTrue) {
						afterAdd(isClear, isRefresh);
					} else {
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
					 closeDialogWait(view); 
				}
			} // END RUN
		}.start();
	}

	/**
	 * Same flow as addRowMaster, but it calls modifiedRow and the afterModified hook.
	 */
	public void modifiedRowMaster(final View view, final boolean isClear,
			final boolean isRefresh) {
		deforeSave();
		showDialogWait(view, R.string.meg_modified_please_wait);
		new Thread() {
			@Override
			public void run() {
				boolean isModifiedTrue = false;
				try {
					ArbDbGlobal.con().transactionBegin();
					isModifiedTrue = modifiedRow(isClear, isRefresh); 
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception ex) {
					ArbDbGlobal.addError("0206", ex);
					isModifiedTrue = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally {
					if (isModifiedTrue) {
						afterModified(isClear, isRefresh);
					} else {
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
					closeDialogWait(view); 
				}
			} // END RUN
		}.start();
	}

	/**
	 * Hook that runs on the caller's thread before the wait dialog and worker thread of
	 * addRowMaster or modifiedRowMaster. It is empty here.
	 */
	public void deforeSave() {		
	}

	/**
	 * Runs deleteRow inside a transaction on a worker thread. An exception rolls back, logs, and
	 * rechecks the connection. The wait dialog closes in every case.
	 */
	public void deleteRowMaster() {
		showDialogWait(R.string.meg_delete_please_wait);
		new Thread() {
			@Override
			public void run() {
				try {
					ArbDbGlobal.con().transactionBegin();
					deleteRow();
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception ex) {
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.addError("0207", ex);
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally {
					closeDialogWait();
				}
			} // END RUN
		}.start();
	}

	/**
	 * Base save step for a new record. It returns false when isCheckBeforeAdd rejects the card,
	 * which makes addRowMaster show the saving error. Otherwise it sets isRefreshData and returns
	 * true. Overrides can do the actual insert inside the caller's transaction.
	 */
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		
			boolean result = true;
			if (!isCheckBeforeAdd()) {
				result = false;
			} else {
				isRefreshData = true;
			}
			return result;
			
	}

	/**
	 * Base save step for an existing record. It returns false when isCheckBeforeModified fails;
	 * otherwise it sets isRefreshData and returns true.
	 */
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		
			boolean result = true;
			if (!isCheckBeforeModified()) {
				result = false;
			} else {
				isRefreshData = true;
			}

			return result;
	}

	/**
	 * Chooses insert or update from the current position: the all-zero GUID means the card has
	 * never been saved.
	 */
	public boolean addOrModified(boolean isClear, boolean isRefresh) throws Exception {

		if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return addRow(isClear, isRefresh);
		} else {
			return modifiedRow(isClear, isRefresh);
		}

	}

	/**
	 * A record picked through the superclass search is loaded as a master load, meaning on a
	 * background thread with a wait dialog.
	 */
	@Override
	public void getRecord(int number, String guid) {
		getRecord(number, guid,true);

	}

	/**
	 * Moves the card to the given record. The all-zero GUID means nothing was found, so the
	 * current position is kept. Otherwise the number and GUID are stored, and the number is posted
	 * to the UI thread. The record is then loaded either asynchronously (isMaster) or on this
	 * thread, followed by stateButton.
	 */
	public void getRecord(final int number, final String guid,boolean isMaster) {
		super.getRecord(number, guid);
		try {
			// This branch posts an empty runnable to the UI thread.
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			} else {
				currentNumber = number;
				currentGuid = guid;
				runOnUiThread(new Runnable() {
					public void run() {
						setEditNumber(number, false);
					}
				});
				if (isMaster) {
					getRecordMaster(guid, true);
				} else {
					getRecord(guid);
				}
			}
			// Only the synchronous path refreshes the buttons here; getRecordMaster refreshes them
			// itself once its thread finishes loading.
			if(!isMaster){
				stateButton();
			}
			startChangeCard();
		} catch (Exception e) {
			ArbDbGlobal.addError("0003", e);
		}

	}

	public void getRecordMaster(final String guid,final  boolean isState) {
		getRecordMaster(guid, isState,true);
	}
	
	/**
	 * Loads a record by GUID on a new thread, with an optional wait dialog. isActiveChangeCard is
	 * false during the load and set back to true in finally, so it is restored even when getRecord
	 * throws. When isState is true, buttons are refreshed and startChangeCard runs both after the
	 * load and again after the flag is restored.
	 */
	public void getRecordMaster(final String guid,final  boolean isState,final boolean isMes) {
		if(isMes){
			showDialogWait(R.string.meg_get_please_wait);
		}
		
		new Thread() {
			@Override
			public void run() {
				try {
					isActiveChangeCard = false;
					getRecord(guid);

					if (isState) {
						stateButton();
						startChangeCard();
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0198_" + tableName, e);
				} finally {
					isActiveChangeCard = true;
					if (isState) {
						startChangeCard();
					}
					if(isMes){
						closeDialogWait();
					}
				}
			}
		}.start();
	}

	/**
	 * Proposes the next record number. For example, if getMaxNumber returns 41 for the rows
	 * matching whereField, the result is 42.
	 */
	public int getNewNumber() throws Exception {
		return ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
	}

	/**
	 * Loads the record identified by guid. The stored number is looked up from the GUID, and -1 is
	 * returned when no row matches. Callers run this on worker threads, so the number box and card
	 * image are updated through runOnUiThread.
	 */
	public void getRecord(final String guid) {
		try {
			currentGuid = guid;
			currentNumber = ArbDbGlobal.con().getValueInt(tableName,
					numberField, guidField + " = '" + sqlText(guid) + "'", -1);
			runOnUiThread(new Runnable() {
				public void run() {
					setEditNumber(currentNumber, false);
					if (isImageCard) {
						loadImage(guid);
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0004", e);
		}
	}

	/**
	 * Runs a one-row query on a worker thread behind a wait dialog. It passes isMaster false, so
	 * the record loads and the buttons refresh on that same thread.
	 */
	public void getSqlMaster(final String sql) {
		showDialogWait(R.string.meg_get_please_wait);
		new Thread() {
			@Override
			public void run() {
				try {
					getSql(sql,false);
				} catch (Exception e) {
					ArbDbGlobal.addError("0209", e);
				} finally {
					closeDialogWait();
				}
			}
		}.start();
	}
	
	
	/**
	 * Reads the number and GUID from the first row of sql, then moves the card there. An empty
	 * result keeps -1 and the all-zero GUID. For example, pressing next on the last record then
	 * leaves currentNumber and currentGuid unchanged. The cursor is closed in finally even when a
	 * read fails.
	 */
	public void getSql(String sql,boolean isMaster) {
		try {
			int number = -1;
			String guid = "00000000-0000-0000-0000-000000000000";
			ArbDbCursor c = null;
			try {
				c = ArbDbGlobal.con().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					if (!numberField.equals("")) {
						number = c.getInt(numberField);
					}
					if (!guidField.equals("")) {
						guid = c.getGuid(guidField);
						// A row whose GUID reads as empty is treated as no record.
						if (guid.equals("")) {
							guid = "00000000-0000-0000-0000-000000000000";
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			getRecord(number, guid,isMaster);
		} catch (Exception e) {
			ArbDbGlobal.addError("0010", e);
		}

	}
	
	/**
	 * Escapes a value for a single-quoted SQL literal by doubling each quote, so O'Neil becomes
	 * O''Neil. String.valueOf turns null into the text "null".
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Appends the card's extra filter whereField. It is added with " and " when the query already
	 * contains WHERE after its first character, otherwise with " where ". For example, "select x
	 * from T" with "Kind = 1" becomes "select x from T where Kind = 1".
	 */
	private String addWhereSql(String sql)
	{
		if(!whereField.equals("")){
			if (sql.toUpperCase().indexOf("WHERE")>0){ 
				sql = sql + " and " + whereField;
			}else{
			sql = sql + " where " + whereField;
			}
		}
		return sql;
	}

	/**
	 * True when another row has the same number but a GUID that sorts lower as text. prior and
	 * stateButton then step within that number by GUID before moving to a lower number.
	 */
	private boolean checkPriorGUID() {
		boolean result = false;
		try {
			String sql = " select count(*) as Num from " + tableName + " ";
			sql = sql + " Where (" + numberField + " = "
					+ Integer.toString(currentNumber) + " and " + guidField
					+ " < '" + sqlText(currentGuid) + "') ";
			sql = addWhereSql(sql);
			if (ArbDbGlobal.con().getIntSQL(sql, "Num", 0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0006", e);
		}
		return result;
	}

	/**
	 * Mirror of checkPriorGUID: it counts rows with the same number and a GUID that sorts higher.
	 */
	private boolean checkNextGUID() {
		boolean result = false;
		try {
			String sql = " select count(*) as Num from " + tableName + " ";
			sql = sql + " Where (" + numberField + " = "
					+ Integer.toString(currentNumber) + " and " + guidField
					+ " > '" + sqlText(currentGuid) + "') ";
			sql= addWhereSql(sql);
			if (ArbDbGlobal.con().getIntSQL(sql, "Num", 0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0007", e);
		}
		return result;
	}

	/**
	 * Loads the lowest-numbered record that passes whereField. MSSQL gets "top 1" after Select,
	 * and other engines get "limit 1" at the end. For example: Select top 1 Num, GUID from T order
	 * by Num.
	 */
	public void first() {
		try {
			String sql = "Select ";
			if(ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL){
				sql = sql + " top 1 ";
			}
			sql = sql + " " + numberField;
			if (!guidField.equals("")) {
				sql = sql + ", " + guidField;
			}
			sql = sql + " from " + tableName;
			sql = addWhereSql(sql);
			sql = sql + " order by " + numberField;
			// With isCheckGUID, ties on the number are broken by GUID so the same row is picked
			// each time.
			if (isCheckGUID) {
				sql = sql + " , " + guidField;
			}
			if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " limit 1 ";
			}
			getSqlMaster(sql);
		} catch (Exception e) {
			ArbDbGlobal.addError("0008", e);
		}
	}

	/**
	 * Resets the card to a blank new record. Going through getRecord with the all-zero GUID keeps
	 * the position and loads nothing. It returns false only if an exception was logged.
	 */
	public boolean newRow() {
		boolean result = false;
		try {
			currentNumber = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			clearRow();
			getRecord(currentNumber, currentGuid);
			startChangeCard();

			result = true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0009", e);
		}
		return result;
	}

	/**
	 * Deletes the current row, matching on the column named GUID. It is called inside
	 * deleteRowMaster's transaction on a worker thread, and the clearing of the card is posted to
	 * the UI thread.
	 */
	public void deleteRow() throws Exception {
			String sql = "delete from " + tableName + " where GUID = '"
					+ sqlText(currentGuid) + "'";
			ArbDbGlobal.con().execute(sql);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						clearRow();
						startChangeCard();
					} catch (Exception e) {
						ArbDbGlobal.addError("0009", e);
					}
				}
			});
	}

	/**
	 * Like first, but sorts in descending order to take the highest number.
	 */
	public void last() {
		try {
			String sql = "Select ";
			if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " top 1 ";
			}
			sql = sql + " " + numberField;
			if (!guidField.equals("")) {
				sql = sql + ", " + guidField;
			}
			sql = sql + " from " + tableName;
			sql = addWhereSql(sql);
			sql = sql + " order by " + numberField + " DESC";
			if (isCheckGUID) {
				sql = sql + " , " + guidField + " DESC";
			}
			if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " limit 1 ";
			}
			getSqlMaster(sql);
		} catch (Exception e) {
			ArbDbGlobal.addError("0011", e);
		}
	}

	/**
	 * Steps back one record. An unsaved card (-1) jumps to first instead. For example, from number
	 * 5 the query is "number < 5 order by number DESC", which loads the nearest lower number, such
	 * as 4.
	 */
	public void prior() {
		if (currentNumber == -1) {
			first();
		} else {
			try {
				String sql = "Select ";
				if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					sql = sql + " top 1 ";
				}
				sql = sql + " " + numberField;
				if (!guidField.equals("")) {
					sql = sql + ", " + guidField;
				}
				sql = sql + " from " + tableName;
				boolean isEnable = false;
				// With GUID ordering on, a row sharing the current number and having a lower GUID
				// is visited before any lower number.
				if (isCheckGUID) {
					isEnable = checkPriorGUID();
				}
				if (isEnable) {
					sql = sql + " Where (" + numberField + " = "
							+ Integer.toString(currentNumber) + " and "
							+ guidField + " < '" + sqlText(currentGuid) + "') ";
				} else {
					sql = sql + " Where " + numberField + " < "
							+ Integer.toString(currentNumber);
				}
				sql = addWhereSql(sql);
				sql = sql + " order by " + numberField + " DESC";
				if (isEnable) {
					sql = sql + " , " + guidField + " DESC";
				}
				if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
					sql = sql + " limit 1 ";
				}
				getSqlMaster(sql);
			} catch (Exception e) {
				ArbDbGlobal.addError("0012", e);
			}
		}
	}

	/**
	 * Steps forward one record. From an unsaved card the condition "number > -1" finds the lowest
	 * existing number.
	 */
	public void next() {
		try {
			String sql = "Select ";
			if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " top 1 ";
			}
			sql = sql + " " + numberField;
			if (!guidField.equals("")) {
				sql = sql + ", " + guidField;
			}
			sql = sql + " from " + tableName;
			boolean isEnable = false;
			if (isCheckGUID) {
				isEnable = checkNextGUID();
			}
			if (isEnable) {
				sql = sql + " Where (" + numberField + " = "
						+ Integer.toString(currentNumber) + " and " + guidField
						+ " > '" + sqlText(currentGuid) + "') ";
			} else {
				sql = sql + " Where " + numberField + " > "
						+ Integer.toString(currentNumber);
			}
			sql = addWhereSql(sql);
			sql = sql + " order by " + numberField;
			if (isEnable) {
				sql = sql + " , " + guidField;
			}
			if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " limit 1 ";
			}
			getSqlMaster(sql);
		} catch (Exception e) {
			ArbDbGlobal.addError("0013", e);
		}
	}

	/**
	 * Works out which buttons apply at the current position from database counts; this can run on
	 * a worker thread. The views are then updated in a runnable posted to the UI thread. The
	 * method does nothing when the card has no navigation views.
	 */
	public void stateButton() {
		if (imageFirst != null) {
			try {
				addButton = true;
				modifiedButton = true;
				deleteButton = true;
				firstButton = true;
				priorButton = true;
				nextButton = true;
				lastButton = true;

				// On an unsaved card, navigation stays enabled only if the table has at least one
				// row passing whereField.
				if (currentNumber == -1) {
					if (ArbDbGlobal.con().getCount(tableName, whereField) == 0) {
						firstButton = false;
						priorButton = false;
						nextButton = false;
						lastButton = false;
					}
				} else {
					String where = "";
					boolean isEnable = false;
					if (isCheckGUID) {
						isEnable = checkPriorGUID();
					}
					// first and prior share one count of earlier rows; next and last below share
					// one count of later rows.
					if (isEnable) {
						where = " (" + numberField + " = "
								+ Integer.toString(currentNumber) + " and "
								+ guidField + " < '" + sqlText(currentGuid) + "') ";
					} else {
						where = " " + numberField + " < "
								+ Integer.toString(currentNumber);
					}
					if(!whereField.equals("")){
						where = where + " and " + whereField;
					}
					firstButton = (ArbDbGlobal.con().getCount(tableName, where) != 0);
					priorButton = firstButton;

					isEnable = false;
					if (isCheckGUID) {
						isEnable = checkNextGUID();
					}
					if (isEnable) {
						where = " (" + numberField + " = "
								+ Integer.toString(currentNumber) + " and "
								+ guidField + " > '" + sqlText(currentGuid) + "') ";
					} else {
						where = " " + numberField + " > "
								+ Integer.toString(currentNumber);
					}
					if(!whereField.equals("")){
						where = where + " and " + whereField;
					}
					lastButton = (ArbDbGlobal.con().getCount(tableName, where) != 0);
					nextButton = lastButton;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Add is enabled only on an unsaved card. Modify and delete are
							// enabled only on a saved one, and also need isModifiedHold or
							// isDeleteHold.
							addButton = (currentNumber < 0);
							modifiedButton = !addButton;
							deleteButton = !addButton;
							imageFirst.setEnabled(firstButton);
							imagePrior.setEnabled(priorButton);
							imageLast.setEnabled(lastButton);
							imageNext.setEnabled(nextButton);

							imageAdd.setEnabled(addButton);
							imageModified.setEnabled(modifiedButton
									&& isModifiedHold);
							imageDelete.setEnabled(deleteButton
									&& isDeleteHold);
							// The grid search button is enabled whenever any record can be reached
							// from here.
							imageGrid.setEnabled(firstButton || priorButton
									|| lastButton || nextButton);
						} catch (Exception e) {
							ArbDbGlobal.addError("0014", e);
						}
					}
				});
			} catch (Exception e) {
				ArbDbGlobal.addError("0014", e);
			}

			// Portrait optimization: hide navigation controls on phones in portrait
			if (!ArbGlobal.isTab(this)
					&& getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT
					&& ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) {
				// On phones in portrait, outside Account mode, the navigation and number layouts
				// are hidden. This happens every time stateButton runs.
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.layoutLast).setVisibility(
									View.GONE);
							findViewById(R.id.layoutNext).setVisibility(
									View.GONE);
							findViewById(R.id.layoutNumber).setVisibility(
									View.GONE);
							findViewById(R.id.layoutPrior).setVisibility(
									View.GONE);
							findViewById(R.id.layoutFirst).setVisibility(
									View.GONE);
						}

					});
				} catch (Exception e) {
					ArbDbGlobal.addError("0149", e);
				}
			}
		}
		

	}

	/**
	 * Handles the result of the picture chooser that image_click opens with request code 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				try {
					// A newly picked picture cancels any pending delete, so saveImage writes the
					// bitmap instead of removing the file.
					isDeleteImage = false;
					bmpCard = ArbDbGlobal.setImageSD(this, data);
					if (bmpCard != null) {
						imageCard.setImageBitmap(bmpCard);
						findViewById(R.id.linearDeleteImage).setVisibility(
								View.VISIBLE);
						setChangeCard(true);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0018", e);
				}
			}
		}
	}

	/**
	 * Shows the stored picture for guid. The default card drawable, with the delete control
	 * hidden, is shown for the all-zero GUID or when loading fails. It also drops any picked
	 * bitmap and pending delete, so a later saveImage does nothing unless the user acts again.
	 */
	public void loadImage(String guid) {
		try {
			if (imageCard == null) {
				bmpCard = null;
			} else {
				if ("00000000-0000-0000-0000-000000000000".equals(guid) || (!ArbImage.loadImage(this, imageCard,
						ArbDbConst.defPath, guid, true))) {
					imageCard.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage).setVisibility(
							View.GONE);
				}else {
					findViewById(R.id.linearDeleteImage).setVisibility(
							View.VISIBLE);
				}

				bmpCard = null;
				isDeleteImage = false;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0018", e);
		}
	}
	/**
	 * Removes the stored image file for guid. The card is marked changed only when a file actually
	 * existed.
	 */
	private void deleteImage(String guid) {
		try {
			String tempFilePath = Environment.getExternalStorageDirectory()
					+ ArbDbConst.defPath + "images//" + guid;
			File tempFile = new File(tempFilePath);
			if (tempFile.exists()) {
				setChangeCard(true);
				tempFile.delete();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0035", e);
		}
	}

	/**
	 * Applies the pending image change for guid on the UI thread. A pending delete removes the
	 * file. Otherwise a picked bitmap is saved full size under logo and, when auto-size is on,
	 * resized before being saved under images. The resize is 800x400 for a table named Gallery
	 * (any case) and 400x400 for other tables. If nothing is pending, nothing happens.
	 */
	public void saveImage(final String guid) {
		try {
            runOnUiThread(new Runnable() {
				public void run() {
					if (isDeleteImage) {
						deleteImage(guid);
					} else {
						if (bmpCard != null) {
							try {
								ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath
										+ "logo//" + guid, "");
							
							if(ArbDbSetting.isAutoSizeImage){
							if (tableName.toLowerCase().equals("Gallery"
									.toLowerCase())) {
								bmpCard = ArbImage.getResizedBitmap(bmpCard, 800,400);
							} else {
								bmpCard = ArbImage.getResizedBitmap(bmpCard, 400,400);
							}
							}
							ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath
									+ "images//" + guid, "");
							} catch (Exception e) {
								ArbDbGlobal.addError("0019", e);
							}
						}
					}
				}

			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0019", e);
		}
	}

	private class image_click implements View.OnClickListener {

		public void onClick(View v) {
			try {
				// Image actions are allowed only when adding or modifying is permitted.
				if (isAdd || isModified) {
					int id = (Integer) v.getTag();
					if (id == addImageID) {
						Bitmap bmp = null;
						try {
							// A saved card whose image is not marked for deletion opens its
							// existing picture in ArbDialogImage. Otherwise the system chooser is
							// opened to pick a new picture.
							if (!("00000000-0000-0000-0000-000000000000".equals(currentGuid)) && !isDeleteImage) {
								bmp = ArbImage.loadImage(
										ArbDbCardActivity.this,
										ArbDbConst.defPath, currentGuid, true);
							}
							if (bmp != null) {
								
								ArbDialogImage dialogImage = new ArbDialogImage();
								
								dialogImage.Execute(ArbDbCardActivity.this, bmp);
							} else {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(Intent.createChooser(
										intent, "Select Picture"), 1);
							}
						} catch (Exception e) {
							ArbDbGlobal.addError("0028",e);
						}
					} else if (id == deleteImageID) {
						// Order matters: loadImage clears isDeleteImage, so the flag has to be set
						// after it.
						loadImage("00000000-0000-0000-0000-000000000000");
						isDeleteImage = true;
					}
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("0120",e);
			}
		}

	} // END CLASS

	/**
	 * Opens a colour picker preset to colorCard. A chosen colour marks the card changed and
	 * applies it through setColor.
	 */
	private class color_clicker implements View.OnClickListener {

		public void onClick(View v) {
			try {
				if (isAdd || isModified) {

					ArbColorPickerDialog cpd = new ArbColorPickerDialog(
							ArbDbCardActivity.this, colorCard,
							new ArbColorPickerDialog.OnColorSelectedListener() {
								public void colorSelected(Integer color) {
									setChangeCard(true);
									setColor(color);
								}
							});
					cpd.setTitle(ArbDbGlobal.getLang(R.string.pick_color));
					cpd.show();
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("0037", e);
			}
		}
	} // END CLASS

	/**
	 * Paints the button with the colour converted by getColorHex. colorCard stores the getColorDB
	 * form of the colour rather than the raw int.
	 */
	public void setColor(int color) {
		try {
			buttontColor.setBackgroundColor(ArbDbGlobal.getColorHex(color));
			colorCard = ArbDbGlobal.getColorDB(color);
		} catch (Exception e) {
			ArbDbGlobal.addError("0037", e);
		}
	}

	public boolean isCheckBeforeAdd() {
		return isCheckBeforeAddModified();
	}

	public boolean isCheckBeforeModified() {
		return isCheckBeforeAddModified();
	}

	/**
	 * Shared validation hook for both add and modify. Returning true lets every save pass; a
	 * subclass can override it to reject a card.
	 */
	public boolean isCheckBeforeAddModified() {
		return true;
	}

	/** The add image id. */
	private final int addImageID;

	/** The delete image id. */
	private final int deleteImageID;

	/** The is delete image. */
	private boolean isDeleteImage = false;

	/**
	 * isNewSave is passed as isClear.
	 */
	public void clickSave(View v) {
		addOrModifiedTransaction(isNewSave, true, v);
	}

	public void addOrModifiedTransaction(boolean isClear, boolean isRefresh,
			View view) {
		addOrModifiedTransaction(isClear, isRefresh, view, false);
	}

	/**
	 * Saves the card as an insert or an update inside one transaction on a worker thread. The wait
	 * dialog is closed first. Then, on success, the activity either quits (isCloseApp) or runs the
	 * after-save hooks; on failure the saving error is shown.
	 */
	public void addOrModifiedTransaction(final boolean isClear,
			final boolean isRefresh, final View view, final boolean isCloseApp) {
		showDialogWait(view, R.string.save_please_wait);
		new Thread() {
			@Override
			public void run() {
				// Captured before addOrModified runs, so afterAddOrModified chooses afterAdd or
				// afterModified from the state the save started in, even if the save changes
				// currentGuid.
				final boolean isNewTrue = currentGuid.equals("00000000-0000-0000-0000-000000000000");
				boolean isSaveTrue = false;
				try {
					// The connection is checked before the transaction begins, and checked again
					// after a rollback.
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
					ArbDbGlobal.con().transactionBegin();
					isSaveTrue = addOrModified(isClear, isRefresh);
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception e) {
					ArbDbGlobal.addError("0210", e);
					isSaveTrue = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally {
					closeDialogWait(view);
					if (isSaveTrue) {
						if (isCloseApp) {
							quit();
						} else {
							afterAddOrModified(isClear, isRefresh, isNewTrue);
						}
					} else {
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs afterAdd or afterModified on a further worker thread, separate from the save thread.
	 */
	public void afterAddOrModified(final boolean isClear,
			final boolean isRefresh, final boolean isNew) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (isNew) {
						afterAdd(isClear, isRefresh);
					} else {
						afterModified(isClear, isRefresh);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0210", e);
				}
			}
		}.start();
	}

	/**
	 * Hook after a successful insert. It is called off the UI thread, so view changes need
	 * runOnUiThread.
	 */
	public void afterAdd(boolean isClear, boolean isRefresh) {

	}

	public void afterModified(boolean isClear, boolean isRefresh) {

	}

	/**
	 * Handles closing the activity. While a wait dialog is shown and isShowProcesses is set, the
	 * dialog is dismissed and the activity stays open. An unchanged card quits at once.
	 */
	@Override
	public void finish() {
		try {
			if ((ArbDbSetting.isShowProcesses) && (dialogWait != null)
					&& (dialogWait.isShowing())) {
				dialogWait.dismiss();
				return;
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0150", ex);
		}

		try {
			if (!getChangeCard()) {
				quit();
			} else {
				// A changed card that the user may not save, because it is new with add off or
				// existing with modify off, quits without a prompt.
				if (currentGuid
						.equals("00000000-0000-0000-0000-000000000000")) {
					if (!isAdd) {
						quit();
						return;
					}
				} else {
					if (!isModified) {
						quit();
						return;
					}
				}

				// Asks whether to save changes. The dialog cannot be dismissed by touching outside
				// it. OK saves with isCloseApp true, so the activity quits only after the save
				// succeeds. Cancel keeps the activity open, and No quits without saving.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
				ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
				builder.setCancelable(false);
				builder.setPositiveButton(
				ArbDbGlobal.getLang(R.string.acc_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								addOrModifiedTransaction(false, false, null,
										true);
							}
						});
				builder.setNeutralButton(
				ArbDbGlobal.getLang(R.string.acc_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						});
				builder.setNegativeButton(
				ArbDbGlobal.getLang(R.string.acc_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								quit();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0162", ex);
		}
	}

}
