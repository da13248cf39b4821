/*
 * Wraps a clock connection point so it can be shown in the clock source combo box, where toString
 * supplies the label. A null point or an external clock shows the external-source text. Any other
 * point is formatted with CLOCK_SOURCE_FORMAT, using its module name as argument 0 and its own
 * name as argument 1.
 */
package com.torrazo.sopceditor.tools.clocktable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;

import java.text.MessageFormat;

public class ClockSourceWrapper implements Comparable<ClockSourceWrapper> {

	private IConnectionPoint cp;

	public ClockSourceWrapper(IConnectionPoint cp) {
		this.cp = cp;
	}

	@Override
	public String toString() {
		return getClockOutputName();
	}

	public String getClockOutputName() {
		if (cp == null) {
			return EditorResource.EXTERNAL_CLOCK_SOURCE.toString();
		}
		if (EditorUtils.isExternalClockSource(cp)) {
			return EditorResource.EXTERNAL_CLOCK_SOURCE.toString();
		}
		String format = EditorResource.CLOCK_SOURCE_FORMAT.toString();
		String moduleName = cp.getModule().getName();
		String clockOutputName = cp.getName();
		String name = MessageFormat.format(format, moduleName, clockOutputName);
		return name;
	}

	public IConnectionPoint getClockConnectionPoint() {
		return cp;
	}

	@Override
	public int compareTo(ClockSourceWrapper o2) {
		String n1 = getClockOutputName();
		String n2 = o2.getClockOutputName();
		// Lowercasing both labels makes the sort case-insensitive, so "Bridge" comes before "cpu".
		return n1.toLowerCase().compareTo(n2.toLowerCase());
	}

}
