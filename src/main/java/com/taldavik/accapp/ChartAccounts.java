/*
 * Shows the visible accounts as a tree ordered by code and opens an account card when a row is
 * tapped. fullData reads the rows into accounts. getTreeAcccount then walks them depth first from
 * the all-zero parent GUID into accTree. A last pass copies accTree into the base class's treeNode
 * array. indexAccTree is shared by these steps and is reset at the start of each build.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartAccounts extends ArbDbTreeActivity {
	private Accounts[] accounts;
	private AccTree[] accTree;
	/**
	 * Index of the last filled accTree slot; -1 means no node was placed.
	 */
	private int indexAccTree = -1;

	@Override
	public void fullData() {
		indexAccTree = -1;
		((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_accounts));

		ArbDbCursor cur = null;
		String query = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Accounts "
				+ " where IsView = 1 " + " order by Code ";
		try {
			try {
				cur = Global.conSync().rawQuery(query);
				accounts = new Accounts[cur.getCountRow()];
				accTree = new AccTree[cur.getCountRow()];
				int i = -1;
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					i++;
					accounts[i] = new Accounts();
					accounts[i].guid = cur.getGuid("GUID");
					accounts[i].code = cur.getStr("Code");
					accounts[i].name = cur.getStr("Name");
					accounts[i].parentGUID = cur.getGuid("ParentGUID");
					cur.moveToNext();
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception ex) {
			Global.addError("486", ex);
		}
		// Roots get level 1 here and are shown at level 0 after the minus one below. Accounts
		// whose parent chain never reaches this GUID are not added, so treeNode can be shorter
		// than accounts.
		getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);
		try {
			if (indexAccTree != -1) {
				treeNode = new ArbDbTreeAdapter.TTreeNode[indexAccTree + 1];
				int x = -1;
				// accTree is already in depth-first order. Each root is copied, followed by every
				// entry after it up to the next root. Example: accTree A(1), B(2), C(1) gives
				// treeNode A level 0, B level 1, C level 0, with id holding the accTree index.
				for (int i = 0; i < treeNode.length; i++) {
					if (accTree[i].levelParent == 1) {
						x++;
						treeNode[x] = new ArbDbTreeAdapter.TTreeNode();
						treeNode[x].id = i;
						treeNode[x].guid = accTree[i].guid;
						treeNode[x].level = accTree[i].levelParent - 1;
						treeNode[x].code = accTree[i].code;
						treeNode[x].name = accTree[i].name;
						treeNode[x].isParent = accTree[i].isParent;
						boolean du = true;
						for (int j = i + 1; j < treeNode.length; j++) {
							if (du) {
								if (accTree[j].levelParent == 1) {
									du = false;
								} else {
									x++;
									treeNode[x] = new ArbDbTreeAdapter.TTreeNode();
									treeNode[x].id = j;
									treeNode[x].guid = accTree[j].guid;
									treeNode[x].level = accTree[j].levelParent - 1;
									treeNode[x].code = accTree[j].code;
									treeNode[x].name = accTree[j].name;
									treeNode[x].isParent = accTree[j].isParent;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Global.addError("484", ex);
		}
	}

	/**
	 * Adds every account whose parent is parentGUID and recurses into each one before moving to
	 * the next sibling, rescanning the whole array on each call. Returns true if at least one
	 * child was added, which the caller uses to mark the node as a parent.
	 */
	private boolean getTreeAcccount(final String parentGUID, final int levelParent) {
		boolean res = false;
		try {
			for (int i = 0; i < accounts.length; i++) {
				if (accounts[i].parentGUID.equals(parentGUID)) {
					indexAccTree++;
					accTree[indexAccTree] = new AccTree();
					accTree[indexAccTree].guid = accounts[i].guid;
					accTree[indexAccTree].code = accounts[i].code;
					accTree[indexAccTree].name = accounts[i].name;
					accTree[indexAccTree].levelParent = levelParent + 1;
					// the recursive call moves indexAccTree, so keep this node's position
					int hold = indexAccTree;
					if (getTreeAcccount(accTree[hold].guid, accTree[hold].levelParent)) {
						accTree[hold].isParent = true;
					}
					res = true;
				}
			}
		} catch (final Exception ex) {
			Global.addError("552", ex);
			res = false;
		}
		return res;
	}

	@Override
	public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
		// Opens the account card for the tapped node's GUID.
		Intent mInt = new Intent(this, CardAccounts.class);
		mInt.putExtra("GUID", node.guid);
		startActivity(mInt);
	}

	private class Accounts {
		String guid, code, name, parentGUID;
	}

	private class AccTree {
		String guid = "00000000-0000-0000-0000-000000000000", code = "", name = "";
		boolean isParent = false;
		int levelParent = 0;
	}
}
