/*
 * Supplies the base address column. A row with a single slave shows that slave's base address in
 * hex; otherwise it shows the lowest IRQ number of its single interrupt master. Several slaves or
 * several masters show a fixed summary text instead. Edits parse a hex string and apply it to
 * every addressable slave as separate undoable edits, and a cell is editable only for one unlocked
 * slave that is not a bridge.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetAvalonBaseAddressEdit;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.interrupt.InterruptConnectionPoint;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.text.MessageFormat;
import java.util.List;

/**
 * Provides base address data for a system table.
 */
public class BaseAddressDataWrangler implements IDataWrangler
{
    private IUndoableEditExecutor tool;

    public BaseAddressDataWrangler(IUndoableEditExecutor tool)
    {
	this.tool = tool;
    }

    /**
     * Called to get the value for the value column
     */
    public Object getValue(SystemTableModel model, SystemTableEntry entry)
    {
	List<IConnectionPoint> points = SystemTableEntryUtils.getAddressableSlaves(entry);
	if (points.size() > 1)
	{
	    return EditorResource.MULTIPLE_ADDRESSES.toString();
	}
	// This point is reached only with zero or one slave; a lone transparent bridge is skipped, so
	// the row falls through to the interrupt lookup.
	for (IConnectionPoint cp : points)
	{
	    if (EditorUtils.isTransparentBridge(cp))
	    {
		continue;
	    }
	    long address = EditorUtils.getBaseAddress(model.getEnsemble(), cp);
	    return AltString.longTo0xHexString(address, 8);
	}

	points = SystemTableEntryUtils.getIrqMasters(entry);
	if (points.size() > 1)
	{
	    return EditorResource.MULTIPLE_IRQ_MASTERS.toString();
	}
	// With no usable address and no IRQ master, the loop does not run and the method returns null.
	for (IConnectionPoint cp : points)
	{
	    int base = InterruptConnectionPoint.getMinIrqNumber(cp);
	    String format = EditorResource.IRQ_NUMBER_FORMAT.toString();
	    String label = MessageFormat.format(format, base);
	    return label;
	}
	return null;
    }

    /**
     * Called when the user edits the value column
     */
    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value)
    {
	String val = (value == null) ? "" : value.toString();
	// A 0x or 0X prefix is dropped before base-16 parsing, so "0x1000" and "1000" both become
	// 4096.
	if (val.startsWith("0x") || val.startsWith("0X"))
	{
	    val = val.substring(2);
	}
	long address = AltString.stringToLong(val, 16);
	List<IConnectionPoint> points = SystemTableEntryUtils.getAddressableSlaves(entry);
	// Every addressable slave receives the same address, each through its own undoable edit.
	for (IConnectionPoint cp : points)
	{
	    SetAvalonBaseAddressEdit edit = new SetAvalonBaseAddressEdit(model.getEnsemble(), cp, address);
	    tool.executeUndoableEdit(edit);
	}
    }

    /**
     * Tells whether the cell can be edited; only a single, unlocked, non-bridge slave is editable.
     */
    public boolean isEditable(SystemTableModel model, SystemTableEntry entry)
    {
	List<IConnectionPoint> points = SystemTableEntryUtils.getAddressableSlaves(entry);
	if (points.size() != 1)
	{
	    return false;
	}
	boolean locked = false;
	for (IConnectionPoint cp : points)
	{
	    if (EditorUtils.isTransparentBridge(cp))
	    {
		// A transparent bridge counts as locked, so a row whose single slave is a bridge is never
		// editable.
		locked |= true;
		continue;
	    }
	    locked |= EditorUtils.isBaseAddressLocked(model.getEnsemble(), cp);
	}
	return !locked;
    }
}
