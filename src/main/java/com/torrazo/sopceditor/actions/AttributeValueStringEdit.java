package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.ui.app.UndoableCommandEdit;

/**
 * Sets an attribute from its text form. The old value is kept as an object, not as text.
 */
public class AttributeValueStringEdit extends UndoableCommandEdit {
   private IElement element;
   private String attribute;
   private String newValue;
   private Object oldValue;
   
   /**
    * 
    * @param element The element we are changing.
    * @param pd The descriptor of the property we are changing.
    * @param newValueString The new string value for the element.
    * @param oldValue The old value object for the element, for purposes of 
    * undoing the change.
    */
   public AttributeValueStringEdit(IElement element, IParameterDescriptor<?> pd,
         String newValueString, Object oldValue) {
      this.element = element;
      this.attribute = pd.getName();
      this.newValue = newValueString;
      this.oldValue = oldValue;
   }
   
   @Override
   public void execute() {
      element.setValueString(attribute, newValue);
   }

   @Override
   public void unexecute() {
      // Undo uses setValue rather than setValueString because oldValue is an object, not a string.
      element.setValue(attribute, oldValue);
   }
}
