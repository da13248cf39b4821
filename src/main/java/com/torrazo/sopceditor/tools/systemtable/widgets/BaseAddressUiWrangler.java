package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.LockAvalonBaseAddressEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Base address table interactions.
 */
public class BaseAddressUiWrangler extends DefaultUiWrangler
{
    private IUndoableEditExecutor tool;

    public BaseAddressUiWrangler(IUndoableEditExecutor tool)
    {
	this.tool = tool;
	setCellRenderer(new BaseAddressCellRenderer());
    }

    /**
     * Toggles the base address lock when the lock icon is clicked.
     */
    public void mouseClicked(MouseEvent e, Rectangle rect, SystemTableEntry entry)
    {
	// Check the cumulative state of the addressable connection points.
	List<IConnectionPoint> addressable = SystemTableEntryUtils.getAddressableSlaves(entry);
	// No addressable slaves means there is no lock to toggle.
	if (addressable.size() == 0)
	{
	    return;
	}

	// Base address icon lies at the left edge of the cell.
	Point p = e.getPoint();
	// Only clicks in the 16 pixels from the cell's left edge count; an x offset of 0 to 15 toggles
	// the lock.
	boolean clickedOnIcon = (p.x - rect.x) < 16;
	if (!clickedOnIcon)
	{
	    return;
	}

	// Get current lock status.
	SystemTableModel model = getSystemTableModel();
	Ensemble ensemble = model.getEnsemble();
	// Mixed states resolve toward locking. If any slave is unlocked, all are locked; only when
	// every slave is locked does a click unlock them all.
	boolean anyUnlocked = false;
	for (IConnectionPoint cp : addressable)
	{
	    anyUnlocked |= !EditorUtils.isBaseAddressLocked(ensemble, cp);
	}

	// Toggle the lock status.
	boolean lock = anyUnlocked;
	// One edit covers the whole list, so all slaves change through a single executeUndoableEdit
	// call.
	LockAvalonBaseAddressEdit edit = new LockAvalonBaseAddressEdit(ensemble, addressable, lock);
	tool.executeUndoableEdit(edit);
    }
}
