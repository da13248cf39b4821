/*
 * Assigns base addresses to the connection points of a single module. The addresses come from
 * EditorUtils.getAutoAssignedModuleAddresses, the same call AddModuleEdit makes, and are computed
 * once in the constructor. Each one becomes a SetAvalonBaseAddressEdit that execute replays in
 * order and unexecute undoes from last to first.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoAssignModuleBaseAddressesEdit extends UndoableEnsembleEdit {
   List<UndoableEnsembleEdit> edits;
   
   public AutoAssignModuleBaseAddressesEdit(Ensemble ensemble, IModule module) {
      super(ensemble);
      
      edits = new ArrayList<UndoableEnsembleEdit>();
      
      // The map is used as returned; if it is empty, the edit holds no children and both execute
      // and unexecute do nothing.
      Map<IConnectionPoint, Long> map = EditorUtils.getAutoAssignedModuleAddresses(ensemble, module, 
            ConsoleMessageLogger.getInstance());
      
      // assign the new module addresses
      for (IConnectionPoint cp : map.keySet()) {
         long address = map.get(cp);
         SetAvalonBaseAddressEdit edit = new SetAvalonBaseAddressEdit(ensemble, cp, address);
         edits.add(edit);
      }
      
      
   }
   
   @Override
   public void execute() {
      for (UndoableEnsembleEdit edit : edits) {
         edit.execute();
      }
   }
   
   @Override
   public void unexecute() {
      // do this in reverse order
      for (int i = edits.size() - 1; i >= 0; i--) {
         UndoableEnsembleEdit edit = edits.get(i);
         edit.unexecute();
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.AUTO_ASSIGN_BASE_ADDRESSES.toString();
   }
   
}
