/*
 * Swing action base that keeps a display name and a string action id in the action's own key-value
 * table, plus an optional mnemonic and accelerator read from resource text; every constructor ends
 * in the String, String form.
 */
package com.torrazo.sopceditor.app;

import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.util.UiUtils;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Abstract base class to allow actions to have associated action id and
 * keystrokes
 */
public abstract class ActionWithId extends AbstractAction
{
   public ActionWithId(String name)
   {
      this(name, (ActionId)null);
   }
   
   public ActionWithId(String name, ActionId actionId)
   {
      // With no ActionId the name doubles as the id, so new ActionWithId("Save") stores ACTION_ID
      // "Save".
      this(name, actionId == null ? name : actionId.toString() );
   }
   
   public ActionWithId(String name, String actionId)
   {
      setName(name);
      setActionId(actionId);
   }
   
   protected void setName(String name)
   {
      putValue(AbstractAction.NAME, name);
   }
   
   public Object getName()
   {
      return getValue(AbstractAction.NAME);      
   }
   
   private void setActionId(String actionId)
   {
      // Stored under a plain string key, so getActionId must read the same "ACTION_ID" literal.
      putValue("ACTION_ID", actionId);
   }

   public Object getActionId()
   {
      return getValue("ACTION_ID");
   }
   
   protected void setMnemonic(EditorResource mnemonicId)
   {
      if (mnemonicId == null) return;
      putValue(Action.MNEMONIC_KEY, UiUtils.createMnemonic(mnemonicId.toString()));
   }
   
   protected void setAcceleratorKey(EditorResource acceleratorId)
   {
      if (acceleratorId == null) return;
      // KeyStroke.getKeyStroke returns null for text it cannot parse, so a malformed resource
      // stores a null accelerator instead of failing.
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorId.toString()));
   }
}
