/*
 * Applies one colour to a list of connection points as a single undoable step. The constructor
 * records each point's current colour in a map keyed by the point's description text. Execute sets
 * the new colour on every point, and unexecute looks up each point's description again to restore
 * its saved colour.
 */
package com.torrazo.sopceditor.actions;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

public class SetColorEdit extends UndoableEnsembleEdit
{
    private List<IConnectionPoint> points;
    /**
     * Keyed by description text rather than by point, so two points with equal descriptions share
     * one entry and the last one recorded is what both get on undo.
     */
    private HashMap<String, Color> oldColors;
    private Color newColor;

    public SetColorEdit(Ensemble ensemble, List<IConnectionPoint> points, Color color)
    {
        super(ensemble);
        this.points = points;
        newColor = color;

        oldColors = new HashMap<String, Color>();
        for (IConnectionPoint point : points)
        {
            Color oldColor = EditorUtils.getColor(
                    getEnsemble(), point, null);
            oldColors.put(EditorUtils.getConnectionPointDescription(point),
                    oldColor);
        }
    }

    public void execute()
    {
        for (IConnectionPoint point : points)
        {
            EditorUtils.setColor(
                    getEnsemble(), point, newColor);
        }
    }

    public void unexecute()
    {
        for (IConnectionPoint point : points)
        {
            // If a description no longer matches a key, get returns null and that null is handed
            // to setColor.
            Color oldColor = oldColors.get(
                    EditorUtils.getConnectionPointDescription(point));
            EditorUtils.setColor(getEnsemble(), point, oldColor);
        }
    }

    public String getPresentationName()
    {
        return EditorResource.SET_COLOR_UNDONAME.toString();
    }
}
