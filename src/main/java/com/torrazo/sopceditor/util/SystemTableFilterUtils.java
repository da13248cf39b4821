/*
 * Reads and writes the user's system-table filters as an XML file in a hidden folder of the
 * project directory, and picks the filter a project shows first. Loading starts the list with two
 * built-in, non-editable filters, then appends one filter per "filter" element, putting each rule
 * in its all set or its any set. Saving writes only editable filters, so the built-ins stay out of
 * the file and come back from addDefaultFilters on each load. ensureUserFiltersFile creates the
 * folder and an empty file when they are missing. getDefaultFilter seeds the project properties
 * with the built-ins when they hold no filters.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.FilterRule.How;
import com.torrazo.sopceditor.util.FilterRule.What;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;
import com.torrazo.version.AlteraVersion;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SystemTableFilterUtils {

    /**
     * Key under which the project's UI properties keep the name of the selected filter;
     * getDefaultFilter reads it.
     */
    public static final String SYSTEMTABLE_FILTER = "systemtable/filter";

    /**
     * XML names: the root is "filters" with a version attribute, holding "filter" elements that
     * each hold "rule" elements.
     */
    private static final String FILTERS = "filters";
    private static final String VERSION = "version";
    private static final String FILTER = "filter";
    private static final String RULE = "rule";
    private static final String NAME = "name";
    private static final String RULE_SET = "set";
    private static final String RULE_WHAT = "what";
    private static final String RULE_HOW = "how";
    private static final String RULE_VALUE = "value";

    private static final String SOPC_BUILDER_DIR = ".sopc_builder";
    private static final String USER_FILTERS = "filters.xml";

    /**
     * If the folder cannot be created, an error naming it goes to the notifier and nothing is
     * written. If the file is absent, an empty list is saved, which writes a root element with
     * only its version.
     */
    public static void ensureUserFiltersFile(File projectDir, String version, IMessageLogger notifier, Component parent) {
        File sopc = new File(projectDir, SOPC_BUILDER_DIR);
        if (!sopc.exists()) {
            boolean okay = sopc.mkdirs();
            if (!okay) {
                String fileName = MessageFormat.format(EditorResource.COULD_NOT_CREATE_FILE_FORMAT.toString(), sopc);
                String message = MessageFormat.format(EditorResource.ERROR_CREATING_FILE_FORMAT.toString(), EditorResource.USER_FILTERS_FILE.toString(), fileName);
                IMessage error = Messages.createError(message);
                notifier.receiveMessage(error);
                return;
            }
        }
        File file = new File(sopc, USER_FILTERS);
        if (!file.exists()) {
            List<SystemTableRuleFilter> list = new ArrayList<SystemTableRuleFilter>();
            saveUserFiltersFile(projectDir, version, list);
        }
    }

    /**
     * Uses the running tool's version string.
     */
    public static List<SystemTableRuleFilter> loadUserFiltersFile(File projectDir) {
        String version = AlteraVersion.VERSION.toString();
        return loadUserFiltersFile(projectDir, version);
    }

    public static List<SystemTableRuleFilter> loadUserFiltersFile(File projectDir, String version) {
        // saveUserFiltersFile builds the path with the same formula, so load and save use the same
        // file.
        String path = MessageFormat.format("{0}/{1}/{2}", projectDir.getAbsolutePath(), SOPC_BUILDER_DIR, USER_FILTERS);
        List<SystemTableRuleFilter> list = new ArrayList<SystemTableRuleFilter>();
        // The built-ins come first, so index 0 is the default filter; a missing file yields just
        // these two.
        addDefaultFilters(list);
        File f = new File(path);
        if (f.exists()) {
            AltNode node = AltNodeXML.xmlFromFileOrURL(path);
            for (AltNode filterNode : node.getChildren()) {
                if (FILTER.equals(filterNode.getKey())) {
                    String name = filterNode.getValue(NAME);
                    SystemTableRuleFilter ruleFilter = new SystemTableRuleFilter(name);
                    for (AltNode ruleNode : filterNode.getChildren()) {
                        if (RULE.equals(ruleNode.getKey())) {
                            // A rule with no set attribute counts as "any"; any other value, "all"
                            // included, puts the rule in the all set.
                            String match = ruleNode.getValue(RULE_SET, "any");
                            String what = ruleNode.getValue(RULE_WHAT);
                            String how = ruleNode.getValue(RULE_HOW);
                            String value = ruleNode.getValue(RULE_VALUE, "");
                            // A missing or unrecognised name falls back to TAG or IS when the
                            // lookup yields null, so a rule with what="foo" loads as a TAG rule.
                            What whatValue = Utilities.valueOf(What.class, what);
                            if (whatValue == null) {
                                whatValue = What.TAG;
                            }
                            How howValue = Utilities.valueOf(How.class, how);
                            if (howValue == null) {
                                howValue = How.IS;
                            }
                            FilterRule rule = new FilterRule(whatValue, howValue, value);
                            if ("any".equals(match)) {
                                ruleFilter.addAnyRule(rule);
                            } else {
                                ruleFilter.addAllRule(rule);
                            }
                        }
                    }
                    list.add(ruleFilter);
                }
            }
        }
        return list;
    }

    /**
     * Appends two non-editable filters. The default one hides connection points whose interface
     * type is a custom instruction, a clock or an interrupt. The show-all one has no rules beyond
     * the fixed ones every SystemTableRuleFilter carries.
     */
    public static void addDefaultFilters(List<SystemTableRuleFilter> filters) {
        SystemTableRuleFilter filter = new SystemTableRuleFilter(EditorResource.FILTER_DEFAULT_NAME.toString());
        filter.setEditable(false);
        filter.addAllRule(new FilterRule(What.INTERFACE_TYPE, How.IS_NOT, "nios_custom_instruction"));
        filter.addAllRule(new FilterRule(What.INTERFACE_TYPE, How.IS_NOT, "clock"));
        filter.addAllRule(new FilterRule(What.INTERFACE_TYPE, How.IS_NOT, "interrupt"));
        filters.add(filter);

        filter = new SystemTableRuleFilter(EditorResource.FILTER_ALL_NAME.toString());
        filter.setEditable(false);
        filters.add(filter);
    }

    public static void saveUserFiltersFile(File projectDir, List<SystemTableRuleFilter> filters) {
        saveUserFiltersFile(projectDir, AlteraVersion.VERSION.toString(), filters);
    }

    /**
     * Creates the folder if needed, then replaces the file's contents with the given filters.
     */
    public static void saveUserFiltersFile(File projectDir, String version, List<SystemTableRuleFilter> filters) {
        String path = MessageFormat.format("{0}/{1}/{2}", projectDir.getAbsolutePath(), SOPC_BUILDER_DIR, USER_FILTERS);
        File dir = new File(path).getParentFile();
        dir.mkdirs();

        AltNode node = new AltNode(FILTERS);
        node.setValue(VERSION, version);
        for (SystemTableRuleFilter filter : filters) {
            // The built-ins are non-editable and are re-added on every load, so skipping them
            // keeps them from being duplicated.
            if (!filter.isEditable()) {
                continue;
            }
            AltNode filterNode = new AltNode(FILTER);
            filterNode.setValue(NAME, filter.getName());
            for (FilterRule rule : filter.getAllRules()) {
                AltNode ruleNode = new AltNode(RULE);
                ruleNode.setValue(RULE_WHAT, rule.getWhat().name());
                ruleNode.setValue(RULE_HOW, rule.getHow().name());
                ruleNode.setValue(RULE_VALUE, rule.getValue());
                // Each rule records its set so loading can sort it back; within a filter, all
                // rules are written before any rules.
                ruleNode.setValue(RULE_SET, "all");
                filterNode.addChild(ruleNode);
            }
            for (FilterRule rule : filter.getAnyRules()) {
                AltNode ruleNode = new AltNode(RULE);
                ruleNode.setValue(RULE_WHAT, rule.getWhat().name());
                ruleNode.setValue(RULE_HOW, rule.getHow().name());
                ruleNode.setValue(RULE_VALUE, rule.getValue());
                ruleNode.setValue(RULE_SET, "any");
                filterNode.addChild(ruleNode);
            }
            node.addChild(filterNode);
        }
        String xml = AltNodeXML.toXmlString(node);
        AltFile.writeFile(path, xml);
    }

    /**
     * Looks up the filter named by the project's UI property, falling back to the default filter's
     * name. When the project has no filters, the built-ins are added to its list and stored back,
     * so the list is never empty at the lookup.
     */
    public static SystemTableRuleFilter getDefaultFilter(ProjectProperties props) {
        String name = props.getUiProperty(SYSTEMTABLE_FILTER, EditorResource.FILTER_DEFAULT_NAME.toString());
        List<SystemTableRuleFilter> filters = props.getFilters();
        if (filters.size() == 0) {
            addDefaultFilters(filters);
            props.setFilters(filters);
        }
        for (SystemTableRuleFilter filter : filters) {
            if (name.equals(filter.getName())) {
                return filter;
            }
        }
        // With no name match the first filter wins, which after seeding is the default filter.
        return filters.get(0);
    }
}
