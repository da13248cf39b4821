package com.torrazo.sopceditor.tools.systemtable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.connectionpointext.IConnectionPointAssociations;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.tools.EditableModel;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.IEnsembleGetter;
import com.torrazo.sopceditor.util.ModuleSortIndexComparator;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model specific for "module" or SOPC like views.
 */
public class ModuleTableModel extends SystemTableModel implements IEnsembleGetter
{

  private EditableModel editableModel;
  // cached entries of slaves with inconsistent addresses (renewed on every rebuild of the table entries)
  private List<IConnectionPoint> slavesWithInconsistentAddresses;
  /**
   * Starts empty so moduleHasError is false until setValidationMessages replaces it.
   */
  private List<IModule> modulesWithErrors = new ArrayList<IModule>();

  public ModuleTableModel(Ensemble ensemble,
    List<TableColumnInfo> columnInfos, EditableModel editableModel)
  {
    super(ensemble, columnInfos);

    this.editableModel = editableModel;
  }

  public boolean isModelEditable()
  {
    return editableModel.isEditable();
  }

  @Override
  protected void rebuildTableEntries()
  {
    // The inconsistent-address list is recomputed after every rebuild and stays null until the
    // first one.
    super.rebuildTableEntries();

    updateInconsistentRelativeAddressIndex();
  }

  protected List<SystemTableEntry> createTableEntries()
  {
    List<SystemTableEntry> list = new ArrayList<SystemTableEntry>();

    List<IModule> currentModules = getEnsemble().getModules(true);

    // sort the modules by their sort index before the entries are created
    Collections.sort(currentModules, new ModuleSortIndexComparator(
      getEnsemble()));

    // when this is generated, the module list of the entries should be sorted
    // to match the sort list from the Ensemble
    List<IModule> orderedModuleList = new ArrayList<IModule>();
    orderedModuleList.clear();

    // Modules are visited in sort-index order and each emits its module row before its point rows,
    // so table order follows the sort index.
    for (IModule module : currentModules)
    {
      List<SystemTableEntry> entries = createEntriesForModule(module,
        orderedModuleList);
      list.addAll(entries);
    }

    return list;
  }

  /**
   * Collects slaves whose address differs between masters. A slave is seeded with its base address
   * when getBaseAddress gives anything but -1, otherwise with the first master address seen.
   * Example: base 0x1000, master A sees 0x1000, master B sees 0x2000, so the slave is listed. One
   * slave can be listed once per mismatching master.
   */
  private void updateInconsistentRelativeAddressIndex()
  {
    Ensemble e = getEnsemble();
    EnsembleWalker walker = EnsembleWalker.create(e);

    // map all slaves to their addresses
    Map<IConnectionPoint, Long> slaveAddressMap = new HashMap<IConnectionPoint, Long>();

    List<IConnectionPoint> masters = EditorUtils.getAddressableMasters(walker);
    List<IConnectionPoint> inconsistentAddresses = new ArrayList<IConnectionPoint>();
    // iterate the whole ensemble and detect "clashes": cps with different rel addresses

    // get base addresses first
    List<IConnectionPoint> slaves = EnsembleUtils.getEnsembleAddressableConnectionPoints(e);
    for (IConnectionPoint slave : slaves)
    {
      long address = EditorUtils.getBaseAddress(e, slave);
      if (address != -1)
      {
        // import base addresses into map
        slaveAddressMap.put(slave, address);
      }
    }

    for (IConnectionPoint master : masters)
    {
      List<EnsembleWalker.ElementInfo> slaveInfos = walker.getSlaveInfos(master);
      for (EnsembleWalker.ElementInfo slaveInfo : slaveInfos)
      {
        IConnectionPoint slave = (IConnectionPoint)slaveInfo.getElement();
        Long address = slaveInfo.getAddress();
        // A master that gives no address for this slave neither seeds nor clashes.
        if (address == null)
        {
          continue;
        }

        // check each slave for the address in the map, if the address of the
        // current slave is the same as in the map all is consistent. If we
        // are the first slave to check, fill it.
        if (slaveAddressMap.get(slave) == null)
        {
          slaveAddressMap.put(slave, address);
          continue;
        }

        long oldAddress = slaveAddressMap.get(slave).longValue();
        if (oldAddress != address.longValue())
        {
          inconsistentAddresses.add(slave);
        }
      }
    }

    this.slavesWithInconsistentAddresses = inconsistentAddresses;
  }

  public boolean isSlaveWithInconsistentAddress(IConnectionPoint slave)
  {
    if (slavesWithInconsistentAddresses == null)
    {
      return false;
    }

    if (slavesWithInconsistentAddresses.contains(slave))
    {
      return true;
    }

    return false;
  }

