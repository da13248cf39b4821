package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Undo support for expanding and collapsing all the modules on the system
 * designer.  Undo will restore the expand/collapsed state of all modules to 
 * what it was before the edit was executed.
 *
 */
public class ExpandOrCollapseAllModulesEdit extends UndoableEnsembleEdit
{
  ///////////////////////////////////////////////////////////////////////////////
  // 
  // inputs
  // 

  /**
   * True if modules were expanded, false if they were collapsed.
   */
  private boolean expand;


  ///////////////////////////////////////////////////////////////////////////////
  // 
  // constructors
  // 

  public ExpandOrCollapseAllModulesEdit(Ensemble ensemble, boolean expand)
  {
    // The ensemble passed here is the one both execute and unexecute act on.
    super(ensemble);

    this.expand = expand;
  }


  ///////////////////////////////////////////////////////////////////////////////
  // 
  // fields
  // 

  /**
   * The original expand or collapse settings for the 
   * modules, for use when doing an undo. Maps IModule to Boolean.
   */
  private Map<IModule, Boolean> expandedMap = new HashMap<IModule, Boolean>();


  ///////////////////////////////////////////////////////////////////////////////
  // 
  // methods
  // 


  /**
   * Executes the action.  
   */
  public void execute()
  {
    Ensemble ensemble = getEnsemble();

    // Clear the map so that a redo records the states as they are now. Otherwise entries from an
    // earlier execute would be mixed in.
    expandedMap.clear();
    
    List<IModule> modules = getEnsemble().getModules(true);
    
    // record the current expanded state of all the modules
    for (IModule module : modules)
    {
      boolean expanded = EditorUtils.isExpanded(ensemble, module);
      expandedMap.put(module, expanded);
    }

    // now change the expanded state of all the modules
    for (IModule module : modules)
    {
      EditorUtils.setExpanded(ensemble, module, expand);
    }
  } // execute() 




  /**
   * Backs out of execute.
   */
  public void unexecute()
  {
    Ensemble ensemble = getEnsemble();

    // restore the original state
    Collection<IModule> modules = expandedMap.keySet();
    // Undo touches only the modules recorded by the last execute. Modules added afterwards keep
    // their current state.
    for (IModule module : modules)
    {
      Boolean expanded = expandedMap.get(module);
      // A module with no recorded state is left as it is.
      if (expanded == null)
        continue;
   
      EditorUtils.setExpanded(ensemble, module, expanded);
    }
  } // unexecute() 


  /**
   * Gets the presentation name for the Undo edit.
   */
  public String getPresentationName()
  {
    if (this.expand)
      return EditorResource.EXPAND_ALL.toString();
    else
      return EditorResource.COLLAPSE_ALL.toString();
  } // getPresentationName() 


} // class ExpandOrCollapseAllModulesEdit
