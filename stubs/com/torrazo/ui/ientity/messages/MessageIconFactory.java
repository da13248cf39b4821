// Stand-in for the message widgets: 16x16 message-level icons drawn in code.
package com.torrazo.ui.ientity.messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MessageIconFactory {
    public enum IconType { ERROR, TO_DO_ERROR, INFO, WARNING, EMPTY }

    private static final int SIZE = 16;
    private static final Map<IconType, Icon> ICONS = new EnumMap<IconType, Icon>(IconType.class);

    public static synchronized Icon getEditorIcon(IconType type) {
        Icon icon = ICONS.get(type);
        if (icon == null) {
            icon = new ImageIcon(draw(type));
            ICONS.put(type, icon);
        }
        return icon;
    }

    private static BufferedImage draw(IconType type) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        switch (type) {
            case ERROR:
                g.setColor(new Color(0xD0, 0x20, 0x20));
                g.fillOval(1, 1, 14, 14);
                g.setColor(Color.WHITE);
                g.setStroke(new BasicStroke(2f));
                g.drawLine(5, 5, 10, 10);
                g.drawLine(10, 5, 5, 10);
                break;
            case TO_DO_ERROR:
                g.setColor(new Color(0xE0, 0x70, 0x10));
                g.fillOval(1, 1, 14, 14);
                drawMark(g, "!", Color.WHITE);
                break;
            case WARNING:
                g.setColor(new Color(0xF0, 0xC0, 0x10));
                g.fillPolygon(new Polygon(new int[] { 8, 15, 1 }, new int[] { 1, 15, 15 }, 3));
                drawMark(g, "!", Color.BLACK);
                break;
            case INFO:
                g.setColor(new Color(0x20, 0x60, 0xC0));
                g.fillOval(1, 1, 14, 14);
                drawMark(g, "i", Color.WHITE);
                break;
            default:
                break;
        }
        g.dispose();
        return image;
    }

    private static void drawMark(Graphics2D g, String mark, Color color) {
        g.setColor(color);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        int width = g.getFontMetrics().stringWidth(mark);
        g.drawString(mark, (SIZE - width) / 2, 13);
    }
}
