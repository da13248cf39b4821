/*
 * Lets the user pick a color for the selected master connection points in the system table. It
 * listens to the table's selection, keeps the selected start points in a list and enables itself
 * only when that list is non-empty and the system is editable; on invocation it shows a color
 * chooser seeded with the first master's current color and applies the choice as one undoable edit
 * to all selected masters.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetColorEdit;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the action for setting the color of a block.
 */
public class SetColorAction extends SystemTableAction
      implements ListSelectionListener {

   /**
    * Rebuilt on every selection change; only entries that are connection points and report isStart
    * are kept.
    */
   private List<IConnectionPoint> selectedMasters = new ArrayList<IConnectionPoint>();

   public SetColorAction(SystemTableTool tool) {
      super(EditorResource.SET_COLOR.toString(), null, tool.getTable(), tool);
      getTable().getSelectionModel().addListSelectionListener(this);
      // Sets the initial state; the list starts empty, so the action starts disabled until a
      // selection change fills it.
      updateEnabled();
   }

   public void actionPerformed(ActionEvent e) {
      Color oldColor = EditorUtils.getColor(getTool().getModel().
            getEnsemble(), selectedMasters.get(0), null);
      Color color = getColorFromUser(oldColor);
      // A null color means the dialog was cancelled, so no edit is made.
      if (color != null) {
         SetColorEdit edit = new SetColorEdit(getTool().
               getModel().getEnsemble(),
               selectedMasters, color);
         getTool().executeUndoableEdit(edit);
      }
   }

   private Color getColorFromUser(Color oldColor) {
      Color newColor = JColorChooser.showDialog(getTable(),
            EditorResource.SET_COLOR_DIALOG_TITLE.toString(), oldColor);
      return newColor;
   }

   public void valueChanged(ListSelectionEvent e) {
      selectedMasters = null;
      List<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
      for (SystemTableEntry entry : getTable().getSelectedEntries()) {
         if (!entry.isConnectionPoint()) {
            continue;
         }

         IConnectionPoint cp = entry.getConnectionPoint();
         if (cp.isStart()) {
            masters.add(cp);
         }
      }
      selectedMasters = masters;
      updateEnabled();
   }

   protected void updateEnabled() {
      if (!isEditable()) {
         setEnabled(false);
      } else {
         boolean anySelectedMasters = (selectedMasters.size() > 0);
         setEnabled(anySelectedMasters);
      }
   }
}
