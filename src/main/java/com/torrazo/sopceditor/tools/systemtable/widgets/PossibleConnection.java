/*
 * Holds one table cell's connection state between two points: whether a connection may be made,
 * and the connections that already exist. toString renders that state as a short marker. The
 * attribute methods read parameters only when exactly one connection is held.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.util.EditorUtils;

import java.util.ArrayList;
import java.util.List;

public class PossibleConnection
{

  private List<IConnection> connections;
  private boolean connectable;

  public PossibleConnection(boolean connectable, List<IConnection> connections)
  {
    this.connectable = connectable;
    this.connections = connections;
  }

  public PossibleConnection(boolean connectable, IConnection connection)
  {
    // Wraps the single connection in a new one-element list, so isConnected then reports true.
    this(connectable, connectionAsList(connection));
  }

  private static List<IConnection> connectionAsList(IConnection connection)
  {
    ArrayList<IConnection> list = new ArrayList<IConnection>();
    list.add(connection);
    return list;
  }

  public boolean isConnectable()
  {
    return connectable;
  }
  
  public boolean isConnected()
  {
    // Connected means at least one connection is held, whatever the connectable flag says.
    return connections.size() > 0;
  }

  //FIXME: This assumes that the method isn't called when 
  //       only isConnectable is true, just like the wrangler.
  //       This is an idiosyncratic way of having 3 states -
  //       can connect, cannot connect but already connected, and
  //       neither.
  //       
  public List<IConnection> getConnections()
  {
    return connections;
  }

  
  
  /**
   * Connectable cells show "(*)" when connected and "( )" when not, while cells that cannot
   * connect show three spaces, so every marker has the same width.
   */
  public String toString()
  {
    //FIXME: No good for internationalization.
    if (isConnectable())
      return "(" + (isConnected() ? "*" : " ") + ")";
    else
      return "   ";
  }

  public boolean hasAttribute(String attribute)
  {
    boolean hasAttribute = getParameterDescriptor(attribute) != null;
    return hasAttribute;
  }

  public IParameterDescriptor<?> getParameterDescriptor(String attribute)
  {
    List<IConnection> list = getConnections();
    // Zero connections, or several, give no descriptor, because there is no single connection to
    // ask.
    if (list.size() != 1)
      return null;
    return EditorUtils.getParameterDescriptor(list.get(0), attribute);
  }

  public Object getAttributeValue(String attribute)
  {
    List<IConnection> list = getConnections();
    if (list.size() != 1)
      return null;
    Object value = null;
    if (attribute != null && isConnected() && hasAttribute(attribute))
      value = list.get(0).getValueString(attribute);
    return value;
  }

}
