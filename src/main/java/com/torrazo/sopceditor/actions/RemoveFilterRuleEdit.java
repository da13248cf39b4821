package com.torrazo.sopceditor.actions;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.ui.app.UndoableCommandEdit;

import java.util.List;

/**
 * Edit for preference action that removes a rule from a filter.
 *
 */
public class RemoveFilterRuleEdit extends UndoableCommandEdit
{
    private SystemTableRuleFilter filter;
    private AddFilterRuleEdit.FilterSet set;
    /**
     * The caller's list is kept as given, not copied, so changing it after construction changes
     * what execute and unexecute touch.
     */
    private List<FilterRule> rules;
    
    /**
     * Constructor
     * @param filter The filter to remove the rule from.
     * @param set The set to remove the rule from.
     * @param rules The rules to be removed.  
     */
    public RemoveFilterRuleEdit(SystemTableRuleFilter filter, AddFilterRuleEdit.FilterSet set, List<FilterRule> rules)
    {
        this.filter = filter;
        this.set = set;
        this.rules = rules;
    }

    @Override
    public void execute()
    {
        for (FilterRule rule : rules)
        {
            // Anything other than ALL, including a null set, takes the any-rule branch; unexecute
            // uses the same test so each rule goes back to the set it left.
            if (set == AddFilterRuleEdit.FilterSet.ALL)
            {
                filter.removeAllRule(rule);
            }
            else
            {
                filter.removeAnyRule(rule);
            }
        }
    }

    @Override
    public void unexecute()
    {
        for (FilterRule rule : rules)
        {
            if (set == AddFilterRuleEdit.FilterSet.ALL)
            {
                filter.addAllRule(rule);
            }
            else
            {
                filter.addAnyRule(rule);
            }
        }
    }

    @Override
    public String getPresentationName()
    {
        return EditorResource.UPDATE_FILTER_UNDONAME.toString();
    }
}
