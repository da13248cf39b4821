// Stand-in for the system model's system container: modules, connections, bonus data, settings and listeners.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcdocument.PtfWriter;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.sopcmodel.util.ISetQuartusProjectInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * System parameters: deviceFamily (EDeviceFamily), hdlLanguage (HDLLanguage), generateLegacySim (Boolean).
 * Ensemble-change listeners get "element" add/remove events (old null/new element on add, old element/new null on
 * remove) and system setting changes; element-change listeners get every parameter, name, start/end and bonus change
 * of the elements in the system (source = the element).
 */
public class Ensemble extends BeanModule implements ISetQuartusProjectInfo {
    public static final String ELEMENT_PROPERTY = "element";
    public static final String SORT_INDEX = "_sortIndex";

    private final List<IModule> modules = new ArrayList<>();
    private final List<IConnection> connections = new ArrayList<>();
    private final Map<IElement, Map<String, Object>> bonusData = new IdentityHashMap<>();
    private final Set<IModule> disabled = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<BorderPointDescription> borderPoints = new ArrayList<>();
    private final Map<Class<?>, Object> extensionCache = new HashMap<>();
    private final PropertyChangeSupport elementChanges = new PropertyChangeSupport(this);
    private final PropertyChangeSupport ensembleChanges = new PropertyChangeSupport(this);
    private final PropertyChangeListener forward = elementChanges::firePropertyChange;
    private File quartusRootDir;
    private File projectDirectory;
    private String projectName;

    /** The class of every system: its editor (Debug > Edit Ensemble Properties) shows this display name. */
    private static final BeanModuleClass SYSTEM_CLASS = new BeanModuleClass("system", "1.0").setDisplayName("System");

    protected Ensemble() {
        super(null, SYSTEM_CLASS);
        addParameter(new BeanParameterDescriptor<>("deviceFamily", IDeviceFamily.EDeviceFamily.class,
                IDeviceFamily.EDeviceFamily.NONE));
        addParameter(new BeanParameterDescriptor<>("hdlLanguage", IModuleGenerateHDL.HDLLanguage.class,
                IModuleGenerateHDL.HDLLanguage.VERILOG));
        addParameter(new BeanParameterDescriptor<>("generateLegacySim", Boolean.class, Boolean.FALSE));
        addChangeListener(ensembleChanges::firePropertyChange);
    }

    public static Ensemble create() {
        return new Ensemble();
    }

    /** The system's generation capabilities: its top-level HDL (also as file sets) and its legacy PTF form. */
    @Override
    protected synchronized <X> X findExtension(Class<X> type) {
        Object x = extensionCache.get(type);
        if (x == null) {
            x = type == IModuleGenerateHDL.class || type == IModuleGenerateFileSets.class ? new TopLevelHdlWriter(this)
                    : type == IElementGeneratePTF.class ? new PtfWriter(this) : null;
            if (x != null) {
                extensionCache.put(type, x);
            }
        }
        return type.cast(x);
    }

    // ---- contents

    /** Adds a module or connection (ignored if already present); fires "element" (null -> element). */
    public void addElement(IElement element) {
        synchronized (this) {
            if (element instanceof IModule) {
                if (containsIdentity(modules, element)) return;
                modules.add((IModule) element);
                if (element instanceof BeanModule) ((BeanModule) element).setOwner(this);
            } else if (element instanceof IConnection) {
                if (containsIdentity(connections, element)) return;
                connections.add((IConnection) element);
            } else {
                throw new IllegalArgumentException("not a module or connection: " + element);
            }
        }
        listen(element, true);
        ensembleChanges.firePropertyChange(new PropertyChangeEvent(this, ELEMENT_PROPERTY, null, element));
    }

    /** Removes a module or connection (its bonus data is kept for a re-add); fires "element" (element -> null). */
    public void removeElement(IElement element) {
        synchronized (this) {
            boolean removed = removeIdentity(modules, element) || removeIdentity(connections, element);
            if (!removed) return;
            if (element instanceof BeanModule && ((BeanModule) element).getOwner() == this) {
                ((BeanModule) element).setOwner(null);
            }
        }
        listen(element, false);
        ensembleChanges.firePropertyChange(new PropertyChangeEvent(this, ELEMENT_PROPERTY, element, null));
    }

