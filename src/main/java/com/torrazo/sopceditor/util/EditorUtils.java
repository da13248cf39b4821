/*
 * Provides static helpers that the editor uses on an Ensemble model, so every method works on the
 * arguments it is given. Most per-element editor state lives in the ensemble's bonus-data map for
 * each element. That state includes base addresses, locks, sort indexes, clock domain names, tags,
 * colors and the expanded flag. It is read through typed getters that fall back to a default, and
 * written through setBonusData, which also fires an element change event. Connection queries scan
 * ensemble.getConnections() in order. The rest builds names, finds dangling connections,
 * auto-assigns addresses, picks and runs a property editor, formats catalog text, and writes Tcl
 * commands that rebuild a system.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.legacy.emulation.LegacyUtils;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.systemtable.EditModuleTask;
import com.torrazo.sopceditor.widgets.AbstractPropertyEditor;
import com.torrazo.sopceditor.widgets.ExternalPropertyEditor;
import com.torrazo.sopceditor.widgets.MegaWizardPropertyEditor;
import com.torrazo.sopceditor.widgets.MegaWizardPropertyEditor2;
import com.torrazo.sopceditor.widgets.ModulePropertyEditor;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;
import com.torrazo.sopcmodel.clock.ClockSource;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.sopcmodel.extensions.IBasicElementEditor;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.extensions.IConnectable;
import com.torrazo.sopcmodel.extensions.IDisplayDetails;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.sopcmodel.extensions.ILegacyModuleClass;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.ISetQuartusProjectInfo;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.UndoableCommandEdit;
import com.torrazo.ui.quartus.QuartusIniUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.AltSystem;
import com.torrazo.version.AlteraVersion;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// a collection of editor-specific utilities.
public class EditorUtils {
	
	
    // true for slave side points of avalon or avalon tristate type,
    // which are mapped into a master's address space.
    public static boolean isAddressable(IConnectionPoint cp) {
    	
    	// A null point is not addressable, so callers can pass a connection end that may be absent
    	// without checking it first.
    	if (cp == null) {
    		return false;
    	}

        // Start points are the driving side of a connection, so only end points can carry a base
        // address.
        if (cp.isStart()) {
            return false;
        }

        String type = cp.getType();

        // The comparison is exact and case-sensitive, and getType() must not return null here. Any
        // other type, such as "clock" or "interrupt", is not addressable.
        if (   !type.equals("avalon") 
        	&& !type.equals("avalon_tristate")) {
        	return false;
        }

        return true;
    }

    
    /**
     * The address is only written to the slave's bonus data, and a change event is fired.
     * Connections that end at the slave keep their own baseAddress parameter.
     */
    public static void setBaseAddress(Ensemble ensemble, IConnectionPoint slave, long address) {
    	setBonusData(ensemble, slave, BASE_ADDRESS, address);

    }

    
    /**
     * The address is resolved in three steps: a connection that ends at the slave, then the
     * slave's bonus data, then 0. The value -1 marks "not found" at each step, so a stored -1 also
     * counts as unset.
     */
    public static long getBaseAddress(Ensemble ensemble, IConnectionPoint slave) {
    	
    	long address = -1;
    	
    	// The address starts at -1, so the connection scan always runs, and a connection value
    	// wins over bonus data.
    	if(address == -1) {
    		// perhaps address is defined on a connection based off this slave
    		for (IConnection c : ensemble.getConnections()) {
    			// Connections with no end cannot end at this slave, and skipping them keeps the
    			// equals call below off null.
    			if (c.getEnd() == null) {
    				continue;
    			}
    			if (!c.getEnd().equals(slave)) {
    				continue;
    			}
    			// Only the two address-bearing connection types count, and every other type is
    			// skipped.
    			if (c.getType().equals("avalon") == false) {
    				if (c.getType().equals("avalon_tristate") == false) {
    					continue;
    				}
    			}

    			// The first matching connection decides the scan. If it has no baseAddress
    			// parameter, getBaseAddress(c) returns -1 and the loop still stops, so the bonus
    			// data step below takes over.
    			address = getBaseAddress(c);
    			break;
    		}
    	}

    	// Example: no matching connection, but bonus data holds 4096L, so the result is 4096. An
    	// Integer stored under the key is not a Long, so it is ignored.
    	if(address == -1) {
    		// perhaps address is defined via a bonus data on the slave
    	    address = EditorUtils.getBonusDataLong(ensemble, slave, BASE_ADDRESS, -1);
    	}

    	// With nothing found at all, the address becomes 0, so callers never see -1 from this
    	// method.
    	if(address == -1) {
    		// still nothing found so we need to pick an address which
    		// currently is zero
    		address = 0;
    	}
    	
    	return address;
    }
    
    /**
     * Each addressable point gets its resolved address written back into bonus data. Later reads
     * then find it there even if its connections are removed. A change event fires for every such
     * point, even when the value is unchanged.
     */
    public static void ensureAddressableConnectionPointsHaveBaseAddresses(Ensemble ensemble) {
        // address everything
    	if (ensemble == null) {
    		return;
    	}
        for (IModule module : ensemble.getModules()) {
            for (IConnectionPoint cp : module.getConnectionPoints()) {
                if (EditorUtils.isAddressable(cp)) {
                    // The get runs before the set, so an address that came from a connection is
                    // copied into bonus data.
                    EditorUtils.setBaseAddress(ensemble, cp, EditorUtils.getBaseAddress(ensemble, cp));
                }
            }
        }
    }

    /**
     * This is the connection-level form of isAddressable. It tests only the type, and the
     * connection must not be null.
     */
    public static boolean isAddressable(IConnection connection) {
        if (connection.getType().equals("avalon")) {
            return true;
        }
        if (connection.getType().equals("avalon_tristate")) {
            return true;
        }
        return false;
    }

    /**
     * A connection is an interrupt when its type is exactly "interrupt".
     */
    public static boolean isInterrupt(IConnection connection) {
        if (connection.getType().equals("interrupt")) {
            return true;
        }
        return false;
    }

    // add an irqNumber value to an IConnection if it has the
    // possibility of an interrupt.
    // if irqNumber exists, the number will be unique starting
    // from zero for all other irqNumbers on the source connection point
    public static void setDefaultIrqNumber(Ensemble ensemble, IConnection connection) {
        // Only interrupt connections get a number, and any other connection is left untouched.
        if (!isInterrupt(connection)) {
            return;
        }

        // Numbers are made unique per driving point, so the start point's other connections decide
        // which numbers are free.
        IConnectionPoint start = connection.getStart();

        if (start == null) {
            return;
        }

        // The number picked is the smallest one of 0 or more that no connection on the start point
        // uses yet. Example: existing numbers [0, 1, 3] give 2.
        int irqNumber = 0;
        List<Integer> existingIrqNumbers = new ArrayList<Integer>();
        // getConnections matches the start point as either end, by identity. If this connection is
        // already in the ensemble, its own current number, or -1, is in the list too.
        List<IConnection> connections = EditorUtils.getConnections(ensemble, start);
        for (IConnection c : connections) {
            int i = getIrqNumber(c);
            existingIrqNumbers.add(i);
        }
        // Entries of -1 (no number) never block anything, because the search starts at 0.
        while (existingIrqNumbers.contains(irqNumber)) {
            irqNumber++;
        }

        setIrqNumber(connection, irqNumber);
    }

    // the baseAddress parameter of the connection, or -1 if it has none
    public static long getBaseAddress(IConnection connection) {
        // The baseAddress parameter is read from the connection itself, and bonus data is not
        // consulted.
        long address;
        try {
            address = (Long) connection.getValue(BASE_ADDRESS, Long.class);
        } catch (IllegalArgumentException e) {
            address = -1;
        }

        return address;

    }

    public static void setBaseAddress(IConnection connection, long address) {
        try {
            // If the connection rejects the parameter with an IllegalArgumentException, the error
            // is swallowed and the connection is left as it was.
            connection.setValue(BASE_ADDRESS, address);
        } catch (IllegalArgumentException e) {
            ;
        }
    }

    /**
     * A new connection takes the slave's resolved address. Because that lookup checks connections
     * first, a second master joining a slave inherits the address already used by the first
     * connection.
     */
    public static void setDefaultConnectionAddress(Ensemble ensemble, IConnection connection) {
        IConnectionPoint end = connection.getEnd();
        // isAddressable is null-safe, so a connection with no end gets no address.
        if (EditorUtils.isAddressable(end)) {
        	long address = EditorUtils.getBaseAddress(ensemble, end);
            EditorUtils.setBaseAddress(connection, address);
        }
    }

    public static boolean isBaseAddressLocked(Ensemble ensemble, IConnectionPoint slave) {
        // The lock flag is kept in bonus data under "_lockedAddress" and reads as false when it
        // was never set or holds a non-Boolean.
        boolean locked = getBonusDataBoolean(ensemble, slave,
                                             "_lockedAddress", false);
        return locked;
    }

    public static void setBaseAddressLocked(Ensemble ensemble, IConnectionPoint slave, boolean locked) {
        EditorUtils.setBonusData(ensemble, slave, "_lockedAddress", locked);
    }

    public static long getEndAddress(Ensemble ensemble, IConnectionPoint cp) {
    	// The span comes from EnsembleUtils, while the base goes through this class's three-step
    	// lookup.
    	long span = EnsembleUtils.getConnectionPointAddressSpan(ensemble, cp);
    	// The end address is inclusive. Example: base 0x1000 with span 0x100 gives 0x10FF, and a
    	// span of 0 gives base - 1.
    	long address = getBaseAddress(ensemble, cp) + span - 1;
    	return address;
    }
    
    public static boolean isExpanded(Ensemble ensemble, IModule module) {
    	// Modules count as expanded unless a Boolean false has been stored for them.
    	return getBonusDataBoolean(ensemble, module, MODULE_EXPANDED, true);
    }
    
    public static void setExpanded(Ensemble ensemble, IModule module, boolean expanded) {
    	setBonusData(ensemble, module, MODULE_EXPANDED, expanded);
    }
    
    // utility function to obtain the bonus data
    public static Object getBonusData(Ensemble ensemble, IElement element, String key) {
    	// A null ensemble returns null rather than throwing, so every typed getter below returns
    	// its default in that case.
    	if (ensemble == null) {
    		return null;
    	}
    	// The map for the element must not be null, because map.get is called on it directly.
    	Map<String, Object> map = ensemble.getElementBonusData(element);
		Object value = map.get(key);
		return value;
    }
    
    // safely extract a int from bonus data
    public static int getBonusDataInt(Ensemble ensemble, IElement element, String key, int valueIfUndefined) {
    	Object o = EditorUtils.getBonusData(ensemble, element, key);
    	// Only an Integer is accepted. A Long or String stored under the same key gives
    	// valueIfUndefined, so writers must box with the matching type.
    	if (o instanceof Integer) {
    		Integer i = (Integer) o;
    		return i;
    	}
    	return valueIfUndefined;
    }
    
    // safely extract a long from bonus data
    public static long getBonusDataLong(Ensemble ensemble, IElement element, String key, long valueIfUndefined) {
    	Object o = EditorUtils.getBonusData(ensemble, element, key);
    	// Only a Long is accepted, and an Integer is not widened. setBaseAddress passes a long
    	// primitive, which autoboxes to Long, so this pair matches.
    	if (o instanceof Long) {
    		long i = (Long) o;
    		return i;
    	}
    	return valueIfUndefined;
    }
    
    public static boolean getBonusDataBoolean(Ensemble ensemble, IElement element, String key, boolean valueIfUndefined) {
    	Object o = EditorUtils.getBonusData(ensemble, element, key);
    	// Anything other than a Boolean, including null, gives the caller's default.
    	if (o instanceof Boolean) {
    		boolean b = (Boolean) o;
    		return b;
    	}
    	return valueIfUndefined;
    }
    
    // utility function to save bonus data and notify listeners of the change
    public static void setBonusData(Ensemble ensemble, IElement element, String key, Object value) {

        // Unlike getBonusData, there is no null check here, so the ensemble must not be null.
        Map<String, Object> data = ensemble.getElementBonusData(element);

        // send a property change with the old and new value
        Object oldValue = data.get(key);
        // Storing null keeps the key with a null value, which every getter reads back as
        // undefined.
        data.put(key, value);
        // The event fires on every call, even when the old value equals the new one.
        ensemble.fireElementChange(element, key, oldValue, value);
    }

    public static IConnection getConnection(Ensemble ensemble, IConnectionPoint start, IConnectionPoint end) {
    	// Either end being null means no connection can match, so the scan is skipped.
    	if (start == null || end == null) {
    		return null;
    	}
        for (IConnection connection : ensemble.getConnections()) {
        	
        	// Both ends are checked for null before equals is called, and the first matching
        	// connection in ensemble order is returned.
        	if (   (connection.getStart() != null)
        		&& (connection.getEnd() != null)
        		&& connection.getStart().equals(start)
        		&& connection.getEnd().equals(end)) {
        		return connection;
        	}            
        }
        return null;
    }

    // from something like mem_if[sdr_out]/sram 
    public static IConnection getConnection(Ensemble ensemble, String connectionName) {
    	
    	// remove everything from the first slash to the end of string
    	String startName = connectionName.replaceAll("/.*$", "");
    	
    	// remove everything up to (and including) the last slash
    	String endName = connectionName.replaceAll("^.*/", "");
    	
    	IConnectionPoint start = EnsembleUtils.findConnectionPoint(ensemble, startName);
    	IConnectionPoint end = EnsembleUtils.findConnectionPoint(ensemble, endName);

    	// Either name failing to resolve means there can be no connection, so null is returned.
    	if (   (start == null)
        	|| (end == null)) {
    		return null;
    	}

    	return EditorUtils.getConnection(ensemble, start, end); 
        
    }


    public static boolean isConnected(Ensemble ensemble, IConnectionPoint cp) {

    	// The ensemble's whole connection list is delegated to the list-based overload.
    	return isConnected(ensemble.getConnections(), cp);
    }

    public static boolean isConnected(List<IConnection> connections, IConnectionPoint cp) {

    	for (IConnection connection : connections) {
			// Both ends are compared by identity (==), unlike getConnection(start, end), which
			// uses equals.
			if (connection.getStart() == cp) {
				return true;
			}
			if (connection.getEnd() == cp) {
				return true;
			}
		}
    	return false;
    }

    
    public static boolean canConnect(IConnectionPoint start, IConnectionPoint end) {

    	// without both ends of the connection there isn't anything.
    	if (   (start == null)
    		|| (end == null)) {
    		return false;
    	}
    	
    	// The checks run in order: the types must match exactly, then both points must accept each
    	// other, then both modules' IConnectable extensions get a veto. The first failure returns
    	// false.
    	if (!start.getType().equals(end.getType())) {
            return false;
        }
        // isConnectable is asked both ways, because either side may refuse the other.
        if (!start.isConnectable(end)) {
            return false;
        }

        if (!end.isConnectable(start)) {
            return false;
        }
        
        // check the IConnectable interfaces to see if there aren't
        // additional restrictions
        if (start.getModule().hasExtension(IConnectable.class)) {
            IConnectable connectable =
                start.getModule().getExtension(IConnectable.class);
            if (   (connectable != null)
                && !connectable.isConnectable(start, end)) {
                return false;
            }
        }
        
        // The end's module is asked with the same (start, end) order as the start's module.
        if (end.getModule().hasExtension(IConnectable.class)) {
            IConnectable connectable =
                end.getModule().getExtension(IConnectable.class);
            if (   (connectable != null)
                && !connectable.isConnectable(start, end)) {
                return false;
            }
        }

        return true;
    }
    
    
    public static int getSortIndex(Ensemble ensemble, IModule module) {
		// Reads -1 when no Integer sort index is stored.
		return EditorUtils.getBonusDataInt(ensemble, module, "_sortIndex", -1);
    }
    
    public static void setSortIndex(Ensemble ensemble, IModule module, int index) {
		EditorUtils.setBonusData(ensemble, module, "_sortIndex", index);
    }
    
    // choose a sort index larger than all the previous ones
    public static void setDefaultSortIndex(Ensemble ensemble, IModule module) {
    	// max starts at -1, so the first module gets 0. Example: existing indexes 0, 2 and 5 give
    	// 6, and unset (-1) indexes do not raise the maximum.
    	int max = -1;
        // The module itself is included if it is already in the ensemble, so calling this twice
        // moves it to the end again.
        for (IModule m : ensemble.getModules(true)) {
        	int index = getSortIndex(ensemble, m);
        	if (index > max) {
        		max = index;
        	}
        }
        setSortIndex(ensemble, module, max+1);
    }
    
    // sort the modules by their current sort index, then renumber them
    // so the sort indexes run from 0 to the number of modules - 1
    public static void ensureValidSortIndexes(Ensemble ensemble) {
    	
        List<IModule> modules = ensemble.getModules(true);
        // The order comes from ModuleSortIndexComparator. Positions in the sorted list then become
        // the new indexes.
        Collections.sort(modules, new ModuleSortIndexComparator(ensemble));
    	

    	for (int i=0; i < modules.size(); i++) {
    		IModule module = modules.get(i);
    		int sortIndex = getSortIndex(ensemble, module);
    		
    		// Only changed indexes are written, so modules already in place fire no change events.
    		if (i != sortIndex) {
    			setSortIndex(ensemble, module, i);
    		}
    	}
    }
    
    public static List<IConnection> getModuleConnections(Ensemble ensemble, IModule module) {
    	 
    	ArrayList<IConnection> connections = new ArrayList<IConnection>();
    	
		// Membership is tested against the module's own connection points with contains.
		Collection<IConnectionPoint> connectionPoints = module.getConnectionPoints();
    	
		List<IConnection> ensembleConnections = ensemble.getElements(IConnection.class, true);
		
		// A connection is added when either end belongs to the module.
		for (IConnection connection : ensembleConnections) {
    		if (   connectionPoints.contains(connection.getStart())
    			|| connectionPoints.contains(connection.getEnd())) {
    			connections.add(connection);
    		}
    	}
    	
		// Connections to placeholder points that name this module are appended after the ordinary
		// ones.
		List<IConnection> danglingConnections = getDanglingConnectionsToModule(ensemble, module);
		
		connections.addAll(danglingConnections);
		
    	return connections;
    }

    public static List<IConnection> getDanglingConnectionsToModule(Ensemble ensemble, IModule module) {
    	ArrayList<IConnection> connections = new ArrayList<IConnection>();
    	
    	// Each connection is checked at both ends for a placeholder point standing in for this
    	// module.
    	for (IConnection connection : ensemble.getConnections()) {
    		IConnectionPoint start = connection.getStart();
    		IConnectionPoint end = connection.getEnd();
    		if (   isMissingConnectionPointForModule(module, start)	
    			|| isMissingConnectionPointForModule(module, end)) {
    			connections.add(connection);
    		}
    	}
    	return connections;
    }

    private static boolean isMissingConnectionPointForModule(IModule module, IConnectionPoint cp) {
    	// The point's element class must not be null here. A class name ending in "missing" marks
    	// a placeholder for a point whose module is absent.
    	String className = cp.getElementClass().getName();
    	if (className != null) {
    		if (className.endsWith("missing")) {
    			// A placeholder matches when its stored module name equals this module's name.
    			String missingModuleName = (String) cp.getValue("missingModuleName", String.class);
    			if (   (missingModuleName != null) 
    					&& missingModuleName.equals(module.getName())) {
    				return true;
    			}
    			// Failing the name check, a placeholder also matches when it holds this exact
    			// module object.
    			IModule missingModule = (IModule) cp.getValue("missingModule", IModule.class);
    			if (missingModule == module) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
  
    
	public static ArrayList<IConnection> getConnections(Ensemble ensemble, IConnectionPoint cp) {
    	ArrayList<IConnection> list = new ArrayList<IConnection>();
		for (IConnection c : ensemble.getConnections()) {
			// A connection is included when cp is at either end, compared by identity. A
			// connection from cp to itself is added once.
			if (   (c.getStart() == cp)
				|| (c.getEnd() == cp)) {
				list.add(c);
			}
		}
		return list;
	}

	
    public static String getNewModuleName(Ensemble ensemble, IModule module) {
    	
    	String name = module.getName();
    	
    	// A null name is treated as empty, so the contains check below cannot throw.
    	if (name == null) {
    		name = "";
    	}
    	
    	// names containing an underscore are rebuilt from the element class name
    	if (name.contains("_")) {
    		
    		IElementClass<?> ec = module.getElementClass();
    		if (ec != null) {
    			// The element class name replaces the instance name. If there is no element class,
    			// the name stays as it was.
    			name = ec.getName();
    		}

    		// A class with a null name falls back to the instance name, and then to "" if that is
    		// null too.
    		if (name == null) {
    			name = module.getName();
    		}
    		
    		if (name == null) {
    			name = "";
    		}
    		
        	// Spaces become underscores, and the first occurrence of each of the two fixed
        	// prefixes is removed. Example: a class name "foo bar" becomes "foo_bar".
        	name = name.replaceAll(" ", "_");
        	name = name.replaceFirst("altera_avalon_", "");
        	name = name.replaceFirst("altera_", "");
        }
 
    	// An empty result falls back to the resource default module name.
    	if (   (name == null)
    		|| (name.length() == 0)) {
    		name = EditorResource.DEFAULT_MODULE_NAME.toString();
    	}
    	
    	// The new name is made unique against every module name, including those returned with the
    	// true flag.
    	List<String> names = EditorUtils.getModuleNames(ensemble);
    	
    	return EditorUtils.createUniqueModuleName(name, names);
    }

    // get a list of all the module instances(component names) on the system canvass    
    public static List<String> getModuleNames(Ensemble ensemble) {
    	
    	// The list keeps ensemble order and may contain duplicates or nulls if modules carry them.
    	ArrayList<String> list = new ArrayList<String>();
    	for (IModule module : ensemble.getModules(true)) {
    		list.add(module.getName());
    	}
    	
    	return list;
    }

    
    // the connection that ends at the given clock input, if any
    public static IConnection getClockConnection(Ensemble ensemble, IConnectionPoint clockInput) {

    	for (IConnection c : ensemble.getConnections()) {
		    // The first connection in ensemble order whose end is the given point (by identity) is
		    // returned, whatever its type.
		    if (c.getEnd() == clockInput) {
                return c;
		    }
    	}
    	
    	return null;
    }
    
    // name of the clock domain driven by the given clock source
    public static String getClockDomainName(Ensemble ensemble, IConnectionPoint clockSource) {

    	// A null source has an empty domain name rather than null.
    	if (clockSource == null) {
    		return "";
    	}
    	
    	String name;

    	// A name stored under "_clockDomain" always wins over a derived one.
    	Object data = EditorUtils.getBonusData(ensemble, clockSource, "_clockDomain");

        if(data == null) {
            IModule module = clockSource.getModule();
            String moduleName = (module != null) ? module.getName() : "";

            // External clock sources and clock bridges are named after their module, because
            // setClockDomainName renames the module for them.
            if (   EditorUtils.isExternalClockSource(clockSource) 
            	|| EditorUtils.isClockBridge(clockSource)) {
               	name = moduleName;
			} else {
				// Other sources combine the module name and the point name through the resource
				// format.
				String format = EditorResource.CLOCK_NAME_FORMAT.toString();

		    	name = MessageFormat.format(format, moduleName, clockSource.getName());
			}
    	} else {
    		name = data.toString();
    	}

    	return name;
    }
    
    public static String createUniqueClockDomainName(Ensemble ensemble, IConnectionPoint clockSource) {
    	// Example: a domain name " clk 0" is trimmed and cleaned to "clk_0", then made unique
    	// against both domain names and module names.
    	String name = getClockDomainName(ensemble, clockSource);
    	String root = getLegalModuleName(name);
    	List<String> names = new ArrayList<String>();
    	// Clock domain names and module names share one namespace here, so a domain cannot take a
    	// module's name.
    	List<String> clockNames = getClockDomainNames(ensemble);
    	List<String> moduleNames = getModuleNames(ensemble);
    	names.addAll(clockNames);
    	names.addAll(moduleNames);
    	return createUniqueModuleName(root, names);
    }
    
    public static String createUniqueModuleName(String root, List<String> existingNames) {
		// The resource format receives the root and a numeric suffix.
		String format = EditorResource.DEFAULT_MODULE_NAME_FORMAT.toString();
    	String name = root;

    	int suffix = 0;
    	// The suffix 0 is always formatted in, even when the plain root would have been free.
    	name = MessageFormat.format(format, root, suffix);
    	suffix++;
    	String lastName = "";
    	// The suffix grows while the candidate is taken. Example: if the candidates for 0 and 1
    	// are in the list, the candidate for 2 is returned.
    	while (existingNames.contains(name)) {
    		name = MessageFormat.format(format, root, suffix);
        	// If the format ignores the suffix, the same name would come out forever, so the loop
        	// stops. In that case the returned name can still be in existingNames.
        	if (lastName.equals(name)) {
        		// the format no longer changes with the suffix, give up
        		break;
        	} else {
        		lastName = name;
        	}
    		suffix++;
    	}
    	
    	return name;
    }
    
	public static String getLegalModuleName(String name) {
		
		// trim white space and replace illegal characters with underscores
		String goodName = name.trim().replaceAll("[^_a-zA-Z0-9]", "_");
		
		return goodName;
	}    

    public static List<String> getClockDomainNames(Ensemble ensemble) {
    	
    	// don't get children here.
    	List<String> names = new ArrayList<String>();
    	
    	// Only top-level modules are scanned, so nested modules' clocks do not reserve domain
    	// names.
    	for (IModule module : ensemble.getModules(false)) {
    		for (IConnectionPoint cp : module.getConnectionPoints()) {
    			// Outputs are chosen with isClockOutput, which uses the ElementUtils test, not the
    			// "clock" type string used by getClockSources.
    			if (isClockOutput(cp)) {
    				names.add(getClockDomainName(ensemble, cp));
    			}
    		}
    	}
		return names;
	}

    // counterpart of getClockDomainName
    public static void setClockDomainName(Ensemble ensemble, IConnectionPoint clockSource, String name) {

        // For external clock sources and clock bridges the domain name is the module name, so the
        // module is renamed and no bonus data is written.
        if(   EditorUtils.isExternalClockSource(clockSource) 
           || EditorUtils.isClockBridge(clockSource)) {
        	IModule module = clockSource.getModule();
        	module.setName(name);
        	
        } else {
        	// Other sources keep the name in bonus data, where getClockDomainName reads it first.
        	EditorUtils.setBonusData(ensemble, clockSource, "_clockDomain", name);
        }

    }

    // return a list of all possible clock sources in the system
    public static List<IConnectionPoint> getClockSources(Ensemble ensemble) {
    	
    	ArrayList<IConnectionPoint> list = new ArrayList<IConnectionPoint>();

    	// Nested modules are included through the true flag. Only start points whose type is
    	// exactly "clock" are collected.
    	for (IModule module : ensemble.getModules(true)) {
        	for (IConnectionPoint cp : module.getConnectionPoints()) {
        		if (cp.isStart() == false)	 {
        			continue;
        		}
        		if(cp.getType().equals("clock") == false) {
        			continue;
        		}
        		list.add(cp);
        	}
		}
    	
    	return list;
    }
    
    // given a module, give me a list of all its clock inputs
    public static List<IConnectionPoint> getClockInputs(IModule module) {
    	ArrayList<IConnectionPoint> clockInputs = new ArrayList<IConnectionPoint>();
    	// The mirror of getClockSources for one module: only end points of type "clock", in the
    	// module's order.
    	for (IConnectionPoint cp : module.getConnectionPoints()) {
    		if (cp.isStart()) {
    			continue;
    		}
    		if (cp.getType().equals("clock") == false) {
    			continue;
    		}
    		clockInputs.add(cp);
    	}
    	return clockInputs;
    }
    
    public static boolean isClockPipelined(Ensemble ensemble, IConnectionPoint clockSource) {
    	// Pipelining is a Boolean bonus flag per clock source and defaults to false.
    	return EditorUtils.getBonusDataBoolean(ensemble, clockSource, "_clockDomainPipelined", false);
    }    
    
    public static void setClockPipelined(Ensemble ensemble, IConnectionPoint clockSource, boolean pipelined) {
    	EditorUtils.setBonusData(ensemble, clockSource, "_clockDomainPipelined", pipelined);
    }
    
    // given a clock source, is it an external one
    public static boolean isExternalClockSource(IConnectionPoint clockOutput) {
    	if (clockOutput == null) {
    		return false;
    	}
    	// The test is decided by the owning module's element class, so every output of such a
    	// module counts.
    	return isExternalClockSource(clockOutput.getModule());
    }
    

    public static boolean isClockOutput(IConnectionPoint point) {
    	if (point == null) {
    		return false;
    	}

    	// Clock outputs must be start points and pass ElementUtils' clock test; clock inputs below
    	// need the opposite direction.
    	if (point.isStart() == false) {
            return false;
        }

        if (ElementUtils.isClockConnectionPoint(point) == false) {
        	return false;
        }
        
        return true;
	}
    
    public static boolean isClockInput(IConnectionPoint point) {
    	if (point == null) {
    		return false;
    	}

    	if (point.isStart()) {
            return false;
        }

        if (ElementUtils.isClockConnectionPoint(point) == false) {
        	return false;
        }
        
        return true;
	}

    public static boolean isExternalClockSource(IModule module) {
    	if (module == null) {
    		return false;
    	}
        IElementClass<?> ec = module.getElementClass();        
        if (ec == null) {
        	return false;
        }
        // Matching is by exact element class name. A module with no element class, or a class with
        // a null name, is not external.
        return "clock_source".equals(ec.getName());
    }

    public static boolean isClockBridge(IConnectionPoint clockOutput) {
    	if (clockOutput == null) {
    		return false;
    	}
    	IModule module = clockOutput.getModule();
		if (module == null) {
			return false;
		}
        IElementClass<?> ec = module.getElementClass();        
        if (ec == null) {
        	return false;
        }
        // Same test as isExternalClockSource, but with the bridge class name.
        return "clock_bridge".equals(ec.getName());
    }
    
    /**
     * Count how many clock sources in this ensemble are external clock sources.
     */
    public static int getExternalClockCount(Ensemble ensemble) {
        int count = 0;

		// Every clock output is counted, so a clock source module with two outputs adds 2.
		for (IConnectionPoint clock : getClockSources(ensemble)) {
			if (isExternalClockSource(clock)) {
				count++;
            }
        }
        return count;
    }

    public static void setClockRate(IConnectionPoint clock, long clockRate) {
		// Only external sources hold a settable rate. For any other point the call does nothing.
		if (isExternalClockSource(clock)) {
			IModule module = clock.getModule();
			// The rate is stored on the module's "clockFrequency" parameter, not on the point.
			module.setValue("clockFrequency", clockRate);
		}
    }

    public static long getClockRate(IConnectionPoint cp) {
		long rate = -1;
		try {
			// External sources read the module parameter, while other points read their own
			// "clockRate" parameter.
			if (isExternalClockSource(cp)) {
				rate = (Long) cp.getModule().getValue("clockFrequency", Long.class);
			} else {
				rate = (Long) cp.getValue("clockRate", Long.class);
			}
		} catch (IllegalArgumentException e) {
			rate = -1;
		}
		
		return rate;
    }

    public static String getModuleDescription(IModule module) {
		// A module's description is simply its name.
		return module.getName();
    }
    
    public static String getConnectionDescription(IConnection connection) {
    	
    	// Both ends go through getConnectionPointDescription, so a null end shows the resource
    	// text for a null point instead of throwing.
    	String from = EditorUtils.getConnectionPointDescription(connection.getStart());
    	String to = EditorUtils.getConnectionPointDescription(connection.getEnd());
    	
		String format = EditorResource.CONNECTION_DESCRIPTION_FORMAT.toString();

    	String description = MessageFormat.format(format, from, to);
    	
    	return description;
    }

    public static String getConnectionName(IConnection connection) {
    	
    	String from = EditorUtils.getConnectionPointDescription(connection.getStart());
    	String to = EditorUtils.getConnectionPointDescription(connection.getEnd());
    	
		// Built the same way as the description, but with the connection-name format.
		String format = EditorResource.CONNECTION_NAME_FORMAT.toString();

    	String description = MessageFormat.format(format, from, to);
    	
    	return description;
    }

    
    public static String getConnectionPointDescription(IConnectionPoint point) {
    	
    	// A null point gets the resource placeholder text.
    	if (point == null) {
    		return EditorResource.NULL_CONNECTION_POINT.toString();
    	}
    	
    	String moduleName;
    	// A placeholder point has no real module, so the module name stored in it is used.
    	if (point instanceof MissingConnectionPoint) {
    		MissingConnectionPoint missing = (MissingConnectionPoint) point;
    		moduleName = missing.getMissingModuleName();
    	} else {
    		IModule module = point.getModule();
    		if (module != null) {
    			moduleName = point.getModule().getName();
    		} else {
    			moduleName = "";
    		}
    	}
    	// The point's display-name override is used when present, otherwise its name.
    	String cpName = EditorUtils.getElementDisplayName(point);
    	
		String format = EditorResource.CONNECTION_POINT_FORMAT.toString();

    	String description = MessageFormat.format(format, moduleName, cpName);
    	
    	return description;
    }
    
    public static String getElementDisplayName(IElement element) {
        // Check for an override to the display name.
        if (element.hasExtension(IDisplayDetails.class)) {
            IDisplayDetails extension =
                element.getExtension(IDisplayDetails.class);
            if (extension != null) {
                String displayName = extension.getDisplayName();
                if (displayName != null && displayName.length() > 0) {
                	return displayName;
                }
            }
        }

        // Without a usable override, the element's own name is used.
        return element.getName();
    }
    
    public static String getElementDescription(IElement element, boolean includeVersion) {
    	String description = null;
    	
        // An extension's description takes priority, even an empty one, because only null triggers
        // the fallback below.
        if (element.hasExtension(IDisplayDetails.class)) {
            IDisplayDetails extension =
                element.getExtension(IDisplayDetails.class);
            if (extension != null) {
            	description = extension.getDescription();
            }
        }

    	// If there is no element class, the result is the extension's description or null, and no
    	// version is added.
    	IElementClass<IElement> ec = element.getElementClass();
    	
    	if (ec != null) {
    		// The fallback order is class display name, then class name.
    		if (description == null) {
    			String displayName = ec.getDisplayName();
    			if (displayName == null) {
    				displayName = ec.getName();
    			}
    			description = displayName;
    		}
    		// The version's short form is added through a resource format, and only when the class
    		// has a version.
    		if (includeVersion) {
    			IVersion version = ec.getVersion();
    			if (version != null) {
    				String format = EditorResource.MODULE_AND_VERSION_FORMAT.toString();
    				description = MessageFormat.format(format, description, version.getShortString());
    			}
    		}
    	}
    		
    	return description;
    }
    
    
    public static Ensemble createNewEnsemble(
    	IModuleGenerateHDL.HDLLanguage hdlLanguage, 
    	IDeviceFamily.EDeviceFamily deviceFamily
    	) 
    {
        Ensemble ensemble = Ensemble.create();
        
        ensemble.setName(EditorResource.DEFAULT_SYSTEM_NAME.toString());
        // A null language falls back to the default HDL language.
        if (hdlLanguage == null) {
        	hdlLanguage = getDefaultHdlLanguage();
        }
        ensemble.setHdlLanguage(hdlLanguage);
        
        // Null, UNKNOWN and NONE all count as no family and fall back to the default family.
        if (   (deviceFamily == null)
            || (deviceFamily == IDeviceFamily.EDeviceFamily.UNKNOWN)
            || (deviceFamily == IDeviceFamily.EDeviceFamily.NONE)) {
        	deviceFamily = getDefaultDeviceFamily();
        }
        ensemble.setDeviceFamily(deviceFamily);

        return ensemble;
    }
     
    public static Ensemble createNewEnsembleWithClock(
            IModuleGenerateHDL.HDLLanguage hdlLanguage, 
            IDeviceFamily.EDeviceFamily deviceFamily,
            ILibrarian library) 
        {
            Ensemble ensemble = createNewEnsemble(hdlLanguage, deviceFamily);
            
            // The clock is named while the ensemble is still empty, then added.
            IModule clock = createNewClock(ensemble, library);
            ensemble.addElement(clock);

            return ensemble;
    }
            
    public static IModule createNewClock(Ensemble ensemble, ILibrarian library) {
    	
    	// take the clock_source from the library, falling back to the built-in one
        IModule clock = EditorLibrary.createModule(library, "clock_source"); 

        if (clock==null) {
        	clock = ClockSource.create();
        }
        // The name is made unique against the ensemble's current modules. The clock is not added
        // here, so callers must add it themselves.
        String name = EditorUtils.getNewModuleName(ensemble, clock);
        clock.setName(name);
        return clock;
    }
    
    
    public static IModule getModule(Ensemble ensemble, String name) {
    	// The first module with an exactly equal name is returned, including nested ones. Each
    	// module's name must not be null.
    	for (IModule module : ensemble.getModules(true)) {
    		if (module.getName().equals(name)) {
    			return module;
    		}
    	}
    	return null;
    }
    
    public static boolean checkModuleForEventNotifications(IModule module) {
    	
    	// modules that fire change events when asked for their
    	// connection points return false
    	boolean ok = true;
    	
    	// The listener counts every property change event the module fires while it is attached.
    	ChangeCountListener listener = new ChangeCountListener();
    	
        module.addChangeListener(listener);

        // A module may settle after being called once, so call it
        // more than once before deciding that it fires events.
        int SETTLING_LIMIT = 2;
        int changeCount = -1; 
        // The count is reset before each call. The loop stops at the first call that fires
        // nothing. Example: 3 events on the first call and 0 on the second gives true, while
        // events on both calls gives false.
        for (int callCount = 0; callCount < SETTLING_LIMIT; callCount++) {
            listener.setChangeCount(0);
            module.getConnectionPoints();
            changeCount = listener.getChangeCount();
            if(changeCount == 0) {
            	break;
            }
        }

        if (changeCount > 0) {
        	ok = false;
        }

        // The listener is removed on the normal path, so the module keeps no reference to it.
        module.removeChangeListener(listener);

    	return ok;
    	
    }
    
	/**
	 * A counter that any property change event increments. Callers reset it with setChangeCount
	 * between measurements.
	 */
	static class ChangeCountListener implements PropertyChangeListener {
    	private int changeCount = 0;
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				changeCount++;
			}
		
		public int getChangeCount() {
			return changeCount;
		}
			
		public void setChangeCount(int count) {
            changeCount = count;
        }
    }
    
    /**
     * Name of the environment variable that getSopcBuilderPath reads and setSopcBuilderPath
     * writes.
     */
    private static final String SOPC_BUILDER_PATH = "SOPC_BUILDER_PATH";

    /**
     * Bonus-data key for the module expanded flag.
     */
    private static final String MODULE_EXPANDED = "sopceditor_expanded";

	/**
	 * Used both as a bonus-data key on points and as a parameter name on connections, so both
	 * sources of an address share one name.
	 */
	private static final String BASE_ADDRESS = "baseAddress";

	/**
	 * Bonus-data key read by hasManagedConnections. A non-empty String under it marks a point as
	 * managed.
	 */
	public static final String BONUS_CONNECTION_POINT_CONNECTION_MANAGER = "connection_manager";
    
    public static IParameterDescriptor<?> getAttribute(IElement element, String attributeName) {
        // The first descriptor with an exactly equal name wins. Unlike getParameterDescriptor, the
        // element must not be null.
        for (IParameterDescriptor<?> pd : element.getParameterDescriptors()) {
            if (pd.getName().equals(attributeName)) {
                return pd;
            }
        }
        return null;
    }

    
    public static Object convertValue(Ensemble ensemble, IParameterDescriptor pd, String value) {

        // Dispatch uses exact boxed classes, so a descriptor typed as a primitive class matches
        // none of them and gives null.
        Class type = pd.getType();

        // Numbers are parsed in base 10 only. Example: "42" for a Long gives 42L, while "0x10" or
        // "abc" gives null.
        try {
            if (type == String.class) {
                return value;
            } else if (type == Integer.class) {
                return Integer.parseInt(value);
            } else if (type == Long.class) {
                return Long.parseLong(value);
            } else if (type == Float.class) {
                return Float.parseFloat(value);
            } else if (type == Double.class) {
            	return Double.parseDouble(value);
            }
        } catch(NumberFormatException e) {
        	return null;
        }

        // Module and point values are looked up by name in the ensemble, and null means nothing
        // matched.
        if (type == IModule.class) {
            return getModule(ensemble, value);
        } else if (type == IConnectionPoint.class) {
        	return EnsembleUtils.findConnectionPoint(ensemble, value);
        } else if (Enum.class.isAssignableFrom(type)) {
        	try {
            	return Enum.valueOf(type, value);
        	} catch (IllegalArgumentException e) {
        		return null;
        	}
        }

        return null;
    }
    
    public static Map<IConnectionPoint, Long> getLockedConnectionPoints(Ensemble ensemble) {
    	HashMap<IConnectionPoint, Long> map = new HashMap<IConnectionPoint, Long>();
    	
    	for (IModule module : ensemble.getModules()) {
			for (IConnectionPoint cp : module.getConnectionPoints()) {
				// A locked point maps to its resolved base address, which may be the default 0.
				if (isBaseAddressLocked(ensemble, cp)) {
					map.put(cp, getBaseAddress(ensemble, cp));
				}
			}
		}
    	
    	return map;
    }
    
    // anything with connections to a non-existent module is dangling
    public static List<IConnection> getDanglingConnections(Ensemble ensemble) {

		// Module membership decides dangling: an end whose module is not in this list, or a null
		// end, marks the connection.
		List<IModule> modules = ensemble.getModules();
		ArrayList<IConnection> danglers = new ArrayList<IConnection>();
		List<IConnection> connections = ensemble.getElements(IConnection.class, true);
		for (IConnection connection : connections) {
			
			if (   isConnectionPointDangling(modules, connection.getStart())
				|| isConnectionPointDangling(modules, connection.getEnd())) {
				danglers.add(connection);
			}
		}
		
		return danglers;
	}

	private static boolean isConnectionPointDangling(List<IModule> modules, IConnectionPoint cp) {
		IModule m = (cp == null) ? null : cp.getModule();
		// Example: a connection from a removed module's point to a live one is dangling because
		// the start's module is absent.
		boolean dangling = (modules.contains(m) == false);
		return dangling;
	}
	
	public static void removeUnrecoverableDanglingConnections(Ensemble ensemble) {
		if (ensemble == null) {
			return;
		}
        // The list is built completely before any removal begins, so the removals do not disturb
        // the scan.
        List<IConnection> list = getUnrecoverableDanglingConnections(ensemble);
        for (IConnection c : list) {
            ensemble.removeElement(c);
        }
	}
    // A connection to a missing point is only unrecoverable when the
    // module name it refers to is not in the system; if the module name
    // is known, the module may just be late to load.
    public static List<IConnection> getUnrecoverableDanglingConnections(Ensemble ensemble) {

		// Only names are compared, so a placeholder naming a module that exists by name counts as
		// recoverable.
		List<String> moduleNames = getModuleNames(ensemble);
		ArrayList<IConnection> danglers = new ArrayList<IConnection>();
		for (IConnection connection : ensemble.getConnections()) {
			
			if (   isUnrecoverableConnectionPointDangling(moduleNames, connection.getStart())
				|| isUnrecoverableConnectionPointDangling(moduleNames, connection.getEnd())) {
				danglers.add(connection);
			}
		}
		return danglers;
	}

    private static boolean isUnrecoverableConnectionPointDangling(List<String> moduleNames, IConnectionPoint cp) {
    	
		String kindName = null;
		
		// The point must not be null. A missing element class or class name makes the point not a
		// placeholder.
		IElementClass<?> cpElementClass = cp.getElementClass();
		if (cpElementClass != null) {
			kindName = cpElementClass.getName();
		}
		
		if (kindName == null) {
			kindName = "";
		}
		
		if (kindName.endsWith("missing") == false) {
			return false;
		}
		// Example: a placeholder naming "uart0" when no module is called "uart0" is unrecoverable.
		// A placeholder with no stored name is kept.
		String moduleName = (String) ElementUtils.getValueOrNull(cp, "missingModuleName", String.class);
		if (moduleName != null) {
			boolean existingModule = moduleNames.contains(moduleName);
			return !existingModule;
		}
		
		return false;
	}
    
    public static boolean isInterruptConnectionPoint(IConnectionPoint cp) {
    	if (cp == null) {
    		return false;
    	}
    	return "interrupt".equals(cp.getType());
    }
    
    // A clock point is its own clock. An interrupt point takes the clock
    // of its associated addressable point when it has one.
    public static IConnectionPoint getClock(IConnectionPoint cp) {
    	// The point's type must not be null. A clock point is returned as its own clock.
    	if (cp.getType().equals("clock")) {
    		return cp;
    	}
        if (isInterruptConnectionPoint(cp)) {
            // An interrupt's clock follows its associated addressable point. Without one, the
            // interrupt's own associated clock is used.
            IConnectionPoint addressable =  getInterruptAddressableConnectionPoint(cp);
            if (addressable != null) {
                return ElementUtils.getAssociatedClock(addressable);
            }
        }
    	return ElementUtils.getAssociatedClock(cp);
    }
    
    // the addressable point associated with an interrupt point, or null
    public static IConnectionPoint getInterruptAddressableConnectionPoint(IConnectionPoint cp) {
		// Read from the interrupt point's "associatedAddressablePoint" parameter, and null when it
		// is unset.
		return (IConnectionPoint) ElementUtils.getValueOrNull(cp, "associatedAddressablePoint", IConnectionPoint.class);
	}

    // the interrupt point on the same module that is associated with cp, or null
    public static IConnectionPoint getAssociatedInterruptConnectionPoint(IConnectionPoint cp) {
        
        if (cp == null) {
            return null;
        }
        
        if (cp.getModule() == null) {
            return null;
        }

        // The inverse of getInterruptAddressableConnectionPoint. Interrupt points on cp's own
        // module are scanned, and the first one whose associated point is cp (by identity) is
        // returned.
        for (IConnectionPoint maybeIrq : cp.getModule().getConnectionPoints()) {
            if (EditorUtils.isInterruptConnectionPoint(maybeIrq)) {
                IConnectionPoint primary = getInterruptAddressableConnectionPoint(maybeIrq);
                if (primary == cp) {
                    return maybeIrq;
                }
            }
        }
        
        return null;
    }
    
    public static IParameterDescriptor getParameterDescriptor(IElement element, String parameterName) {
    	
    	if (element == null) {
    		return null;
    	}
    	
    	// The first descriptor with a matching name wins, and null is returned when there is none.
    	for (IParameterDescriptor pd : element.getParameterDescriptors()) {
			if (pd.getName().equals(parameterName)) {
				return pd;
			}
		}
    	
    	return null;
    }


	public static void setTags(Ensemble ensemble, IElement element, List<String> tags) {
		// Tags are stored as one comma-joined string, which addTagsToList splits again on read.
		String tagsString = AltString.join(tags, ",");
		EditorUtils.setBonusData(ensemble, element, "_tags", tagsString);
	}


	/**
	 * Results are appended into the caller's list rather than returned, so one list can collect
	 * tags from many elements without duplicates.
	 */
	public static void getTags(Ensemble ensemble, IElement element, List<String> tags) {
		
		if(   ensemble == null 
			|| element == null) {
			return;
		}
		
		// The stored value is cast to String. When no tags are stored, null reaches addTagsToList,
		// which adds nothing.
		String data = (String) EditorUtils.getBonusData(ensemble, element, "_tags");
		addTagsToList(data, tags);
	}

	public static List<String> getTags(Ensemble ensemble) {

		List<String> tags = new ArrayList<String>();
		
		// Tags are gathered from every module and each of its points into one list, then sorted.
		// Example: "a,b" on a module and "b c" on a point give [a, b, c].
		for (IModule module : ensemble.getModules()) {

			getTags(ensemble, module, tags);
			for (IConnectionPoint cp : module.getConnectionPoints()) {
	    		getTags(ensemble, cp, tags);
	    	}
		}
		
		Collections.sort(tags);
		
		return tags;
	}
	
	private static void addTagsToList(String string, List<String> tags) {
		
		if (string == null) {
			return;
		}

		// Commas, spaces and tabs each split on their own, so "a, b" yields "a", "" and "b". The
		// empty pieces are dropped below.
		String[] items = string.split("[, \\t]");

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (item.length() > 0) {
				// A tag already in the list is not added again, which keeps the first occurrence's
				// position.
				if (tags.contains(item) == false) {
					tags.add(item);
				}
			}
		}
	}	

	public static String getStackTrace(final Throwable e) {
		// The trace is printed into an in-memory writer and returned as text, the same text
		// printStackTrace would write.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}



	public static IModuleGenerateHDL.HDLLanguage getDefaultHdlLanguage() {
		// These defaults are used by createNewEnsemble when no language or a null language is
		// given.
		return IModuleGenerateHDL.HDLLanguage.VERILOG;
	}

	public static IDeviceFamily.EDeviceFamily getDefaultDeviceFamily() {

		// The default family is used when the requested one is null, UNKNOWN or NONE.
		return IDeviceFamily.EDeviceFamily.STRATIXII;
	}


	public static boolean thingInCommaSeparatedList(String list, String thing) {

		// The whole list is trimmed and split on commas with any spaces around them. Example: " a
		// , b,c" gives [a, b, c], so "b" is found. Tabs are not stripped, and matching is
		// case-sensitive.
		List<String> types = Arrays.asList(list.trim().split(" *, *"));
		return types.contains(thing);
	}

	
	public static List<IDeviceFamily> getDisplayableDeviceFamilies(File projectDir) {
		List<IDeviceFamily> devices = DeviceFamilyUtil.getInstalledDeviceFamilies(projectDir);
		List<IDeviceFamily> displayFamilies = new ArrayList<IDeviceFamily>();
		for (IDeviceFamily family : devices) {
			// NONE and UNKNOWN are placeholders, not real families, so they are hidden.
			if (   (family.getDeviceFamily() != IDeviceFamily.EDeviceFamily.NONE)
				&& (family.getDeviceFamily() != IDeviceFamily.EDeviceFamily.UNKNOWN)) {
				displayFamilies.add(family);
			}
		}
		Collections.sort(displayFamilies, new Comparator<IDeviceFamily>() {
			
			@Override
			public int compare(IDeviceFamily f1, IDeviceFamily f2) {
				// Families are sorted by display name, ignoring case. Display names must not be
				// null.
				return f1.getDisplayName().compareToIgnoreCase(f2.getDisplayName());
			}
		});
		return displayFamilies;
	}

	public static void setQuartusProjectInfo(ISetQuartusProjectInfo ensemble, ProjectProperties props) {
    	
    	File quartusRootdir = props.getQuartusRootdir();
    	File projectDirectory = props.getProjectDirectory();
    	String quartusProject = props.getQuartusProject();
    	
    	// The three project properties are copied onto the target as they are, nulls included.
    	ensemble.setQuartusRootDir(quartusRootdir);
    	ensemble.setProjectName(quartusProject);
    	ensemble.setProjectDirectory(projectDirectory);
	}


	/**
	 *  
	 * @param v1
	 * @param v2
	 * @return number greater than 0 if v1 greater than v2
	 * 			number less than 0 is v1 less than v2
	 * 			0 if both the same; a null version is less than any other
	 */
	public static int compareVersions(IVersion v1, IVersion v2) {
		int result = 0;
		// The same reference, including two nulls, is equal. Otherwise the null side is the
		// smaller one.
		if (v1 == v2) {
			return result;
		}
		if (v2 == null) {
			return 1;
		}
		if (v1 == null) {
			return -1;
		}
		
		int[] numbers1 = v1.getNumbers();
		int[] numbers2 = v2.getNumbers();
		
		// The shorter version is padded with zeros. Example: 1.2 vs 1.2.0 gives 0, and 1.10 vs 1.9
		// gives 1, because parts compare as numbers, not text.
		int length = Math.max(numbers1.length, numbers2.length);
		
		for (int i = 0; i < length; i++) {
			int value1 = (i < numbers1.length) ? numbers1[i] : 0;
			int value2 = (i < numbers2.length) ? numbers2[i] : 0;
			
			if (value1 > value2) {
				return 1;
			}
			if (value1 < value2) {
				return -1;
			}
		}
		return 0;
	}


	public static Map<IConnectionPoint, Long> getAutoAssignedAddresses(Ensemble ensemble, List<IConnectionPoint> assignablePoints, IMessageLogger logger) {

		// pick all the addressable points in the system
		Set<IConnectionPoint> allPoints = new HashSet<IConnectionPoint>();
		
		// Every addressable point already in the ensemble is collected.
		List<IConnectionPoint> ensemblePoints = EnsembleUtils.getEnsembleAddressableConnectionPoints(ensemble);
		allPoints.addAll(ensemblePoints);
		allPoints.addAll(assignablePoints);

		// then remove the points we want to assign from points to not touch
		ensemblePoints.removeAll(assignablePoints);
		
		Map<IConnectionPoint, Long> dontTouch = new HashMap<IConnectionPoint, Long>();
		for (IConnectionPoint cp : ensemblePoints) {
        	// Fixed points use their bonus-data address, or -1 when none is stored. Addresses from
        	// connections are not consulted here.
        	long address = EditorUtils.getBonusDataLong(ensemble, cp, BASE_ADDRESS, -1);
        	dontTouch.put(cp, address);
		}
		
		// The auto-addresser gets the points to place plus the fixed points with their addresses
		// to avoid.
		Map<IConnectionPoint, Long> completeMap = EnsembleUtils.autoAddress(ensemble, assignablePoints, dontTouch, logger);
		
		Map<IConnectionPoint, Long> assignableMap = new HashMap<IConnectionPoint, Long>();
		
		for (IConnectionPoint cp : completeMap.keySet()) {
			
			// Only the requested points are returned, even if the auto-addresser's map holds
			// others.
			if (assignablePoints.contains(cp)) {
				assignableMap.put(cp, completeMap.get(cp));
			}
		}
		
		return assignableMap;
	}   

	
	public static Map<IConnectionPoint, Long> getAutoAssignedModuleAddresses(Ensemble ensemble, IModule module, IMessageLogger logger) {
		// Every addressable point of the module is re-addressed, while the rest of the system
		// stays fixed.
		List<IConnectionPoint> modulePoints = EnsembleUtils.getModuleAddressableConnectionPoints(module);
		return getAutoAssignedAddresses(ensemble, modulePoints, logger);
	}

	// a missing module is recognized by its element class name
	public static boolean isMissingModule(IModule module) {
		IElementClass<?> ec = module.getElementClass();
		if (ec == null) {
			return false;
		}
		String name = ec.getName();
		if (name == null) {
			return false;
		}
		
		// Exact match on the element class name, with a null class or name counting as not
		// missing.
		return name.equals("missing_module");
	}

	public static boolean hasEditor(IModule module) {
		
		// Any of the three editor extensions, or at least one editable parameter, means an editor
		// can be opened.
		if (module.hasExtension(IMegaWizard.class)) {
			return true;
		}
		if (module.hasExtension(IBasicElementEditor.class)) {
			return true;
		}
		if (module.hasExtension(IExternalModuleEditor.class)) {
			return true;
		}
		if (hasEditableParameters(module)) {
			return true;
		}
		
		return false;
	}

	public static boolean hasEditableParameters(IModule module) {
		boolean anyEditableParameters = false;
		for (IParameterDescriptor<?> pd : module.getParameterDescriptors()) {
			// A parameter is editable when it is not derived and is visible, and the first such
			// parameter ends the scan.
			if (   pd.isDerived() == false
				&& pd.isVisible() == true) {
				anyEditableParameters = true;
				break;
			}
		}
		return anyEditableParameters;
	}


	/**
	 * if style is Debug, use the plain parameter editor.
	 * otherwise pick the editor from the module's extensions
	 * (basic element, megawizard, external), with Test selecting the
	 * alternate megawizard editor.
	 */
	public static void runEditor(
		IEditorTool<EnsembleModel> tool, 
		IModule module, 
		boolean moduleBeingAdded, 
		IMessageLogger logger, 
		EditModuleTask.EditorStyle style,
		UndoableCommandEdit edit) {
		
    	// The editor is always run with false here.
    	boolean useFrame = false;
    	AbstractPropertyEditor editor = null;

    	
		// The branch order sets precedence. Debug overrides everything, then the basic editor wins
		// over the megawizard, which wins over the external editor. The plain parameter editor is
		// the fallback.
		if (style == EditModuleTask.EditorStyle.Debug) {
			
			editor = new ModulePropertyEditor(tool, module, false);
			
		} else if (module.hasExtension(IBasicElementEditor.class)) {

			editor = new ModulePropertyEditor(tool, module);
			
		} else if (module.hasExtension(IMegaWizard.class)) { 
				
			IMegaWizard.EToolContext toolContext = IMegaWizard.EToolContext.SOPC_BUILDER; 
			
			EnsembleModel model = tool.getModel();
			// The megawizard editor gets the system's current family and the families installed
			// for the project directory.
			IDeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(model.getEnsemble().getDeviceFamily());
			Collection<IDeviceFamily> deviceFamilies = DeviceFamilyUtil.getInstalledDeviceFamilies(model.getProjectProperties().getProjectDirectory());
		   	
		    if (style == EditModuleTask.EditorStyle.Test) {
		        editor = new MegaWizardPropertyEditor2(tool, module, deviceFamily, deviceFamilies, toolContext);
			} else {
				editor = new MegaWizardPropertyEditor(tool, module, deviceFamily, deviceFamilies, toolContext);
			}
				
		} else if (module.hasExtension(IExternalModuleEditor.class)) {
			
	       	IExternalModuleEditor externalEditor = module.getExtension(IExternalModuleEditor.class);
			editor = new ExternalPropertyEditor(tool, module, externalEditor, logger, moduleBeingAdded);
			
		} else {
			editor = new ModulePropertyEditor(tool, module);
		}
		
		if (editor != null) {
			// An initial edit, when one is given, is attached before the editor runs.
			if (edit != null) {
				editor.setInitialEdit(edit);
			}
			
	       	editor.runEditor(useFrame);
		}
	}
	
	public static void complainAboutException(IMessageLogger logger, String context, Throwable e) {
		
		// Two messages are sent: an error with the context and the exception's string form, then a
		// debug message with the full stack trace.
		String format = EditorResource.INTERNAL_ERROR_WITH_EXCEPTION_FORMAT.toString();
		String text = MessageFormat.format(format, context, e);
		IMessage message = Messages.createError(text);
		logger.receiveMessage(message);
		
		// debug message
		String stacktrace = EditorUtils.getStackTrace(e);
		message = Messages.createDebug(stacktrace);
		logger.receiveMessage(message);
	}

	public static boolean isTransparentBridge(IConnectionPoint cp) {
		// Only end points can be transparent bridges.
		if (cp.isStart()) {
			return false;
		}

		// A missing "transparentBridge" parameter counts as false.
		Boolean transparentBridge = (Boolean) ElementUtils.getValueOrNull(cp, "transparentBridge", Boolean.class);
		if (transparentBridge == null) {
			return false;
		}
		
		return transparentBridge;
	}
	
	// all points of the given type and direction, in module sort order
	public static List<IConnectionPoint> getConnectionPoints(Ensemble ensemble, String type, boolean start) {
		ArrayList<IConnectionPoint> list = new ArrayList<IConnectionPoint>();
		List<IModule> modules = ensemble.getModules();
		// Modules are sorted by sort index first, so points come out in the order the editor lists
		// modules.
		Collections.sort(modules, new ModuleSortIndexComparator(ensemble));
		for (IModule module : modules) {
			for (IConnectionPoint cp : module.getConnectionPoints()) {
				// The direction must equal the start flag, and the type must match exactly.
				if (cp.isStart() == start) {
					if (cp.getType().equals(type)) {
						list.add(cp);
					}
				}					
			}
		}
		return list;
	}


	public static List<IConnectionPoint> getConnectable(Ensemble ensemble, IConnectionPoint cp) {
		List<IConnectionPoint> connectable = new ArrayList<IConnectionPoint>();
		// Candidates are points of the same type and the opposite direction. Each one must then
		// pass canConnect, including module vetoes.
		List<IConnectionPoint> maybeConnectable = getConnectionPoints(ensemble, cp.getType(), !cp.isStart());
		for (IConnectionPoint cp2 : maybeConnectable) {
			if (canConnect(cp, cp2)) {
				connectable.add(cp2);
			}
		}
		return connectable;
	}


	// the points at the other ends of cp's connections; a set, so a point
	// connected more than once appears only once
	public static Set<IConnectionPoint> getConnected(Ensemble ensemble, IConnectionPoint cp) {
		// A LinkedHashSet keeps the first-seen order of connections and drops repeats.
		Set<IConnectionPoint> connected = new LinkedHashSet<IConnectionPoint>();
		List<IConnection> connections = getConnections(ensemble, cp);
		for (IConnection connection : connections) {
			IConnectionPoint start = connection.getStart();
			// For each connection, whichever end is not cp is added, compared by identity.
			if (start != cp) {
				connected.add(connection.getStart());
			}
			IConnectionPoint end = connection.getEnd();
			if (end != cp) {
				connected.add(connection.getEnd());
			}
		}
		return connected;
	}


	/**
	 * @param connection to get the irqNumber from
	 * @return the irqNumber, and if it doesn't exist return -1
	 */
	public static int getIrqNumber(IConnection connection) {
		if (connection != null) {
		    // A missing connection or an unset "irqNumber" gives -1.
		    Integer n = (Integer) ElementUtils.getValueOrNull(connection, "irqNumber", Integer.class);
            if (n != null) {
            	return n;
		    }
		}
		return -1;
	}


	public static void setIrqNumber(IConnection connection, int irqNumber) {
        try {
            // If the connection rejects the parameter, the error is swallowed and the connection
            // is left unnumbered.
            connection.setValue("irqNumber", irqNumber);
        } catch (IllegalArgumentException e) {
            ;
        }
		
	}


	public static String getDisplayName(ICatalogCard card) {
	     String n = null;
	     if (card != null) {
	         n = card.getDisplayName(); 
	         // An empty display name falls back to the internal name, and a null card or nothing
	         // usable gives "".
	         if (n == null || n.length() == 0) {
	        	 n = card.getName();
	         }
	     }
	     if (n == null || n.length() == 0) {
	     	n = "";
	     }
	     return n; 
	}
	    
	// a text describing the component info that is relevant for this card
	public static String getElementClassInfo(ICatalogCard card) {
        if (card == null) {
            return "";
        }

		// The three resource formats build the text in steps. The start format takes the display
		// name and internal name, and the next format takes the text so far plus one addition.
		String startText = EditorResource.COMPONENT_INFO_FORMAT_START.toString();
		String addLineBreak = EditorResource.COMPONENT_INFO_FORMAT_LINE.toString();
		String moreText = EditorResource.COMPONENT_INFO_FORMAT_NEXT.toString();
		
		String name = getDisplayName(card);
		String internalName = card.getName();
        
        String text = MessageFormat.format(startText, name, internalName);
        
        String description = card.getDescription();
        // The description is added only when it is non-empty and differs from the display name, so
        // it is not repeated.
        if (   (description != null) 
      	    && (description.length() > 0)
      	    && (name.equals(description) == false)) {
           	text = MessageFormat.format(moreText, text, description);
	    } 
    	
    	String author = card.getTag(ECatalogCardTag.AUTHORSHIP);
    	if (   (author != null) 
    		&& (author.length() > 0)) {
    		text = MessageFormat.format(moreText, text, author);
    	} 
        
    	// The line-break format is applied after the author, so license, version and location come
    	// after the break.
    	text = MessageFormat.format(addLineBreak, text);
       
    	String license = card.getTag(ECatalogCardTag.LICENCE);
    	if (   (license != null) 
    		&& (license.length() > 0)) {
    		
    		String licenseText = MessageFormat.format(EditorResource.LICENSE_DESCRIPTION.toString(), license);
    		text = MessageFormat.format(moreText, text, licenseText);
       	}

    	// The card's version must not be null here. An empty short string adds nothing.
    	String version = card.getVersion().getShortString();
    	if (   (version != null) 
    		&& (version.length() > 0)) {
    		
    		String versionText = MessageFormat.format(EditorResource.INSTALLED_VERSION_DESCRIPTION.toString(), version);
    		text = MessageFormat.format(moreText, text, versionText);
       	}
    	

		// Only extended cards know their card file, which is then added as a location line.
		if (card instanceof ICatalogCard2) {
			ICatalogCard2 card2 = (ICatalogCard2) card;
	    	String location = card2.getCardFile();
	    	if (   (location != null) 
	    		&& (location.length() > 0)) {
	    		
	    		String locationText = MessageFormat.format(EditorResource.LOCATION_DESCRIPTION.toString(), location);
	    		text = MessageFormat.format(moreText, text, locationText);
	       	}
		}
		
    	return text;
	}

    
    // look for data that means there are connections that are not modeled
    public static boolean hasManagedConnections(Ensemble ensemble, IConnectionPoint cp) {
    	if (cp == null) {
    		return false;
    	}
		Object data = getBonusData(ensemble, cp, BONUS_CONNECTION_POINT_CONNECTION_MANAGER);

		// Only a non-empty String under the connection-manager key counts. Any other stored type
		// means false.
		if (data instanceof String) {
			String manager = (String) data;
			if (   (manager != null)
				&& (manager.length() > 0)) {
				return true;
			}
		}
		return false;
	}


	public static void setSopcBuilderPath(String path) {
    	// The value is set through the system helper's environment, which getSopcBuilderPath reads
    	// back with getenv.
    	AltSystem.getAltSystem().setEnv(SOPC_BUILDER_PATH, path);
	}


	public static String getSopcBuilderPath() {
    	return AltSystem.getenv(SOPC_BUILDER_PATH);
	}


	public static void updateEnvironmentForLegacySopcBuilderProcesses(ILibrarian library, File projectDir) {
		String sopcBuilderPath = EditorUtils.getSopcBuilderPath();
		// The directories come from the current environment value as resolved by the library.
		List<File> sopcBuilderPathDirectories = EditorLibrary.getSopcBuilderPathDirectories(library, sopcBuilderPath);
		// The project directory goes first when it is absent, so it takes priority. Otherwise the
		// existing order is kept.
		if (sopcBuilderPathDirectories.contains(projectDir) == false) {
			sopcBuilderPathDirectories.add(0, projectDir);
		}
		
		LegacyUtils.updateEnvironmentForLegacySopcBuilderProcesses(sopcBuilderPathDirectories);
	}


	public static File getQuartusProjectFile(File projectDirectory, String quartusProject) {
		if (projectDirectory == null) {
			return null;
		}
		if (quartusProject == null) {
			return null;
		}
		
		// The file is only built, and its existence is not checked.
		File file = new File(projectDirectory, quartusProject);
		
		return file;
	}


	public static boolean isClassicCatalogCard(ICatalogCard card) {

		Collection<File> files = card.getSourceFiles();
		if (files != null) {
			// Only the first source file is examined. Its name must end with the fixed suffix.
			if (files.size() > 0) {
				File file = files.iterator().next();
				String name = file.getName();
				if (name.endsWith("class.ptf")) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isClassicElementClass(IElementClass<?> ec) {
		// A class counts as classic when it carries the legacy module extension.
		boolean isClassic = ec.hasExtension(ILegacyModuleClass.class);
		return isClassic;
	}


	public static List<IConnectionPoint> getAddressableMasters(EnsembleWalker walker) {
		List<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
		// The walker's masters are filtered to points EnsembleUtils treats as addressable masters.
		// Each element must be a connection point for the cast.
		List<EnsembleWalker.ElementInfo> masterInfos = walker.getMasters(false);
		for (EnsembleWalker.ElementInfo info : masterInfos) {
			IConnectionPoint master = (IConnectionPoint) info.getElement();
			if (EnsembleUtils.isAddressableMaster(master)) {
				masters.add(master);
			}
		}

		return masters;
	}


	/**
	 * Keys of the two boolean UI properties that control the debug menu and debug logging.
	 */
	private static final String QUARTUS_DEBUG_LOG_PROPERTY = "debug/showDebugLogEntries";
	private static final String QUARTUS_DEBUG_MENU_PROPERTY = "debug/showDebugMenu";

	// is the menu set
	public static boolean isDebugMenuEnabled(ProjectProperties properties) {
		if (properties.getUiPropertyBoolean(QUARTUS_DEBUG_MENU_PROPERTY, false)) {
			return true;
		}
		
		return false;
	}
	
	// is the menu set or the specific property set - the menu set implies this
	public static boolean isDebugLoggingEnabled(ProjectProperties properties) {
		
	    // The menu flag serves as the default, so enabling the menu enables debug logging unless
	    // the log property is explicitly false.
	    if (properties.getUiPropertyBoolean(QUARTUS_DEBUG_LOG_PROPERTY, isDebugMenuEnabled(properties))) {
	        return true;
	    }
		
		return false;
	}

	public static boolean shouldAddMessage(EnsembleModel model, IMessage message) {
		
		boolean addMessage = true;
		
		// Only Debug messages are filtered. Every other level is always added.
		if (message.getLevel().equals(EMessageLevel.Debug)) {
			addMessage = isDebugLoggingEnabled(model.getProjectProperties());
		}
		return addMessage;
	}

	public static boolean shouldAddMessage(IMessage message, boolean includeDebug) {
		
		boolean addMessage = true;
		
		if (message.getLevel().equals(EMessageLevel.Debug)) {
			// The same rule as above, but with the debug switch passed in directly.
			addMessage = includeDebug;
		}
		return addMessage;
	}


	/**
	 * 
	 * @param ensemble
	 * @return a map of maps for all the connections seen in the ensemble,
	 * 		   with the connections indexed by start point and then end point
	 */
	public static Map<IConnectionPoint, Map<IConnectionPoint, List<IConnection>>> getEnsembleConnectionMap(Ensemble ensemble) {
			
		Map<IConnectionPoint, Map<IConnectionPoint, List<IConnection>>> map = new HashMap<IConnectionPoint, Map<IConnectionPoint,List<IConnection>>>();

		// Example: two connections A to B and one A to C give {A: {B: [c1, c2], C: [c3]}}.
		// Repeated pairs are all kept, and null ends become null keys.
		for (IConnection c : ensemble.getConnections()) {
			IConnectionPoint start = c.getStart();
			IConnectionPoint end = c.getEnd();
			
			Map<IConnectionPoint, List<IConnection>> startMap = map.get(start);
			if (startMap == null) {
				startMap = new HashMap<IConnectionPoint, List<IConnection>>();
				map.put(start, startMap);
			}
			
			List<IConnection> list = startMap.get(end);
			if (list == null) {
				list = new ArrayList<IConnection>();
				startMap.put(end, list);
			}

			list.add(c);
		}
		
		return map;
	}


	// tcl commands that recreate the system: parameters, modules and connections
	public static String getTCLForEnsemble(Ensemble ensemble) {
		        
    	String result = "";
        
    	// The command order matters for replay: the system, then system parameters, then every
    	// add_module before any set_parameter, then connections, then connection parameters, so
    	// each command only refers to things already created.
    	result = result + "create_system\n";

    	result = result + "set_system_name " + ensemble.getName();
    	
    	result += EditorResource.TCL_COMMENT_SYSTEM_PARAMETERS.toString();
    	for (IParameterDescriptor pd : ensemble.getParameterDescriptors()) {
    		// Derived parameters are skipped, because they are computed from the others and
    		// replaying them is not needed.
    		if (pd.isDerived()) {
    			continue;
    		}

			// Values are escaped before they are wrapped in quotes.
			String value = escapeTclQuoted(ensemble.getValueString(pd.getName()));

			String parameterizeSystem = "set_system_parameter {0} {1}\n";
			String formattedParameterizeSystem = MessageFormat.format(parameterizeSystem, pd.getName(), AltString.quote(value));
			result += formattedParameterizeSystem;
		}
    	
    	
    	Collection<IModule> modules = ensemble.getModules();
    	Collection<IConnection> connections = ensemble.getConnections();
    	
    	result += EditorResource.TCL_COMMENT_MODULE_INSTANTIATION.toString();
    	for (IModule m : modules) {
    		String createModule = "add_module {0} {1}\n";
    		// Each module's element class must not be null. Its name is the kind passed to
    		// add_module.
    		String formattedCreateModule = MessageFormat.format(createModule, m.getElementClass().getName(), m.getName());
    		result += formattedCreateModule;
    	}

    	result += EditorResource.TCL_COMMENT_MODULE_PARAMETERIZATION.toString();
    	for (IModule m : modules) {
			String format = EditorResource.TCL_COMMENT_MODULE_TITLE.toString();
    		result = result + MessageFormat.format(format, m.getName());
    		result += generateTCLParameterizationForElement(m);
    	}

    	result += EditorResource.TCL_COMMENT_CONNECTION_INSTANTIATION.toString();
    	for (IConnection c : connections) {
    		String connect = "add_connection {0}\n";
    		// Connections are named in dotted form. getConnection(ensemble, String) splits that
    		// form at its slashes.
    		String dottedString = getDottedString(c);
    		String formattedConnect = MessageFormat.format(connect, dottedString);
    		result += formattedConnect;
    	}
    	

    	result += EditorResource.TCL_COMMENT_CONNECTION_PARAMETERIZATION.toString();
    	for (IConnection c : connections) {
			String format = EditorResource.TCL_COMMENT_CONNECTION_TITLE.toString();
    		result += MessageFormat.format(format, getDottedString(c));
    		result += generateTCLParameterizationForElement(c);
    	}

    	return result;
	}


    /**
     * Escapes a value for a double-quoted Tcl word: backslashes first, before the lines below add
     * their own, then quotes, newlines and the Tcl substitution characters.
     */
    private static String escapeTclQuoted(String value) {
        // Backslashes are doubled first. If this ran later, the backslashes added by the following
        // steps would be doubled again. Example: a\b becomes a\\b.
        value = value.replaceAll("\\\\", "\\\\\\\\");
        // we control the outside quotes and we must escape
        // the inner string quotes (replace all " with \")
        value = value.replaceAll("\\\"", "\\\\\"");
        value = value.replaceAll("\n", "\\\\n");
        value = value.replaceAll("\\[", "\\\\[");
        value = value.replaceAll("\\]", "\\\\]");
        // A literal $ must be written as \$ in a replacement string, hence the extra backslashes.
        value = value.replaceAll("\\$", "\\\\\\$");
        return value;
    }

    static String generateTCLParameterizationForElement(IElement element) {
        
        String result = "";

        // Derived parameters are skipped here too, matching the system parameter loop.
        for (IParameterDescriptor pd : element.getParameterDescriptors()) {
            if (pd.isDerived()) {
                continue;
            }

            String stringValue = element.getValueString(pd.getName());
            
            String elementName = element.getName();
            // Connections are named by their dotted string, because set_parameter needs a name
            // that identifies both ends.
            if (element instanceof IConnection) {
                IConnection connection = (IConnection) element;
                elementName = getDottedString(connection);
            }
            
            stringValue = escapeTclQuoted(stringValue);
            // module and connection values escape braces as well
            stringValue = stringValue.replaceAll("\\{", "\\\\{"); 
            stringValue = stringValue.replaceAll("\\}", "\\\\}");

            String parameterizeModule = "set_parameter {0} {1} {2}\n";
            String formattedParameterizeModule = MessageFormat.format(parameterizeModule, elementName, pd.getName(), AltString.quote(stringValue));

            result += formattedParameterizeModule;
        }

        return result;
    }

	private static String getDottedString(IConnection c) {
		// Example: a connection from cpu.data_master to ram.s1 becomes "cpu.data_master/ram.s1".
		// Both ends and their modules must not be null.
		String dottedString = c.getStart().getModule().getName() + "." + c.getStart().getName() +
		      "/" +
		            c.getEnd().getModule().getName() + "." + c.getEnd().getName();
		return dottedString;
	}


	public static boolean isTalkbackEnabled() {
		// The ini property defaults to "off" and is trimmed. Only "on", ignoring case, enables the
		// feature.
		String talkbackEnabled = QuartusIniUtils.getProperty("Talkback", AlteraVersion.VERSION.toString(), "TALKBACK_ENABLED", "off").trim();
		if (!talkbackEnabled.equalsIgnoreCase("on")) {
			return false;
		}
		return true;
	}


	public static boolean areAdvancedCommandsEnabled(ProjectProperties properties) {
		// Project debug mode enables advanced commands on its own. Otherwise the ini setting
		// decides.
		if (properties.getDebug()) {
			return true;
		}
		boolean talkbackEnabled = isTalkbackEnabled();
		return talkbackEnabled;
	}


	public static int getValueInRange(IParameterDescriptor<?> pd, int val) {
        List ranges = pd.getLegalRanges();
        // With no legal ranges the value is returned unchanged. Each range must have Integer
        // bounds for the casts below.
        if (   (ranges != null)
       		&& (ranges.size()!=0)) {
            int lowest = Integer.MAX_VALUE;
            int highest = Integer.MIN_VALUE;
            Iterator itr = ranges.iterator();
            while(itr.hasNext()) {
                IParameterDescriptor.Range r = (IParameterDescriptor.Range)itr.next();
                int low = ((Integer)r.getLow()).intValue();
                int high = ((Integer)r.getHigh()).intValue();
                
                // lowest and highest grow as ranges are read, and the check runs after each range
                // against the span so far, gaps included. Example: ranges [0,3] and [8,10] with
                // val 5 return 5.
                if(low < lowest) {
                    lowest = low;
                }
                
                if(high > highest) {
                    highest = high;
                }
                
                if((val >= lowest) && (val <= highest))
                    return val;
            }
           // A value outside the total span is clamped to its nearest edge. Example: with [0,3]
           // and [8,10], val 12 gives 10 and val -1 gives 0.
           if(val < lowest)
                return lowest;
           if(val > highest)
               return highest;
           return ((Integer) pd.getDefaultValue()).intValue();
           
        }
        return val;
	    
	}


	public static ICatalogCard2 getCatalogCard2(Conan conan, IModule module) {
		if (   (module == null)
			|| (conan == null)) {
			return null;
		}
		
        // The module's element class must not be null. The lookup uses its type, subtype, name and
        // version.
        IElementClass<?> ec = module.getElementClass();
        ICatalogCard c = conan.findCatalogCard(
		                    ec.getType(),
		                    ec.getSubtype(),
		                    ec.getName(),
		                    ec.getVersion(),
		                    new NullMessageLogger()
		                );
		
		// Only extended catalog cards are returned, and a plain card gives null.
		if (c instanceof ICatalogCard2) {
			return (ICatalogCard2) c;
		}
		
		return null;
	}


	public static Color getColor(Ensemble ensemble, IConnectionPoint point, Color defaultColor) {

		// This sentinel is the default for getBonusDataInt, so a missing or non-Integer value
		// selects defaultColor.
		int noColor = 0xff000000;
        
		int rgb = EditorUtils.getBonusDataInt(ensemble, point, "color", noColor);
		Color color;
        if (rgb == noColor) {
        	color = defaultColor;
        } else {
        	// Masking keeps the red, green and blue bits. The single-int Color constructor makes
        	// an opaque color, so any stored alpha is dropped.
        	color = new Color(rgb & 0x00ffffff);
        }
		return color;
	}


	public static void setColor(Ensemble ensemble, IConnectionPoint point, Color color) {
		Integer rgb = null;
		// a null color stores null, which reads back as no color
		if (color != null) {
			// getRGB returns the packed value with its alpha bits, which getColor masks off on
			// read.
			rgb = color.getRGB();
		}
		EditorUtils.setBonusData(ensemble, point, "color", rgb);
	}
	
	public static boolean isModuleReallyBoring(IModule module) {
	    // A module with no points, or a null list, counts as boring.
	    List<IConnectionPoint> list = module.getConnectionPoints();
	    if (list == null || list.size() == 0) {
	        return true;
	    }
	    
	    // looking for if there are only clock inputs and conduits.
	    boolean nonBoringInterface = false;

	    for (IConnectionPoint cp : list) {
	        // Clock inputs and conduits are ignored. A clock output or any other interface type
	        // makes the module interesting. Example: a clock input plus a conduit gives true.
	        if ("clock".equals(cp.getType())) {
	            if (!cp.isStart()) {
	                continue;
	            }
	            nonBoringInterface = true;
	            break;
	        } else if ("conduit".equals(cp.getType())) {
	            continue;
	        } else {
	            nonBoringInterface = true;
	            break;
	        }
	    }
	    
	    return !nonBoringInterface;
	}

}
