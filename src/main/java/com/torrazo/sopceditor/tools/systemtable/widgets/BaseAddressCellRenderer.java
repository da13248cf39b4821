/*
 * Adds lock-state icons to the address renderer. For each addressable slave of a row it picks an
 * empty, locked or unlocked icon and pairs it with a second icon that marks an inconsistent
 * relative address; that marker is set only when the model is a ModuleTableModel. The pair is
 * wrapped in a CompositeIcon and installed with setIcon, and a row with no addressable slaves gets
 * a null icon.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.systemtable.ModuleTableModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.widgets.CompositeIcon;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.util.List;

import javax.swing.Icon;

/**
 * Base address renderer showing the lock state icon.
 */
class BaseAddressCellRenderer extends AddressCellRenderer
{

    /**
     * Sets the lock state icon of the entry's addressable slaves.
     */
    protected void updateIcon(SystemTableModel stm, SystemTableEntry entry)
    {
	Icon icon = null;
	List<IConnectionPoint> addressable = SystemTableEntryUtils.getAddressableSlaves(entry);
	for (IConnectionPoint cp : addressable)
	{
	    if (EditorUtils.isTransparentBridge(cp))
	    {
		if (icon == null)
		{
		    icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.EMPTY);
		}
	    }
	    else if (EditorUtils.isBaseAddressLocked(stm.getEnsemble(), cp))
	    {
		if (icon == null)
		{
		    icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.LOCKED);
		}
	    }
	    else
	    {
		// An unlocked slave always replaces the icon, while bridge and locked slaves set it only
		// when none is set yet; since every pass leaves a composite in icon, only the first slave
		// or an unlocked one chooses the base image.
		icon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.UNLOCKED);
	    }
	    // Add relative address icon if the slave has an inconsistent relative base address.
	    Icon relativeIcon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.EMPTY);
	    if ((stm instanceof ModuleTableModel))
	    {
		ModuleTableModel mtm = ((ModuleTableModel) stm);
		if (mtm.isSlaveWithInconsistentAddress(cp))
		{
		    relativeIcon = SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.RELATIVE_ADDRESS);
		}
	    }
	    // Each pass wraps whatever icon holds, so with two slaves the result nests one composite
	    // inside another.
	    icon = new CompositeIcon(icon, relativeIcon);

	}
	setIcon(icon);
    }
}
