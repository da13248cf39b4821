/*
 * Swaps an old module for a new one in the ensemble while carrying over as much as it can. The
 * constructor does all of the work once. It copies parameters, either through a PTF importer when
 * the old module has an instancePTF parameter or by name otherwise. It then builds an old-to-new
 * map of connection points and its inverse, collects the connections touching any mapped old
 * point, copies the name, and records the old module's bonus data, enabled state and sort index.
 * Execute and unexecute swap the two modules and rewire those same connection objects through one
 * map or the other. Anything that cannot be carried over is sent as a warning to the logger given
 * to the constructor.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ptf.IModuleImportPTF;
import com.torrazo.utilities.altNode.AltNode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit for replacing a module with another one.
 *
 */
public class ReplaceModuleEdit extends UndoableEnsembleEdit
{
    private IModule oldModule;
    private IModule newModule;
    /**
     * Read from the old module and applied to whichever module is in the ensemble after execute or
     * unexecute.
     */
    private Map<String, Object> bonusData;
    private boolean enabled;
    /**
     * Reapplied in both directions, so the replacement takes the old module's position.
     */
    private int sortIndex;
    /**
     * Connections whose start or end is a key of oldToNewMap; computed once and reused by both
     * directions.
     */
    private List<IConnection> connections;
    private Map<IConnectionPoint, IConnectionPoint> oldToNewMap;
    /**
     * Inverse of oldToNewMap, used by unexecute to point connections back at the old module's
     * points.
     */
    private Map<IConnectionPoint, IConnectionPoint> newToOldMap;

    /**
     * Construct a module replace edit.
     *
     * @param ensemble
     * @param oldModule
     * @param newModule
     * @param logger
     */
    public ReplaceModuleEdit(Ensemble ensemble, IModule oldModule, IModule newModule, IMessageLogger logger)
    {
        super(ensemble);

        this.oldModule = oldModule;
        this.newModule = newModule;

        // Carry over the parameters, either from the legacy instancePTF or one by one,
        // before matching any connection points.
        if (isLegacyPtfModule(this.oldModule))
        {
            upgradeLegacyPtf(logger);
        }
        else
        {
            upgradeModuleParameters(logger);
        }

        // Matching runs after parameters are copied, as the existing comment requires.
        oldToNewMap = matchConnectionPoints(logger);
        newToOldMap = new HashMap<>();
        // Builds the inverse by swapping each key and value; if two old points shared a new point,
        // the one iterated last would win.
        for (IConnectionPoint oldPoint : oldToNewMap.keySet())
        {
            IConnectionPoint newPoint = oldToNewMap.get(oldPoint);
            newToOldMap.put(newPoint, oldPoint);
        }

        // Computed once here, so execute and unexecute rewire the very same connection objects.
        connections = getRelevantConnections(ensemble, oldToNewMap);

        // Carry over what exists in the old module.
        this.newModule.setName(this.oldModule.getName());
        // Read here, while the old module is still in the ensemble; execute removes it.
        bonusData = ensemble.getElementBonusData(oldModule);
        enabled = ensemble.isEnabled(oldModule);
        sortIndex = ensemble.getSortIndex(oldModule);
    }

    /**
     * Given a map of matched connection points, create a list of
     * connections that deserve to be updated.
     *
     * I.e. the start or the end of the connection is a mapped
     * connection point.
     *
     * @param ensemble
     * @param map
     * @return
     */
    private List<IConnection> getRelevantConnections(Ensemble ensemble, Map<IConnectionPoint, IConnectionPoint> map)
    {
        // A connection between two points of the old module is still added only once, since each
        // connection is checked once.
        List<IConnection> list = new ArrayList<>();
        for (IConnection c : ensemble.getConnections())
        {
            if (map.get(c.getStart()) != null || map.get(c.getEnd()) != null)
            {
                list.add(c);
            }
        }
        return list;
    }

