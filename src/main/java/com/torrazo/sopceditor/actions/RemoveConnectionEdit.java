/*
 * Undoable edit that takes one connection out of the ensemble on execute and adds the same
 * connection object back on unexecute, reporting the remove-connection resource text as its undo
 * name.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Edit for removing a connection
 *
 */
public class RemoveConnectionEdit extends UndoableEnsembleEdit
{
    /**
     * Held by reference, so unexecute restores this exact instance rather than a rebuilt
     * connection.
     */
    private IConnection connection;

    public RemoveConnectionEdit(Ensemble ensemble, IConnection connection)
    {
        super(ensemble);
        this.connection = connection;
    }

    @Override
    public void execute()
    {
        getEnsemble().removeElement(connection);
    }

    @Override
    public void unexecute()
    {
        getEnsemble().addElement(connection);
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REMOVE_CONNECTION.toString();
    }

}
