/*
 * Paints a connection matrix beside a system table and turns mouse clicks on it into connection
 * changes. The ConnectionMatrixModel supplies one grid column per master and one row per table
 * row, and the cell images come from SystemEditorIconFactory. getRow and getCol map a pixel to a
 * cell, which is then either toggled through the model or, when an attribute name is set, edited
 * in an inline JTextField. arrowDirection decides the horizontal layout. mouseInComponent and the
 * open attribute editor together decide editing mode, which changes which dots and corner shapes
 * are painted. Painting draws the end-point arrows first, then each master's lines, then its dots
 * and attribute boxes.
 */
package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.ISystemTableFilter;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnComponent;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Height is the table row height times the model's row count, so each matrix row lines up with a
 * table row.
 */
public class ConnectionColumnComponent extends TableColumnComponent
{

  /**
   * FACES_EAST is set by the constructor. FACES_WEST mirrors the layout: the arrow cell takes x 0
   * to 15, the grid starts at basicWidth, and masters are painted from the last column to the
   * first.
   */
  public enum ArrowDirection
  {
    FACES_WEST
    , FACES_EAST
  }

  /**
   * SLAVE_TO_MASTER selects the IRQ arrow icon variants, and MASTER_TO_SLAVE selects the plain
   * ones.
   */
  public enum SignalDirection
  {
    MASTER_TO_SLAVE
    , SLAVE_TO_MASTER
  }

  /**
   * Never null after construction, because the constructor creates a model when none is passed.
   */
  private ConnectionMatrixModel model;

  /**
   * Set by the mouse enter and exit handlers and read by inEditingMode.
   */
  private boolean mouseInComponent;

  private ArrowDirection arrowDirection;
  /**
   * When null, the direction is worked out per connection point type. When set, it applies to
   * every connection point.
   */
  private SignalDirection signalDirection = null;

  private IEditorTool<EnsembleModel> tool;
  private TableColumnInfo info;

  /**
   * Non-null only while the inline editor is shown. Its presence also keeps inEditingMode true
   * after the mouse leaves.
   */
  private JTextField attributeEditor;

  /**
   * The connection whose value the editor is changing. drawAttribute skips it so the painted box
   * does not cover the live text field.
   */
  private PossibleConnection connectionBeingEdited;
  /**
   * Null means no attribute is displayed, and clicks then only toggle connections.
   */
  private String attributeName;

  /**
   * Pixel width of every matrix column and of the arrow cell.
   */
  private static final int basicWidth = 16;

  public ConnectionColumnComponent(
    IEditorTool<EnsembleModel> tool,
    SystemTable table, TableColumnInfo info,
    ConnectionMatrixModel model)
  {
    super(table, info);
    this.tool = tool;
    this.info = info;
    this.arrowDirection = ArrowDirection.FACES_EAST;
    // Two separate listeners are added: one tracks hover and the other handles clicks.
    registerMouseListeners();
    registerMouseClickListeners();

    setName("connection_matrix_" + info.getDisplayName());
    // A non-null tooltip text registers the component with Swing's tooltip manager, so the
    // getToolTipText override below is consulted.
    setToolTipText("");
    if (model == null)
    {
      // A model built with a null second argument is used when the caller has none.
      model = new ConnectionMatrixModel(tool, null);
    }
    this.model = model;
    // Binds the model to the table's row model so that model rows match table rows.
    this.model.setTableModel(table.getSystemTableModel());
    // Makes a right click here show the system table's popup menu.
    setInheritsPopupMenu(true);
  }

  /**
   * Returns the connection matrix model used to build this component.
   *
   * @return the connection matrix model.
   */
  ConnectionMatrixModel getModel()
  {
    return model;
  }

  protected SystemTable getSystemTable()
  {
    // The cast holds because the constructor receives a SystemTable.
    return (SystemTable)getTable();
  }

  /**
   * Tests whether the mouse is located inside this widget.
   *
   * @return true if the mouse cursor is located in this widget.
   */
  protected boolean isMouseInComponent()
  {
    return mouseInComponent;
  }

  /**
   * Sets whether the mouse is inside this widget.
   *
   * @param mouseInComponent - true if mouse is inside this widget.
   */
  protected void setMouseInComponent(boolean mouseInComponent)
  {
    this.mouseInComponent = mouseInComponent;
    // Repainted because the dots and corner shapes depend on editing mode.
    repaint();
  }

