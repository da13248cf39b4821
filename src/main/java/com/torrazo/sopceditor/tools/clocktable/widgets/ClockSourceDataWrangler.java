/*
 * Lets the consumers of a clock be moved to another clock source or to a new external clock.
 * getValue wraps the row's clock start point in a ClockSourceWrapper, the same type the combo
 * editor offers, and setValue reads the chosen wrapper back. A move hands the row's clock domain
 * name to the chosen source and makes every connection that started at the old point start at the
 * new one. The old point then gets a fresh domain name, or, if it is an external clock and not the
 * only one, its module is removed.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.util.List;

public class ClockSourceDataWrangler implements IDataWrangler {

	private IEditorTool<EnsembleModel> tool;
	
	public ClockSourceDataWrangler(IEditorTool<EnsembleModel> tool) {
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
		return new ClockSourceWrapper(cp);
	}

	public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
		if (!entry.isMaster()) {
			return false;
		}
		IConnectionPoint cp = entry.getConnectionPoint();
		// Only master rows whose connection point is a clock can be changed.
		return ElementUtils.isClockConnectionPoint(cp);
	}

	public void setValue(SystemTableModel model, int row, int column,
			SystemTableEntry entry, Object value) {
		ClockSourceWrapper wrapper = (ClockSourceWrapper) value;
		wrapper.toString();
		if (entry == null) {
			return;
		}
		IConnectionPoint oldClock = entry.getConnectionPoint();
		IConnectionPoint clock = wrapper.getClockConnectionPoint();
		// Choosing the row's current source changes nothing. The comparison is by identity.
		if (oldClock == clock) {
			return;
		}
		Ensemble ensemble = model.getEnsemble();
		// A null point is the fallback item the combo editor adds, and it means a new external
		// clock is created.
		if (clock == null) {
			// Add a new external clock.
			String clockDomain = EditorUtils.getClockDomainName(ensemble, oldClock);
			IModule clockSource = EditorUtils.createNewClock(ensemble, tool.getModel().getLibrary());
			// Dots become underscores, so domain "sys.clk" gives module name "sys_clk", and the
			// same underscored text becomes the new clock's domain name.
			clockDomain = clockDomain.replaceAll("\\.", "_");
			clockSource.setName(clockDomain);
			ensemble.addElement(clockSource);
			// Now associate the connection points with the clock domain name.
			clock = clockSource.getConnectionPoints().iterator().next();
			EditorUtils.setClockDomainName(ensemble, clock, clockDomain);
			// This unique name is worked out only after the new clock already holds the old domain
			// name.
			String updatedOldClockDomain = EditorUtils.createUniqueClockDomainName(ensemble, oldClock);
			EditorUtils.setClockDomainName(ensemble, oldClock, updatedOldClockDomain);
			// Now move the old clock's connections to the new clock.
			List<IConnection> oldConnections = EditorUtils.getConnections(ensemble, oldClock);
			for (IConnection connection: oldConnections) {
				connection.setStart(clock);
			}				
		} else {
			// Transfer to an existing clock.
			String clockDomain = EditorUtils.getClockDomainName(ensemble, oldClock);
			EditorUtils.setClockDomainName(ensemble, clock, clockDomain);
			List<IConnection> oldConnections = EditorUtils.getConnections(ensemble, oldClock);
			for (IConnection connection: oldConnections) {
				connection.setStart(clock);
			}				
			if (EditorUtils.isExternalClockSource(oldClock)) {
				if (EditorUtils.getExternalClockCount(ensemble) > 1) {
					// Delete this external clock if it is not the only one.
					ensemble.removeElement(oldClock.getModule());
				} else {
					// Otherwise keep the last external clock and give it a fresh module name.
					IModule module = oldClock.getModule();
					String name = EditorUtils.getNewModuleName(ensemble, module);
					module.setName(name);
				}
			} else {
				// As above, the old clock is given a fresh unique domain name.
				EditorUtils.setClockDomainName(ensemble, oldClock, EditorUtils.createUniqueClockDomainName(ensemble, oldClock));
			}
		}
	}
}
