/*
 * Runs an undoable edit that assigns IRQs across the current ensemble, after closing any open
 * table editor. Unlike the base-address action, it also hands the model's library to the edit. Its
 * label, accelerator and mnemonic come from the editor resources.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.sopceditor.actions.AutoAssignIrqsEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

public class AutoIrqAction extends SystemTableAction
{
   public AutoIrqAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.AUTO_ASSIGN_IRQS.toString (), ActionId.AUTO_ASSIGN_IRQS, table, tool);
      setAcceleratorKey (EditorResource.AUTO_ASSIGN_IRQS_ACCELERATOR);
      setMnemonic (EditorResource.AUTO_ASSIGN_IRQS_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      // Remove any editor that's open
      removeEditor ();

      // Perform the auto-IRQ edit transaction
      AutoAssignIrqsEdit edit = new AutoAssignIrqsEdit (getTool().getModel ().getEnsemble (),
                                                        getTool().getModel ().getLibrary ());
      // Executing the edit through the tool, rather than applying it directly, makes the
      // assignment undoable.
      getTool().executeUndoableEdit (edit);
   }
}
