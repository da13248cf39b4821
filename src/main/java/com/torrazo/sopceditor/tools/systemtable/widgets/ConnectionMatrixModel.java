package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopceditor.actions.AddConnectionEdit;
import com.torrazo.sopceditor.actions.AttributeValueEdit;
import com.torrazo.sopceditor.actions.RemoveConnectionEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.utilities.AltString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Matrix model whose columns are filtered masters and whose rows are the system table entries.
 * Each cell is a PossibleConnection. Caches are built lazily and dropped on any table change.
 */
class ConnectionMatrixModel
{
    private SystemTableModel tableModel;
    private IConnectionPointFilter filter;
    private List<IConnectionPoint> mastersCache;
    private PossibleConnection[][] connectionCache;
    private IEditorTool<EnsembleModel> tool;
    /**
     * Maps start point to end point to the connections between them. It is rebuilt with the
     * connection cache, not cleared by reset.
     */
    private Map<IConnectionPoint, Map<IConnectionPoint, List<IConnection>>> ensembleConnections;

    public ConnectionMatrixModel(IEditorTool<EnsembleModel> tool, IConnectionPointFilter filter)
    {
	this.tool = tool;
	this.filter = filter;
    }

    protected IEditorTool<EnsembleModel> getTool()
    {
	return tool;
    }

    public void setTableModel(SystemTableModel tableModel)
    {
	// Clears the caches on every table change, so the matrix dimensions follow the current table.
	// Call this before any method that reads the table model.
	tableModel.addTableModelListener(new TableModelListener()
	{

	    @Override
	    public void tableChanged(TableModelEvent e)
	    {
		reset();
	    }

	});
	this.tableModel = tableModel;
    }

    /**
     * Leaves ensembleConnections in place; only rebuildConnectionCache replaces it.
     */
    protected void reset()
    {
	mastersCache = null;
	connectionCache = null;
    }

    protected SystemTableModel getSystemTableModel()
    {
	return tableModel;
    }

    protected Ensemble getEnsemble()
    {
	return getSystemTableModel().getEnsemble();
    }

    public int getNumColumns()
    {
	return getMasters().size();
    }

    public int getNumRows()
    {
	return getSystemTableModel().getTableEntries().size();
    }

    public IConnectionPointFilter getFilter()
    {
	return filter;
    }

    /**
     * @return set of master modules in system. Typically used for displaying column headers.
     */
    protected List<IConnectionPoint> getMasters()
    {
	if (mastersCache == null)
	{

	    List<IConnectionPoint> allMasters = getSystemTableModel().getMasters();
	    List<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
	    for (IConnectionPoint master : allMasters)
	    {
		// A null filter admits every master; a master must pass both filters to get a column.
		if ((filter != null) && !filter.includes(master))
		{
		    continue;
		}
		// Make sure this master is also included in the slave table.
		ISystemTableFilter f = getSystemTableModel().getFilter();
		if ((f != null) && !f.includes(master))
		{
		    continue;
		}
		masters.add(master);
	    }
	    mastersCache = masters;
	}
	return mastersCache;
    }

    /**
     * @param masterCol
     *            The column index
     * @return The table row of the master, or 0 if it has none
     */
    public int getMasterRow(int masterCol)
    {
	// masterCol must be below getNumColumns, or get throws IndexOutOfBoundsException.
	IConnectionPoint master = getMasters().get(masterCol);
	List<SystemTableEntry> entries = getSystemTableModel().getTableEntries();

	// Row 0 is both a real match and the result when no row holds the master.
	int masterRow = 0;

	for (int row = 0; row < entries.size(); row++)
	{
	    SystemTableEntry entry = entries.get(row);
	    if (entry.getConnectionPoints().contains(master))
	    {
		masterRow = row;
		break;
	    }
	}
	return masterRow;
    }

    /**
     * @param masterColumn
     *            Connection point column Must be primary master.
     * @param tableRow
     *            Connection point row Must be primary master
     * @return The connection between these two points
     */
    public PossibleConnection getPossibleConnection(int masterColumn, int tableRow)
    {
	if (connectionCache == null)
	{
	    rebuildConnectionCache();
	}

	// Out-of-range indices, for example after the masters list shrank, return an unconnectable
	// empty cell instead of throwing.
	if (masterColumn >= connectionCache.length)
	{
	    return getMissingConnection(masterColumn, tableRow);
	}
	if (tableRow >= connectionCache[masterColumn].length)
	{
	    return getMissingConnection(masterColumn, tableRow);
	}

	return connectionCache[masterColumn][tableRow];
    }

