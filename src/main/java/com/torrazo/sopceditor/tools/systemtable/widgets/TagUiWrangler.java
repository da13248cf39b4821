/*
 * Gives the tags column an editable combo box as its cell editor. Each time editing starts, the
 * box is refilled with every tag in the ensemble, and its selection is set to the row's current
 * tags. The user can then pick one tag or type a new list.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.IEnsembleGetter;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TagUiWrangler extends DefaultUiWrangler
{

  /**
   * Read each time editing starts, so the tags listed reflect the ensemble at that moment.
   */
  IEnsembleGetter getter;
  
  private class TagComboCellEditor extends DefaultCellEditor{
    
    public TagComboCellEditor(){
      super(new JComboBox());      
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      JComboBox comboBox= (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
      
      comboBox.setEditable(true);
      // Clearing first keeps items from the previous edit from piling up, because the same combo
      // box is reused for every cell.
      comboBox.removeAllItems();
      if (table instanceof SystemTable){
        SystemTable t = (SystemTable) table;
        SystemTableModel model = t.getSystemTableModel();
        SystemTableEntry entry = model.getRowEntry(row);
        // Get the tags for this connection
        List<String> tags = new ArrayList<String>();
        EditorUtils.getTags(getter.getEnsemble(), entry.getConnectionPoint(), tags);
        // The passed value is replaced by the row's tags joined with ", ", which is the same text
        // the data wrangler shows.
        value = AltString.join(tags, ", ");
       }
      final Object currentSelection = value;
      
      List<String> values = new ArrayList<String>();
      values.addAll(getTags());

      for (String val : values) {
        comboBox.addItem(val);
      } 

      if (currentSelection != null) {
        comboBox.setSelectedItem(currentSelection);
      }

      return comboBox;
    }
  }
  
  public TagUiWrangler(IEnsembleGetter getter){
    setCellEditor(new TagComboCellEditor());
    this.getter = getter;
  }

  protected Collection<? extends String> getTags()
  {    
    return  EditorUtils.getTags(getter.getEnsemble());    
  }
}
