/*
 * Base for table actions tied to a single selected module. It registers itself on the table's
 * selection model and records the module of the selected row whenever the selection changes. It
 * enables itself only when the model is editable and exactly one row is selected. Subclasses
 * override updateEnabled to add conditions and use getVisibleModules for the modules shown in the
 * table.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Abstract class used by actions that can only work when a module is selected.
 */
public abstract class ModuleAction extends SystemTableAction implements ListSelectionListener
{
   private IModule selectedModule;

   public ModuleAction (String name, ActionId actionId, SystemTable table, IEditorTool<EnsembleModel> tool)
   {
      super (name, actionId, table, tool);
      table.getSelectionModel ().addListSelectionListener (this);

      // Sets the initial enabled state; an override in a subclass runs here before that subclass's
      // own fields are initialised.
      updateEnabled ();
   }

   protected IModule getSelectedModule ()
   {
      return selectedModule;
   }

   @Override
   public void valueChanged (ListSelectionEvent e)
   {
      selectedModule = null;
      int[] rows = getTable ().getSelectedRows ();
      if (rows.length == 1)
      {
         SystemTableEntry entry = getTable ().getSystemTableModel ().getRowEntry (rows [0]);
         selectedModule = entry.getModule ();
      }

      updateEnabled ();
   }

   protected List<IModule> getVisibleModules ()
   {
      // Each module is listed once, in table order, even when several rows belong to it; the
      // contains check makes this quadratic in the row count.
      ArrayList<IModule> list = new ArrayList<IModule> ();
      for (SystemTableEntry entry : getTable().getSystemTableModel().getTableEntries())
      {
         if (!list.contains(entry.getModule ()))
            list.add (entry.getModule ());
      }
      return list;
   }

   @Override
   protected void updateEnabled ()
   {
      if (isEditable ())
         setEnabled (selectedModule != null);
      else
         setEnabled (false);
   }


}
