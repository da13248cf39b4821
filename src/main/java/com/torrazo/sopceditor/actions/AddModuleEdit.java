/*
 * Adds a module to an ensemble together with the connections the auto-connector finds for it, then
 * assigns base addresses. The connections are computed in the constructor. Execute adds the module
 * and then adds the connections, giving IRQ numbers to the interrupt ones. It then writes
 * auto-assigned base addresses to the module's connection points and copies a slave base address
 * onto each addressable connection. Unexecute removes the module and those connections.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.ModuleAutoConnector;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Add a module to an ensemble, automatically create any auto-connections 
 * of the module, and assign base addresses for the new module's connection points.
 */
public class AddModuleEdit extends UndoableModuleEdit {
   /**
    * Connections to add along with the module, built once, so redo adds the same connection
    * objects; empty when auto-connect is off.
    */
   List<IConnection> autoConnectedStuff;
   private Map<IConnectionPoint, Long> newAddresses;
   
   public AddModuleEdit(Ensemble ensemble, IModule module, ILibrarian library) {
      this(ensemble, module, library, true);
   }

   /**
    * With autoConnect false the list stays empty, so execute adds only the module and assigns its
    * addresses.
    */
   public AddModuleEdit(Ensemble ensemble, IModule module, ILibrarian library, boolean autoConnect) {
      super(ensemble, module);
      if (autoConnect) {
         autoConnectedStuff = ModuleAutoConnector.getConnections(ensemble, module, library);
      } else {
         autoConnectedStuff = new ArrayList<IConnection>();
      }
   }
   
   @Override
   public void execute() {
      // verify the module first.
      getModule().validate(new NullMessageLogger());
      
      // The module is validated just before this with a NullMessageLogger, and the result of
      // validate is not checked before the module is added.
      getEnsemble().addElement(getModule());
      EditorUtils.setDefaultSortIndex(getEnsemble(), getModule());
      
      for (IConnection connection : autoConnectedStuff) {
         if (EditorUtils.isInterrupt(connection)) {
            EditorUtils.setDefaultIrqNumber(getEnsemble(), connection);
         }
         
         getEnsemble().addElement(connection);
      }
      
      // Addresses are computed only after the module and its connections are in the ensemble, and
      // are computed again on every redo.
      newAddresses = EditorUtils.getAutoAssignedModuleAddresses(getEnsemble(), 
            getModule(), ConsoleMessageLogger.getInstance());
      
      // assign the new module addresses
      for (IConnectionPoint cp : newAddresses.keySet()) {
         long address = newAddresses.get(cp);
         EditorUtils.setBaseAddress(getEnsemble(), cp, address);
      }
      
      for (IConnection connection : autoConnectedStuff) {
         if (EditorUtils.isAddressable(connection)) {
            // get the base address from the slave
            IConnectionPoint end = connection.getEnd();
            // -1 marks an address not yet found. If the slave end got no new address, or got -1
            // itself, the slave's current base address is read from the ensemble instead. For
            // example, an end mapped to 0x1000 gives the connection 0x1000, while an end on
            // another module uses its existing base.
            long address = -1;
            if (newAddresses.containsKey(end)) {
               address = newAddresses.get(end);
            }
            if (address == -1) {
               address = EditorUtils.getBaseAddress(getEnsemble(), end);
            }
            EditorUtils.setBaseAddress(connection, address);
         }
      }
   }

   @Override
   public void unexecute() {
      getEnsemble().removeElement(getModule());
      for (IConnection connection : autoConnectedStuff) {
         getEnsemble().removeElement(connection);
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.ADD_MODULE_UNDONAME.toString();
   }
}
