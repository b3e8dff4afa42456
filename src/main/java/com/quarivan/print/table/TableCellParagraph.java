/*
 * Draws a table cell paragraph with an optional filled background. When a color is set, print
 * fills a rectangle covering the text area plus its four margins, then lets PFParagraph draw the
 * text over it.
 */
package com.quarivan.print.table;

import com.infocom.print.PFParagraph;
import com.infocom.print.PFUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * TableCellParagraph is an extended PFParagraph class for accommodating cell 
 * background colors.
 *
 */
public class TableCellParagraph extends PFParagraph
{
	private Color background;
	
	/**
	 * Sets the background.
	 * @param background The background color of the cell.
	 */
	public void setBackground(Color background)
	{
		this.background = background;
	}
	
	public void print(Graphics2D parG) {
		// Computing position and size first keeps the drawing origin and size read below current.
		computePositionAndSize();

		if (background != null) {
			
		        // Stepping back by the margins makes the fill cover the whole cell, so a drawing
		        // origin x of 1.05 with a 0.05 left margin starts the fill at 1.00.
		        PFUnit x = getDrawingOrigin().getX().substract(getLeftMargin());
		        PFUnit y = getDrawingOrigin().getY().substract(getTopMargin());
		        PFUnit width = getDrawingSize().getWidth().add(
		        		getLeftMargin().add(getRightMargin()));
		        PFUnit height = getDrawingSize().getHeight().add(
		        		getTopMargin().add(getBottomMargin()));
		        
			Rectangle2D.Double rect = new Rectangle2D.Double(x.getPoints(), 
					y.getPoints(), width.getPoints(), height.getPoints());
			parG.setColor(background);
			parG.fill(rect);
		}
		
		// This runs after the fill, so the text paints over the background.
		super.print(parG);
	}
}
