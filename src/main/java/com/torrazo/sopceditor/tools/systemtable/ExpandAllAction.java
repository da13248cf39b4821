/*
 * Runs an undoable edit that expands every module in the ensemble, passing true to the shared
 * expand-or-collapse edit, after closing any open table editor. It is enabled only while the model
 * is editable and at least one module is not yet expanded. This is recomputed on every isEnabled
 * call rather than read from a stored flag.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.ExpandOrCollapseAllModulesEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

public class ExpandAllAction extends SystemTableAction
{
   public ExpandAllAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.EXPAND_ALL.toString (), ActionId.EXPAND_ALL, table, tool);
      setAcceleratorKey (EditorResource.EXPAND_ALL_ACCELERATOR);
      setMnemonic (EditorResource.EXPAND_ALL_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      removeEditor ();
      ExpandOrCollapseAllModulesEdit edit =
                        new ExpandOrCollapseAllModulesEdit (getTool().getModel().getEnsemble (), true);
      getTool().executeUndoableEdit (edit);
   }

   @Override
   public boolean isEnabled ()
   {
      if (!isEditable ())
         return false;

      boolean anyToExpand = false;
      Ensemble ensemble = getTool().getModel().getEnsemble ();
      // The scan does not stop early, and an ensemble with no modules leaves the action disabled.
      for (IModule module : ensemble.getModules (true))
      {
         if (!EditorUtils.isExpanded (ensemble, module))
            anyToExpand = true;
      }

      return anyToExpand;
   }
}
