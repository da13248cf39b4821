/*
 * Undoably sets the ensemble's legacy-simulation generation flag, writing the new value on execute
 * and the value read in the constructor on unexecute.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopcmodel.ensemble.Ensemble;

public class GenerateForSimulationEdit extends UndoableEnsembleEdit
{

  ///////////////////////////////////////////////////////////////////////////////
  //
  // constructors
  //

  public GenerateForSimulationEdit(Ensemble ensemble, boolean generateForSimulation)
  {
    super(ensemble);
    newGenerateForSimulation = generateForSimulation;
    // Read at construction, so undo restores the flag as it was when the edit was built, not when
    // execute first ran.
    oldGenerateForSimulation = ensemble.isGenerateLegacySim();
  }

  ///////////////////////////////////////////////////////////////////////////////
  //
  // fields
  //

  private boolean newGenerateForSimulation;
  private boolean oldGenerateForSimulation;

  ///////////////////////////////////////////////////////////////////////////////
  //
  // methods
  //

  public void execute()
  {
    getEnsemble().setGenerateLegacySim(newGenerateForSimulation);
  }

  public void unexecute()
  {
    getEnsemble().setGenerateLegacySim(oldGenerateForSimulation);
  }
} // class GenerateForSimulationEdit
