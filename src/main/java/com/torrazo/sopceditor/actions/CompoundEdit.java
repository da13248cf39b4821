package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of edits as one undo step. The element argument is not stored.
 */
public class CompoundEdit extends UndoableCommandEdit {
   private ArrayList<UndoableCommandEdit> edits;
   private String presentationName;
   private boolean executed;
   
   /**
    * Construct a compound edit from a list of other edits.
    * @param element the element
    * @param edits the list of edits
    * @param presentationName the presentation name
    * @param editsAlreadyDone true if the edits are already in the model, false if we don't know or
    * we will need to add them ourselves.
    */
   public CompoundEdit(IElement element, List<UndoableCommandEdit> edits,
         String presentationName, boolean editsAlreadyDone) {
      this.presentationName = presentationName;
      // The list is copied, so later changes to the caller's list do not affect this edit.
      this.edits = new ArrayList<UndoableCommandEdit>();
      this.edits.addAll(edits);
      // If the edits are already applied, the first execute skips them so they are not applied
      // twice. After an undo, execute runs them again.
      executed = editsAlreadyDone;
   }
   
   @Override
   public void execute() {
      if (!executed) {
         for (UndoableCommandEdit edit : edits) {
            edit.execute();
         }
      }
      executed = true;
   }

   @Override
   public void unexecute() {
      // do this in reverse order
      for (int i = edits.size() - 1; i >= 0; i--) {
         UndoableCommandEdit edit = edits.get(i);
         edit.unexecute();
      }
      executed = false;
   }
   
   @Override
   public String getPresentationName() {
      return presentationName;
   }
}
