/*
 * Declares per-cell display attributes for an XTable, each queried with a row and column so any
 * cell can differ.
 */
package com.quarivan.ui.swing.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * Supplies the display attributes (colors, font, image, alignment and
 * content placement) for the cells of a com.quarivan.ui.swing.XTable.
 *
 * @see com.quarivan.ui.swing.XTable
 */
public interface XTableCellRenderer
{
	/**
	 * Position codes share the values 0 to 2 with the content placement codes below, so an int
	 * alone does not say which set it belongs to.
	 */
	public static final int LEFT                          = 0;
	public static final int CENTER                        = 1;
	public static final int RIGHT                         = 2;
	public static final int TOP                           = 3;
	public static final int BOTTOM                        = 4;
		
	public static final int CONTENT_FIT_TO_CELL          = 0;
	public static final int CONTENT_CROP                 = 1;
	public static final int CONTENT_OVERLAY               = 2;
	                                                                  
	public Color getForeground(int row, int column);
	
	public Color   getBackground(int row, int column);
	
	public Font    getFont(int row, int column);
	
	public Image   getImage(int row, int column);
	
	public int     getHorizontalAlignment(int row, int column);
	
	public int     getVerticalAlignment(int row, int column);
	
	public int     getContentPlacementType(int row, int column);
}
