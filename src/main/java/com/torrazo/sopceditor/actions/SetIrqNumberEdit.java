package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Sets, adds or removes the interrupt connection between a master and a slave. An IRQ number of -1
 * means no connection.
 */
public class SetIrqNumberEdit extends UndoableEnsembleEdit
{
    private IConnection connection;
    private int oldIrqNumber;
    private int newIrqNumber;
    private boolean isNewConnection;

    public SetIrqNumberEdit(Ensemble ensemble, ILibrarian library,
            IConnectionPoint master, IConnectionPoint slave, int irqNumber)
    {
        super(ensemble);

        connection = EditorUtils.getConnection(getEnsemble(), master, slave);
        // -1 stays as the old number when no connection existed.
        oldIrqNumber = -1;
        newIrqNumber = irqNumber;
        isNewConnection = false;

        if (connection != null)
        {
            oldIrqNumber = EditorUtils.getIrqNumber(connection);
        }
        else
        {
            // if the connecton is not connected
            if (irqNumber != -1)
            {
                // create a new connection
                connection = EditorLibrary.createConnection(library,
                        master.getType());
                if (connection != null)
                {
                    connection.setStart(master);
                    connection.setEnd(slave);
                }

                // This is set even when createConnection returned null. Execute and unexecute then
                // do nothing, because both check the connection for null.
                isNewConnection = true;
            }
        }
    }

    public void execute()
    {
        // -1 removes an existing connection. With none, execute does nothing.
        if (newIrqNumber == -1)
        {
            // if irq == -1, remove the connection
            if (connection != null)
            {
                getEnsemble().removeElement(connection);
            }
        }
        else
        {
            if (connection != null)
            {
                // A connection created in the constructor enters the ensemble only here, so redo
                // adds it again after undo removed it.
                if (isNewConnection)
                {
                    // add the new connection
                    getEnsemble().addElement(connection);
                }

                // set the irq number
                EditorUtils.setIrqNumber(connection, newIrqNumber);
            }
        }
    }

    /**
     * Undoing a new connection removes it rather than resetting its number, and undoing a removal
     * adds the connection back.
     */
    public void unexecute()
    {
        // if it is a new connection,
        // remove the connection from the ensemble.
        if (isNewConnection && connection != null)
        {
            getEnsemble().removeElement(connection);
        }

        // restore the old irq number.
        else if ((newIrqNumber != -1) && (connection != null))
        {
            EditorUtils.setIrqNumber(connection, oldIrqNumber);
        }

        // re-add the connection that execute removed.
        else if (connection != null)
        {
            getEnsemble().addElement(connection);
        }
    }

    public String getPresentationName()
    {
        return EditorResource.SET_IRQ_NUMBER.toString();
    }
}
