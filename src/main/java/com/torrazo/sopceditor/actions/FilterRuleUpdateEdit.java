/*
 * Holds the what, how and value settings of one filter rule twice, the old triple read from the
 * rule when the edit is built and the new triple passed in, and writes the new triple on execute
 * and the old one on unexecute. The three shorter constructors each change one setting and fill
 * the other two from the rule's current state before delegating to the full constructor.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.ui.app.UndoableCommandEdit;

/**
 * A document edit for changing properties on a filter rule other than its
 * name.
 *
 */
public class FilterRuleUpdateEdit extends UndoableCommandEdit
{
  ///////////////////////////////////////////////////////////////////////////////
  // 
  // constructors
  // 

  public FilterRuleUpdateEdit(FilterRule rule, FilterRule.What what)
  {
    // For example, passing only a new What keeps the rule's current how and value, so execute
    // writes those two back unchanged.
    this(rule, what, rule.getHow(), rule.getValue());
  }


  public FilterRuleUpdateEdit(FilterRule rule, FilterRule.How how)
  {
    this(rule, rule.getWhat(), how, rule.getValue());
  }


  public FilterRuleUpdateEdit(FilterRule rule, String value)
  {
    this(rule, rule.getWhat(), rule.getHow(), value);
  }


  public FilterRuleUpdateEdit(FilterRule rule, FilterRule.What what, FilterRule.How how, String value)
  {
    this.rule = rule;

    // The old settings are read here rather than in execute, so unexecute restores the rule as it
    // stood when this edit was created.
    this.oldWhat = rule.getWhat();
    this.oldHow = rule.getHow();
    this.oldValue = rule.getValue();

    this.newWhat = what;
    this.newHow = how;
    this.newValue = value;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 
  // fields
  // 

  private FilterRule rule;
  private FilterRule.What oldWhat, newWhat;
  private FilterRule.How oldHow, newHow;
  private String oldValue, newValue;

  ///////////////////////////////////////////////////////////////////////////////
  // 
  // methods
  // 

  public void execute()
  {
    rule.setWhat(this.newWhat);
    rule.setHow(this.newHow);
    rule.setValue(this.newValue);
  }

  /**
   * Restores the rule's original settings.
   */
  public void unexecute()
  {
    rule.setWhat(this.oldWhat);
    rule.setHow(this.oldHow);
    rule.setValue(this.oldValue);
  }

  /**
   * Gets the name to display in the edit menu.
   */
  public String getPresentationName()
  {
    return EditorResource.UPDATE_FILTER_UNDONAME.toString();
  }
} // class FilterRuleUpdateEdit
