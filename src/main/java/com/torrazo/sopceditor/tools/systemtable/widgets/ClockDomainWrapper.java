/*
 * Pairs a clock connection point with a display name. toString returns that name, and ordering
 * compares names without regard to case.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * Wraps clock connection point. Provides display name, comparisons, etc.
 */
class ClockDomainWrapper implements Comparable<ClockDomainWrapper>
{
    private String name;
    private IConnectionPoint cp;

    public ClockDomainWrapper(String name, IConnectionPoint cp)
    {
	this.name = name;
	this.cp = cp;
    }

    @Override
    public String toString()
    {
	return getClockDomainName();
    }

    public String getClockDomainName()
    {
	return name;
    }

    public IConnectionPoint getClockConnectionPoint()
    {
	return cp;
    }

    @Override
    public int compareTo(ClockDomainWrapper o)
    {
	String n1 = getClockDomainName();
	String n2 = o.getClockDomainName();
	// Both names are lowercased first, so "clk_b" sorts after "CLK_A".
	return n1.toLowerCase().compareTo(n2.toLowerCase());
    }
}
