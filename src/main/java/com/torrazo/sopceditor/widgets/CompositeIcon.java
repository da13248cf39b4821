/*
 * Draws two icons at the same origin, the top one over the bottom one, and reports a size big
 * enough to hold both; either icon may be null and is then skipped.
 */
package com.torrazo.sopceditor.widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CompositeIcon implements Icon {
	  private Icon bottom;
	  private Icon top;
	   
	  public CompositeIcon(Icon bottom, Icon top) {
	    this.bottom = bottom;
	    this.top = top;
	  }
	   
	  public void paintIcon(Component c, Graphics g, int x, int y) {
		  if (bottom != null)
			  bottom.paintIcon(c, g, x, y);
		  if (top != null)
			  top.paintIcon(c, g, x, y);
	  }
	   
	  /**
	   * The width is the larger of the two widths, so 16 and 24 give 24; with both icons null it
	   * is 0.
	   */
	  public int getIconWidth() {
		int width = 0;
		if (bottom != null)
			width = Math.max(width, bottom.getIconWidth());
		if (top != null)
			width = Math.max(width, top.getIconWidth());
		
		return width;
	  }
	   
	  public int getIconHeight() {
		  int height = 0;		    
		  if (bottom != null)
			  height = Math.max(height, bottom.getIconHeight());
		  if (top != null)
			  height = Math.max(height, top.getIconHeight());
		 	
		  return height;
	  }
}