    private void listen(IElement element, boolean on) {
        List<IElement> targets = new ArrayList<>();
        targets.add(element);
        if (element instanceof IModule) targets.addAll(((IModule) element).getConnectionPoints());
        for (IElement e : targets) {
            e.removeChangeListener(forward);
            if (on) e.addChangeListener(forward);
        }
    }

    private static boolean containsIdentity(List<?> list, Object o) {
        for (Object x : list) if (x == o) return true;
        return false;
    }

    private static boolean removeIdentity(List<?> list, Object o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The top-level modules (a fresh mutable list). */
    public synchronized List<IModule> getModules() {
        return new ArrayList<>(modules);
    }

    /** With recursive, the modules of nested systems follow each system module. */
    public List<IModule> getModules(boolean recursive) {
        List<IModule> result = new ArrayList<>();
        for (IModule m : getModules()) {
            result.add(m);
            if (recursive && m instanceof Ensemble) result.addAll(((Ensemble) m).getModules(true));
        }
        return result;
    }

    public synchronized List<IConnection> getConnections() {
        return new ArrayList<>(connections);
    }

    /** The modules and connections (and, recursive, those of nested systems) that are instances of type. */
    public <E extends IElement> List<E> getElements(Class<E> type, boolean recursive) {
        List<E> result = new ArrayList<>();
        for (IModule m : getModules()) {
            if (type.isInstance(m)) result.add(type.cast(m));
            if (recursive && m instanceof Ensemble) result.addAll(((Ensemble) m).getElements(type, true));
        }
        for (IConnection c : getConnections()) {
            if (type.isInstance(c)) result.add(type.cast(c));
        }
        return result;
    }

    // ---- per-element data

    /** The live, never-null, mutable bonus map of the element. */
    public synchronized Map<String, Object> getElementBonusData(IElement element) {
        return bonusData.computeIfAbsent(element, k -> new LinkedHashMap<>());
    }

    /** Replaces the element's bonus map by the given one (null: an empty map). */
    public synchronized void setElementBonusData(IElement element, Map<String, Object> data) {
        bonusData.put(element, data != null ? data : new LinkedHashMap<>());
    }

    /** Sends an element-change event with source = element. */
    public void fireElementChange(IElement element, String key, Object oldValue, Object newValue) {
        elementChanges.firePropertyChange(new PropertyChangeEvent(element, key, oldValue, newValue));
    }

    /** The bonus value _sortIndex, or -1 if unset. */
    public int getSortIndex(IModule module) {
        Object o = getElementBonusData(module).get(SORT_INDEX);
        return o instanceof Integer ? (Integer) o : -1;
    }

    /** Stores bonus _sortIndex and fires the element change. */
    public void setSortIndex(IModule module, int index) {
        Object old = getElementBonusData(module).put(SORT_INDEX, index);
        fireElementChange(module, SORT_INDEX, old, index);
    }

    public synchronized boolean isEnabled(IModule module) {
        return !disabled.contains(module);
    }

    /** Fires an element change "enabled" (Boolean old/new) when it changes. */
    public void setEnabled(IModule module, boolean enabled) {
        boolean old;
        synchronized (this) {
            old = !disabled.contains(module);
            if (enabled) disabled.remove(module); else disabled.add(module);
        }
        if (old != enabled) fireElementChange(module, "enabled", old, enabled);
    }

    // ---- listeners

    public void addElementChangeListener(PropertyChangeListener l) { elementChanges.addPropertyChangeListener(l); }
    public void removeElementChangeListener(PropertyChangeListener l) { elementChanges.removePropertyChangeListener(l); }
    public void addEnsembleChangeListener(PropertyChangeListener l) { ensembleChanges.addPropertyChangeListener(l); }
    public void removeEnsembleChangeListener(PropertyChangeListener l) { ensembleChanges.removePropertyChangeListener(l); }

    // ---- settings

    public IDeviceFamily.EDeviceFamily getDeviceFamily() {
        return (IDeviceFamily.EDeviceFamily) getValue("deviceFamily", IDeviceFamily.EDeviceFamily.class);
    }

    public void setDeviceFamily(IDeviceFamily.EDeviceFamily family) {
        setValue("deviceFamily", family);
    }

    public IModuleGenerateHDL.HDLLanguage getHdlLanguage() {
        return (IModuleGenerateHDL.HDLLanguage) getValue("hdlLanguage", IModuleGenerateHDL.HDLLanguage.class);
    }

    public void setHdlLanguage(IModuleGenerateHDL.HDLLanguage language) {
        setValue("hdlLanguage", language);
    }

    public boolean isGenerateLegacySim() {
        return Boolean.TRUE.equals(getValue("generateLegacySim", Boolean.class));
    }

    public void setGenerateLegacySim(boolean simulation) {
        setValue("generateLegacySim", simulation);
    }

    public void setQuartusRootDir(String dir) { quartusRootDir = dir == null ? null : new File(dir); }
    public void setQuartusRootDir(File dir) { quartusRootDir = dir; }
    public File getQuartusRootDir() { return quartusRootDir; }
    public void setProjectDirectory(File dir) { projectDirectory = dir; }
    public File getProjectDirectory() { return projectDirectory; }
    public void setProjectName(String name) { projectName = name; }
    public String getProjectName() { return projectName; }

    /** Generation calls this before it writes; this model keeps no build stamp. */
    public void updateBuildIdentifier() {
    }

    // ---- border points

    public static class BorderPointDescription {
        private String name;
        private String internalModuleName;
        private String internalPointName;

        public BorderPointDescription() {
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getInternalModuleName() { return internalModuleName; }
        public void setInternalModuleName(String n) { internalModuleName = n; }
        public String getInternalPointName() { return internalPointName; }
        public void setInternalPointName(String n) { internalPointName = n; }
    }

    /** The current exports (copies). */
    public synchronized List<BorderPointDescription> getBorderPointDescriptions() {
        List<BorderPointDescription> copy = new ArrayList<>();
        for (BorderPointDescription d : borderPoints) {
            BorderPointDescription c = new BorderPointDescription();
            c.setName(d.getName());
            c.setInternalModuleName(d.getInternalModuleName());
            c.setInternalPointName(d.getInternalPointName());
            copy.add(c);
        }
        return copy;
    }

    /** Exports moduleName.pointName as borderName (replacing an earlier export of it); a null borderName removes it. */
    public void setBorderConnectionPoint(String borderName, String moduleName, String pointName) {
        synchronized (this) {
            borderPoints.removeIf(d -> d.getInternalModuleName().equals(moduleName) && d.getInternalPointName().equals(pointName));
            if (borderName != null) {
                BorderPointDescription d = new BorderPointDescription();
                d.setName(borderName);
                d.setInternalModuleName(moduleName);
                d.setInternalPointName(pointName);
                borderPoints.add(d);
            }
        }
        ensembleChanges.firePropertyChange(new PropertyChangeEvent(this, "borderPoints", null, moduleName + "." + pointName));
    }

    /** The exported (border) points of the system. */
    @Override
    public List<IConnectionPoint> getConnectionPoints() {
        List<IConnectionPoint> result = new ArrayList<>();
        for (BorderPointDescription d : getBorderPointDescriptions()) {
            IConnectionPoint p = EnsembleUtils.findConnectionPoint(this, d.getInternalModuleName() + "." + d.getInternalPointName());
            if (p != null) result.add(p);
        }
        return result;
    }

    // ---- validation

    /** Validates every enabled module and the system; logs Error messages and returns false on any error. */
    @Override
    public boolean validate(IMessageLogger logger) {
        final int[] errors = {0};
        IMessageLogger counting = m -> {
            if (m.getLevel() == EMessageLevel.Error || m.getLevel() == EMessageLevel.ToDoError) errors[0]++;
            if (logger != null) logger.receiveMessage(m);
        };
        boolean success = true;
        for (IModule m : getModules()) {
            if (isEnabled(m)) success &= m.validate(counting);
        }
        new EnsembleValidation(this, counting).run();
        return success && errors[0] == 0;
    }

    @Override
    public String toString() {
        return "Ensemble " + getName();
    }
}
