/*
 * Keeps the signed-in user's permission flags in static state and answers view, add, modify and
 * delete checks by key name. reload sets isAdmin and, for a non-admin user, caches that user's
 * UserOptions rows. isField answers from that cache first and falls back to a direct database
 * lookup for keys the cache lacks. Admins pass every check.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class User {
	/**
	 * Starts true, so every check passes until reload is called with false.
	 */
	public static boolean isAdmin = true;
	private static UserOptions[] userOptions;

	public static void reloadMemoryUser(final String UserGUID) {
		try {
	        String sql = " select KeyName, IsView, IsAdd, IsModified, IsDelete from UserOptions ";
	        sql = sql + " where ParentGUID = '" + quoteStr(UserGUID) + "' ";
	        	
	        ArbDbCursor c = null;
	        try {
	        	c = Global.con().rawQuery(sql);

	        	int rowCount = c.getCountRow();
	        	// The array is sized from the cursor's row count before reading, and the loop
	        	// fills it in cursor order.
	        	userOptions = new UserOptions[rowCount];
		            
				int action_items = -1;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					action_items = action_items + 1;
					userOptions[action_items] = new UserOptions();
					userOptions[action_items].keyName = c.getStr("KeyName");
					userOptions[action_items].isView = c.getBool("IsView");
					userOptions[action_items].isAdd = c.getBool("IsAdd");
					userOptions[action_items].isModified = c.getBool("IsModified");
					userOptions[action_items].isDelete = c.getBool("IsDelete");
			            
				    c.moveToNext();
				}
	        } finally {
	            if(c != null) c.close();
	        }
		} catch (Exception e) {
			Global.addError("558", e);
		}
	}

	public static class UserOptions {
		private String keyName = "";
		private boolean isView = true;
		private boolean isAdd = true;
		private boolean isModified = true;
		private boolean isDelete = true;
	}

	public static boolean isField(final String Field, final String keyName) {
		if (isAdmin) return true;

		boolean isValid = true;
		try {
			if (userOptions != null) {
				// The first entry with a matching key decides. A Field value other than the four
				// names falls through to the database lookup.
				for (int i = 0; i < userOptions.length; i++) {
					if (userOptions[i].keyName.equals(keyName)) {
						if (Field.equals("IsView")) {
							return userOptions[i].isView;
						} else if (Field.equals("IsAdd")) {
							return userOptions[i].isAdd;
						} else if (Field.equals("IsModified")) {
							return userOptions[i].isModified;
						} else if (Field.equals("IsDelete")) {
							return userOptions[i].isDelete;
						}
					}
				}
			}

			String where = " ParentGUID = '" + quoteStr(Global.userGUID) + "' and KeyName = '" + quoteStr(keyName) + "'";
	        // The lookup uses Global.userGUID rather than the GUID passed to reload. Any result
	        // other than 1 denies.
	        if (Global.con().getValueInt("UserOptions", Field, where, 1) != 1) isValid = false;
		} catch (Exception e) {
			Global.addError("559", e);
			// Any error during the check denies the permission.
			isValid = false;
		}

        return isValid;
	}

	private static String quoteStr(final String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static boolean isView(final String keyName) {
		return isField("IsView", keyName);
	}

	public static boolean isAdd(final String keyName) {
		return isField("IsAdd", keyName);
	}
	
	public static boolean isModified(final String keyName) {
		return isField("IsModified", keyName);
	}

	public static boolean isDelete(final String keyName) {
		return isField("IsDelete", keyName);
	}

	public static void reload(final boolean admin, final String UserGUID) {
		isAdmin = admin;
		if (isAdmin) {
			Global.addMes("isAdmin: true");
		} else {
			Global.addMes("isAdmin: false");
			reloadMemoryUser(UserGUID);
		}
	}
}
