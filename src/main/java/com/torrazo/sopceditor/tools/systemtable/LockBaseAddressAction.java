/*
 * Toggles the lock on the base address of the selected addressable connection point. When run it
 * reads whether that address is locked and executes an undoable edit that sets the opposite state.
 * Its displayed name follows the same check, reading unlock while the address is locked and lock
 * otherwise, so one menu entry serves both directions.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.LockAvalonBaseAddressEdit;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.SystemTable;

import java.awt.event.ActionEvent;

import javax.swing.Action;

class LockBaseAddressAction extends AvalonSlaveAction
{
   public LockBaseAddressAction (SystemTable table, SystemTableTool tool)
   {
      super (EditorResource.LOCK_BASE_ADDRESS.toString (), ActionId.LOCK_AVALON_BASE_ADDRESS, table, tool);
      setAcceleratorKey (EditorResource.LOCK_BASE_ADDRESS_ACCELERATOR);
      setMnemonic (EditorResource.LOCK_BASE_ADDRESS_MNEMONIC);
   }

   @Override
   public void actionPerformed (ActionEvent e)
   {
      // The new state is the inverse of the current one; for example, a locked address yields lock
      // false and is unlocked.
      boolean lock = !isLockedAddress ();

      // Lock or unlock the base address
      Ensemble ensemble = getTool().getModel().getEnsemble ();
      IConnectionPoint cp = getSelectedConnectionPoint ();

      LockAvalonBaseAddressEdit edit = new LockAvalonBaseAddressEdit (ensemble, cp, lock);
      getTool().executeUndoableEdit (edit);
   }

   private boolean isLockedAddress ()
   {
      Ensemble ensemble = getTool().getModel().getEnsemble ();
      IConnectionPoint cp = getSelectedConnectionPoint ();
      return EditorUtils.isBaseAddressLocked (ensemble, cp);
   }


   @Override
   public Object getValue (String key)
   {
      // Only the name is computed live; all other keys fall through to the stored values.
      if (key.equals (Action.NAME))
      {
         if (isLockedAddress ())
            return EditorResource.UNLOCK_BASE_ADDRESS.toString ();
         else
            return EditorResource.LOCK_BASE_ADDRESS.toString ();
      }
      return super.getValue (key);
   }
}
