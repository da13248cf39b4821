package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.utilities.AltString;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * UI wrangler for the clock frequency column: a text editor for the rate in MHz. The typed text
 * goes unchanged to ClockRateDataWrangler, which parses it; text that is neither blank nor a number
 * is refused (red border, the editor stays open until corrected or cancelled with Esc).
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
			editorComponent.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			return super.getTableCellEditorComponent(table, text, isSelected, row, column);
		}

		@Override
		public boolean stopCellEditing() {
			String text = getCellEditorValue().toString().trim();
			try {
				if (text.length() > 0) {
					AltString.stringToDouble(text);
				}
			} catch (NumberFormatException e) {
				editorComponent.setBorder(BorderFactory.createLineBorder(Color.RED));
				return false;
			}
			return super.stopCellEditing();
		}
	}
}
