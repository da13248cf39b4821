/*
 * Static filters that pick connection points out of a table entry. Each returns a new list in the
 * entry's own order, and the list is empty when nothing matches.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;

import java.util.ArrayList;
import java.util.List;

public class SystemTableEntryUtils
{

  public static List<IConnectionPoint> getAddressableSlaves(SystemTableEntry entry)
  {
    List<IConnectionPoint> addressable = new ArrayList<IConnectionPoint>();
    for (IConnectionPoint cp : entry.getConnectionPoints())
      if (EditorUtils.isAddressable(cp))
        addressable.add(cp);
    return addressable;
  }

  /**
   * An interrupt point counts as a master only when it is the start end of a connection.
   */
  public static List<IConnectionPoint> getIrqMasters(SystemTableEntry entry)
  {
    List<IConnectionPoint> irqMasters = new ArrayList<IConnectionPoint>();
    for (IConnectionPoint cp : entry.getConnectionPoints())
      if (EditorUtils.isInterruptConnectionPoint(cp) && cp.isStart())
        irqMasters.add(cp);
    return irqMasters;
  }

  /**
   * Keeps every point that is not a start, whatever its kind, so interrupt ends and addressable
   * ends are both included.
   */
  public static List<IConnectionPoint> getConnectionEndPoints(SystemTableEntry entry)
  {
    List<IConnectionPoint> slaves = new ArrayList<IConnectionPoint>();
    for (IConnectionPoint cp : entry.getConnectionPoints())
    {
      if (!cp.isStart())
        slaves.add(cp);
    }
    return slaves;
  }
}
