/*
 * Adds one list of elements to an ensemble and removes another list, as a single undoable edit,
 * and undoes it by running the two lists the other way round. Both lists are stored as passed to
 * the constructor, so they must stay unchanged between execute and unexecute.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.List;

public class AddAndRemoveElementsEdit extends UndoableCommandEdit {
   private List<IElement> addedElements;
   private List<IElement> removedElements;
   private Ensemble ensemble;
   
   public AddAndRemoveElementsEdit(Ensemble ensemble, List<IElement> addedElements, List<IElement> removedElements) {
      this.ensemble = ensemble;
      this.addedElements = addedElements;
      this.removedElements = removedElements;
   }
   
   private Ensemble getEnsemble() {
      return ensemble;
   }
   
   /**
    * The remove pass runs last, so an element that is in both lists gets its removeElement call
    * after its addElement call.
    */
   @Override
   public void execute() {
      // first add the elements
      for(IElement element : addedElements) {
         getEnsemble().addElement(element);
      }

      // next remove the selected ones. 
      for(IElement element : removedElements) {
         getEnsemble().removeElement(element);
      }
   }

   /**
    * Mirrors execute in reverse: removed elements are put back first, then the added ones are
    * taken out again.
    */
   @Override
   public void unexecute() {
      // first put back the removed elements
      for(IElement element : removedElements) {
         getEnsemble().addElement(element);
      }
      
      // next remove the added elements
      for(IElement element : addedElements) {
         getEnsemble().removeElement(element);
      }
   }
   
   @Override
   public String getPresentationName() {
      return EditorResource.EDIT_MODULE_UNDONAME.toString();
   }
   
}
