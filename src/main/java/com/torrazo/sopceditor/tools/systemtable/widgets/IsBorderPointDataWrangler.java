/*
 * Shows and edits whether a connection-point row is exported as a border point of the ensemble.
 * Reads compare the point's full name, with dots turned into underscores, against "module_point"
 * names built from the ensemble's border point descriptions. Writes copy those descriptions, drop
 * any that match this row's module and point, add one back when the new value is true, then clear
 * every border point on the ensemble and set the kept ones again. Only connection-point rows are
 * editable.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.ui.app.IUndoableEditExecutor;
import com.torrazo.ui.widgets.systemtable.IDataWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;

import java.util.ArrayList;
import java.util.List;

/*
Supplies border connection-point information (or lack thereof) for System Table rows.
*/
public class IsBorderPointDataWrangler implements IDataWrangler
{

    public IsBorderPointDataWrangler(IUndoableEditExecutor tool)
    {
    }

    /**
     * Returns a new list filled with the ensemble's border point descriptions, or null when the
     * model has no ensemble, so callers can add to or remove from the list without touching the
     * ensemble's own collection.
     */
    private List<Ensemble.BorderPointDescription> getBorderPointDescriptions(SystemTableModel model)
    {
        List<Ensemble.BorderPointDescription> borderPointDescriptions = null;
        Ensemble ensemble = model.getEnsemble();
        if (ensemble != null)
        {
            borderPointDescriptions = new ArrayList<Ensemble.BorderPointDescription>();
            borderPointDescriptions.addAll(ensemble.getBorderPointDescriptions());
        }
        return borderPointDescriptions;
    }

    /**
     * Builds one "module_point" string per description, so module cpu with point irq gives
     * cpu_irq; a model without an ensemble gives an empty list.
     */
    private List<String> getBorderNames(SystemTableModel model)
    {
        List<String> result = new ArrayList<String>();

        List<Ensemble.BorderPointDescription> borderPointDescriptions = getBorderPointDescriptions(model);
        if (borderPointDescriptions != null)
        {
            for (Ensemble.BorderPointDescription d : borderPointDescriptions)
            {
                String m = d.getInternalModuleName();
                String p = d.getInternalPointName();
                String internalPointFullName = m + "_" + p;
                result.add(internalPointFullName);
            }
        }
        return result;
    }

    public Object getValue(SystemTableModel model, SystemTableEntry entry)
    {
        // Rows that are not connection points, rows without a point and models without an ensemble
        // give null rather than false.
        Boolean result = null;
        IConnectionPoint p = entry.getConnectionPoint();
        Ensemble ensemble = model.getEnsemble();
        if (entry.isConnectionPoint() && p != null && ensemble != null)
        {
            List<String> borderNames = getBorderNames(model);
            // we have a list of internal-module-ex-top-level _ pointname's in use. See if THIS pairing occurs in that list...
            String name = ElementUtils.getConnectionPointFullName(p);
            // Dots become underscores so the full name has the same form as the module_point
            // strings from getBorderNames.
            name = name.replace('.', '_');
            result = borderNames.contains(name);
        }
        return result;
    }

    public void setValue(SystemTableModel model, int row, int column, SystemTableEntry entry, Object value)
    {
        IConnectionPoint p = entry.getConnectionPoint();
        if (p != null && entry.isConnectionPoint())
        {
            String pName = p.getName();
            // Null point or module names become empty strings so the equals checks below cannot
            // throw.
            if (pName == null) pName = "";
            IModule m = p.getModule();
            String mName = m == null ? "" : m.getName();

            List<Ensemble.BorderPointDescription> borderPointDescriptions = getBorderPointDescriptions(model);
            Ensemble ensemble = model.getEnsemble();

            if (borderPointDescriptions != null & ensemble != null)
            {
                //            loop over borderPointDescriptions, looking for ones matching this point and module names
                List<Ensemble.BorderPointDescription> removals = new ArrayList<Ensemble.BorderPointDescription>();
                for (Ensemble.BorderPointDescription d : borderPointDescriptions)
                {
                    String dMName = d.getInternalModuleName();
                    String dPName = d.getInternalPointName();
                    if (mName.equals(dMName) && pName.equals(dPName))
                    {
                        //                found one? Set some flag saying to delete it
                        removals.add(d);
                    }
                    // Every existing border point is cleared here, not only the matching ones,
                    // because the loop below sets all kept descriptions again.
                    ensemble.setBorderConnectionPoint(null, dMName, dPName);
                }
                //removals are now identified - from borderPointDescriptions none, either, or both - could now be deleted, but not while i'm looping over the list...
                borderPointDescriptions.removeAll(removals);


                //Now, if value is true, add it to borderPointDescriptions
                if (value instanceof Boolean)
                {
                    // Anything other than a Boolean true, including null, leaves this point
                    // unexported after the removal above.
                    Boolean valueB = (Boolean) value;
                    if (valueB)
                    {
                        Ensemble.BorderPointDescription d = new Ensemble.BorderPointDescription();
                        d.setInternalModuleName(mName);
                        d.setInternalPointName(pName);
                        borderPointDescriptions.add(d);
                    }
                }
                for (Ensemble.BorderPointDescription d : borderPointDescriptions)
                {
                    String dMName = d.getInternalModuleName();
                    String dPName = d.getInternalPointName();
                    // The border name is the module and point names joined by an underscore, the
                    // same form getValue compares against.
                    String borderName = dMName + "_" + dPName;
                    //                and set the border connection points, by iterating over them
                    ensemble.setBorderConnectionPoint(borderName, dMName, dPName);
                }
            }
        }
    }

    public boolean isEditable(SystemTableModel model, SystemTableEntry entry)
    {
        return entry.isConnectionPoint();
    }
}
