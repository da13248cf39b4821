/*
 * Binds one named attribute of each row's element to a system table column. Reads show the
 * attribute's value string, and edits become undoable edits run through the supplied executor. A
 * cell counts as editable only when its value can be read.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.actions.AttributeValueStringEdit;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

public class AttributeDataWrangler implements IDataWrangler
{
    /**
     * Name of the attribute this column reads and writes; it is fixed at construction.
     */
    private String attributeName;

    private IUndoableEditExecutor tool;

    public AttributeDataWrangler(IUndoableEditExecutor tool, String attributeName)
    {
	this.tool = tool;
	this.attributeName = attributeName;
    }

    /**
     * Called to get the value for the value column
     */
    public Object getValue(SystemTableModel model, SystemTableEntry entry)
    {
	IElement element = entry.getElement();
	return getValueString(element);
    }

    private Object getValueString(IElement element)
    {
	Object value = null;
	// Any failure yields null, including a row whose element is null, because the resulting
	// exception is caught here; isEditable then reports the cell as not editable.
	try
	{
	    value = element.getValueString(attributeName);
	}
	catch (Exception e)
	{
	    value = null;
	}
	return value;
    }

    /**
     * Called when the user edits the value column
     */
    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value)
    {
	// A cleared cell (null) is written as an empty string, and rows without an element are left
	// untouched.
	String val = (value == null) ? "" : value.toString();
	IElement element = entry.getElement();
	if (element != null)
	{
	    IParameterDescriptor<?> pd = EditorUtils.getParameterDescriptor(element, attributeName);
	    // The current value is read before building the edit and passed along with the new string,
	    // so the edit holds both values.
	    Object oldValue = element.getValue(pd.getName(), pd.getType());
	    AttributeValueStringEdit edit = new AttributeValueStringEdit(element, pd, val, oldValue);
	    tool.executeUndoableEdit(edit);
	}
    }

    /**
     * Tells whether the cell can be edited; true when the element has a value for the attribute.
     */
    public boolean isEditable(SystemTableModel model, SystemTableEntry entry)
    {
	IElement element = entry.getElement();
	if (getValueString(element) != null)
	{
	    return true;
	}
	return false;
    }
}
