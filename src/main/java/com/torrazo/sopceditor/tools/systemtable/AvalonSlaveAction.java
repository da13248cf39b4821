/*
 * Base for module actions that act on one addressable connection point. On each table selection
 * change it records the connection point of the selected row. It enables itself only when the
 * model is editable and that point is addressable. Subclasses read the recorded point through
 * getSelectedConnectionPoint when they run.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import javax.swing.event.ListSelectionEvent;

public abstract class AvalonSlaveAction extends ModuleAction
{
   /**
    * Null unless exactly one row is selected and that row is a connection point.
    */
   private IConnectionPoint selectedConnectionPoint;
   
   public AvalonSlaveAction (String name, ActionId actionId, SystemTable table, SystemTableTool tool)
   {
      super (name, actionId, table, tool);
   }
   
   protected IConnectionPoint getSelectedConnectionPoint ()
   {
      return selectedConnectionPoint;
   }
   
   @Override
   public void valueChanged (ListSelectionEvent e)
   {
      // The superclass also calls updateEnabled, which dispatches to this override while the field
      // still holds the old point, so the state is recomputed below.
      super.valueChanged (e);
      selectedConnectionPoint = null;

      int[] rows = getTable ().getSelectedRows ();
      if (rows.length == 1)
      {
         SystemTableEntry entry = getTable ().getSystemTableModel ().getRowEntry (rows [0]);
         if (entry.isConnectionPoint ())
            selectedConnectionPoint = entry.getConnectionPoint ();
         else
            selectedConnectionPoint = null;
      }

      updateEnabled ();
   }
   
   @Override
   protected void updateEnabled ()
   {
      if (!isEditable ())
      {
         setEnabled (false);
         return;
      }
      
      boolean isAddressable = false;
      if (EditorUtils.isAddressable (selectedConnectionPoint))
      {
         isAddressable = true;
      }
      setEnabled (isAddressable);
   }
}
