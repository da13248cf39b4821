// Stand-in for the system model's extension interfaces: rewrites a system's element list (e.g. inserts adapters).
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.List;

public interface ITransformer extends IElement {
    /** The complete new element list (modules plus connections). */
    List<IElement> transform(List<IElement> all, IMessageLogger logger);
}
