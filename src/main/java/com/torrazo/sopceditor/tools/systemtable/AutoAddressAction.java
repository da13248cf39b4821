/*
 * Runs an undoable edit that assigns base addresses across the current ensemble, after closing any
 * open cell editor in the system table. Its label, accelerator key and mnemonic come from the
 * editor resources.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.sopceditor.actions.AutoAssignBaseAddressesEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

public class AutoAddressAction extends SystemTableAction
{
   public AutoAddressAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.AUTO_ASSIGN_BASE_ADDRESSES.toString (), ActionId.AUTO_ASSIGN_BASE_ADDRESSES, table, tool);
      setAcceleratorKey (EditorResource.AUTO_ASSIGN_BASE_ADDRESSES_ACCELERATOR);
      setMnemonic (EditorResource.AUTO_ASSIGN_BASE_ADDRESSES_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      // Any open cell editor is removed before the ensemble is changed.
      removeEditor ();
      AutoAssignBaseAddressesEdit edit = new AutoAssignBaseAddressesEdit (getTool ().getModel ().getEnsemble ());
      getTool ().executeUndoableEdit (edit);
   }
}
