/*
 * Renders address cells in a system table, right-aligning rows whose connection point is a start
 * point and drawing the text in a monospace font whose weight follows editability. Alignment is
 * applied after the superclass has built the component, and each font is created once per style
 * and size, then reused from the map.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableCellRenderer;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;

class AddressCellRenderer extends SystemTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
	Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	if (comp instanceof JLabel)
	{
	    // The table is assumed to be a SystemTable; rows with no connection point, or a non-start
	    // one, stay left-aligned.
	    SystemTableEntry entry = ((SystemTable) table).getSystemTableModel().getRowEntry(row);
	    IConnectionPoint cp = entry.getConnectionPoint();
	    int alignment = JLabel.LEFT;
	    if (cp != null && cp.isStart())
	    {
		alignment = JLabel.RIGHT;
	    }
	    JLabel label = (JLabel) comp;
	    label.setHorizontalAlignment(alignment);
	}
	return comp;
    }

    private Map<String, Font> fonts = new HashMap<String, Font>();

    protected void updateFont(JTable table, Component c, SystemTableEntry entry, boolean editable)
    {
	// Using a monospace font keeps the columns aligned.
	Font font = table.getFont();
	String style = (editable) ? "bold" : "plain";
	// Font.decode reads "name-style-size", so an editable cell with a renderer font of size 12
	// uses the key "Monospaced-bold-12"; the size comes from the renderer's own font, not the
	// table's.
	String fontDescription = "Monospaced-" + style + "-" + getFont().getSize();
	if (fonts.get(fontDescription) == null)
	{
	    fonts.put(fontDescription, Font.decode(fontDescription));
	}
	font = fonts.get(fontDescription);
	c.setFont(font);
    }

}
