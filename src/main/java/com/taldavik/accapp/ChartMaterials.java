/*
 * Builds a tree of material groups with each group's materials listed under it, and opens the
 * group or material card when a row is tapped. fullData loads all groups and sizes treeNode for
 * every group plus every material. getTreeGroup then walks the groups depth first from the
 * all-zero parent and calls fullMaterials for each group. Both methods append at the shared
 * indexTree counter, which fullData resets first.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartMaterials extends ArbDbTreeActivity {
	private Groups[] groups;
	private int indexTree = -1;

	@Override
	public void fullData() {
		indexTree = -1;
		((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_materials));

		ArbDbCursor cur = null;
		String query = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Groups "
				+ " order by Code ";
		try {
			cur = Global.conSync().rawQuery(query);
			groups = new Groups[cur.getCountRow()];
			// Room for all groups and all materials; only groups reached from the root, and their
			// materials, are filled.
			treeNode = new ArbDbTreeAdapter.TTreeNode[cur.getCountRow() + Global.conSync().getCount("Materials", "")];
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
		// Starting at level -1 puts root groups at level 0. Materials with the zero group GUID are
		// added last, also at level 0.
		getTreeGroup("00000000-0000-0000-0000-000000000000", -1);
		fullMaterials("00000000-0000-0000-0000-000000000000", -1);
	}

	/**
	 * Appends one group's materials at levelParent + 1 in code order, using one query per call.
	 * Unlike group nodes, each material node's id is set to its position in treeNode.
	 */
	public void fullMaterials(String groupGUID, int levelParent) {
		ArbDbCursor cur = null;
		String query = " select GUID, Code, " + Global.getFieldName() + " as Name from Materials "
				+ " where GroupGUID = '" + groupGUID + "' " + " order by Code ";
		try {
			cur = Global.conSync().rawQuery(query);
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					indexTree++;
					treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
					treeNode[indexTree].id = indexTree;
					treeNode[indexTree].guid = cur.getGuid("GUID");
					treeNode[indexTree].code = cur.getStr("Code");
					treeNode[indexTree].name = cur.getStr("Name");
					treeNode[indexTree].level = levelParent + 1;
					treeNode[indexTree].isParent = false;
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
	}

	@Override
	public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
		Intent mInt;
		// Group nodes are the ones marked as parents; material nodes never are.
		if (node.isParent) {
			mInt = new Intent(this, CardGroups.class);
		} else {
			mInt = new Intent(this, CardMaterials.class);
		}
		mInt.putExtra("GUID", node.guid);
		startActivity(mInt);
	}

	/**
	 * Under each group, its subgroups come first, then its own materials. Example: group G with
	 * subgroup S holding m1, and G holding m2, gives G 0, S 1, m1 2, m2 1.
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
					// the recursive call moves indexTree, so keep this group's position
					int hold = indexTree;
					getTreeGroup(treeNode[hold].guid, treeNode[hold].level);
					fullMaterials(treeNode[hold].guid, treeNode[hold].level);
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
