package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IAutoConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class looks at connectors on a module and tries to automatically connect
 * non-connected connection points.
 * 
 * 
 */
public class ModuleAutoConnector {

    /**
     * Get auto-connections for a module.
     */
    public static List<IConnection> getConnections(Ensemble ensemble, IModule module, ILibrarian library) {
        // Every connection point of the module is a candidate, whether or not it is already
        // connected.
        return getConnections(ensemble, module.getConnectionPoints(), library);
    }
    
    /**
     * Get auto-connections for a set of connection points.
     */
    public static List<IConnection> getConnections(Ensemble ensemble, 
            Collection<IConnectionPoint> newConnectionPoints, ILibrarian library) {
        
        // Results are only collected here. Later steps consult this list so that a connection
        // proposed earlier already occupies its slave.
        ArrayList<IConnection> autoConnectedStuff = new ArrayList<IConnection>();
        
        // Get all the auto-connection masters on the module and on 
        // the ensemble.
        List<IConnectionPoint> moduleStartPoints = new ArrayList<IConnectionPoint>();
        List<IConnectionPoint> moduleEndPoints = new ArrayList<IConnectionPoint>();
        for (IConnectionPoint cp : newConnectionPoints) {
            // New start points are kept only if they carry an auto-connector. Every non-start
            // point is kept as a candidate end.
            if (cp.isStart()) {
                if (cp.hasExtension(IAutoConnector.class)) {
                    moduleStartPoints.add(cp);
                }
            }
            else {
                moduleEndPoints.add(cp);
            }
        }
        List<IConnectionPoint> ensembleStartPoints = getMasterAutoConnectors(ensemble);
        
        // Get a list of all masters on module or ensemble.
        List<IConnectionPoint> allStartPoints = new ArrayList<IConnectionPoint>();
        allStartPoints.addAll(moduleStartPoints);
        // The module's own masters come first, then the ensemble's in display order. The module
        // therefore gets the first chance at a non-fannable slave.
        allStartPoints.addAll(ensembleStartPoints);
        
        // Try to auto-connect
        // each slave on the module with each master on either module
        // or ensemble.
        for (IConnectionPoint end : moduleEndPoints) {
            for (IConnectionPoint start : allStartPoints) {
                IConnection connection = autoConnect(ensemble, start, end, library, autoConnectedStuff);
                if (connection != null) {
                    autoConnectedStuff.add(connection);
                    // A non-fannable slave accepts one master, so the search stops at its first
                    // connection.
                    if ( ! end.isFannable()) {
                        break;
                    }
                }
            }
        }
        
        // Connect any of this module's masters to whatever slaves
        // don't have masters.
        for (IConnectionPoint start : moduleStartPoints) {
            // Slaves that are fannable or not yet connected, counting the new connections too.
            List<IConnectionPoint> connectableEndPoints = getSlaves(ensemble, autoConnectedStuff);
            for (IConnectionPoint end : connectableEndPoints) {
                IConnection connection = autoConnect(ensemble, start, end, library, autoConnectedStuff);
                if (connection != null) {
                    autoConnectedStuff.add(connection);
                    if ( ! start.isFannable()) {
                        break;
                    }
                }
            }
        }
        
        return autoConnectedStuff;
    }
    
    /**
     * Create, initialize, and return a new auto-connection
     * as long as neither the master nor the slave already has
     * managed connections.
     */
    private static IConnection autoConnect(
            Ensemble ensemble, IConnectionPoint start, IConnectionPoint end, 
            ILibrarian library, List<IConnection> autoConnectedStuff) {
        
        // Every check must pass, in this order. Any failure returns null and the caller moves on
        // to the next pair.
        if (!start.hasExtension(IAutoConnector.class)) {
            return null;
        }
        IAutoConnector connector = start.getExtension(IAutoConnector.class);
        if (connector == null) {
            return null;
        }
        // Managed connections are looked up in the ensemble only, not among the pending
        // auto-connections.
        if (EditorUtils.hasManagedConnections(ensemble, start)) {
            return null;
        }
        if (EditorUtils.hasManagedConnections(ensemble, end)) {
            return null;
        }
        // A non-fannable master takes one connection, pending ones included.
        if ( ! start.isFannable() && EditorUtils.isConnected(autoConnectedStuff, start)) {
            return null;
        }
        if ( ! EditorUtils.canConnect(start, end)) {
            return null;
        }
        if (connector.shouldConnect(start, end)) {
            // createConnection may return null. That null is returned unchanged, and the caller
            // records nothing.
            IConnection connection = EditorLibrary.createConnection(library, start.getType());
            if (connection != null) {
                connection.setStart(start);
                connection.setEnd(end);
            }
            return connection;
        }
        return null;
    }

    /**
     * Get all slaves on entire ensemble that are fannable or aren't tied to any
     * master.
     */
    private static List<IConnectionPoint> getSlaves(Ensemble ensemble, List<IConnection> autoConnectedStuff) {
        // Existing and pending connections are merged so that isConnected counts both.
        ArrayList<IConnection> connections = new ArrayList<IConnection>();
        connections.addAll(ensemble.getConnections());
        connections.addAll(autoConnectedStuff);
        ArrayList<IConnectionPoint> slaves = new ArrayList<IConnectionPoint>();
        for (IModule module : ensemble.getModules(false)) {
            for (IConnectionPoint slave : module.getConnectionPoints()) {
                // Skip start points and non-fannable slaves that are already connected.
                if (    slave.isStart() || 
                        (   ! slave.isFannable() && EditorUtils.isConnected(connections, slave)  )
                    ) {
                    
                }
                else {
                    slaves.add(slave);
                }
            }
        }
        return slaves;
    }

    /**
     * Get all masters on the entire ensemble. Sort them first, so that they'll
     * get connected in the order that they're displayed.
     */
    private static List<IConnectionPoint> getMasterAutoConnectors(Ensemble ensemble) {
		// A master qualifies if it is a start point with an auto-connector that is fannable or not
		// yet connected in the ensemble.
		ArrayList<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
		
		// Sort the modules first so that they get connected in display order.
        List<IModule> modules = ensemble.getModules(false);
		// Collections.sort is stable, so modules with equal sort indexes keep their original
		// relative order.
		Collections.sort(modules, new ModuleSortIndexComparator(ensemble));

		for (IModule module : modules) {
			for (IConnectionPoint master : module.getConnectionPoints()) {
				// If a start point with an auto-connector, and fannable or not already connected.
				if (   master.isStart() &&
					   master.hasExtension(IAutoConnector.class) &&
				       (   master.isFannable() || 
                            ( ! EditorUtils.isConnected(ensemble, master))  )
				   ) {
					masters.add(master);
				}
			}
		}
		return masters;
	}
}
