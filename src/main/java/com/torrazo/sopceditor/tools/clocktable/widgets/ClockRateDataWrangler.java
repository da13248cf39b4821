/*
 * Shows and edits clock rates in MHz, while the model holds them as whole hertz. getValue converts
 * the stored rate, or shows the undefined-rate text when the rate is negative. setValue reads the
 * typed MHz figure, converts it back to hertz and applies it as an undoable edit, and it does so
 * only for external clock sources.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetClockRateEdit;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.text.NumberFormat;

public class ClockRateDataWrangler implements IDataWrangler {

	private IEditorTool tool;

	public ClockRateDataWrangler(IEditorTool tool) {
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
		long rate = EditorUtils.getClockRate(cp);
		if (rate < 0) {
			return EditorResource.UNDEFINED_CLOCK_RATE.toString();
		}
		// For example, 50000000 Hz becomes 50.0 and 133333333 Hz becomes 133.333333.
		double mhz = (double) rate / 1000000.0;
		// Format as a string in MHz.
		return getNumberFormat().format(mhz);
	}

	/**
	 * The formatter is built on first use and then reused for every cell this wrangler formats.
	 */
	private NumberFormat format;
	
	private NumberFormat getNumberFormat() {
		if (format == null) {
			// This is the default-locale instance, so the decimal and grouping separators follow
			// the user's locale.
			format = NumberFormat.getInstance();
			format.setMinimumFractionDigits(1);
			format.setMaximumFractionDigits(6);
		}
		return format;
	}

	public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
		IConnectionPoint cp = entry.getConnectionPoint();
		return EditorUtils.isExternalClockSource(cp);
	}

	public void setValue(SystemTableModel model, int row, int column,
			SystemTableEntry entry, Object value) {
		IConnectionPoint cp = entry.getConnectionPoint();
		if (EditorUtils.isExternalClockSource(cp)) {
			String rateString = value.toString().trim();
			// A blank entry keeps -1, which getValue later shows as the undefined rate.
			long hz = -1;
			if (rateString.length() > 0) {
				double clockRate = AltString.stringToDouble(value.toString());
				// The cast truncates toward zero, so "33.3333333" MHz is stored as 33333333 Hz.
				hz = (long) (clockRate * 1000000);
			}
			SetClockRateEdit edit = new SetClockRateEdit(model.getEnsemble(), cp, hz);
			tool.executeUndoableEdit(edit);
		}
	}

}
