package com.torrazo.sopceditor.tools.systemtable;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Row header of a table shown in a scroll pane's row header list: each name is drawn like a
 * column header of the table, one table row high.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer<Object> {

   private JTable table;

   public RowHeaderRenderer(JTable table) {
      this.table = table;
      JTableHeader header = table.getTableHeader();
      setOpaque(true);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(LEFT);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
   }

   public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus) {
      setText(value == null ? "" : value.toString());
      return this;
   }

   /** One table row high, so each name stays level with its row. */
   @Override
   public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      size.height = table.getRowHeight();
      return size;
   }
}
