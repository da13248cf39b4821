/*
 * Removes every connection that EditorUtils reports as dangling and adds them back on undo. The
 * list is taken once in the constructor, so execute and unexecute both act on that snapshot, even
 * if the ensemble has changed by the time the edit runs.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.List;

/**
 * Edit for removing dangling connections.
 *
 */
public class RemoveDanglingConnectionPointsEdit extends UndoableEnsembleEdit
{
    /**
     * Fixed at construction; a redo does not query again, so connections that become dangling
     * later are not included.
     */
    List<IConnection> danglingConnections;

    public RemoveDanglingConnectionPointsEdit(Ensemble ensemble)
    {
        super(ensemble);
        danglingConnections = EditorUtils.getDanglingConnections(ensemble);
    }

    @Override
    public void execute()
    {
        for (IConnection connection : danglingConnections)
        {
            getEnsemble().removeElement(connection);
        }
    }

    @Override
    public void unexecute()
    {
        for (IConnection connection : danglingConnections)
        {
            getEnsemble().addElement(connection);
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REMOVE_DANGLING_CONNECTIONS_UNDONAME.toString();
    }

}
