/*
 * Sets one named attribute of an element to a new value and, on undo, back to an old value
 * supplied by the caller.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.text.MessageFormat;

public class AttributeValueEdit extends UndoableCommandEdit {
   private IElement element;
   private String attribute;
   private Object newValue;
   private Object oldValue;
   
   public AttributeValueEdit(IElement element, IParameterDescriptor pd,
         Object newValue, Object oldValue) {
      this.element = element;
      // Only the descriptor's name is kept; oldValue is taken as given and is not read from the
      // element.
      this.attribute = pd.getName();
      this.newValue = newValue;
      this.oldValue = oldValue;
   }
   
   @Override
   public void execute() {
      element.setValue(attribute, newValue);
   }

   @Override
   public void unexecute() {
      element.setValue(attribute, oldValue);
   }
   
   @Override
   public String toString() {
      // The resource format receives the attribute name as argument 0 and the new value as
      // argument 1.
      String format = EditorResource.SET_VALUE_DEBUG_FORMAT.toString();
      return MessageFormat.format(format, attribute, newValue);
   }
}
