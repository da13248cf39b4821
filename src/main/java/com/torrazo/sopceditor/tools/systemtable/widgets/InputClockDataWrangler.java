/*
 * Backs the input-clock column: reads show which clock domain drives a row, and edits connect
 * every clock input of the row to one chosen source. getValue works from the row's clock inputs
 * and falls back to its clock outputs or the associated clock/reset point. setValue takes the
 * ClockDomainWrapper from the editor, builds one connection per clock input and commits them
 * through the tool.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.actions.SetClockInputEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the clock source connected to a clock input. If there's more than one clock or no
 * clock at all, the job of this object is to provide meaningful text in the cell.
 */
public class InputClockDataWrangler implements IDataWrangler {
    /**
     * Tool with access to data model, etc.
     */
    private IEditorTool<EnsembleModel> tool;

    /**
     * The tool supplies the library used to create connections and executes the edit built in
     * setValue.
     */
    public InputClockDataWrangler(IEditorTool<EnsembleModel> tool) {
        this.tool = tool;
    }

    public Object getValue(SystemTableModel model, SystemTableEntry entry) {
        List<IConnectionPoint> inputClocks = getInputClocks(entry);
        // With no clock inputs the row shows the domain of the clock it drives; exactly one output
        // clock gives that domain's name, while zero or several outputs give null.
        if (inputClocks.size() == 0) {
            List<IConnectionPoint> outputClocks = getOutputClocks(entry);
            if (outputClocks.size() == 0) {
               // A row with no clock outputs may be a single connection point, whose associated
               // clock/reset counts only when it is a start point; getOutputClocks returns a new
               // ArrayList, so adding to it is allowed.
               IConnectionPoint cp = entry.getConnectionPoint();
                if (cp != null) {
                    IConnectionPoint clk = cp.getAssociatedClockReset();
                    if (clk != null && clk.isStart()) {
                        outputClocks.add(clk);
                    }
                }
            }
            if (outputClocks.size() == 1) {
                return EditorUtils.getClockDomainName(model.getEnsemble(),outputClocks.get(0));
            } else {
                return null;
            }
        }
        if (inputClocks.size() == 1) {
            IConnectionPoint clock = inputClocks.get(0);
            return getClockName(model, clock);
        }
        // Two or more clock inputs give the multiple-clocks message without checking whether they
        // share a source.
        return EditorResource.MULTIPLE_CLOCKS.toString();
    }

    /**
     * Resolves one clock input to the domain name of the start point of its clock connection, or
     * to the unconnected text when the input or its connection is null.
     */
    private String getClockName( SystemTableModel model ,IConnectionPoint clock)
    {
      if( clock == null )
      {
        return EditorResource.UNCONNECTED_CLOCK .toString();
      }
      IConnection c = EditorUtils.getClockConnection(model.getEnsemble(), clock);
       if(c == null)
       {
         return EditorResource.UNCONNECTED_CLOCK.toString();
       }
       String clockName = getClockName(model.getEnsemble(), c);
       return clockName;
    }
    private String getClockName( Ensemble ensemble ,IConnection c)
    {
       if(c == null)
       {
         return null;
       }
        IConnectionPoint clockConnectionPoint = c.getStart();
      String clockName =  EditorUtils.getClockDomainName(ensemble, clockConnectionPoint);
      return clockName;
    }

    /**
     * Collects the row's connection points that EditorUtils treats as clock inputs, in the entry's
     * order, into a new list on each call.
     */
    private List<IConnectionPoint> getInputClocks(SystemTableEntry entry) {
        ArrayList<IConnectionPoint> clocks = new ArrayList<IConnectionPoint>();
        for (IConnectionPoint cp : entry.getConnectionPoints()) {
            if (EditorUtils.isClockInput(cp)) {
                clocks.add(cp);
            }
        }
        return clocks;
    }

    private List<IConnectionPoint> getOutputClocks(SystemTableEntry entry) {
        ArrayList<IConnectionPoint> clocks = new ArrayList<IConnectionPoint>();
        for (IConnectionPoint cp : entry.getConnectionPoints()) {
            if (EditorUtils.isClockOutput(cp)) {
                clocks.add(cp);
            }
        }
        return clocks;
    }

    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value) {
        ClockDomainWrapper wrapper = (ClockDomainWrapper) value;
        // A null value leaves the model unchanged.
        if (wrapper == null) {
            return;
        }
        IConnectionPoint clockSource = wrapper.getClockConnectionPoint();
        List<IConnectionPoint> clockInputs = getInputClocks( entry );
        ArrayList<IConnection> connections = new ArrayList<IConnection>();
        for( IConnectionPoint clockInput : clockInputs )
        {
          IConnection connection = EditorLibrary.createConnection(tool.getModel().getLibrary(), clockSource   .getType());
          // A null from createConnection skips that input, so the edit may hold fewer connections
          // than there are clock inputs.
          if(connection != null)
          {
            connection.setStart(clockSource);
            connection.setEnd(clockInput);

            connections.add(connection);
          }
        }

        // All new connections go into one SetClockInputEdit, so the tool executes them as a single
        // undoable step.
        SetClockInputEdit edit = new SetClockInputEdit(model.getEnsemble(), connections);
        tool.executeUndoableEdit(edit);
    }

    public boolean isEditable(SystemTableModel model, SystemTableEntry entry) {
        List<IConnectionPoint> clocks = getInputClocks(entry);
        return clocks.size() > 0;
    }
}