  public void setArrowDirection(ArrowDirection direction)
  {
    this.arrowDirection = direction;
  }

  private boolean facesWest()
  {
    return arrowDirection == ArrowDirection.FACES_WEST;
  }

  private void registerMouseListeners()
  {
    addMouseListener(new MouseAdapter(){

      @Override
      public void mouseEntered(MouseEvent e)
      {
        // Entering with Shift held does not turn on editing mode. Leaving always turns it off.
        if (!e.isShiftDown())
        {
          setMouseInComponent(true);
        }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        setMouseInComponent(false);
      }
    });
  }

  private void registerMouseClickListeners()
  {
    addMouseListener(new MouseAdapter(){
      @Override
      public void mousePressed(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON3) {
          return;
        }
        // For right clicks, we first select the entry in the table and then display the pop up menu.
        // Note how the pop up menu for the component explicitly inherits the pop up menu of the system table.
        // For further details, look at the method call to setInheritsPopupMenu() in this class.
        SystemTable table = getSystemTable();
        // rowAtPoint returns -1 outside all rows, so no selection change happens then.
        int row = table.rowAtPoint(e.getPoint());
        // A row already in the selection is left as is, so right-clicking inside a multi-row
        // selection keeps that selection.
        if (row > -1 && !table.getSelectionModel().isSelectedIndex(row)) {
          table.getSelectionModel().setSelectionInterval(row,row);
        }
      }
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // A right click only selects the row and opens the popup (mousePressed).
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        // Any open edit is committed before the new click is handled.
        removeAttributeEditor(true);

        EnsembleModel m = ConnectionColumnComponent.this.getModel().getTool().getModel();
        // In a read-only ensemble, left clicks change nothing.
        if(!m.isEditable()) return;

        Point p = e.getPoint();
        final int row = getRow(p);
        final int col = getCol(p);
        // The editor is started later on the event queue, after this click finishes.
        // startAttributeEditor does nothing unless the cell is connected and has the attribute.
        if (e.getClickCount() == 1 && isDisplayingAttribute())
        {
          EventQueue.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              startAttributeEditor(row, col);
            }
          });
        }

        int ctrlDown = MouseEvent.CTRL_MASK;

        // Holding Ctrl passes force = true to the model's toggle.
        boolean force = (e.getModifiers() & ctrlDown) != 0;

        // For a connected cell that shows an attribute, this call returns without toggling, so the
        // click only opens the editor.
        maybeAddOrRemoveConnection(row,col,force);
      }
    });
  }

  int getRow(Point p)
  {
    // Integer division with no clamping. For example, y 45 with row height 20 gives row 2, and a
    // point below the last row gives an index past the model rows.
    int row = p.y / getTable().getRowHeight();
    return row;
  }

  /**
   * Maps x to a master column clamped to 0 through count - 1.
   */
  int getCol(Point p)
  {
    int x = p.x;
    // Facing east with 3 columns, x 100 gives 6, which is clamped to 2. Facing west, x 40 becomes
    // 24, giving column 1. x 5 lies in the arrow cell, becomes 48, gives 3, and is clamped to 2.
    if (facesWest())
    {
      if (x < basicWidth)
      {
        x = getColumnCount() * getColumnWidth();
      }
      else
      {
        x -= basicWidth;
      }
    }
    int col = x / getColumnWidth();

    col = Math.max(0, Math.min(col, getColumnCount() - 1));
    return col;
  }

  /**
   * Called with true on Enter, on focus loss and before each left click, and with false on Escape.
   * With no open editor it does nothing.
   */
  void removeAttributeEditor(boolean saveValue)
  {
    JTextField editor = getAttributeEditor();
    if (editor != null)
    {
      if (saveValue)
      {
        // The trimmed text is stored as given. Parsing or checking the value is left to the model.
        String value = editor.getText().trim();
        model.setAttributeValue(getConnectionBeingEdited(), getAttributeName(), value);
      }
      remove(editor);
      setAttributeEditor(null);
      // Both editing fields are cleared together, so getConnectionBeingEdited is null whenever no
      // editor is shown.
      setConnectionBeingEdited(null);
      repaint();
    }
  }

  void startAttributeEditor(final int row, final int col)
  {
    // The model's cell lookup takes column first, then row.
    PossibleConnection pc = getModel().getPossibleConnection(col, row);
    if (!pc.isConnected())
    {
      return;
    }

    if (!pc.hasAttribute(getAttributeName()))
    {
      return;
    }
    setConnectionBeingEdited(pc);

    JTextField editor = new JTextField();
    Object value = pc.getAttributeValue(getAttributeName());
    // The stored attribute value must be non-null here, because toString is called on it.
    editor.setText(value.toString());

    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    // Bound in the editor's own input map, so Escape cancels only while the editor has focus.
    editor.getInputMap().put(escape, "escape");

    editor.getActionMap().put("escape", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        removeAttributeEditor(false);
      }
    });

    editor.getDocument().addDocumentListener(new DocumentListener()
    {
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        resize(e);
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {
        resize(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        resize(e);
      }

      private void resize(DocumentEvent e)
      {
        // The width stays fixed, so each text change only recomputes the position and height.
        setAttributeEditorPositionAndSize(row, col);
      }});

    editor.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        removeAttributeEditor(true);
      }
    });

    editor.addFocusListener(new FocusAdapter(){

      @Override
      public void focusLost(FocusEvent e)
      {
        removeAttributeEditor(true);
      }

    });

    // The field must be set before positioning, because setAttributeEditorPositionAndSize reads it
    // back.
    setAttributeEditor(editor);

    setAttributeEditorPositionAndSize(row, col);
    add(editor);

    // Focus is needed so that typing goes to the field and a later focus loss commits the value.
    editor.requestFocus();
  }

  /**
   * Centers a field 24 pixels wide on the cell. Facing east at column 1, row 2, row height 20 and
   * preferred height 20, the bounds are (12, 40, 24, 20).
   */
  void setAttributeEditorPositionAndSize(int row, int col)
  {
    JTextField editor = getAttributeEditor();

    int x = getCenterX(col);
    int y = getCenterY(row);

    int h = (int)editor.getPreferredSize().getHeight();
    int w = 24;
    editor.setBounds(x - w/2,y - h/2,w,h);

  }

  protected void maybeAddOrRemoveConnection(int row,int col,boolean force)
  {
    // The lookup is by (col, row), while toggleConnection below takes (row, col).
    PossibleConnection pc = getModel().getPossibleConnection(col, row);

    if (pc.isConnected() && isDisplayingAttribute() && pc.hasAttribute(getAttributeName()))
    {
      return;
    }

    getModel().toggleConnection(row, col, force);
  }


  /**
   * Returns basicWidth whether or not an attribute is displayed.
   */
  int getColumnWidth()
  {
    if (isDisplayingAttribute())
    {
      return basicWidth;
    }
    return basicWidth;
  }

  protected void updateSize()
  {
    if (getModel() == null)
    {
      return;
    }
    int nMasters = getColumnCount();
    int minWidth = info.getMinWidth();
    // Adds 15 pixels of slack to the column widths. For example, 4 masters give 4 × 16 + 15 = 79,
    // raised to the column's minimum width if that is larger.
    int width = (nMasters * getColumnWidth()) + 15;
    if (width < minWidth)
    {
      width = minWidth;
    }
    int height = getTable().getRowHeight() * getModel().getNumRows();
    setSize(width, height);
  }

  private int getColumnCount()
  {
    return getModel().getNumColumns();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // When the column is not drawn, only the default background is painted.
    if (!isColumnDrawn())
    {
      return;
    }
    // End points are painted first, so master lines and dots are drawn over them.
    drawConnectionEndPoints((Graphics2D)g);
    drawMasterConnections((Graphics2D)g);
  }

  private void drawConnectionEndPoints(Graphics2D g)
  {
    SystemTableModel stm = getSystemTable().getSystemTableModel();
    IConnectionPointFilter filter = model.getFilter();
    ISystemTableFilter tableFilter = getSystemTable().getSystemTableModel().getFilter();
    // Each row's arrow goes in the arrow cell, whose index equals the column count.
    for (int i = 0; i < getModel().getNumRows(); ++i)
    {
      SystemTableEntry entry = stm.getRowEntry(i);
      IConnectionPoint cp = entry.getConnectionPoint();
      // Rows with no connection point, or excluded by the matrix filter or the table filter, get
      // no arrow.
      if ((cp == null) || (filter != null && !filter.includes(cp)) || (tableFilter != null && !tableFilter.includes(cp))) {
        continue;
      }
      SignalDirection direction = getSignalDirection(cp.getType());
      boolean selected = isRowSelected(i);

      if (entry.isSlave())
      {
        SystemEditorIconFactory.IconType type = getSlaveArrowIconType(selected,direction);
        drawIcon(g, type, i, getColumnCount());
      }
      else if (entry.isMaster())
      {
        SystemEditorIconFactory.IconType type = getMasterArrowIconType(selected,direction);
        drawIcon(g, type, i, getColumnCount());
      }
    }
  }

  void setSignalDirection(SignalDirection direction)
  {
    this.signalDirection = direction;
  }

  /**
   * With no override, only the type "interrupt" flows slave to master. Every other type, including
   * null and "", gives MASTER_TO_SLAVE.
   */
  SignalDirection getSignalDirection(String type)
  {
    if (signalDirection != null)
    {
      return signalDirection;
    }

    SignalDirection direction = SignalDirection.MASTER_TO_SLAVE;
    if ("interrupt".equals(type))
    {
      direction = SignalDirection.SLAVE_TO_MASTER;
    }
    return direction;
  }

  /**
   * Returns the first connection point in the master row that is a start point and passes both
   * filters, or null if none does.
   */
  private IConnectionPoint getMasterConnectionPoint(int masterRow)
  {
    IConnectionPointFilter filter = model.getFilter();
    ISystemTableFilter tableFilter = getSystemTable().getSystemTableModel().getFilter();
    SystemTableEntry entry = getModel().getSystemTableModel().getRowEntry(masterRow);
    for (IConnectionPoint cp : entry.getConnectionPoints()) {
      if (!cp.isStart() || (filter != null && !filter.includes(cp)) || (tableFilter != null && !tableFilter.includes(cp))) {
        continue;
      }
      return cp;
    }
    return null;
  }

  /**
   * An empty type makes getSignalDirection fall back to MASTER_TO_SLAVE unless a direction has
   * been set.
   */
  private String getMasterType(int masterRow)
  {
    IConnectionPoint cp = getMasterConnectionPoint(masterRow);
    if (cp != null)
    {
      return cp.getType();
    }
    return "";
  }

  private void drawMasterConnections(Graphics2D g)
  {
    // The painting order is reversed when facing west, so where masters overlap, lower column
    // indexes are painted last.
    if (facesWest())
    {
        for (int i = getColumnCount()-1; i >= 0; --i)
        {
          drawMaster(g, i);
        }
    }
    else
    {
        for (int i = 0; i < getColumnCount(); ++i)
        {
          drawMaster(g, i);
        }
    }
  }

  /**
   * Editing mode needs an editable ensemble, and also either the mouse over the component or an
   * open attribute editor.
   */
  protected boolean inEditingMode()
  {
    EnsembleModel m = tool.getModel();
    if(!m.isEditable()) return false;
    return isMouseInComponent() || getAttributeEditor() != null;
  }

  /**
   * Draws one master column in two passes, lines first, then dots and attribute boxes, so the
   * markers sit on top of every line.
   */
  private void drawMaster(Graphics2D g, int masterCol)
  {
    int masterRow = getModel().getMasterRow(masterCol);
    boolean selected = isRowSelected(masterRow);
    Color oldColor = g.getColor();
    IConnectionPoint master = getMasterConnectionPoint(masterRow);

    Color color = getColor(master, selected);

    boolean masterConnected = false;
    for (int row = 0; row < getModel().getNumRows(); ++row)
    {
      boolean rowSelected = isRowSelected(row);
      PossibleConnection pc = getModel().getPossibleConnection(masterCol, row);
      boolean canConnect = pc.isConnectable() && inEditingMode();
      boolean connected = pc.isConnected();
      // Outside editing mode, only real connections get lines. In editing mode, connectable cells
      // get them too.
      if (canConnect || connected)
      {
        drawConnectionLine(g, masterRow, row, masterCol, selected || rowSelected, color);
        masterConnected = true;
      }
    }
    for (int row = 0; row < getModel().getNumRows(); ++row)
    {
      PossibleConnection pc = getModel().getPossibleConnection(masterCol, row);
      drawPossibleConnection(g, pc, row, masterCol, color);
    }
    // With no line drawn, a stub is painted: the arrow, an end cap at the master's column, and the
    // horizontal run between them.
    if (!masterConnected)
    {
      int nMasters = getColumnCount();

      // The master never connects to anything, so just draw the segment
      int arrowCol = nMasters;

      // Draw master arrow
      SignalDirection direction = getSignalDirection(getMasterType(masterRow));
      SystemEditorIconFactory.IconType masterArrow = getMasterArrowIconType(selected, direction);
      drawIcon(g, masterArrow, color, masterRow, arrowCol);

      // Draw line up to arrow

      SystemEditorIconFactory.IconType type;
      if (facesWest())
      {
        type = selected ? SystemEditorIconFactory.IconType.SELECTED_UNCONNECTED_MASTER_WEST
                         : SystemEditorIconFactory.IconType.UNCONNECTED_MASTER_WEST;
      }
      else
      {
        type = selected ? SystemEditorIconFactory.IconType.SELECTED_UNCONNECTED_MASTER_EAST
                        : SystemEditorIconFactory.IconType.UNCONNECTED_MASTER_EAST;

      }
      drawIcon(g, type, color, masterRow, masterCol);

      // Draw portion of horizontal line to arrow.
      SystemEditorIconFactory.IconType lineType = getHorizontalLineIconType(selected);
      drawLinePadding(g, lineType, color, masterRow, masterCol, false);

      // Facing east with 3 masters and masterCol 0, segments fill columns 2 and 1. Facing west
      // with masterCol 2, the range is 1 down to 0.
      int from = nMasters-1;
      int to = masterCol;
      if (facesWest())
      {
        from = masterCol - 1;
        to = -1;
      }
      for (int col = from; col > to; --col)
      {
        drawIcon(g, lineType, color, masterRow, col);
        drawLinePadding(g, lineType, color, masterRow, col, true);
      }
    }
    // Restores the caller's graphics color.
    g.setColor(oldColor);
  }

  private Color getColor(IConnectionPoint master, boolean selected)
  {
    // The base color is blue if the row is selected and black otherwise. A master with managed
    // connections is shown in light gray.
    Color color = selected ? Color.blue : Color.black;
    if (EditorUtils.hasManagedConnections(getModel().getEnsemble(),master))
    {
      color = Color.lightGray;
    }

    // Opaque black is used as a marker for no custom color. A stored custom color equal to it
    // therefore leaves the base color in place.
    Color noColor = new Color(0xFF000000, true);
    Color customColor = EditorUtils.getColor(getModel().getEnsemble(), master, noColor);
    if (!customColor.equals(noColor))
    {
      color = customColor;
    }
    return color;
  }

  private void drawPossibleConnection(Graphics2D g, PossibleConnection pc, int row, int col, Color color)
  {

    boolean canConnect = pc.isConnectable() && inEditingMode();
    boolean connected = pc.isConnected();

    // Connectable but unconnected cells get a dot only in editing mode.
    if (inEditingMode() && canConnect && !connected)
    {
      drawIcon(g, SystemEditorIconFactory.IconType.CONNECTABLE_DOT, row, col);
    }

    if (connected)
    {
      // A connected cell shows its attribute value whenever one is displayed. Otherwise it shows a
      // dot only in editing mode.
      if (isDisplayingAttribute() && pc.hasAttribute(getAttributeName()))
      {
        drawAttribute(g, pc, row, col);
      }
      else if (inEditingMode())
      {
        drawIcon(g, SystemEditorIconFactory.IconType.CONNECTED_DOT, row, col);
      }
    }
  }

  private void drawAttribute(Graphics2D g, PossibleConnection pc, int row, int col)
  {
    // If we are editing the value of this connection, so don't draw.
    if (pc == getConnectionBeingEdited())
    {
      return;
    }

    // The field is a throwaway used only to paint a bordered box. It is sized to its preferred
    // size, so long values spread into neighbouring cells.
    JTextField label = new JTextField();
    label.setBorder(BorderFactory.createLineBorder(Color.black));
    label.setOpaque(true);
    Object o = pc.getAttributeValue(getAttributeName());
    label.setText(o.toString());
    label.setBackground(Color.white);
    int h = (int)label.getPreferredSize().getHeight();
    int w = (int)label.getPreferredSize().getWidth();

    int x = getCenterX(col) - w/2;
    int y = getCenterY(row) - h/2;

    label.setBounds(x,y,w,h);
    label.setHorizontalAlignment(JTextField.CENTER);

    // Painting into a clipped sub-context placed at the box origin lets the field paint at its own
    // (0, 0).
    Graphics g2 = g.create(x,y,w,h);
    label.paint(g2);
    g2.dispose();
  }

  private boolean isRowSelected(int row)
  {
    int[] selectedRows = getTable().getSelectedRows();
    // binarySearch relies on getSelectedRows returning indexes in ascending order.
    return Arrays.binarySearch(selectedRows, row) >= 0;
  }

  /**
   * Example: facing east with 3 masters, masterCol 0, masterRow 1 and slaveRow 4. Arrows are drawn
   * in cell 3 on rows 1 and 4, and horizontals in columns 2 and 1 on both rows. The upper corner
   * goes at row 1 and the lower corner at row 4, both in column 0, with vertical pieces on rows 2
   * and 3.
   */
  private void drawConnectionLine(Graphics2D g, int masterRow, int slaveRow, int masterCol, boolean selected, Color color)
  {
    int nMasters = getColumnCount();

    int arrowCol = nMasters;

    // Draw master arrow
    SignalDirection direction = getSignalDirection(getMasterType(masterRow));
    SystemEditorIconFactory.IconType masterArrow = getMasterArrowIconType(selected, direction);
    SystemEditorIconFactory.IconType slaveArrow = getSlaveArrowIconType(selected, direction);

    drawIcon(g, masterArrow, color, masterRow, arrowCol);

    // Draw slave arrow
    drawIcon(g, slaveArrow, color, slaveRow, arrowCol);

    // Draw line up to arrow
    SystemEditorIconFactory.IconType hLine = getHorizontalLineIconType(selected);

    // Facing west, the run goes from masterCol - 1 down to 0, toward the arrow cell on the left.
    int from = facesWest() ? masterCol - 1 : nMasters - 1;
    int to =  facesWest() ? 0 : masterCol + 1;
    for (int col = from; col >= to; --col)
    {
      drawIcon(g, hLine, color, masterRow, col);
      drawLinePadding(g, hLine, color, masterRow, col, true);
      drawIcon(g, hLine, color, slaveRow, col);
      drawLinePadding(g, hLine, color, slaveRow, col, true);
    }

    // Draw vertical line connecting to master and slave

    int minRow = Math.min(masterRow, slaveRow);
    // When the slave row equals the master row, both corners fall in one cell and no vertical
    // piece is drawn.
    int maxRow = Math.max(masterRow, slaveRow);

    boolean masterInMinRow = masterRow == minRow;
    SystemEditorIconFactory.IconType lowerIcon
      = getLowerCorner(selected, inEditingMode(), masterInMinRow);
    SystemEditorIconFactory.IconType upperIcon
      = getUpperCorner(selected, inEditingMode(), masterInMinRow);

    drawIcon(g, lowerIcon, color, maxRow, masterCol);
    drawLinePadding(g, hLine, color, maxRow, masterCol, false);
    drawIcon(g, upperIcon, color, minRow, masterCol);
    drawLinePadding(g, hLine, color, minRow, masterCol, false);

    SystemEditorIconFactory.IconType vLine
      = selected ?  SystemEditorIconFactory.IconType.SELECTED_VERTICAL_LINE
                : SystemEditorIconFactory.IconType.VERTICAL_LINE;
    for (int row = minRow + 1; row < maxRow; ++row)
    {
      drawIcon(g, vLine, color, row, masterCol);
    }
  }

  /**
   * Outside editing mode this is always round. In editing mode it is square only when the slave is
   * the upper end.
   */
  private SystemEditorIconFactory.IconType getUpperCorner(boolean selected, boolean editing, boolean masterInMinRow)
  {
    if (selected)
    {
      if ((editing && masterInMinRow) || !editing)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_ROUND_CORNER_S_TO_W;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_ROUND_CORNER_S_TO_E;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_SQUARE_CORNER_S_TO_W;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_SQUARE_CORNER_S_TO_E;
        }
      }
    }
    else
    {
      if ((editing && masterInMinRow) || !editing)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.ROUND_CORNER_S_TO_W;
        }
        else
        {
          return SystemEditorIconFactory.IconType.ROUND_CORNER_S_TO_E;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SQUARE_CORNER_S_TO_W;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SQUARE_CORNER_S_TO_E;
        }
      }
    }
  }

  /**
   * Square only in editing mode with the master on the upper row, that is, at the slave end. In
   * editing mode the slave end is therefore square and the master end round.
   */
  private SystemEditorIconFactory.IconType getLowerCorner(boolean selected, boolean editing, boolean masterInMinRow)
  {
    if (selected)
    {
      if (editing && masterInMinRow)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_SQUARE_CORNER_W_TO_N;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_SQUARE_CORNER_E_TO_N;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_ROUND_CORNER_W_TO_N;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_ROUND_CORNER_E_TO_N;
        }
      }
    }
    else
    {
      if (editing && masterInMinRow)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SQUARE_CORNER_W_TO_N;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SQUARE_CORNER_E_TO_N;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.ROUND_CORNER_W_TO_N;
        }
        else
        {
          return SystemEditorIconFactory.IconType.ROUND_CORNER_E_TO_N;
        }
      }
    }
  }

  private SystemEditorIconFactory.IconType getHorizontalLineIconType(boolean selected)
  {
    return selected ? SystemEditorIconFactory.IconType.SELECTED_HORIZONTAL_LINE
             : SystemEditorIconFactory.IconType.HORIZONTAL_LINE;
  }

  /**
   * Picks from eight icons by direction, selection and facing, and getMasterArrowIconType below
   * does the same.
   */
  private SystemEditorIconFactory.IconType getSlaveArrowIconType(boolean selected, SignalDirection direction)
  {
    if (direction == SignalDirection.SLAVE_TO_MASTER)
    {
      if (selected)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_SLAVE_IRQ_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_SLAVE_IRQ_ARROW_EAST;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SLAVE_IRQ_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SLAVE_IRQ_ARROW_EAST;
        }
      }
    }
    else
    {
      if (selected)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_SLAVE_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_SLAVE_ARROW_EAST;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SLAVE_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SLAVE_ARROW_EAST;
        }
      }
    }
  }

  private SystemEditorIconFactory.IconType getMasterArrowIconType(boolean selected, SignalDirection direction)
  {
    if (direction == SignalDirection.SLAVE_TO_MASTER)
    {
      if (selected)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_MASTER_IRQ_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_MASTER_IRQ_ARROW_EAST;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.MASTER_IRQ_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.MASTER_IRQ_ARROW_EAST;
        }
      }
    }
    else
    {
      if (selected)
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.SELECTED_MASTER_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.SELECTED_MASTER_ARROW_EAST;
        }
      }
      else
      {
        if (facesWest())
        {
          return SystemEditorIconFactory.IconType.MASTER_ARROW_WEST;
        }
        else
        {
          return SystemEditorIconFactory.IconType.MASTER_ARROW_EAST;
        }
      }
    }
  }

  private void drawLinePadding(Graphics2D g, SystemEditorIconFactory.IconType line, Color color, int row, int col, boolean drawLeft)
  {
    // The count is column width / basicWidth / 2. At the current width of 16 that is 0, so no
    // padding is drawn. A width of 64 would give offsets of 32 and 16.
    for (int count = getColumnWidth() / basicWidth/2; count > 0; --count)
    {
      int offset = count * basicWidth;
      drawIcon(g, line, color, row, col, offset);
      if (drawLeft)
      {
        drawIcon(g,line,color, row,col, -offset);
      }

    }
  }

  /**
   * The cell width is basicWidth for the arrow cell (col equal to the column count).
   */
  private int getCenterX(int col)
  {
    int thisColumnWidth = getColumnWidth();
    if (col >= getColumnCount())
    {
      thisColumnWidth = basicWidth;
    }

    int indent = col * getColumnWidth();

    // Facing east, column c is centered at c × 16 + 8, including the arrow cell. Facing west, the
    // arrow cell is centered at 8 and column c at c × 16 + 24.
    if (facesWest())
    {
      if (col == getColumnCount())
      {
        indent = 0;
      }
      else
      {
        indent += basicWidth;
      }
    }

    int x = indent + thisColumnWidth / 2;
    return x;
  }

  private int getCenterY(int row)
  {
    int rowHeight = getTable().getRowHeight();
    // For example, row 2 with row height 20 gives a center of 50.
    int y = row * rowHeight + rowHeight / 2;
    return y;
  }

  private void drawIcon(Graphics2D g, SystemEditorIconFactory.IconType iconType, Color color, int row, int col)
  {
    drawIcon(g,iconType,color,row,col,0);
  }

  private void drawIcon(Graphics2D g, SystemEditorIconFactory.IconType iconType, Color color, int row, int col, int hOffset)
  {
    Image image = SystemEditorIconFactory.getEditorImage(iconType, color);

    int width = image.getWidth(null);
    int height = image.getHeight(null);

    int x = getCenterX(col) - width / 2 + hOffset;

    int y = getCenterY(row) - height / 2;

    // Images entirely outside the clip rectangle are skipped to save drawing work.
    if (!g.getClipBounds().intersects(x, y,width,height))
    {
      return; // Skip if not visible
    }
    drawImage(g, image, x, y);
  }

  private void drawImage(Graphics2D g, Image image, int x, int y)
  {
    AffineTransform oldTransform = null;
    g.drawImage(image, x, y, null);
    if (oldTransform != null)
    {
      g.setTransform(oldTransform);
    }
  }

  /**
   * Uses the factory's default-coloured image, for dots and end-point arrows.
   */
  private void drawIcon(Graphics2D g, SystemEditorIconFactory.IconType iconType, int row, int col)
  {
    Image image = SystemEditorIconFactory.getEditorImage(iconType);
    int width = image.getWidth(null);
    int height = image.getHeight(null);

    int x = getCenterX(col) - width / 2;

    int y = getCenterY(row) - height / 2;

    if (!g.getClipBounds().intersects(x, y,width,height))
    {
      return; // Skip if not visible
    }
    drawImage(g, image, x, y);
  }

  @Override
  public String getToolTipText()
  {
    Point p = getMousePosition();
    if (p == null)
    {
      return super.getToolTipText();
    }
    int row = getRow(p);
    int col = getCol(p);

    StringBuilder s = new StringBuilder();
    s.append("<html>");

    SystemTableModel stm = getSystemTable().getSystemTableModel();
    // With no master columns there is no tooltip.
    if(getModel().getNumColumns()==0) return null;
    int masterRow = getModel().getMasterRow(col);

    SystemTableEntry master = stm.getRowEntry(masterRow);
    String masterName = EditorUtils.getConnectionPointDescription(master.getConnectionPoint());
    s.append("<b>" + masterName + "</b>");

    PossibleConnection pc = getModel().getPossibleConnection(col,row);
    SystemTableEntry entry = stm.getRowEntry(row);
    // The connection line is added only for slave rows the master can connect to.
    if (entry.isSlave() && pc.isConnectable())
    {
      s.append("<br>");
      String slaveName = EditorUtils.getConnectionPointDescription(entry.getConnectionPoint());
      String connectionName = MessageFormat.format(
              EditorResource.CONNECTION_DESCRIPTION_FORMAT.toString()
              , masterName,slaveName);
      s.append(connectionName);

    }
    EnsembleModel m = this.getModel().getTool().getModel();

    // With the debug menu enabled, each connection in the cell is listed with its parameter names
    // and values as an HTML table.
    if (EditorUtils.isDebugMenuEnabled(m.getProjectProperties())
            && pc != null)
    {
      for (IConnection c : pc.getConnections())
      {
        s.append("<br><br>");
        s.append("<b>" + EditorUtils.getConnectionName(c) + "</b>");
        s.append("<br><table cellpadding=0>");

        for (IParameterDescriptor pd : c.getParameterDescriptors())
        {

          String text = MessageFormat.format("<tr><td>&nbsp;&nbsp;</td><td>{0}:</td><td>&nbsp;</td><td>{1}</td></tr>"
                  , pd.getName(), c.getValueString(pd.getName()));
          s.append(text);
        }
        s.append("</table>");
      }
    }
    return s.toString();
  }

  protected String getAttributeName()
  {
    return attributeName;
  }

  public void setDisplayedAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  /**
   * Passing null to setDisplayedAttributeName turns attribute display and inline editing off.
   */
  public boolean isDisplayingAttribute()
  {
    return attributeName != null;
  }

  protected PossibleConnection getConnectionBeingEdited()
  {
    return connectionBeingEdited;
  }

  private void setConnectionBeingEdited(PossibleConnection connectionBeingEdited)
  {
    this.connectionBeingEdited = connectionBeingEdited;
  }

  JTextField getAttributeEditor()
  {
    return attributeEditor;
  }

  void setAttributeEditor(JTextField attributeEditor)
  {
    this.attributeEditor = attributeEditor;
  }
}
