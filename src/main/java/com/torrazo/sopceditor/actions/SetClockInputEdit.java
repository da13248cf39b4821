package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit for connecting a clock input to a module.
 */
public class SetClockInputEdit extends UndoableEnsembleEdit
{
    private List<IConnection> oldConnections;
    private List<IConnection> newConnections;

    /**
     * Construct the new clock edit.
     *
     * @param ensemble The ensemble to change.
     * @param connections List of new connections.
     */
    public SetClockInputEdit(Ensemble ensemble, List<IConnection> connections)
    {
        super( ensemble );

        // The caller's connections are copied in, so later changes to that list do not affect this
        // edit.
        newConnections = new ArrayList<>();
        oldConnections = new ArrayList<>();

        // The new clock connections are passed in; we just need to find all old connections.
        newConnections.addAll(connections);

        // Old connections are found at construction; a connection made to one of these end points
        // afterwards is not removed by execute.
        for (IConnection connection : newConnections)
        {
            // Existing connections to the same end point are replaced by the new one.
            List<IConnection> clockConnections = EditorUtils.getConnections(ensemble, connection.getEnd());
            // A null result means the end point has no connections yet.
            if( clockConnections != null )
            {
                oldConnections.addAll( clockConnections );
            }
        }
    }

    @Override
    public void execute()
    {
        // Old connections are removed before new ones are added, so an end point never holds both
        // at once; unexecute reverses this order.
        for (IConnection oldConnection : oldConnections)
        {
            getEnsemble().removeElement(oldConnection);
        }
        for (IConnection newConnection : newConnections)
        {
            getEnsemble().addElement(newConnection);
        }
    }

    @Override
    public void unexecute()
    {
        for (IConnection newConnection : newConnections)
        {
            getEnsemble().removeElement(newConnection);
        }
        for (IConnection oldConnection : oldConnections)
        {
            getEnsemble().addElement(oldConnection);
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.SET_CLOCK_INPUT_UNDONAME.toString();
    }
}
