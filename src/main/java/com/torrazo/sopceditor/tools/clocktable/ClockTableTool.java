package com.torrazo.sopceditor.tools.clocktable;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.SopcEditorTool;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockNameDataWrangler;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockPipeliningDataWrangler;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockRateDataWrangler;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockRateUiWrangler;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockSourceDataWrangler;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockSourceUiWrangler;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.ui.components.MousePopupAdapter;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;
import com.torrazo.ui.widgets.systemtable.IUiWrangler;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * A subclass of SopcEditorTool that appears in the Clock Editor.
 */
public class ClockTableTool extends SopcEditorTool {

  // identifiers for the columns in ClockTable
  private static final String FREQUENCY_ID = "frequency";
  /**
   * These ids are also part of the saved UI property paths, so renaming one loses the saved
   * visibility and width for that column.
   */
  private static final String CLOCKSOURCE_ID = "clocksource";
  private static final String CLOCKNAME_ID = "clockname";
  private static final String PIPELINE_ID = "pipeline";

  /**
   * The table.
   */
  private SystemTable table;

  /**
   * The editor panel.
   */
  private JPanel editorPanel;

  /**
   * The pipeline column.
   */
  private TableColumnInfo pipelineColumn;

  /**
   * The show pipeline action.
   */
  private SystemTableTool.ShowOrHideTableColumnAction showPipelineAction;

  /**
   * @brief Constructor
   */
  public ClockTableTool() {
    super();
  }

  /**
   * Method: setModel
   *
   * @param model The model
   * @brief Override to set the model on the table
   */
  public void setModel(EnsembleModel model) {
    super.setModel(model);
    // Each call adds another listener to the given model. Replacing the ensemble points the table
    // model at the new one, once the table exists.
    model.addChangeListener(
        new PropertyChangeListener() {
          public void propertyChange(
              PropertyChangeEvent evt) {
            if (evt.getPropertyName()
                .equals(EnsembleModel.ENSEMBLE) && getTable() != null) {
              getTable().getSystemTableModel()
                  .setEnsemble(getEnsemble());
            }
          }
        });
    // The table exists only after getComponent has run. Before that, getComponent builds its model
    // from getEnsemble() itself.
    if (getTable() != null) {
      getTable().getSystemTableModel().setEnsemble(getEnsemble());
    }
  }

  /**
   * Method: getTable
   *
   * @return The table
   * @brief Get the table widget
   */
  protected SystemTable getTable() {
    return table;
  }

  /**
   * Method: getComponent
   *
   * @return The UI component
   * @brief Returns the UI component that is used for this tool.
   */
  public JComponent getComponent() {
    // Built once. Later calls return the same panel, and table and showPipelineAction are assigned
    // only here.
    if (editorPanel == null) {
      JPanel modulePanel = new JPanel(new BorderLayout());
      // getColumns runs here and assigns pipelineColumn, which the show/hide action created
      // further down depends on.
      SystemTableModel model = new ClockTableModel(getEnsemble(), getColumns(), this);
      table = new SystemTable(model);
      table.setName("clock_table");
      table.setToolTipText(EditorResource.CLOCK_TABLE_TOOLTIP.toString());
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(
          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      modulePanel.add(scrollPane, BorderLayout.CENTER);
      modulePanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      modulePanel.setPreferredSize(new Dimension(300, 90));

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(modulePanel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel(new BorderLayout());
      // Both actions get the table so they can close its cell editor before editing the ensemble.
      // They are registered as the tool's actions so the model's editable flag reaches them.
      AddClockAction addClockAction = new AddClockAction(table, this);
      RemoveClockAction removeClockAction = new RemoveClockAction(table, this);
      addAction(addClockAction);
      addAction(removeClockAction);
      JButton addClockButton = new JButton(addClockAction);
      addClockButton.setIconTextGap(0);
      addClockButton.setMargin(new Insets(2, 2, 2, 2));
      JButton removeClockButton = new JButton(removeClockAction);
      removeClockButton.setIconTextGap(0);
      removeClockButton.setMargin(new Insets(2, 2, 2, 2));
      // initially disabled (selection is empty)
      removeClockButton.setEnabled(false);

      buttonPanel.add(addClockButton, BorderLayout.NORTH);
      buttonPanel.add(removeClockButton, BorderLayout.SOUTH);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));

      // A JPanel uses FlowLayout by default, which keeps the button panel at its preferred size
      // instead of stretching it over the east side.
      JPanel wrapper = new JPanel();
      wrapper.setBorder(BorderFactory.createEmptyBorder());
      wrapper.add(buttonPanel);

      panel.setBorder(BorderFactory.createTitledBorder(EditorResource.CLOCK_SETTINGS_TITLE.toString()));
      panel.add(wrapper, BorderLayout.EAST);
      editorPanel = panel;

      // Relies on pipelineColumn having been set by getColumns during table creation above.
      showPipelineAction = new SystemTableTool.ShowOrHideTableColumnAction(pipelineColumn);

      MousePopupAdapter listener = new MousePopupAdapter() {
        public void showPopup(MouseEvent e) {
          showPopupMenu(e);
        }
      };
      // The same listener on header and body lets either one open the column popup.
      table.getTableHeader().addMouseListener(listener);
      table.addMouseListener(listener);
    }
    return editorPanel;
  }

