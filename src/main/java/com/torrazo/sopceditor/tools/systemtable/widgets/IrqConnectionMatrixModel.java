package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.RemoveConnectionEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * IRQs require special models for when editors queries them.
 */
public class IrqConnectionMatrixModel extends ConnectionMatrixModel {
    /**
     * List of the master entries.
     */
    private ArrayList<IConnectionPoint> irqMasterEntries;

    public IrqConnectionMatrixModel(IEditorTool<EnsembleModel> tool) {
        // Rows are limited to connection points of type "interrupt".
        super(tool, new ConnectionPointFilter("interrupt"));
    }

    @Override
    protected List<IConnectionPoint> getMasters() {
        // Built lazily from all table entries and cached until reset(). Every interrupt start
        // point becomes a master, in table order.
        if (irqMasterEntries == null) {
            ArrayList<IConnectionPoint> irqMasters = new ArrayList<IConnectionPoint>();
            List<SystemTableEntry> entries = getSystemTableModel().getTableEntries();
            for (SystemTableEntry entry : entries) {
                for (IConnectionPoint cp : entry.getConnectionPoints()) {
                    if (cp.isStart() && EditorUtils.isInterruptConnectionPoint(cp)) {
                        irqMasters.add(cp);
                    }
                }

            }
            irqMasterEntries = irqMasters;
        }

        return irqMasterEntries;
    }

    /**
     * Determines whether or not a master connection point can be connected to a row entity (a slave).
     *
     * @param master object's master capable of being connected to
     * @return true if it can, otherwise false
     */
    @Override
    protected boolean canConnect(IConnectionPoint master, SystemTableEntry entry) {
        //todo - check the irq priority

        return super.canConnect(master, entry);
    }

    /**
     * Re-implemented from the superclass to handle the committing of cell values having to with NC (not connected)
     * in the the cell editor.
     *
     * @param connection    what is being edited
     * @param attributeName the name of the attribute
     * @param value         the value to set to
     */
    @Override
    public void setAttributeValue(PossibleConnection connection, String attributeName, String value) {
        // "NC" in any case, or an empty value, removes every connection of the cell, each as its
        // own undoable edit. Any other value goes to the superclass. The value must not be null.
        if (value.equalsIgnoreCase("NC") || value.length() == 0) {
            List<IConnection> connections = connection.getConnections();
            for (IConnection c : connections) {
                if (c != null) {
                    RemoveConnectionEdit edit = new RemoveConnectionEdit(getEnsemble(),c);
                    getTool().executeUndoableEdit(edit);
                }
            }
        } else {
            super.setAttributeValue(connection, attributeName, value);
        }
    }

    /**
     * Resets the model. This should force it to go and build itself anew, based on whatever current
     * ensemble data exists.
     */
    @Override
    protected void reset() {
        super.reset();
        // Clearing the cache after the superclass reset makes the next getMasters rebuild from the
        // current table entries.
        irqMasterEntries = null;
    }
}
