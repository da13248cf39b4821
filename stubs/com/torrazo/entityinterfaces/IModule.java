// Stand-in for the system model's element interfaces: a component instance with interfaces.
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.List;

public interface IModule extends IElement {
    List<IConnectionPoint> getConnectionPoints();

    /** Recomputes derived state and logs problems; true when there is no error. */
    boolean validate(IMessageLogger logger);
}