  /**
   * Method: showPopupMenu
   *
   * @param e header mouse event
   * @brief Show the popup menu for a header column
   */
  protected void showPopupMenu(MouseEvent e) {
    // A new menu is built on every popup and holds only the pipeline column toggle.
    JPopupMenu menu = new JPopupMenu();
    menu.add(new SystemTableTool.ShowOrHideCheckBoxMenuItem(showPipelineAction));
    int x = e.getX();
    int y = e.getY();
    menu.show(e.getComponent(), x, y);
  }

  /**
   * Method: getColumns
   *
   * @return The list of columns
   * @brief Get the list of columns
   */
  private List<TableColumnInfo> getColumns() {
    ArrayList<TableColumnInfo> columns = new ArrayList<TableColumnInfo>();

    IUiWrangler defaultUi = new DefaultUiWrangler();
    columns.add(new TableColumnInfo(CLOCKNAME_ID,
        EditorResource.COLUMN_CLOCK_NAME.toString(),
        80, true, defaultUi, new ClockNameDataWrangler(this)));

    columns.add(new TableColumnInfo(CLOCKSOURCE_ID, EditorResource.COLUMN_CLOCK_SOURCE.toString(),
        80, true,
        new ClockSourceUiWrangler(), new ClockSourceDataWrangler(this)));

    columns.add(new TableColumnInfo(FREQUENCY_ID, EditorResource.COLUMN_CLOCK_FREQUENCY.toString(),
        60, true,
        new ClockRateUiWrangler(), new ClockRateDataWrangler(this)));

    pipelineColumn = new TableColumnInfo(PIPELINE_ID,
        EditorResource.COLUMN_CLOCK_PIPELINE.toString(), 60,
        true,
        null, new ClockPipeliningDataWrangler(this),
        Boolean.class);
    // Hidden by default. A saved visibility property loaded below can override this.
    pipelineColumn.setVisible(false);
    columns.add(pipelineColumn);

    // load ui properties
    for (TableColumnInfo info : columns) {
      String path = getColumnUiPropertyPath(info, "visible");
      // With no saved value, the column keeps its current visibility as the default.
      boolean visible = getEditor().getModel().getProjectProperties()
          .getUiPropertyBoolean(path, info.isVisible());
      info.setVisible(visible);

      path = getColumnUiPropertyPath(info, "preferredWidth");
      // -1 marks a missing saved width, and the column then keeps its constructor width of 80 or
      // 60.
      int width = getEditor().getModel().getProjectProperties()
          .getUiPropertyInt(path, -1);
      if (width != -1) {
        info.setPreferredWidth(width);
      }
    }
    // update ui properties if changed
    for (TableColumnInfo info : columns) {
      // Listeners are attached only after the saved values are applied, so loading them does not
      // write them straight back.
      info.addChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
          TableColumnInfo i = (TableColumnInfo) e.getSource();
          if ("visible".equals(e.getPropertyName())) {
            boolean vis = i.isVisible();
            getEditor().getModel().getProjectProperties()
                .setUiProperty(getColumnUiPropertyPath(i, "visible"), vis);
          }
          if ("preferredWidth".equals(e.getPropertyName())) {
            int w = i.getPreferredWidth();
            getEditor().getModel().getProjectProperties()
                .setUiProperty(getColumnUiPropertyPath(i, "preferredWidth"), w);
          }
        }
      });
    }
    return columns;
  }

  /**
   * Method: getColumnUiPropertyPath
   *
   * @param info         The table column info
   * @param propertyName The property name
   * @return The property string
   * @brief Return the full path to get to a property for a column
   */
  String getColumnUiPropertyPath(TableColumnInfo info, String propertyName) {
    // For example, the frequency column's width is stored under
    // "clocktable/columns/frequency/preferredWidth".
    return "clocktable/columns/" + info.getId() + "/" + propertyName;
  }
}
