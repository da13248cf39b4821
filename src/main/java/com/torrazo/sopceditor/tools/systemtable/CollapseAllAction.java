/*
 * Runs an undoable edit that collapses every module in the ensemble, after closing any open table
 * editor; the edit gets false where the expand-all action passes true. It reports itself enabled
 * only while the model is editable and at least one module is expanded. This is checked each time
 * isEnabled is asked.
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

public class CollapseAllAction extends SystemTableAction
{
   public CollapseAllAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.COLLAPSE_ALL.toString (), ActionId.COLLAPSE_ALL, table, tool);
      setAcceleratorKey (EditorResource.COLLAPSE_ALL_ACCELERATOR);
      setMnemonic (EditorResource.COLLAPSE_ALL_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      removeEditor ();
      ExpandOrCollapseAllModulesEdit edit =
                     new ExpandOrCollapseAllModulesEdit (getTool().getModel().getEnsemble (), false);
      getTool().executeUndoableEdit (edit);
   }

   @Override
   public boolean isEnabled ()
   {
      if (!isEditable ())
         return false;

      boolean anyToCollapse = false;
      Ensemble ensemble = getTool().getModel().getEnsemble ();
      // The loop does not stop at the first expanded module, so each call costs one isExpanded
      // check per module returned; with no modules the action stays disabled.
      for (IModule module : ensemble.getModules (true))
      {
         if (EditorUtils.isExpanded (ensemble, module))
            anyToCollapse = true;
      }

      return anyToCollapse;
   }
}
