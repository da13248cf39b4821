/*
 * Starts in-place renaming of the selected module in the system table: it clears any open cell
 * editor, finds the name column, starts editing that cell and then selects the editor's text so
 * typing replaces the old name. It is enabled only for an editable system with a module row
 * selected.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.widgets.NameDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTextField;

/**
 * Input action for renaming a module.
 */
public class RenameModuleAction extends ModuleAction {

   public RenameModuleAction(SystemTable table, SystemTableTool tool) {
      super(EditorResource.RENAME_MODULE.toString(), ActionId.RENAME_MODULE, table, tool);
      setAcceleratorKey(EditorResource.RENAME_MODULE_ACCELERATOR);
      setMnemonic(EditorResource.RENAME_MODULE_MNEMONIC);
   }

   public void actionPerformed(ActionEvent e) {
      // remove any exiting editor
      removeEditor();

      // find the name column
      int col = getNameColumn();
      // Without a name column there is no cell to edit, so the action does nothing.
      if (col < 0) {
         return;
      }

      // find the selected row
      int row = getTable().getSelectedRow();

      // start editing the selected row
      getTable().editCellAt(row, col);

      // select all the text in the editor
      Component comp = getTable().getEditorComponent();
      if (comp instanceof JTextField) {
         ensureNameEditorShowsSelectedText(comp);
      }
   }

   /**
    * Deferred to the event queue so selection and focus are applied after the table has finished
    * installing the editor started by editCellAt.
    */
   private void ensureNameEditorShowsSelectedText(final Component comp) {
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            if (comp instanceof JTextField) {
               JTextField field = (JTextField) comp;
               field.selectAll();
               field.requestFocus();
            }
         }
      });
   }

   /**
    * Returns the view index of the first column whose data wrangler is a NameDataWrangler, looked
    * up through the column model so a moved column is still found, or -1 if none matches.
    */
   private int getNameColumn() {
      SystemTableModel model = getTable().getSystemTableModel();

      List<TableColumnInfo> infos = model.getColumnInfos();
      for (int i = 0; i < infos.size(); i++) {
         TableColumnInfo info = infos.get(i);
         if (info.getDataWrangler() instanceof NameDataWrangler) {
            int column = getTable().getColumnModel().getColumnIndex(info);
            return column;
         }
      }

      return -1;
   }

   protected void updateEnabled() {
      if (!isEditable()) {
         setEnabled(false);
         return;
      }

      SystemTableModel model = getTable().getSystemTableModel();

      // Stays disabled when no row is selected (row -1) or the selected entry is not a module.
      boolean isModuleRow = false;
      int row = getTable().getSelectedRow();
      if (row >= 0) {
         SystemTableEntry entry = model.getRowEntry(row);
         isModuleRow = entry.isModule();
      }
      setEnabled(isModuleRow);
   }
}
