/*
 * Supplies and accepts the tags column. The shown value is an element's tags joined with ", ", and
 * an edited string is split back into tags and applied as one undoable edit run by the executor.
 * Only connection-point rows are editable. After setTable, an edit gives the same tags to every
 * selected connection point instead of only the edited row.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.sopceditor.actions.SetTagsEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagDataWrangler implements IDataWrangler
{
  private IUndoableEditExecutor executor;
  private SystemTable table;
  
  public TagDataWrangler(IUndoableEditExecutor executor)
  {
    this.executor = executor;
  }
  
  public Object getValue(SystemTableModel model, SystemTableEntry entry)
  {
    IElement element = getElement(entry);
    
    List<String> tags = new ArrayList<String>();
    EditorUtils.getTags(model.getEnsemble(), element, tags);
    return AltString.join(tags, ", ");
  }

  private IElement getElement(SystemTableEntry entry)
  {
    IElement element;
    // Rows that are not connection points are treated as module rows.
    if (entry.isConnectionPoint())
      element = entry.getConnectionPoint();
    else
      element = entry.getModule();
    return element;
  }

  public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value)
  {
    IElement element = getElement(entry);
    
    // Values that are not strings are ignored, and no edit is made.
    if(value instanceof String){
      String s = (String)value;
      // Any run of commas and spaces splits the text; for example, "uart, dma  fast" gives the
      // three tags uart, dma and fast.
      String[] list = s.split("[, ]+");
      
      List<String> tags = new ArrayList<String>(Arrays.asList(list));
      
      List<IElement> elements = new ArrayList<IElement>();
    if (table != null){
      for(SystemTableEntry item: table.getSelectedEntries()){
        if(item.isConnectionPoint()){
          elements.add(getElement(item));
        }
      }
    }  
    
    // With no table, or no selected connection point, only the edited entry gets the tags.
    if(elements.size()==0){
      elements.add(element);
    }
      
      SetTagsEdit edit = new SetTagsEdit(model.getEnsemble(), elements, tags);
      executor.executeUndoableEdit(edit);
    }
    
  }

  public boolean isEditable(SystemTableModel model, SystemTableEntry entry)
  {
    if (entry.isConnectionPoint())
      return true;
    return false;

  }

  public void setTable(SystemTable table)
  {
    this.table = table;   
  }
  
}