    private Map<IConnectionPoint, IConnectionPoint> matchConnectionPoints(IMessageLogger logger)
    {
        // Keyed by old point; the value is the new point that replaces it.
        Map<IConnectionPoint, IConnectionPoint> interfaceMap = new HashMap<>();
        List<IConnectionPoint> oldPoints = oldModule.getConnectionPoints();
        List<IConnectionPoint> newPoints = newModule.getConnectionPoints();

        // Match interfaces by exact name.
        for (IConnectionPoint oldInterface : oldPoints)
        {
            // getConnectionPoint already compares names with equals, so any non-null result passes
            // the check below.
            IConnectionPoint newInterface = getConnectionPoint(newPoints, oldInterface.getName());
            if (newInterface != null)
            {
                String oldName = oldInterface.getName();
                String newName = newInterface.getName();
                if (newName.equals(oldName))
                {
                    interfaceMap.put(oldInterface, newInterface);
                }
            }
        }

        // For each matched interface, also match its associated clock or reset
        // to the associated clock or reset of the new interface.
        for (IConnectionPoint oldInterface : oldPoints)
        {
            // Entries added earlier in this same loop are also visited, so a matched clock can in
            // turn pull in its own associated clock or reset.
            if (!interfaceMap.keySet().contains(oldInterface))
            {
                continue;
            }

            IConnectionPoint newInterface = interfaceMap.get(oldInterface);
            IConnectionPoint oldAssociatedClock = oldInterface.getAssociatedClockReset();
            IConnectionPoint newAssociatedClock = newInterface.getAssociatedClockReset();
            // For example, if old point s1 has clock clk and new point s1 has clock clock, and clk
            // is not yet a key and clock not yet a value, then clk is mapped to clock.
            if (oldAssociatedClock == null || newAssociatedClock == null)
            {
                // at least one interface has no associated clock / reset 
                continue;

            }

            // An old clock or reset already matched by name keeps that match, and a new one
            // already matched stays with its old point; otherwise the first interface visited
            // decides.
            if (!interfaceMap.keySet().contains(oldAssociatedClock) && !interfaceMap.containsValue(newAssociatedClock))
            {
                interfaceMap.put(oldAssociatedClock, newAssociatedClock);
            }
        }

        // Now we pick up the slack for old and new interfaces that were unmatched
        // Unmatched are those we havent seen in previous sweeps. Leftover is leftover!
        List<IConnectionPoint> matchedOldPoints = new ArrayList<>(interfaceMap.keySet());
        // Snapshots of the current keys and values; they grow in the leftover pass below so that
        // each point is used only once.
        List<IConnectionPoint> matchedNewPoints = new ArrayList<>(interfaceMap.values());
        List<IConnectionPoint> unmatchedOldPoints = new ArrayList<>();
        unmatchedOldPoints.addAll(oldPoints);
        // What remains are the old points matched neither by name nor through a clock association.
        unmatchedOldPoints.removeAll(matchedOldPoints);
        List<IConnectionPoint> unmatchedNewPoints = new ArrayList<>();
        unmatchedNewPoints.addAll(newPoints);
        unmatchedNewPoints.removeAll(matchedNewPoints);

        // filter out unmatched old and new interfaces by clearing out 
        // items that share the same type AND direction
        removeLikeInterfaces(unmatchedOldPoints);
        // After this, each list holds at most one point per type and direction. For example, two
        // unmatched old clock-end points and one new one: both old points are dropped, the new one
        // finds no partner, and both old points are reported below.
        removeLikeInterfaces(unmatchedNewPoints);

        for (IConnectionPoint oldCp : unmatchedOldPoints)
        {
            // Guards against reusing a point that is already in the map.
            if (matchedOldPoints.contains(oldCp))
            {
                continue;   // we already used this CP so we can't reuse it!
            }
            String oldType = oldCp.getType();
            boolean oldStart = oldCp.isStart();

            // Because each side now has at most one point per type and direction, an old point
            // meets at most one compatible new point.
            for (IConnectionPoint newCp : unmatchedNewPoints)
            {
                if (matchedNewPoints.contains(newCp))
                {
                    continue;   // if we used up the new CP we can't reuse it!
                }
                String newType = newCp.getType();
                boolean newStart = newCp.isStart();
                if (!newType.equals(oldType) || newStart != oldStart)
                {
                    continue;   //match for type and directionality
                }

                // Adding the pair to the matched lists keeps the new point from being paired
                // again.
                interfaceMap.put(oldCp, newCp);
                matchedOldPoints.add(oldCp);
                matchedNewPoints.add(newCp);

            }

        }

        // whatever is still absent in the old points, needs to be reported
        for (IConnectionPoint cp : oldPoints)
        {
            // Each old point still missing from the map gets a warning. updateConnections leaves
            // any connection endpoint on such a point unchanged.
            if (!interfaceMap.keySet().contains(cp))
            {
                String name = cp.getName();
                String newVersion = getVersion(newModule);
                // The format receives the new module's version first and the interface name
                // second.
                String text = MessageFormat.format(EditorResource.REPLACE_MODULE_UNMATCHED_INTERFACE_FORMAT.toString(), newVersion, name);
                IMessage message = Messages.createMessage(EMessageLevel.Warning, text, newModule);
                logger.receiveMessage(message);
            }
        }

        return interfaceMap;
    }

    /**
     * Falls back to the unknown-version resource text when the element class, its version, or the
     * short string is null.
     */
    private String getVersion(IModule module)
    {
        IElementClass<?> ec = module.getElementClass();
        if (ec != null)
        {
            IVersion version = ec.getVersion();
            if (version != null)
            {
                String shortVersion = version.getShortString();
                if (shortVersion != null)
                {
                    return shortVersion;
                }
            }
        }
        return EditorResource.UNKNOWN_MODULE_VERSION.toString();
    }

