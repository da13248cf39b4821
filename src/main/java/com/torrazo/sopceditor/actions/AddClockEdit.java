package com.torrazo.sopceditor.actions;

import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

/**
 * Add a newly created clock module to an ensemble.
 * <p>
 * The clock module is then auto-connected to the ensemble, including making the respective 
 * connections and setting the base addresses of slaves.
 */
public class AddClockEdit extends AddModuleEdit {

   /**
    * The clock module is created once here, so execute and every redo add the same module
    * instance.
    */
   public AddClockEdit(Ensemble ensemble, ILibrarian library) {
      super(ensemble, EditorUtils.createNewClock(ensemble, library), library);
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.ADD_CLOCK_UNDONAME.toString();
   }
}
