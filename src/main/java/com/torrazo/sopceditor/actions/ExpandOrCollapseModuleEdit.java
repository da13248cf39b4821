package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Undo support for expanding and collapsing a module on the system
 * designer.  Undo will restore the expand/collapsed state of the
 * module to what it was before the edit was executed.
 *
 */
public class ExpandOrCollapseModuleEdit extends UndoableEnsembleEdit
{
  ///////////////////////////////////////////////////////////////////////////////
  // 
  // constructors
  // 

  public ExpandOrCollapseModuleEdit(Ensemble ensemble, IModule module, boolean expand)
  {
    super(ensemble);

    this.module = module;
    this.newExpand = expand;
  }


  ///////////////////////////////////////////////////////////////////////////////
  // 
  // fields
  // 

  /**
   * True if the action should expand the module, false if it should collapse it.
   */
  private boolean newExpand;

  /**
   * The original expand or collapse setting for the 
   * module, for use when doing an undo. 
   */
  private boolean oldExpand;

  /**
   * The module to be expanded or collapsed.
   */
  private IModule module;

  ///////////////////////////////////////////////////////////////////////////////
  // 
  // methods
  // 


  /**
   * Executes the action.  Expands or collapses the given module.
   */
  public void execute()
  {
    // The old state is read at execute time, not in the constructor, so each redo records the
    // state at that moment.
    this.oldExpand = EditorUtils.isExpanded(getEnsemble(), module);
    EditorUtils.setExpanded(getEnsemble(), module, this.newExpand);
  } // execute() 


  /**
   * Backs out of execute.  Expands or collapses the module back to its
   * starting settings.
   */
  public void unexecute()
  {
    // This relies on execute having run first. Before that, oldExpand still holds its default of
    // false, so the module would be collapsed.
    EditorUtils.setExpanded(getEnsemble(), module, oldExpand);
  } // unexecute() 


  /**
   * Gets the presentation name for the Undo edit.
   */
  public String getPresentationName()
  {
    if (this.newExpand)
      return EditorResource.EXPAND_MODULE.toString();
    else
      return EditorResource.COLLAPSE_MODULE.toString();
  } // getPresentationName() 


} // class ExpandOrCollapseModuleEdit
