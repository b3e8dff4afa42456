/*
 * Supplies per-cell colours, fonts and images for an XTable from a grid filled once in the
 * constructor. Each getter reads the Cell at [col][row] and returns one of its fields, or null
 * where no Cell was set. Every cell is centred horizontally and aligned to the top.
 */
package com.quarivan.examples.client;

import com.quarivan.ui.swing.XTable;
import com.quarivan.ui.swing.table.XTableCellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public class SampleCellRenderer implements XTableCellRenderer {

	private class Cell {
		Color foreground;
		Color background;
		Font font;
		Image image;
		Cell(Color foreground, Color background, Font font, Image image) {
			this.foreground = foreground;
			this.background = background;
			this.font = font;
			this.image = image;
		}
	}
	
	/**
	 * Indexed [column][row]; entries stay null except the cells the constructor fills.
	 */
	Cell[][] columns;
	
	String logos[] = {
		"quarivan32x32.gif", 
		"sunw.gif", 
		"intc.gif", 
		"dell.gif", 
		"yhoo.gif", 
		"rhat.gif", 
		"msft.gif", 
		"orcl.gif", 
		"amzn.gif", 
		"wcom.gif",
		"aapl.gif", 
		"adbe.gif", 
		"csco.gif", 
		"ebay.gif", 
		"qqq.gif", 
		"novl.gif", 
		"coms.gif", 
		"rtrs.gif", 
		"cnet.gif", 
		"qcom.gif", 
	};
		
	public SampleCellRenderer(XTable table) {
		// Sized from the table at construction, so the table must already hold its rows and
		// columns. The logo loop needs at least 20 rows, and the styled cells need at least 3
		// columns. A 4-column, 20-row table gives Cell[4][20], and any later rows or columns fall
		// outside the array.
		columns = new Cell[table.getColumnCount()][table.getRowCount()];
		
		// Make the row 3, col 3 and row 6, col 3 yellow on blue
		columns[2][2] = new Cell(Color.yellow, Color.blue, null, null); 
		columns[2][5] = new Cell(Color.yellow, Color.blue, null, null); 

		// Make the row 3, col 2 blue on yellow and bigger 
		columns[1][2] = new Cell(Color.blue, Color.yellow, new Font("Dialog", Font.BOLD, 20), null); 
		
		// Place logos
		ClassLoader cl = this.getClass().getClassLoader();
		for (int row = 0; row < 20; row++) {
			// Loads the logo for row n from resources/logos/ through this class's loader, so logos
			// must hold at least 20 names.
			ImageIcon icon = new ImageIcon(cl.getResource("resources/logos/" + logos[row]));
			columns[0][row] = new Cell(null, null, null, icon.getImage());
		}
	}
	
	public Color getForeground(int row, int col) {
		Cell[] cell = columns[col];
		if (cell != null) {
			// A position with no Cell yields null; a row or column outside the array throws
			// ArrayIndexOutOfBoundsException.
			return (cell[row] != null) ? cell[row].foreground : null;
		}
		return null;
	}

	public Color getBackground(int row, int col) {
		Cell[] cell = columns[col];
		if (cell != null) {
			return (cell[row] != null) ? cell[row].background : null;
		}
		return null;
	}

	public Font getFont(int row, int col) {
		Cell[] cell = columns[col];
		if (cell != null) {
			return (cell[row] != null) ? cell[row].font : null;
		}
		return null;
	}

	public Image getImage(int row, int col) {
		Cell[] cell = columns[col];
		if (cell != null) {
			return (cell[row] != null) ? cell[row].image : null;
		}
		return null;
	}

	public int getHorizontalAlignment(int row, int col)
	{
		return SwingConstants.CENTER;
	}

	public int getVerticalAlignment(int row, int col)
	{
		return SwingConstants.TOP;
	}

	public int getContentPlacementType(int row, int col)
	{
		return 0;
	}
}
