/*
 * Accepts only connection points whose getType equals, case-sensitively, the type given at
 * construction. A null point is always rejected.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * A filter for particular type of connection
 */
public class ConnectionPointFilter implements IConnectionPointFilter
{
    private String type;

    public ConnectionPointFilter(String type)
    {
	this.type = type;
    }

    @Override
    public boolean includes(IConnectionPoint cp)
    {
	if (cp == null)
	{
	    return false;
	}
	if (cp.getType().equals(type))
	{
	    return true;
	}
	return false;
    }

}
