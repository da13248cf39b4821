/*
 * Accepts a connection point only when its type is exactly "interrupt"; calling equals on the
 * literal makes a null type return false.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnectionPoint;

/**
 * Connection point filter that includes IRQ connections.
 */
public class IrqConnectionPointFilter implements IConnectionPointFilter {
    @Override
    public boolean includes(IConnectionPoint cp) {
        if ("interrupt".equals(cp.getType())) {
            return true;
        }
        return false;
    }
}
