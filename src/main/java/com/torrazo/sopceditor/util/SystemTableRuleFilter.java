/*
 * Decides which modules and connection points a system table shows, using three rule sets. The
 * fixed rules, present in every filter, hide conduit and missing-connection interfaces; every rule
 * in the all set must hold, and at least one in the any set must hold. A rule is evaluated by
 * gathering the values for its subject and comparing them case-insensitively. Tag, connection and
 * expansion lookups use the ensemble from an optional getter. Changes to the name, the editable
 * flag or the rules, including edits inside a rule, go to registered listeners.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.util.FilterRule.How;
import com.torrazo.sopceditor.util.FilterRule.What;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemTableRuleFilter implements ISystemTableFilter {

    /**
     * Interface types hidden by every filter; the constructor turns each into an IS_NOT
     * interface-type rule.
     */
    private static final List<String> excludedTypes = Arrays.asList("conduit", MissingConnection.MISSING_CONNECTION_TYPE);

    private List<FilterRule> anyRules = new ArrayList<FilterRule>();
    private List<FilterRule> allRules = new ArrayList<FilterRule>();
    private List<FilterRule> fixedRules = new ArrayList<FilterRule>();
    private String name;
    /**
     * Supplies the ensemble for tag, connection and expansion lookups; while it is null,
     * getEnsemble returns null.
     */
    private IEnsembleGetter getter;
    private boolean editable = true;

    public SystemTableRuleFilter(String name) {
        this(name, null);
    }

    public SystemTableRuleFilter(String name, IEnsembleGetter getter) {
        this.name = name;
        this.getter = getter;
        this.editable = true;
        for (String type : excludedTypes) {
            fixedRules.add(new FilterRule(What.INTERFACE_TYPE, How.IS_NOT, type));
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        fireFilterChange();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        fireFilterChange();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Registered on each rule added to either set, so edits inside a rule reach this filter's own
     * listeners.
     */
    private IFilterChangeListener filterListener = new IFilterChangeListener() {
        @Override
        public void filterChanged() {
            fireFilterChange();
        }
    };

    /**
     * Subscribes to the rule's changes; removeAllRule drops that subscription as well as the rule.
     */
    public void addAllRule(FilterRule rule) {
        allRules.add(rule);
        rule.addFilterChangeListener(filterListener);
        fireFilterChange();
    }

    public void removeAllRule(FilterRule rule) {
        allRules.remove(rule);
        rule.removeFilterChangeListener(filterListener);
        fireFilterChange();
    }
    
    /**
     * Same as addAllRule but for the any set; removeAnyRule undoes both steps.
     */
    public void addAnyRule(FilterRule rule) {
        anyRules.add(rule);
        rule.addFilterChangeListener(filterListener);
        fireFilterChange();
    }

    public void removeAnyRule(FilterRule rule) {
        anyRules.remove(rule);
        rule.removeFilterChangeListener(filterListener);
        fireFilterChange();
    }

    /**
     * Returns copies, so changing the result changes neither the filter nor its listener wiring.
     */
    public List<FilterRule> getAnyRules() {
        return new ArrayList<FilterRule>(anyRules);
    }

    public List<FilterRule> getAllRules() {
        return new ArrayList<FilterRule>(allRules);
    }

    /**
     * A module with no connection points is shown; otherwise it is shown when at least one of its
     * connection points passes the connection-point check.
     */
    @Override
    public boolean includes(IModule module) {
        Collection<IConnectionPoint> list = module.getConnectionPoints();
        if (list.size() == 0) {
            return true;
        }
        boolean anyIncluded = false;
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            if (includes(cp)) {
                anyIncluded = true;
            }
        }
        return anyIncluded;
    }

    /**
     * Connection points count only when EditorUtils reports the module expanded in the current
     * ensemble.
     */
    @Override
    public boolean considersConnectionPoints(IModule module) {
        boolean showConnectionPoints = EditorUtils.isExpanded(getEnsemble(), module);
        return showConnectionPoints;
    }

    /**
     * Checks run in order: each fixed rule, then every all rule, then the any set, which passes
     * when it is empty. Example: under the default filter, a point of type "Clock" lowercases to
     * "clock", equality holds, IS_NOT turns it to false, and the point is hidden.
     */
    @Override
    public boolean includes(IConnectionPoint cp) {
        for (FilterRule rule : fixedRules) {
            boolean match = matchesRule(cp, null, rule);
            if (!match) {
                return false;
            }
        }
        boolean matchedAll = true;
        for (FilterRule rule : allRules) {
            boolean match = matchesRule(cp, null, rule);
            matchedAll &= match;
        }
        if (!matchedAll) {
            return false;
        }
        boolean matchedAny = anyRules.size() == 0;
        for (FilterRule rule : anyRules) {
            boolean match = matchesRule(cp, null, rule);
            matchedAny |= match;
        }
        return matchedAny;
    }

    /**
     * Same check for a bare interface type with no connection point, except that all and any rules
     * on other subjects are skipped. So if the any set has rules but none on interface type,
     * matchedAny stays false and the type is excluded.
     */
    public boolean includes(String type) {
        for (FilterRule rule : fixedRules) {
            boolean match = matchesRule(null, type, rule);
            if (!match) {
                return false;
            }
        }
        boolean matchedAll = true;
        for (FilterRule rule : allRules) {
            if (rule.getWhat() == What.INTERFACE_TYPE) {
                boolean match = matchesRule(null, type, rule);
                matchedAll &= match;
            }
        }
        if (!matchedAll) {
            return false;
        }
        boolean matchedAny = anyRules.size() == 0;
        for (FilterRule rule : anyRules) {
            if (rule.getWhat() == What.INTERFACE_TYPE) {
                boolean match = matchesRule(null, type, rule);
                matchedAny |= match;
            }
        }
        return matchedAny;
    }

    /**
     * Collects candidate values for the rule's subject, then tests each against the rule's value,
     * lowercasing both sides. IS and IS_NOT both test equality, and IS_NOT inverts the result
     * afterwards. So an empty value list makes an IS_NOT rule true and every other mode false.
     */
    private boolean matchesRule(IConnectionPoint cp, String type, FilterRule rule) {
        List<String> values = new ArrayList<String>();
        switch (rule.getWhat()) {
            case TAG:
                if (cp != null) {
                    EditorUtils.getTags(getEnsemble(), cp, values);
                }
                break;
            case CONNECTED_TO:
                // Matches the point's own description as well as that of each point connected to
                // it.
                if (cp != null) {
                    values.add(EditorUtils.getConnectionPointDescription(cp));
                    Set<IConnectionPoint> connected = EditorUtils.getConnected(getEnsemble(), cp);
                    for (IConnectionPoint point : connected) {
                        String value = EditorUtils.getConnectionPointDescription(point);
                        values.add(value);
                    }
                }
                break;
            // A connection point's own type comes first; the bare type is used only when cp is
            // null.
            case INTERFACE_TYPE:
                if (cp != null) {
                    String cpType = cp.getType();
                    values.add(cpType);
                    break;
                }
                if (type != null) {
                    values.add(type);
                }
                break;
            case MODULE_NAME:
                if (cp != null) {
                    IModule module = cp.getModule();
                    if (module != null) {
                        String value = module.getName();
                        values.add(value);
                    }
                }
                break;
        }
        String expectedValue = rule.getValue().toLowerCase();
        boolean match = false;
        for (String value : values) {
            value = value.toLowerCase();
            switch (rule.getHow()) {
                case IS:
                case IS_NOT:
                    match |= value.equals(expectedValue);
                    break;
                case STARTS_WITH:
                    match |= value.startsWith(expectedValue);
                    break;
                case ENDS_WITH:
                    match |= value.endsWith(expectedValue);
                    break;
                case CONTAINS:
                    match |= value.contains(expectedValue);
                    break;
            }
            // Stops at the first hit, since match only ever goes from false to true.
            if (match) break;
        }

        if (rule.getHow() == How.IS_NOT) {
            match = !match;
        }
        return match;
    }

    private Ensemble getEnsemble() {
        if (getter != null) {
            return getter.getEnsemble();
        } else {
            return null;
        }
    }

    public void setEnsembleGetter(IEnsembleGetter getter) {
        this.getter = getter;
    }

    /**
     * The copy-on-write list lets a listener add or remove listeners while fireFilterChange is
     * iterating.
     */
    private List<IFilterChangeListener> listeners = new CopyOnWriteArrayList<IFilterChangeListener>();

    protected void fireFilterChange() {
        for (IFilterChangeListener listener : listeners) {
            listener.filterChanged();
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener hears a change once.
     */
    public void addFilterChangeListener(IFilterChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFilterChangeListener(IFilterChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Detaches from every rule before emptying both sets, then fires once; the fixed rules remain.
     */
    public void clear() {
        for (FilterRule rule : anyRules) {
            rule.removeFilterChangeListener(filterListener);
        }
        for (FilterRule rule : allRules) {
            rule.removeFilterChangeListener(filterListener);
        }
        allRules.clear();
        anyRules.clear();
        fireFilterChange();
    }


}
