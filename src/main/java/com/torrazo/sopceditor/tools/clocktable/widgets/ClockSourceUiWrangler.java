/*
 * Supplies the cell editor for the clock source column: a combo box that is rebuilt each time
 * editing starts. It lists every clock that is not an external source, plus the external clock on
 * the row's own module. When the row is not already external, it also lists an item wrapping null,
 * which stands for a new external clock. Items are sorted by label, and the row's current source
 * is preselected.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ClockSourceUiWrangler extends DefaultUiWrangler {

	public ClockSourceUiWrangler() {
		setCellEditor(new ClockSourceCellEditor());
	}

	/**
	 * Cell editor for the clock source column.
	 * Besides the selectable clock sources, it offers an external clock source entry.
	 */
	private class ClockSourceCellEditor extends DefaultCellEditor {

		public ClockSourceCellEditor() {
			super(new JComboBox());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The shared combo box is cleared first, so items from the previously edited row do
			// not carry over.
			comboBox.removeAllItems();
			// The table must be a SystemTable, because the ensemble and the row entry come from
			// its model.
			SystemTable systemTable = ((SystemTable) table);
			Ensemble ensemble = systemTable.getSystemTableModel().getEnsemble();
			SystemTableEntry entry = systemTable.getSystemTableModel().getRowEntry(row);
			List<IConnectionPoint> clockSources = getSelectableClockSources(ensemble, entry);
			IConnectionPoint currentClockSource = entry.getConnectionPoint();
			ClockSourceWrapper currentSelection = null;
			List<ClockSourceWrapper> wrappers = new ArrayList<ClockSourceWrapper>();
			for (IConnectionPoint cp: clockSources) {
				ClockSourceWrapper wrapper = new ClockSourceWrapper(cp);
				wrappers.add(wrapper);
				// Matching is by identity. If no listed point is the row's own, currentSelection
				// stays null and the combo opens with nothing selected.
				if (cp == currentClockSource) {
					currentSelection = wrapper;
				}
			}
			if (!EditorUtils.isExternalClockSource(entry.getConnectionPoint())) {
				// Add a fallback external source.
				wrappers.add(new ClockSourceWrapper(null));
			}
			Collections.sort(wrappers);		
			for (ClockSourceWrapper wrapper: wrappers) {
				comboBox.addItem(wrapper);
			}
			comboBox.setSelectedItem(currentSelection);
			return comboBox;
		}

		private List<IConnectionPoint> getSelectableClockSources(Ensemble ensemble,	SystemTableEntry entry) {
			List<IConnectionPoint> allClockSources = EditorUtils.getClockSources(ensemble);
			ArrayList<IConnectionPoint> clockSources = new ArrayList<IConnectionPoint>();
			for (IConnectionPoint clock: allClockSources) {
				IModule clockModule = clock.getModule();
				// External clocks on other modules are left out, so a row can only reach its own
				// external clock or the new-clock item.
				if (!EditorUtils.isExternalClockSource(clock) || clockModule == entry.getModule()) {
					clockSources.add(clock);
				}
			}
			return clockSources;
		}
	}
}
