/*
 * Gives each row's end-address cell text: a hex end address for a single addressable slave, else
 * an IRQ label for a single interrupt master, a "multiple" message when either list has more than
 * one item, or an empty string.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.interrupt.InterruptConnectionPoint;
import com.torrazo.ui.widgets.systemtable.ReadOnlyDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.text.MessageFormat;
import java.util.List;

/**
 * Supplies an end address (or lack thereof) for system table rows.
 */
public class EndAddressDataWrangler extends ReadOnlyDataWrangler {

    public Object getValue(SystemTableModel model, SystemTableEntry entry) {
        List<IConnectionPoint> addressable = SystemTableEntryUtils.getAddressableSlaves(entry);
        if (addressable.size() > 1) {
            return EditorResource.MULTIPLE_ADDRESSES.toString();
        }

        // The list holds at most one point here; if that point is a transparent bridge it is
        // skipped and the row falls through to the IRQ check.
        for (IConnectionPoint cp : addressable) {
            if (EditorUtils.isTransparentBridge(cp)) {
                continue;
            }
            long address = EditorUtils.getEndAddress(model.getEnsemble(), cp);
            // The end address is formatted as a hex string with a width of 8 digits.
            return AltString.longTo0xHexString(address, 8);
        }

        List<IConnectionPoint> irqMasters = SystemTableEntryUtils.getIrqMasters(entry);
        if (irqMasters.size() > 1) {
            return EditorResource.MULTIPLE_IRQ_MASTERS.toString();
        }
        // With exactly one interrupt master, its highest IRQ number is inserted into the
        // IRQ_NUMBER_FORMAT pattern through MessageFormat.
        for (IConnectionPoint cp : irqMasters) {
            int maxIrqNumber = InterruptConnectionPoint.getMaxIrqNumber(cp);
            String format = EditorResource.IRQ_NUMBER_FORMAT.toString();
            String label = MessageFormat.format(format, maxIrqNumber);
            return label;
        }
        return "";
    }
}
