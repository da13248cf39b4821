/*
 * Drives the pipelining column for clocks. A cell holds the Boolean from
 * EditorUtils.isClockPipelined for master entries whose connection point is a clock, and null for
 * every other entry. Every cell reports itself editable, and each change becomes a
 * SetClockPipeliningEdit that the editor tool runs.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetClockPipeliningEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class ClockPipeliningDataWrangler implements IDataWrangler {

	private IEditorTool tool;

	public ClockPipeliningDataWrangler(IEditorTool tool) {
		this.tool = tool;
	}

	public Object getValue(SystemTableModel model, SystemTableEntry entry) {
		if (entry == null) {
			return null;
		}
		if (!entry.isMaster()) {
			return null;
		}
		IConnectionPoint cp = entry.getConnectionPoint();
		if (!cp.getType().equals("clock")) {
			return null;
		}
		return EditorUtils.isClockPipelined(model.getEnsemble(), entry.getConnectionPoint());
	}

	public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
		return true;
	}

	public void setValue(SystemTableModel model, int row, int column,
			SystemTableEntry entry, Object value) {
		// The value is unboxed as a Boolean, so the table must pass the cell's checkbox state.
		SetClockPipeliningEdit edit = new SetClockPipeliningEdit(model.getEnsemble(), entry.getConnectionPoint(), ((Boolean) value).booleanValue());
		tool.executeUndoableEdit(edit);
	}

}
