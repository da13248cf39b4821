/*
 * Duplicates the selected modules. After closing any open table editor, it reads the module list
 * from its multiple-selection base class. When that list is non-empty it runs an undoable edit
 * given the ensemble, the library and the list. It is built with a null action id, unlike the
 * other table actions here.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.DuplicateModuleEdit;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;
import java.util.List;

public class DuplicateModuleAction extends MultipleModuleAction
{
   public DuplicateModuleAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.DUPLICATE_MODULE.toString (), null, table, tool);
      setAcceleratorKey (EditorResource.DUPLICATE_MODULE_ACCELERATOR);
      setMnemonic (EditorResource.DUPLICATE_MODULE_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      // Remove any editor that's open
      removeEditor();
      List<IModule> modules = getSelectedModules ();
      // A null or empty selection does nothing, so no edit is executed.
      if (modules != null && modules.size () > 0)
      {
         Ensemble ensemble = getTool().getModel ().getEnsemble ();
         Conan library = getTool().getModel ().getLibrary ();
         DuplicateModuleEdit edit = new DuplicateModuleEdit (ensemble, library, modules);
         getTool().executeUndoableEdit( edit);
      }
   }
}