  /**
   * Emits the module row first (if the filter includes it, it has an error, or
   * isModuleReallyBoring holds), then one row per visible connection point. Points without their
   * own row are attached to an associated visible row, otherwise to the module row. Without a
   * module row they appear nowhere.
   */
  private List<SystemTableEntry> createEntriesForModule(IModule module,
    List<IModule> orderedModuleList)
  {
    List<SystemTableEntry> entries = new ArrayList<SystemTableEntry>();

    SystemTableEntry moduleEntry = null;

    ISystemTableFilter filter = getFilter();

    if (filter.includes(module) ||
      moduleHasError(module) ||
      EditorUtils.isModuleReallyBoring(module))
    {
      moduleEntry = new SystemTableEntry(module);
      entries.add(moduleEntry);

      // add the module to the ordered list
      orderedModuleList.add(module);
    }

    Map<IConnectionPoint, SystemTableEntry> map = new HashMap<IConnectionPoint, SystemTableEntry>();

    List<IConnectionPoint> connectionPoints = module.getConnectionPoints();
    List<IConnectionPoint> hiddenPoints = new ArrayList<IConnectionPoint>();
    // Starts with every point. Each pass removes the points that got a row or were attached, so
    // what remains belongs to the module row.
    hiddenPoints.addAll(connectionPoints);

    // first pass - create top level entries if they match
    if (filter.considersConnectionPoints(module))
    {
      // filter the cps
      List<IConnectionPoint> visiblePoints = new ArrayList<IConnectionPoint>();

      // calculate the amount of clocks in the list
      int clockCount = 0;
      for (IConnectionPoint cp : connectionPoints)
      {
        // Clocks are counted over all connection points, visible or not.
        if (cp.getType().equals("clock"))
        {
          clockCount++;
        }

        if (filter.includes(cp))
        {
          visiblePoints.add(cp);
          hiddenPoints.remove(cp);
        }
      }

      // check if the module has multiple clocks
      boolean multipleClocks = clockCount > 1;

      for (IConnectionPoint cp : visiblePoints)
      {
        SystemTableEntry cpEntry = new SystemTableEntry(module, cp);
        entries.add(cpEntry);

        map.put(cp, cpEntry);

        // the associated clock is only tracked if the module has multiple clocks
        IConnectionPoint clock = multipleClocks ? cp.getAssociatedClockReset()
          : null;

        // pass 1 - add any cps that are associated with this cp
        for (IConnectionPoint hiddenCp : new ArrayList<IConnectionPoint>(
          hiddenPoints))
        {
          if (isAssociated(cp, hiddenCp))
          {
            cpEntry.addConnectionPoint(hiddenCp);
            hiddenPoints.remove(hiddenCp);

            // if we found the clock, remove it from future queries
            if (hiddenCp == clock)
            {
              clock = null;
            }
          }
        }

        // if the clock was not found yet and is not shown on its own, add it
        if (clock != null && !visiblePoints.contains(clock))
        {
          cpEntry.addConnectionPoint(clock);
        }
      }

      // second pass - add remaining entries
      for (IConnectionPoint cp : visiblePoints)
      {
        SystemTableEntry cpEntry = map.get(cp);

        // add any cps that are associated with this cp
        for (IConnectionPoint hiddenCp : new ArrayList<IConnectionPoint>(
          hiddenPoints))
        {
          if (isAssociated(hiddenCp, cp))
          {
            cpEntry.addConnectionPoint(hiddenCp);
            hiddenPoints.remove(hiddenCp);
          }
        }
      }
    }

    // Points claimed by no visible row go under the module row.
    if (moduleEntry != null)
    {
      for (IConnectionPoint cp : hiddenPoints)
      {
        moduleEntry.addConnectionPoint(cp);
      }
    }

    return entries;
  }

  private boolean moduleHasError(IModule module)
  {
    if (modulesWithErrors == null)
    {
      return false;
    }

    if (modulesWithErrors.contains(module))
    {
      return true;
    }

    return false;
  }

  /**
   * Directional. True when cp2 is in cp1's association extension for cp2's type, is cp1's
   * clock/reset, or is cp1's interrupt point. A null on either side gives false.
   */
  private boolean isAssociated(IConnectionPoint cp1, IConnectionPoint cp2)
  {
    if (cp1 == null || cp2 == null)
    {
      return false;
    }

    IConnectionPointAssociations associations = cp1.getExtension(IConnectionPointAssociations.class);
    if (associations != null)
    {
      Collection<IConnectionPoint> points = associations.getAssociatedConnectionPoint(cp2.getType());
      if (points != null && points.contains(cp2))
      {
        return true;
      }
    }

    if (cp1.getAssociatedClockReset() == cp2)
    {
      return true;
    }

    if (EditorUtils.getAssociatedInterruptConnectionPoint(cp1) == cp2)
    {
      return true;
    }

    return false;
  }



  /**
   * Installs a non-editable "error" rule filter on first use, so createEntriesForModule gets a
   * filter even when none was set.
   */
  @Override
  public ISystemTableFilter getFilter()
  {
    if (super.getFilter() == null)
    {
      // by default set error filter
      SystemTableRuleFilter filter = new SystemTableRuleFilter("error");
      filter.setEditable(false);
      filter.setEnsembleGetter(this);
      setFilter(filter);
    }
    return super.getFilter();
  }

  @Override
  public void setFilter(ISystemTableFilter filter)
  {
    // Every rule filter, default or supplied, gets this model as its ensemble getter.
    if (filter instanceof SystemTableRuleFilter)
    {
      SystemTableRuleFilter f = (SystemTableRuleFilter)filter;
      f.setEnsembleGetter(this);
    }
    super.setFilter(filter);
  }

  public void setValidationMessages(List<IMessage> validationMessages)
  {
    // iterate them and collect the errors
    List<IModule> list = new ArrayList<IModule>();
    for (IMessage message : validationMessages)
    {
      if (message.getLevel() != EMessageLevel.Error &&
        message.getLevel() != EMessageLevel.ToDoError)
      {
        continue;
      }

      Object o = message.getObject();
      if (o instanceof IModule)
      {
        IModule module = (IModule)o;
        if (list.contains(module))
        {
          continue;
        }
        list.add(module);
      }
      else if (o instanceof IConnectionPoint)
      {
        IModule module = ((IConnectionPoint)o).getModule();
        if (module != null && !list.contains(module))
        {
          list.add(module);
        }
      }
    }

    this.modulesWithErrors = list;
    rebuildTablePlease();
  }
}
