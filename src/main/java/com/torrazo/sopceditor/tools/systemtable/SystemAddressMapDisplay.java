/*
 * Builds a table of address ranges with one column per addressable master and one row per
 * addressable slave in an ensemble. A walker over the ensemble gives the masters and, for each
 * master, the slaves it reaches with their base address and span; each reachable slave's cell gets
 * "base - end" text, and cells with no path or no address stay empty. A list in the row header
 * names the slaves in row order.
 */
package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.utilities.AltString;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * This class presents the address map display and allows editing of the
 * address values.
 */
public class SystemAddressMapDisplay extends JPanel {

   /**
    * Creates the address map display.
    *
    * @return displays the address map.
    */
   public static JComponent createDisplay(Ensemble ensemble) {
      final JPanel panel = new JPanel(new BorderLayout());
      final DefaultTableModel model = new DefaultTableModel() {
         @Override
         public boolean isCellEditable(int row, int column) {
            Object val = getValueAt(row, column);
            if (val instanceof String && ((String) val).length() > 0) {
               return true;
            }
            return false;
         }
      };

      final DefaultListModel listModel = new DefaultListModel();

      final JTable table = new JTable(model);
      final JScrollPane scrollPane = new JScrollPane(table);
      panel.add(scrollPane, BorderLayout.CENTER);

      // Columns keep their set widths and the scroll pane scrolls sideways instead of squeezing
      // them.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      Font font = table.getFont();
      // A monospaced font of the table's size keeps hex digits the same width so ranges line up.
      String fontDescription = "Monospaced-plain-" + font.getSize();
      table.setFont(Font.decode(fontDescription));

      final JList rowHeader = new JList(listModel);
      // The header list's cell height matches the table row height so each slave name lines up
      // with its row.
      rowHeader.setFixedCellHeight(table.getRowHeight());
      rowHeader.setCellRenderer(new RowHeaderRenderer(table));
      rowHeader.setBackground(scrollPane.getBackground());
      scrollPane.setRowHeaderView(rowHeader);

      EnsembleWalker walker = EnsembleWalker.create(ensemble);

      List<IConnectionPoint> masters =
            EditorUtils.getAddressableMasters(walker);

      List<IConnectionPoint> slaves = getAddressableSlaves(ensemble);

      for (IConnectionPoint master : masters) {
         String description =
               EditorUtils.getConnectionPointDescription(master);
         model.addColumn(description);
      }

      // set the cell widths
      Rectangle2D rect = table.getFontMetrics(table.getFont()).getStringBounds("0x12345678 - 0x12345678",
                                                                               GraphicsEnvironment.
                                                                               getLocalGraphicsEnvironment().
                                                                               getDefaultScreenDevice().
                                                                               getDefaultConfiguration().
                                                                               createCompatibleImage(1, 1).
                                                                               createGraphics());
      // Width is the pixel width of a sample full range in the table font, measured on a throwaway
      // graphics context, plus 10 pixels of padding.
      int width = (int) rect.getWidth() + 10;
      for (int i = 0; i < table.getColumnCount(); i++) {
         TableColumn column = table.getColumnModel().getColumn(i);
         column.setPreferredWidth(width);
      }

      // Rows are created after the columns so every row has a cell per master; row i matches slave
      // i of the list added to the header below.
      model.setNumRows(slaves.size());

      for (IConnectionPoint slave : slaves) {
         listModel.addElement(EditorUtils.
               getConnectionPointDescription(slave));
      }

      int masterIndex = 0;
      for (IConnectionPoint master : masters) {
         List<EnsembleWalker.ElementInfo> slaveInfos = walker.getSlaveInfos(master, true, true);

         for (EnsembleWalker.ElementInfo slaveInfo : slaveInfos) {
            IConnectionPoint slave = (IConnectionPoint) slaveInfo.getElement();
            Long address = slaveInfo.getAddress();

            // skip slaves without an address
            if (address == null) {
               continue;
            }

            String baseAddress =
                  AltString.longTo0xHexString(address, 8);

            // The row comes from the slave's position in the addressable-slave list, and the
            // column from the master's position, counted by masterIndex.
            int slaveIndex = slaves.indexOf(slave);

            Long span = slaveInfo.getSpan();

            String addressRange = "";
            if (span != null) {
               // The last address is base + span - 1; for example base 0x1000 with span 0x100 ends
               // at 0x10FF. Without a span only the base is shown.
               long endAddress = address + span - 1;
               addressRange =
                     " - " + AltString.longTo0xHexString(endAddress, 8);
            }

            model.setValueAt(baseAddress + addressRange, slaveIndex, masterIndex);
         }
         masterIndex++;
      }

      return panel;
   }

   private static List<IConnectionPoint> getAddressableSlaves(Ensemble ensemble) {
      return EnsembleUtils.getEnsembleAddressableConnectionPoints(ensemble);
   }
}
