/*
 * Adds one rule to a system table filter, into either its ALL set or its ANY set as chosen by the
 * FilterSet value, and removes that rule again on undo.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.UndoableCommandEdit;

public class AddFilterRuleEdit extends UndoableCommandEdit {
   /**
    * Picks which of the filter's two rule sets the edit targets; any value other than ALL goes to
    * the ANY set.
    */
   public enum FilterSet {
      ANY,
      ALL
   };
   
   private FilterSet set;
   private FilterRule rule;
   private SystemTableRuleFilter filter;
   
   public AddFilterRuleEdit(SystemTableRuleFilter filter, FilterSet filterSet, FilterRule rule) {
      this.filter = filter;
      this.set = filterSet;
      this.rule = rule;
   }
   
   @Override
   public void execute() {
      // Editability is checked each time the edit runs, in both directions, so nothing is added or
      // removed while the filter reports itself not editable.
      if (!filter.isEditable()) {
         return; // a non-editable filter is left unchanged.
      }
      
      if (set == FilterSet.ALL) {
         filter.addAllRule(rule);
      } else {
         filter.addAnyRule(rule);
      }
   }

   @Override
   public void unexecute() {
      if (!filter.isEditable()) {
         return; // same as above. This edit was never done.
      }
      
      if (set == FilterSet.ALL) {
         filter.removeAllRule(rule);
      } else {
         filter.removeAnyRule(rule);
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.UPDATE_FILTER_UNDONAME.toString();
   }
}
