package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * UI wrangler for the clock frequency column: a text editor for the rate in MHz. The typed text
 * goes unchanged to ClockRateDataWrangler, which parses it.
 */
public class ClockRateUiWrangler extends DefaultUiWrangler {

	public ClockRateUiWrangler() {
		setCellEditor(new ClockRateCellEditor());
	}

	private static class ClockRateCellEditor extends DefaultCellEditor {

		public ClockRateCellEditor() {
			super(new JTextField());
			((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
		}

		/**
		 * A cell that shows no number (the undefined rate text) starts empty, so typing a rate
		 * does not append to that text.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
				int row, int column) {
			String text = value == null ? "" : value.toString().trim();
			if (!text.matches("[0-9][0-9.,]*")) {
				text = "";
			}
			return super.getTableCellEditorComponent(table, text, isSelected, row, column);
		}
	}
}