    /**
     * Works on the given list in place, grouping its points by type and direction.
     */
    private void removeLikeInterfaces(List<IConnectionPoint> list)
    {
        Map<String, List<IConnectionPoint>> map = new HashMap<>();
        for (IConnectionPoint cp : list)
        {
            String type = cp.getType();
            String dir = cp.isStart() ? "start" : "end";
            // For example, a point of type clock that is not a start gives the key clock-end.
            String typedir = type + "-" + dir;
            if (map.get(typedir) == null)
            {
                map.put(typedir, new ArrayList<IConnectionPoint>());
            }
            List<IConnectionPoint> matches = map.get(typedir);
            matches.add(cp);
        }

        for (String key : map.keySet())
        {
            List<IConnectionPoint> matches = map.get(key);
            // Every member of a group with two or more points is removed; none of them is kept.
            if (matches != null && matches.size() > 1)
            {
                list.removeAll(matches);
            }
        }
    }

    /**
     * Returns the first point whose name equals the given one, or null if none does.
     */
    private IConnectionPoint getConnectionPoint(List<IConnectionPoint> points, String name)
    {
        for (IConnectionPoint cp : points)
        {
            if (cp.getName().equals(name))
            {
                return cp;
            }
        }
        return null;
    }

    /**
     * Copies each old parameter as its string form when the new module has a descriptor with the
     * same name. Otherwise it logs a warning with the name and the new version. Parameters found
     * only on the new module are not touched.
     */
    private void upgradeModuleParameters(IMessageLogger logger)
    {
        for (IParameterDescriptor<?> pd : oldModule.getParameterDescriptors())
        {
            String name = pd.getName();
            String value = oldModule.getValueString(name);
            if (EditorUtils.getParameterDescriptor(newModule, name) != null)
            {
                newModule.setValueString(name, value);
                continue;
            }

            String format = EditorResource.REPLACE_MODULE_MISSING_PARAMETER_FORMAT.toString();
            String version = getVersion(newModule);
            String text = MessageFormat.format(format, name, version);
            IMessage message = Messages.createMessage(EMessageLevel.Warning, text, newModule);
            logger.receiveMessage(message);
        }
    }

    /**
     * Checks only that a descriptor named instancePTF exists, not what value it holds.
     */
    private boolean isLegacyPtfModule(IModule module)
    {
        IParameterDescriptor<?> pd = EditorUtils.getParameterDescriptor(module, "instancePTF");
        if (pd != null)
        {
            return true;
        }
        return false;
    }

    private void upgradeLegacyPtf(IMessageLogger logger)
    {
        if (EditorUtils.getParameterDescriptor(oldModule, "instancePTF") == null)
        {
            return; // If the param isn't there there's nothing to do.
        }

        // Without the importer extension, a warning with both versions is logged and no parameters
        // are carried over at all, because the constructor does not then try the by-name copy.
        if (!newModule.hasExtension(IModuleImportPTF.class))
        {
            String oldVersion = getVersion(oldModule);
            String newVersion = getVersion(newModule);
            String text = MessageFormat.format(EditorResource.REPLACE_MODULE_NO_PTF_IMPORTER_FORMAT.toString(), oldVersion, newVersion);
            IMessage message = Messages.createMessage(EMessageLevel.Warning, text, newModule);
            logger.receiveMessage(message);
            return;
        }

        IModuleImportPTF importer = newModule.getExtension(IModuleImportPTF.class);
        if (importer == null)
        {
            return;
        }

        // A null PTF value ends the upgrade without any message.
        AltNode node = (AltNode) oldModule.getValue("instancePTF", AltNode.class);
        if (node == null)
        {
            return;
        }

        // Hands the old module's PTF node, together with the logger, to the new module's importer.
        importer.importPTF(node, logger);
        logger = null;
    }

    @Override
    public void execute()
    {
        // The stored attributes are set only after addElement, once the new module is part of the
        // ensemble.
        getEnsemble().removeElement(oldModule);
        getEnsemble().addElement(newModule);
        getEnsemble().setElementBonusData(newModule, bonusData);
        getEnsemble().setEnabled(newModule, enabled);
        getEnsemble().setSortIndex(newModule, sortIndex);
        // Rewires the endpoints of the existing connection objects in place; no connection is
        // removed or added.
        updateConnections(connections, oldToNewMap);
    }

    @Override
    public void unexecute()
    {
        // Reapplies the values taken from the old module at construction, not any later changes
        // made to the new module.
        getEnsemble().removeElement(newModule);
        getEnsemble().addElement(oldModule);
        getEnsemble().setElementBonusData(oldModule, bonusData);
        getEnsemble().setEnabled(oldModule, enabled);
        getEnsemble().setSortIndex(oldModule, sortIndex);
        updateConnections(connections, newToOldMap);
    }

    /**
     * An end is replaced only when the map has an entry for it. For example, a connection from old
     * s1 to another module's m0 gets new s1 as its start and keeps m0 as its end.
     */
    private void updateConnections(List<IConnection> list, Map<IConnectionPoint, IConnectionPoint> map)
    {
        for (IConnection c : list)
        {
            IConnectionPoint start = c.getStart();
            IConnectionPoint startUpdate = map.get(start);
            if (startUpdate != null)
            {
                c.setStart(startUpdate);
            }
            IConnectionPoint end = c.getEnd();
            IConnectionPoint endUpdate = map.get(end);
            if (endUpdate != null)
            {
                c.setEnd(endUpdate);
            }
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.REPLACE_MODULE_UNDONAME.toString();
    }

}
