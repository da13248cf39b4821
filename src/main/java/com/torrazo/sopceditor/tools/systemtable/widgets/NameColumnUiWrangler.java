/*
 * Handles mouse clicks in the system table's name column, which it draws and edits with the
 * name-column renderer and editor installed at construction. A click on the icon area of a module
 * row toggles that module's expanded state through an undoable edit run by the given executor. A
 * double click anywhere else fires the edit action supplied through setEditAction.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.actions.ExpandOrCollapseModuleEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

public class NameColumnUiWrangler extends DefaultUiWrangler
{
  private IUndoableEditExecutor tool;
  private Action editAction;
  
  public NameColumnUiWrangler(IUndoableEditExecutor tool)
  {
    this.tool = tool;
    setCellRenderer(new NameColumnCellRenderer());
    setCellEditor(new NameColumnCellEditor());
  }
  
  public void setEditAction(Action editAction){
    this.editAction = editAction;
  }
  
  public void mouseClicked(MouseEvent e, Rectangle rect, SystemTableEntry entry)
  {
    Point p = e.getPoint();  
    // Did click on the icon?
    boolean clickedOnIcon = false;
    if(entry.isModule())
      clickedOnIcon = ((p.x - rect.x) < 16);
    if(clickedOnIcon)
    {
      IModule module = entry.getModule();
      SystemTableModel model = getSystemTableModel();
      // The requested state is the inverse of the one read from the ensemble, so each icon click
      // flips it as a single undoable step.
      boolean expanded = EditorUtils.isExpanded(model.getEnsemble(), module);
      ExpandOrCollapseModuleEdit edit = new ExpandOrCollapseModuleEdit(model.getEnsemble(), module, !expanded);
      tool.executeUndoableEdit(edit);
    }
    // If double-clicking on the module, open edit dialog
    else
    {    
      if(e.getClickCount() > 1)
      {
        // A disabled action makes the double click do nothing; an enabled one gets the click's
        // modifier keys in its event.
        if(!editAction.isEnabled()){
          return;
        }
          editAction.actionPerformed(new ActionEvent(this, 0, "edit_module", e.getModifiers()));
      }
    }
  }

}
