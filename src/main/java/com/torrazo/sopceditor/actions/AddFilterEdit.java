/*
 * Adds a rule filter to the project properties as an undoable edit, and removes it again on undo.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.UndoableCommandEdit;

public class AddFilterEdit extends UndoableCommandEdit {
   private ProjectProperties properties;
   private SystemTableRuleFilter filter;
   
   public AddFilterEdit(ProjectProperties properties, SystemTableRuleFilter filter) {
      this.properties = properties;
      this.filter = filter;
   }
   
   @Override
   public void execute() {
      // The filter object is kept from construction, so undo and redo act on the same instance
      // each time.
      properties.addFilter(filter);
   }

   @Override
   public void unexecute() {
      properties.removeFilter(filter);
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.ADD_FILTER_UNDONAME.toString();
   }
}
