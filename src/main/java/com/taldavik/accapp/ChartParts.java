/*
 * Shows the Parts table as a tree ordered by code and opens the part card for a tapped row.
 * fullData loads every row into groups and sizes treeNode to the row count. getTreeGroup then
 * fills it depth first from the all-zero parent GUID, appending at the shared indexTree counter,
 * which fullData resets first.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartParts extends ArbDbTreeActivity {
	private Groups[] groups;
	private int indexTree = -1;

	@Override
	public void fullData() {
		indexTree = -1;
		((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_parts));

		ArbDbCursor cur = null;
		String query = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Parts "
				+ " order by Code ";
		try {
			cur = Global.conSync().rawQuery(query);
			groups = new Groups[cur.getCountRow()];
			treeNode = new ArbDbTreeAdapter.TTreeNode[cur.getCountRow()];
			try {
				int i = -1;
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					i++;
					groups[i] = new Groups();
					groups[i].guid = cur.getGuid("GUID");
					groups[i].code = cur.getStr("Code");
					groups[i].name = cur.getStr("Name");
					groups[i].parentGUID = cur.getGuid("ParentGUID");
					cur.moveToNext();
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception ex) {
			Global.addError("550", ex);
		}
		// Starting at level -1 gives root rows level 0.
		getTreeGroup("00000000-0000-0000-0000-000000000000", -1);
	}

	@Override
	public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
		Intent mInt = new Intent(this, CardParts.class);
		mInt.putExtra("GUID", node.guid);
		startActivity(mInt);
	}

	/**
	 * Every node is marked as a parent, even a leaf. The recursive call reads treeNode[indexTree]
	 * before it moves indexTree, so the child lookup uses this node's GUID and level.
	 */
	private boolean getTreeGroup(final String parentGUID, final int levelParent) {
		boolean res = false;
		try {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i].parentGUID.equals(parentGUID)) {
					indexTree++;
					treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
					treeNode[indexTree].guid = groups[i].guid;
					treeNode[indexTree].code = groups[i].code;
					treeNode[indexTree].name = groups[i].name;
					treeNode[indexTree].level = levelParent + 1;
					treeNode[indexTree].isParent = true;
					getTreeGroup(treeNode[indexTree].guid, treeNode[indexTree].level);
					res = true;
				}
			}
		} catch (final Exception ex) {
			Global.addError("553", ex);
			res = false;
		}
		return res;
	}

	private class Groups {
		String guid, code, name, parentGUID;
	}
}