    /**
     * Prints a debug message for a cell outside the cache and returns an unconnectable cell.
     */
    private PossibleConnection getMissingConnection(int col, int row)
    {
	String format = EditorResource.CONNECTION_OUT_OF_BOUNDS_DEBUG_MESSAGE.toString();
	int maxcol = connectionCache.length - 1;
	// Takes maxrow from column 0. With 3 masters and 5 rows this gives 2 and 4; with no masters
	// both are -1.
	int maxrow = (maxcol >= 0) ? connectionCache[0].length - 1 : -1;
	String message = MessageFormat.format(format, col, row, maxcol, maxrow);
	System.err.println(message);

	return new PossibleConnection(false, new ArrayList<IConnection>());
    }

    private void rebuildConnectionCache()
    {
	List<IConnectionPoint> masters = getMasters();
	List<SystemTableEntry> entries = getSystemTableModel().getTableEntries();
	// Indexed column first, then row: [master][table row].
	connectionCache = new PossibleConnection[masters.size()][entries.size()];

	// Build the whole connection map once for all lookups below.
	ensembleConnections = EditorUtils.getEnsembleConnectionMap(getEnsemble());

	for (int masterIndex = 0; masterIndex < masters.size(); masterIndex++)
	{
	    IConnectionPoint master = masters.get(masterIndex);
	    for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++)
	    {
		SystemTableEntry entry = entries.get(rowIndex);
		List<IConnection> connections = new ArrayList<IConnection>();
		boolean connectable = false;
		// Rows of disabled modules are unconnectable and show no connections, even if the ensemble
		// holds some.
		if (getEnsemble().isEnabled(entry.getModule()))
		{
		    connections = getConnections(master, entry);
		    connectable = canConnect(master, entry);
		}

		PossibleConnection pc = createConnection(connectable, connections);

		connectionCache[masterIndex][rowIndex] = pc;
	    }
	}
    }

    /**
     * Subclasses can override this to return their own PossibleConnection type.
     */
    protected PossibleConnection createConnection(boolean connectable, List<IConnection> connections)
    {
	return new PossibleConnection(connectable, connections);
    }

    /**
     * @param start
     *            The connection point which is the master
     * @param entry
     *            The table row for the slave
     * @return True if the given master (connection start) can be connected to the given table row's connection end.
     */
    protected boolean canConnect(IConnectionPoint start, SystemTableEntry entry)
    {
	if (start == null)
	{
	    return false;
	}
	List<IConnectionPoint> ends = SystemTableEntryUtils.getConnectionEndPoints(entry);
	// An entry without end points is never connectable; otherwise one connectable end point is
	// enough.
	if (ends.size() == 0)
	{
	    return false;
	}
	boolean anyConnectable = false;
	for (IConnectionPoint end : ends)
	{
	    anyConnectable |= canConnect(start, end);
	}
	return anyConnectable;
    }

    protected boolean canConnect(IConnectionPoint start, IConnectionPoint end)
    {
	// Managed connections on either side make the pair unconnectable before the library check
	// runs.
	if (start == null || end == null)
	{
	    return false;
	}
	else if (EditorUtils.hasManagedConnections(getEnsemble(), start) || EditorUtils.hasManagedConnections(getEnsemble(), end))
	{
	    return false;
	}
	return EditorUtils.canConnect(start, end);
    }

    /**
     * Uses the cached ensemble connection map.
     * 
     * @param start
     *            The connection point which is the master
     * @param entry
     *            The system table row for the slave
     * @return All connections between the connection points for the given start and entry
     */
    protected List<IConnection> getConnections(IConnectionPoint start, SystemTableEntry entry)
    {
	// Returns null, not an empty list, for a null start; toggleConnection checks start first.
	if (start == null)
	{
	    return null;
	}
	List<IConnectionPoint> ends = SystemTableEntryUtils.getConnectionEndPoints(entry);
	List<IConnection> connections = new ArrayList<IConnection>();
	for (IConnectionPoint end : ends)
	{
	    List<IConnection> list = getConnections(start, end);
	    if (list != null)
	    {
		connections.addAll(list);
	    }
	}
	return connections;
    }

    /**
     * Shared by every instance and returned to callers, so nothing may add to it.
     */
    private static final List<IConnection> emptyConnectionList = new ArrayList<IConnection>();

    private List<IConnection> getConnections(IConnectionPoint start, IConnectionPoint end)
    {
	// Builds the map lazily when this is reached before rebuildConnectionCache.
	if (ensembleConnections == null)
	{
	    ensembleConnections = EditorUtils.getEnsembleConnectionMap(getEnsemble());
	}
	Map<IConnectionPoint, List<IConnection>> startMap = ensembleConnections.get(start);
	if (startMap == null)
	{
	    return emptyConnectionList;
	}
	List<IConnection> list = startMap.get(end);
	if (list == null)
	{
	    return emptyConnectionList;
	}
	return list;

    }

    /**
     * Connect or disconnect
     * 
     * @param row
     *            The row to toggle
     * @param col
     *            The column (Master) to toggle to/from
     * @param force
     *            When true, connections to managed end points are changed too.
     */
    public void toggleConnection(int row, int col, boolean force)
    {

	// Models that are not editable ignore toggles.
	if (!getTool().getModel().isEditable())
	{
	    return;
	}

	SystemTableModel stm = getSystemTableModel();
	List<IConnectionPoint> masters = getMasters();
	// Columns past the filtered masters are ignored.
	if (col >= masters.size())
	{
	    return;
	}
	IConnectionPoint start = masters.get(col);
	SystemTableEntry slaveEntry = stm.getRowEntry(row);

	if (start == null || slaveEntry == null)
	{
	    return;
	}
	if (EditorUtils.hasManagedConnections(getEnsemble(), start))
	{
	    // start cannot make independent connections, they are managed.
	    return;
	}
	List<IConnection> connections = getConnections(start, slaveEntry);
	// A cell with any existing connection is only disconnected, otherwise only connected; one call
	// never does both.
	boolean addConnections = connections.size() == 0;
	boolean removeConnections = !addConnections;

	if (removeConnections)
	{
	    // Remove all connections between start and slaveEntry
	    for (IConnection connection : connections)
	    {
		// Skip managed connections unless forced.
		if (!force && EditorUtils.hasManagedConnections(stm.getEnsemble(), connection.getEnd()))
		{
		    continue;
		}

		RemoveConnectionEdit edit = new RemoveConnectionEdit(getEnsemble(), connection);
		getTool().executeUndoableEdit(edit);
	    }
	}

	if (addConnections)
	{
	    for (IConnectionPoint end : SystemTableEntryUtils.getConnectionEndPoints(slaveEntry))
	    {
		// Skip managed connections unless forced.
		if (!force && EditorUtils.hasManagedConnections(stm.getEnsemble(), end))
		{
		    continue;
		}

		// Adds one connection per end point that passes canConnect; the type comes from the start
		// point.
		if (canConnect(start, end))
		{
		    EnsembleModel model = getTool().getModel();
		    ILibrarian library = model.getLibrary();
		    IConnection connection = EditorLibrary.createConnection(library, start.getType());
		    // A null from the library adds nothing for this end point.
		    if (connection != null)
		    {
			connection.setStart(start);
			connection.setEnd(end);
			AddConnectionEdit edit = new AddConnectionEdit(getEnsemble(), connection);
			getTool().executeUndoableEdit(edit);
		    }
		}
	    }
	}
    }

    /**
     * @param pc
     *            The PossibleConnection (matrix cell) to update
     * @param attributeName
     *            The name of the attribute to update
     * @param value
     *            A string representing the value, often an integer
     */
    public void setAttributeValue(PossibleConnection pc, String attributeName, String value)
    {
	// The value is set only when the cell holds exactly one connection with that attribute;
	// otherwise nothing changes, though the table still refreshes.
	int val = AltString.stringToInt(value);
	if (pc.isConnected())
	{
	    IParameterDescriptor<?> pd = pc.getParameterDescriptor(attributeName);
	    if (pd != null)
	    {
		List<IConnection> connections = pc.getConnections();
		if (connections.size() == 1)
		{
		    IConnection connection = connections.get(0);
		    // Passed through getValueInRange for the descriptor before the edit is made.
		    Object newValue = EditorUtils.getValueInRange(pd, val);
		    Object oldValue = connection.getValue(pd.getName(), pd.getType());
		    AttributeValueEdit edit = new AttributeValueEdit(connection, pd, newValue, oldValue);
		    getTool().executeUndoableEdit(edit);
		}
	    }
	}
	// Listeners receive this even when no edit ran, and the listener added in setTableModel resets
	// the caches.
	getSystemTableModel().fireTableDataChanged();
    }
}
