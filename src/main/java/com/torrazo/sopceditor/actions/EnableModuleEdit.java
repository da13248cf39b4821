/*
 * Turns one module on or off within an ensemble and restores its earlier state on undo.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Edit to change a module's enabled state.
 */
public class EnableModuleEdit extends UndoableModuleEdit {
   private boolean newEnabled;
   private boolean oldEnabled;
   
   public EnableModuleEdit(Ensemble ensemble, IModule module, boolean enabled) {
      super(ensemble, module);
      newEnabled = enabled;
      // The old state is read when the edit is built, so undo restores that value even if the
      // state changed before execute.
      oldEnabled = ensemble.isEnabled(module);
   }
   
   @Override
   public void execute() {
      getEnsemble().setEnabled(getModule(), newEnabled);
   }

   @Override
   public void unexecute() {
      getEnsemble().setEnabled(getModule(), oldEnabled);
   }

   @Override
   public String getPresentationName() {
      // The label follows the requested state, whether or not it differs from the old one.
      if (newEnabled) {
         return EditorResource.ENABLE_MODULE.toString();
      } else {
         return EditorResource.DISABLE_MODULE.toString();
      }
   }

}
