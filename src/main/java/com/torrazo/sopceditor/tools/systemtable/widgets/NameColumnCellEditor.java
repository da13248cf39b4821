package com.torrazo.sopceditor.tools.systemtable.widgets;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Text editor of the name and description cells. Mouse clicks never start it, because a
 * double-click there opens the module editor; typing, F2 and the Rename action (editCellAt) do.
 * The edited value is the field's text.
 */
public class NameColumnCellEditor extends DefaultCellEditor
{
  public NameColumnCellEditor()
  {
    super(new JTextField());
  }

  @Override
  public boolean isCellEditable(EventObject e)
  {
    return !(e instanceof MouseEvent);
  }
}
