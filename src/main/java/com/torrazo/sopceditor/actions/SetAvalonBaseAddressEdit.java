/*
 * Sets a new base address for a slave connection point, both on the ensemble through EditorUtils
 * and on every addressable connection that ends at that slave, and restores both on undo. The
 * slave's old address is read in the constructor. Each connection's old address is recorded during
 * execute, and unexecute restores exactly those connections.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.HashMap;
import java.util.Map;

/**
 * Edit for setting the base address.
 *
 */
public class SetAvalonBaseAddressEdit extends UndoableEnsembleEdit
{
    private IConnectionPoint slave;
    /**
     * Keyed by connection, so a redo replaces an earlier entry with the value found at that time.
     */
    private Map<IConnection, Long> oldAddresses;
    private long newAddress;
    private long oldAddress;

    public SetAvalonBaseAddressEdit(Ensemble ensemble, IConnectionPoint slave, long address)
    {
        super(ensemble);
        this.slave = slave;
        this.newAddress = address;
        // Read before any execute, so undo returns to the address held when the edit was built.
        this.oldAddress = EditorUtils.getBaseAddress(ensemble, slave);
        oldAddresses = new HashMap<>();
    }

    @Override
    public void execute()
    {
        EditorUtils.setBaseAddress(getEnsemble(), slave, newAddress);
        
        for (IConnection c : getEnsemble().getConnections())
        {
            // Uses reference comparison on the end point only; connections that start at the slave
            // are left alone.
            if (c.getEnd() == slave && EditorUtils.isAddressable(c))
            {
                oldAddresses.put(c, EditorUtils.getBaseAddress(c));
                EditorUtils.setBaseAddress(c, newAddress);
            }
        }
    }

    @Override
    public void unexecute()
    {
        EditorUtils.setBaseAddress(getEnsemble(), slave, oldAddress);
        
        for (IConnection c : oldAddresses.keySet())
        {
            // Only connections that are still addressable at undo time get their old address back.
            if (EditorUtils.isAddressable(c))
            {
                long oldValue = oldAddresses.get(c);
                EditorUtils.setBaseAddress(c, oldValue);
            }
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.SET_BASE_ADDRESS.toString();
    }
}
