// Stand-in for the entity widgets: a title-bar panel painted with a horizontal colour gradient.
package com.torrazo.ui.ientity.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class GradientPanel extends JPanel {
    public GradientPanel() {
        setOpaque(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color start = UIManager.getColor("InternalFrame.activeTitleBackground");
        if (start == null) {
            start = new Color(0x6C, 0x8E, 0xBF);
        }
        Color end = getBackground() != null ? getBackground() : Color.WHITE;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, start, getWidth(), 0, end));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
