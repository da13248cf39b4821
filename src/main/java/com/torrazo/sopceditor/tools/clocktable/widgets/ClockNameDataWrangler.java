/*
 * Shows and accepts the clock domain name in a system table cell. Reads come from EditorUtils only
 * for clock start points, and any other row shows an empty cell. Writes are first made into a
 * legal module name and then applied as a SetClockNameEdit that the editor tool runs as an
 * undoable edit.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetClockNameEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class ClockNameDataWrangler implements IDataWrangler {

	private IEditorTool<EnsembleModel> tool;
	
	public ClockNameDataWrangler(IEditorTool<EnsembleModel> tool) {
		this.tool = tool;
	}
	
	public Object getValue(SystemTableModel model, SystemTableEntry entry) {
		IConnectionPoint cp = entry.getConnectionPoint();
		if (cp == null) {
			return null;
		}
		if (!"clock".equals(cp.getType())) {
			return null;
		}
		if (!cp.isStart()) {
			return null;
		}
		Object value = EditorUtils.getClockDomainName(model.getEnsemble(), cp);
		return value;
	}

	/**
	 * Whether a cell can be edited follows EditorUtils.isClockOutput, not the clock start-point
	 * checks that getValue and setValue use.
	 */
	public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
		IConnectionPoint cp = entry.getConnectionPoint();
		return EditorUtils.isClockOutput(cp);
	}

	public void setValue(SystemTableModel model, int row, int column,
			SystemTableEntry entry, Object value) {
		if (entry == null) {
			return;
		}
		IConnectionPoint cp = entry.getConnectionPoint();
		if (!"clock".equals(cp.getType())) {
			return;
		}
		if (!cp.isStart()) {
			return;
		}
		String newName = value.toString();
		if (newName.length() == 0) {
			// Refuse empty names.
			return;
		}
		// getLegalModuleName rewrites the typed text before the edit is built, so the stored name
		// can differ from what the user entered.
		newName = EditorUtils.getLegalModuleName(newName);
		SetClockNameEdit edit = new SetClockNameEdit(model.getEnsemble(), cp, newName);
		tool.executeUndoableEdit(edit);
	}

}
