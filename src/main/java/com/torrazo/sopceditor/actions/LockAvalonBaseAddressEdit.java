package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An undoable edit that locks or unlocks an Avalon slave's base address.
 *
 */
@SuppressWarnings("serial")
public class LockAvalonBaseAddressEdit extends UndoableEnsembleEdit
{
  ///////////////////////////////////////////////////////////////////////////////
  //
  // constructors
  //

  /**
   * Locks or unlocks the base addresses of the given Avalon slaves.
   */
  public LockAvalonBaseAddressEdit(Ensemble ensemble, List<IConnectionPoint> slaves, boolean locked)
  {
    super(ensemble);

    // The list is kept as given. Slaves added to it later are changed by execute but not restored
    // by undo, since oldLocked is filled only here.
    this.slaves = slaves;
    this.newLocked = locked;

    // Old lock states are captured at construction, per slave. Undo restores these, not the states
    // at execute time. A duplicate slave keeps one entry.
    oldLocked = new HashMap<IConnectionPoint, Boolean>();
    for (IConnectionPoint slave : slaves)
      oldLocked.put(slave, EditorUtils.isBaseAddressLocked(ensemble, slave));
  }


  /**
   * Locks or unlocks an Avalon slave's base address.
   */
  public LockAvalonBaseAddressEdit(Ensemble ensemble, IConnectionPoint slave, boolean locked)
  {
    // A single slave is wrapped in a one-element list, so both constructors share the same logic.
    this(ensemble, slaveAsList(slave), locked);
  }


  private static List<IConnectionPoint> slaveAsList(IConnectionPoint slave)
  {
    ArrayList<IConnectionPoint> list = new ArrayList<IConnectionPoint>();
    list.add(slave);
    return list;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // fields
  //

  /**
   * The slaves whose base addresses should be locked or unlocked.
   */
  private List<IConnectionPoint> slaves;
  
  /**
   * The new locked setting for the slave, true if the base address should be locked.
   */
  private boolean newLocked;

  private Map<IConnectionPoint, Boolean> oldLocked;

  ///////////////////////////////////////////////////////////////////////////////
  //
  // methods
  //


  /**
   * Executes the action.
   */
  public void execute()
  {
    for (IConnectionPoint slave : slaves)
      EditorUtils.setBaseAddressLocked(getEnsemble(), slave, newLocked);
  } // execute()


  /**
   * Backs out of execute.
   */
  public void unexecute()
  {
    // Restores every slave recorded at construction, in HashMap order.
    for (IConnectionPoint slave : oldLocked.keySet())
      EditorUtils.setBaseAddressLocked(getEnsemble(), slave, oldLocked.get(slave));
  } // unexecute()

  
  /**
   * Gets the presentation name for the Undo edit.
   */
  public String getPresentationName()
  {
    if (newLocked)
      return EditorResource.LOCK_BASE_ADDRESS.toString();
    else
      return EditorResource.UNLOCK_BASE_ADDRESS.toString();
  } // getPresentationName()


} // class LockAvalonBaseAddressEdit
