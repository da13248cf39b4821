/*
 * Base for system table actions: it keeps the table and owning tool given at construction and
 * passes the name and action id up to its superclass.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.tools.EnabledForEditableSystemAction;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.SystemTable;

/**
 * Superclass for system table actions.
 */
public abstract class SystemTableAction extends EnabledForEditableSystemAction {

   private IEditorTool<EnsembleModel> tool;
   private SystemTable table;

   public SystemTableAction(String name, ActionId actionId, SystemTable table, IEditorTool<EnsembleModel> tool) {
      super(name, actionId);
      this.tool = tool;
      this.table = table;
   }

   protected IEditorTool<EnsembleModel> getTool() {
      return tool;
   }

   protected SystemTable getTable() {
      return table;
   }

   protected void removeEditor() {
      // Only removes the editor when one is active, so calling this with no cell being edited
      // changes nothing.
      if (getTable().getEditorComponent() != null) {
         getTable().removeEditor();
      }
   }
}
