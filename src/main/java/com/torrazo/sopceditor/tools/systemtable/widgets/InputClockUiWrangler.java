package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Ties together the components of wrangling the UI for input clocks cells. This consists of a renderer and an editor
 * and that's about it.
 */
public class InputClockUiWrangler extends DefaultUiWrangler {
    public InputClockUiWrangler() {
        setCellEditor(new InputClockCellEditor());
    }

    private class InputClockCellEditor extends DefaultCellEditor {
        public InputClockCellEditor() {
            super(new JComboBox());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            JComboBox comboBox = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            comboBox.removeAllItems();
            SystemTable systemTable = (SystemTable) table;
            Ensemble ensemble = systemTable.getSystemTableModel().getEnsemble();
            List<IConnectionPoint> ensembleClockSources = EditorUtils.getClockSources(ensemble);
            //find the clock inputs
            SystemTableEntry entry = systemTable.getSystemTableModel().getRowEntry(row);
            List<IConnectionPoint> clockInputs = EditorUtils.getClockInputs(entry.getModule());
            //if all the clocks connected to this module are connected to the same clock
            //source, then there is a current clock
            IConnectionPoint currentClockSource = getCurrentClockSource(ensemble, clockInputs);

            //at this point, we have all the clock inputs and all the clock sources. Now
            //just take clock sources whose clock domain is compatible
            List<IConnectionPoint> clockSources = new ArrayList<IConnectionPoint>();
            // A source is offered if it and at least one of the module's clock inputs accept each
            // other. The break keeps a source from being added twice.
            for( IConnectionPoint clockSource : ensembleClockSources )
            {
              for( IConnectionPoint clockInput : clockInputs)
              {
                if( clockSource.isConnectable(clockInput) && clockInput.isConnectable(clockSource) )
                {
                  clockSources.add(clockSource);
                  break;
                }
              }
            }
             ClockDomainWrapper currentSelection = null;
            List<ClockDomainWrapper> wrappers = new ArrayList<ClockDomainWrapper>();
              for( IConnectionPoint cp : clockSources )
              {
                String name = EditorUtils.getClockDomainName(ensemble, cp);
                ClockDomainWrapper wrapper = new ClockDomainWrapper(name, cp);
                wrappers.add(wrapper);
                // Identity match; if no offered source matches, the selection stays null and
                // nothing is preselected.
                if( cp == currentClockSource)
                {
                  currentSelection = wrapper;
                }
              }
              // Items are ordered by ClockDomainWrapper's natural ordering, not by ensemble order.
              Collections.sort(wrappers);
              for( ClockDomainWrapper wrapper : wrappers )
              {
                comboBox.addItem(wrapper);
              }
            comboBox.setSelectedItem(currentSelection);

            return comboBox;
        }

        /**
         * Returns the source shared by the connected clock inputs. Inputs without a clock
         * connection are skipped, and null means none is connected or they have different sources.
         */
        private IConnectionPoint getCurrentClockSource(Ensemble ensemble, List<IConnectionPoint> clockInputs) {
            IConnectionPoint currentClockSource= null;
            for( IConnectionPoint clockInput : clockInputs)
            {
              IConnection connection = EditorUtils.getClockConnection(ensemble, clockInput);
              if(connection != null)
              {
                IConnectionPoint source = connection.getStart();
                if(source != null && source != currentClockSource)
                {
                  if(currentClockSource != null)
                  {
                    return null;
                  }
                  currentClockSource = connection.getStart();
                }
              }
            }
            return currentClockSource;
        }
    }
}
