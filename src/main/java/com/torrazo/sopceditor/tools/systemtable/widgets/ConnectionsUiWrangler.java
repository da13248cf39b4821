package com.torrazo.sopceditor.tools.systemtable.widgets;

import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.widgets.systemtable.DefaultUiWrangler;

import java.awt.Component;

/**
 * Tie together major elements in connections cell editing and rendering.
 */
public class ConnectionsUiWrangler extends DefaultUiWrangler
{
    /**
     * Column component, created lazily on first request.
     */
    private Component comp;

    /**
     * Holds entity data model respecting connectivity for use in editing cells.
     */
    private ConnectionMatrixModel model;

    /**
     * Tool this is running in.
     */
    private IEditorTool<EnsembleModel> tool;

    /**
     * If true, signal lines are drawn from the start point. If false, the signal lines are drawn from the end
     * point.
     */
    private boolean arrowsFromStart;

    /**
     * If not null, the attribute to be displayed by the component.
     */
    private String initialAttribute;

    /**
     * Constructor.
     *
     * @param tool              tool this is running in
     * @param model             entity connections data model
     * @param arrowsFromStart   if <code>true<code/>, orient arrows will display arrow pointing east, if
     *                          <code>false<code/> will display arrow pointing west
     * @param initialAttribute  if not null, this is the attribute to be displayed
     */
    public ConnectionsUiWrangler(IEditorTool<EnsembleModel> tool, ConnectionMatrixModel model,
                                 boolean arrowsFromStart, String initialAttribute) {
        this.tool = tool;
        this.model = model;
        this.arrowsFromStart = arrowsFromStart;
        this.initialAttribute = initialAttribute;
    }

    /**
     * Built once and reused; later calls return the same component, so the constructor arguments
     * only take effect on the first call.
     */
    @Override
    public Component getColumnComponent() {
        if (comp == null) {
            comp = new ConnectionColumnComponent(tool, getSystemTable(), getTableColumnInfo(), model);
            // When arrows are not drawn from the start, arrow direction and signal direction are
            // flipped together. Otherwise the component's own defaults stay in place.
            if (!arrowsFromStart) {
                ((ConnectionColumnComponent) comp).setArrowDirection(ConnectionColumnComponent.ArrowDirection.FACES_WEST);
                ((ConnectionColumnComponent) comp).setSignalDirection(ConnectionColumnComponent.SignalDirection.SLAVE_TO_MASTER);
            }
            // A null attribute leaves the component's default displayed attribute in place.
            if (initialAttribute != null) {
                ((ConnectionColumnComponent) comp).setDisplayedAttributeName(initialAttribute);
            }
        }
        return comp;
    }
}
