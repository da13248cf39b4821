/*
 * Adds the connections the auto-connector finds, either for a whole module or for a single
 * connection point, and removes them again on undo. The list is computed once when the edit is
 * built, so redo adds the same connection objects.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.ModuleAutoConnector;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectEdit extends UndoableEnsembleEdit {
   private List<IConnection> autoConnectedStuff;
   
   public AutoConnectEdit(Ensemble ensemble, IModule module, ILibrarian library) {
      super(ensemble);
      autoConnectedStuff = ModuleAutoConnector.getConnections(ensemble, module, library);
   }
   
   public AutoConnectEdit(Ensemble ensemble, IConnectionPoint cp, ILibrarian library) {
      super(ensemble);
      // A single point is wrapped in a one-element list so it can use the list form of
      // getConnections.
      List<IConnectionPoint> list = new ArrayList<IConnectionPoint>();
      list.add(cp);
      autoConnectedStuff = ModuleAutoConnector.getConnections(ensemble, list, library);
   }

   @Override
   public void execute() {
      // Each connection is added to the ensemble before its default address is set, and that
      // default is set for every connection in the list.
      for (IConnection connection : autoConnectedStuff) {
         getEnsemble().addElement(connection);
         EditorUtils.setDefaultConnectionAddress(getEnsemble(), connection);
      }
   }

   @Override
   public void unexecute() {
      for (IConnection connection : autoConnectedStuff) {
         getEnsemble().removeElement(connection);
      }
   }

   @Override
   public String getPresentationName() {
      return EditorResource.AUTO_CONNECT_MODULE_UNDONAME.toString();
   }
}
