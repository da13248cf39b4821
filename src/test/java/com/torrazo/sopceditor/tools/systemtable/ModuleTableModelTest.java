package com.torrazo.sopceditor.tools.systemtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.tools.systemtable.widgets.NameDataWrangler;
import com.torrazo.sopceditor.tools.systemtable.widgets.TagDataWrangler;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.clock.ClockSource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableColumn;

import org.junit.Before;
import org.junit.Test;

/**
 * The module table's rows, filter and columns, through the project's ModuleTableModel.
 */
public class ModuleTableModelTest {
    private Ensemble ensemble;
    private IModule cpu;
    private ModuleTableModel model;
    private boolean editable = true;
    private final TableColumnInfo name = new TableColumnInfo("name", "Name", 150, true, null, new NameDataWrangler(null));
    private final TableColumnInfo tags = new TableColumnInfo("tags", "Tags", 100, true, null, new TagDataWrangler(null));

    @Before
    public void setUp() throws Exception {
        ensemble = Ensemble.create();
        IModule clock = (IModule) ClockSource.create();
        clock.setName("clk");
        ensemble.addElement(clock);
        cpu = module("cpu", new BeanInterfaceSpec("data_master", "avalon", true).setAssociatedClock("clock"));
        ensemble.addElement(cpu);
        model = new ModuleTableModel(ensemble, Arrays.asList(name, tags), () -> editable);
        flush();
    }

    private static IModule module(String name, BeanInterfaceSpec spec) {
        IModule m = new BeanModuleClass(name + "_class", "1.0")
            .addInterface(new BeanInterfaceSpec("clock", "clock", false)).addInterface(spec).newInstance();
        m.setName(name);
        return m;
    }

    /** Runs the rebuilds the model posted to the event thread. */
    private static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (SystemTableEntry e : model.getTableEntries()) {
            rows.add(e.isModule() ? e.getModule().getName() : e.getModule().getName() + "." + e.getConnectionPoint().getName());
        }
        return rows;
    }

    @Test
    public void rowsFollowTheEnsemble() throws Exception {
        IModule ram = module("ram", new BeanInterfaceSpec("s1", "avalon", false).setAssociatedClock("clock")
            .addParameter(new BeanParameterDescriptor<Long>("addressSpan", Long.class, 1024L)));
        ensemble.addElement(ram);
        flush();
        List<String> rows = rows();
        int at = rows.indexOf("ram");
        assertEquals(Arrays.asList("ram", "ram.clock", "ram.s1"), rows.subList(at, at + 3));
        assertTrue(rows.containsAll(Arrays.asList("clk", "cpu", "cpu.data_master")));

        EditorUtils.setExpanded(ensemble, ram, false);   // collapsed: one row holding every interface
        flush();
        SystemTableEntry ramRow = model.getRowEntry(rows().indexOf("ram"));
        assertFalse(rows().contains("ram.s1"));
        assertEquals(ram.getConnectionPoints().size(), ramRow.getConnectionPoints().size());

        ensemble.removeElement(cpu);
        flush();
        assertFalse(rows().contains("cpu"));
        assertFalse(rows().contains("cpu.data_master"));
    }

    @Test
    public void filterChoosesRowsAndMasters() throws Exception {
        SystemTableRuleFilter filter = new SystemTableRuleFilter("avalon");
        FilterRule rule = new FilterRule(FilterRule.What.INTERFACE_TYPE, FilterRule.How.IS, "avalon");
        filter.addAllRule(rule);
        model.setFilter(filter);
        flush();
        assertEquals(Arrays.asList("cpu", "cpu.data_master"), rows());
        assertEquals(Arrays.asList(cpu.getConnectionPoints().get(1)), model.getMasters());

        filter.removeAllRule(rule);   // a changed filter rebuilds the rows by itself
        flush();
        assertTrue(rows().containsAll(Arrays.asList("clk", "cpu.clock", "cpu.data_master")));
    }

    @Test
    public void columnsFollowTheirInfos() throws Exception {
        SystemTable[] table = new SystemTable[1];
        EventQueue.invokeAndWait(() -> table[0] = new SystemTable(model));
        int cpuRow = rows().indexOf("cpu");
        assertEquals(2, table[0].getColumnCount());
        assertTrue(table[0].isCellEditable(cpuRow, 0));
        editable = false;
        assertFalse(table[0].isCellEditable(cpuRow, 0));

        EventQueue.invokeAndWait(() -> name.setVisible(false));
        assertEquals(1, table[0].getColumnCount());
        assertEquals(tags, table[0].getColumnModel().getColumn(0).getIdentifier());
        EventQueue.invokeAndWait(() -> name.setVisible(true));
        assertEquals(0, table[0].getColumnModel().getColumnIndex(name));

        EventQueue.invokeAndWait(() -> {   // a user's drag of the column edge reaches the info
            TableColumn column = table[0].getColumnModel().getColumn(1);
            table[0].getTableHeader().setResizingColumn(column);
            column.setPreferredWidth(180);
        });
        assertEquals(180, tags.getPreferredWidth());
    }
}
