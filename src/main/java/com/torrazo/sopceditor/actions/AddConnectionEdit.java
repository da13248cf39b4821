/*
 * Adds one connection to an ensemble as an undoable edit. The constructor prepares the
 * connection's default base address or IRQ number. It also collects the connections already
 * attached at each end that is not fannable. Execute removes those collected connections and then
 * adds the new one, and unexecute reverses both steps.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;

public class AddConnectionEdit extends UndoableEnsembleEdit {
   private IConnection connection;
   private ArrayList<IConnection> removedConnections;

   public AddConnectionEdit(Ensemble ensemble, IConnection connection) {
      super(ensemble);
      this.connection = connection;
      // Some types of connections need special setup.
      if (EditorUtils.isAddressable(connection)) {
         EditorUtils.setDefaultConnectionAddress(ensemble, connection);
      }
      if (EditorUtils.isInterrupt(connection)) {
         EditorUtils.setDefaultIrqNumber(ensemble, connection);
      }
      
      // For each end that reports itself not fannable, every connection the ensemble already has
      // on that point is gathered here, to be displaced by execute and restored by unexecute.
      removedConnections = new ArrayList<IConnection>();
      if (!connection.getStart().isFannable()) {
         ArrayList<IConnection> list = EditorUtils.getConnections(ensemble, 
                 connection.getStart());
         removedConnections.addAll(list);
      }
      if (!connection.getEnd().isFannable()) {
         ArrayList<IConnection> list = EditorUtils.getConnections(ensemble, 
                 connection.getEnd());
         removedConnections.addAll(list);
      }
   }
   
   @Override
   public void execute() {
      for (IConnection c : removedConnections) {
         getEnsemble().removeElement(c);
      }
      // The new connection is added only after the displaced ones are gone.
      getEnsemble().addElement(connection);
   }

   @Override
   public void unexecute() {
      getEnsemble().removeElement(connection);
      for (IConnection c : removedConnections) {
         getEnsemble().addElement(c);
      }
   }

   @Override
   public String getPresentationName() {
      return EditorResource.CREATE_CONNECTION.toString();
   }
}
